// Plain stand-in for the unavailable consent SDK: the parameters of a consent update, none here.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        /**
         * Returns empty parameters; the UMP builder also has setters such as
         * setTagForUnderAgeOfConsent, which are absent here.
         */
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
