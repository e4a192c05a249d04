package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): an ad request and the network extras it carries.
 */
public class AdRequest {
    private final Bundle networkExtras;

    private AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    @Override
    public String toString() {
        return networkExtras.isEmpty() ? "" : networkExtras.toString();
    }

    public static class Builder {
        private final Bundle networkExtras = new Bundle();

        /**
         * Adapter class ignored; AdMob keeps extras per adapter class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putAll(extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras);
        }
    }
}
