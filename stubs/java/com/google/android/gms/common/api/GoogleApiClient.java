// Stand-in for Google Play services app indexing, not served here.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * A client that is built and never connects.
 */
public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
