// Plain stand-in for the unavailable ad SDK: the size of a banner, in dp.
package adsdk;

import android.content.Context;

public class BannerAdSize {
    private final int height;

    private BannerAdSize(int height) {
        this.height = height;
    }

    /**
     * A banner as wide as the given dp, 50 dp high.
     */
    public static BannerAdSize forWidth(Context context, int width) {
        return new BannerAdSize(50);
    }

    public int getHeight() {
        return height;
    }
}
