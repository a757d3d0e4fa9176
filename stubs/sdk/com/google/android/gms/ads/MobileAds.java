// Plain stand-in for the unavailable ad SDK: start-up, which has nothing to prepare.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;

public class MobileAds {

    public interface InitializationListener {
        void onInitialized(InitializationStatus status);
    }

    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitialized(new InitializationStatus());
    }
}
