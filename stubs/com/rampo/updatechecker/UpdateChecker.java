/* Stand-in for com.rampo.updatechecker (no registry serves it); see README. The store can't be
 * reached from here, so the check finds no newer version and shows nothing. */
package com.rampo.updatechecker;

import android.app.Activity;

import com.rampo.updatechecker.store.Store;

public class UpdateChecker {
    private static Store store;

    public UpdateChecker(Activity activity) {
    }

    public static void setStore(Store store) {
        UpdateChecker.store = store;
    }

    public static void start() {
        // no newer version is known: nothing to show
    }
}
