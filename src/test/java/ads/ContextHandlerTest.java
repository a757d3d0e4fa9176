/*
 * Checks under Robolectric that ContextHandler, built with the application and a tag, opens a URL
 * as a view intent and reports success. The started activity is read from the application's
 * shadow, so the handler has to start it through that context.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adhandler.HandleResult;

@RunWith(RobolectricTestRunner.class)
public class ContextHandlerTest {
    @Test
    public void handleHandsTheUrlOnAndReportsSuccess() {
        Application app = RuntimeEnvironment.getApplication();
        HandleResult result = new ContextHandler(app, "banner").handle("https://example.com/offer?id=7");
        assertEquals(HandleResult.SUCCESS, result);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/offer?id=7", opened.getDataString());
    }
}
