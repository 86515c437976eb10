// Stand-in for Facebook's Stetho debug bridge, which no registry here serves. It only takes the
// one call the app makes, and opens no debug bridge.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
    public static void initializeWithDefaults(Context context) {
    }
}
