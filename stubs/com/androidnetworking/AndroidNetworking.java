/* Stand-in for com.androidnetworking (no registry serves it); see README. The app makes its
 * requests with OkHttp, so initializing keeps only the context. */
package com.androidnetworking;

import android.content.Context;

public class AndroidNetworking {
    private static Context context;

    public static void initialize(Context context) {
        AndroidNetworking.context = context;
    }
}
