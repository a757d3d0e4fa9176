// Plain stand-in for the unavailable ad SDK: a banner request, which carries nothing.
package adsdk;

public class BannerAdRequest {

    public static class Builder {
        public BannerAdRequest build() {
            return new BannerAdRequest();
        }
    }
}
