/*
 * Shows an anchored adaptive Google Mobile Ads banner in the activity's bannerContainer view.
 * showBanner must be called once that view is in the layout. It posts loadAd so the AdView is
 * built and sized after layout, when the container's width is known. When an ad loads, the
 * container gets margins and a border background.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrilix.yourstock.yoo.R;

public class BannerManager {
    private final String tag = "AdaptiveBanner";
    private LinearLayout bannerContainer;
    private AdView adView;
    private int adHeight;
    private Activity activity;

    public BannerManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Converts the container width from pixels to dp, the unit the adaptive size call takes; for
     * example, 1080 px at density 2.625 gives 411 dp after truncation. A width of 0, as seen
     * before layout, falls back to the full display width.
     */
    private AdSize computeAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float width = bannerContainer.getWidth();
        if (width == 0.0f)
            width = outMetrics.widthPixels;
        int widthPixels = (int) (width / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthPixels);
    }

    private void loadAd() {
        adView = new AdView(activity);
        adView.setAdUnitId(activity.getResources().getString(R.string.ad_unit_id));
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        AdSize adSize = computeAdSize();
        adHeight = adSize.getHeight();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                applyMargins(adHeight);
            }
        });
    }


    private void applyMargins(int adHeight ){
        // The cast needs the container's parent to be a LinearLayout, because any other kind of
        // layout params throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) bannerContainer.getLayoutParams();
        // This is 6 dp in pixels, rounded by adding 0.5 before truncating; for example, density
        // 2.75 gives 16.5 + 0.5, which is 17.
        int topMargin = (int) (6 * activity.getResources().getDisplayMetrics().density + 0.5f);
        int bottomMargin = topMargin;
      // On API level 35 and above only the top margin is set; lower levels get the same margin at
      // the top and the bottom.
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM )
            params.setMargins(0, topMargin, 0, 0);
         else
            params.setMargins(0, topMargin, 0, bottomMargin);

      bannerContainer.setBackgroundResource(R.drawable.banner_border);
      bannerContainer.setLayoutParams(params);
   }


    /**
     * The null check matters because the AdView exists only after the loadAd posted by showBanner
     * has run.
     */
    public void onResume() {
        if (adView != null)
            adView.resume();
    }

    public void onPause() {
        if (adView != null)
            adView.pause();
    }

    public void onDestroy() {
        if (adView != null)
            adView.destroy();
    }

    public void showBanner() {
        bannerContainer = activity.findViewById(R.id.bannerContainer);
        // Posting delays loadAd until the container has been laid out, so computeAdSize reads its
        // real width instead of 0.
        bannerContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }
}
