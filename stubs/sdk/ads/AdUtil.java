// Plain stand-in for the unavailable ad SDK: opens an ad's click URL.
package ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdUtil {
    /**
     * Opens the URL in the app that views it; name tells which handler asked.
     */
    public static void handleUrl(Context context, String name, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
