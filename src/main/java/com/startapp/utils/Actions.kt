/*
 * Lists the two commands a service can receive: start or stop.
 */
package com.startapp.utils

enum class Actions {
    START,
    STOP
}
