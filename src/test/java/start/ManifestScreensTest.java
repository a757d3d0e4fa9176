package start;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppHarness;

/**
 * Every activity of the manifest opens with the extras its callers pass: no missing resource,
 * view or class.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestScreensTest {
    @Test
    public void everyManifestActivityOpens() throws Exception {
        AppHarness.server();
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        Bundle extras = new Bundle();
        for (String key : new String[] {"stockId", "stockNumber", "stockName", "stockType"}) {
            extras.putString(key, key.equals("stockType") ? "NASDAQ" : "AAPL");
        }
        extras.putString("page", "1");
        extras.putInt("from", 0);
        extras.putFloat("tvStrikePrice", 246.75f);
        extras.putFloat("mYesterdayPrice", 244.10f);
        extras.putString("url", AppHarness.server().baseUrl() + "/article/1");
        extras.putString("company", "Example");
        extras.putBoolean("isJavaScript", true);
        extras.putBoolean("buttonLayoutVisibility", true);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, new Intent().putExtras(extras))
                    .setup().get();
            assertNotNull(info.name, activity.findViewById(android.R.id.content));
        }
    }
}
