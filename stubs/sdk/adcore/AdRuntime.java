// Plain stand-in for the unavailable ad SDK: its runtime, which needs no preparing.
package adcore;

public class AdRuntime {

    public static void ensureReady() {
    }
}
