// Stand-in for the in-app purchase SDK, which is not served: nothing is for sale and the user is always unpaid.
package com.android.iap.libs;

import android.app.Activity;

public class PurchaseUtils {
    public static void init(Activity activity) {
    }
}
