// Plain stand-in for the unavailable ad SDK: its shared runtime object, which holds nothing.
package com.google.android.gms.internal.ads;

public class rf0 {
}
