/*
 * Writes a StringPair into a Parcel and reads it back through CREATOR, then prints what
 * ContextHandler.handle returns for a URL. It runs under Robolectric so that Parcel and the
 * application Context exist.
 */
package example;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.ContextHandler;
import parcel.StringPair;

/**
 * The README's example: a StringPair through a Parcel and back, and a URL handed to the ad
 * stand-in by ContextHandler. Run: mvn -q test -Dtest=ReadmeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
    @Test
    public void run() {
        Parcel parcel = Parcel.obtain();
        new StringPair("2330", "TPE").writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 makes createFromParcel start
        // where the pair was written.
        parcel.setDataPosition(0);
        StringPair copy = StringPair.CREATOR.createFromParcel(parcel);
        System.out.println("StringPair read back: " + copy.first + ", " + copy.second);

        Context context = RuntimeEnvironment.getApplication();
        System.out.println("ContextHandler.handle: "
                + new ContextHandler(context, "example").handle("https://example.com/ad"));
    }
}
