// Stand-in for Google Play services app indexing, not served here.
package com.google.android.gms.appindexing;

/**
 * The app indexing API handle that a GoogleApiClient is built with.
 */
public final class AppIndex {

    public static final Object API = new Object();

    private AppIndex() {
    }
}
