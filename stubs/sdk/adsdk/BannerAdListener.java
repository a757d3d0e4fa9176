// Plain stand-in for the unavailable ad SDK: told when a banner has loaded.
package adsdk;

public interface BannerAdListener {
    void onLoaded();
}
