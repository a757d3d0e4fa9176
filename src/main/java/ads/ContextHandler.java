/*
 * Wraps a context and a name as a URL handler: handle makes sure AdRuntime is ready, passes both
 * with the URL to AdUtil.handleUrl, and returns SUCCESS unless a call throws.
 */
package ads;

import android.content.Context;

import adcore.AdRuntime;
import adhandler.HandleResult;
import adhandler.UrlHandler;

public final class ContextHandler implements UrlHandler {

    public final Context context;
    public final String name;

    public ContextHandler(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public final HandleResult handle(String url) {
        AdRuntime.ensureReady();
        AdUtil.handleUrl(this.context, this.name, url);
        return HandleResult.SUCCESS;
    }
}
