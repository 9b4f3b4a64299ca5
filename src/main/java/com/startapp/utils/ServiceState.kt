/*
 * Lists the two states a service can be in: started or stopped.
 */
package com.startapp.utils

enum class ServiceState {
    STARTED,
    STOPPED
}
