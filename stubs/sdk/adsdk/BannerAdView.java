// Plain stand-in for the unavailable ad SDK: a box showing "Ad" that reports itself loaded.
package adsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {
    private String adUnitId;
    private BannerAdListener listener;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerAdSize size) {
        setHeight((int) (size.getHeight() * getResources().getDisplayMetrics().density + 0.5f));
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is told on the main looper, so one set right after this call hears it too.
     */
    public void loadAd(BannerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onLoaded();
            }
        });
    }

    // A shown box has nothing running to stop or restart.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
