// Stand-in for the app-events SDK's bootstrap class FacebookSdk (an analytics service): nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
