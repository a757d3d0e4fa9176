// Plain stand-in for the unavailable ad SDK: the result of start-up, which holds nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
