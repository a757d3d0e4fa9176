package ads;

import android.content.Context;

import com.google.android.gms.internal.ads.rf0;

import adcore.AdRuntime;
import adhandler.HandleResult;
import adhandler.UrlHandler;

public final class ContextHandler implements UrlHandler {

    public final Context context;
    public final String name;

    public ContextHandler(Context context, String str) {
        this.context = context;
        this.name = str;
    }

    /**
     * Always reports SUCCESS. The runtime is made ready before the URL is passed to AdUtil with
     * this context and name.
     */
    @Override
    public final HandleResult handle(String str) {
        rf0 shared = AdUtil.shared;
        AdRuntime.ensureReady();
        AdUtil.handleUrl(this.context, this.name, str);
        return HandleResult.SUCCESS;
    }
}
