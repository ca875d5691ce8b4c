// Stand-in for Play Services base (not served): an API feature, a name with a version, as app.ads.AdConstants
// declares them.
package com.google.android.gms.common;

/**
 * No getters or equals here; the Play Services class has getName and getVersion.
 */
public class Feature {

    private final String name;
    private final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
