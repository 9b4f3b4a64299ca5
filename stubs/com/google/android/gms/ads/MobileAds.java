// Stand-in for the ad SDK, which is not served: it never requests or loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
