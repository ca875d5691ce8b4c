/*
 * Wraps an AdRequestParamsBuilder in a fluent builder and produces AdRequestParams from it.
 * Callers chain setters on AdRequestBuilder and then call build. Code such as LoadAdTask reads the
 * resulting adRequest field and passes it to the ad view's loadAd. The builder seeds a fixed
 * string as the content URL when it is created, and addNetworkExtras for AdMobAdapter can pass
 * that same string to removeTestDevice.
 */
package app.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.internal.client.AdRequestParamsBuilder;
import com.google.android.gms.ads.internal.client.AdRequestParams;

import java.util.Date;

public class AdRequest {
    /**
     * Built once, in the constructor, with null as the second argument. The field is final, so a
     * request keeps the same params object for its whole life.
     */
    protected final AdRequestParams adRequest;

    protected AdRequest(AdRequestBuilder builder) {
        adRequest = new AdRequestParams(builder.builder, null);
    }

    public static class AdRequestBuilder {
        protected final AdRequestParamsBuilder builder = new AdRequestParamsBuilder();

        public AdRequestBuilder() {
            // Every new builder starts with this fixed string as its content URL; a later
            // setContentUrl call passes another value to the same builder setter.
            builder.setContentUrl("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        public AdRequestBuilder addTestDevice(String deviceId) {
            builder.addTestDevice(deviceId);
            return this;
        }

        @Deprecated
        public final AdRequestBuilder setBirthday(Date birthday) {
            builder.setBirthday(birthday);
            return this;
        }

        @Deprecated
        public final AdRequestBuilder setGender(int gender) {
            builder.setGender(gender);
            return this;
        }

        @Deprecated
        public final AdRequestBuilder setTagForChildDirectedTreatment(
                boolean tagForChildDirectedTreatment) {
            this.builder.setTagForChildDirectedTreatment(tagForChildDirectedTreatment);
            return this;
        }

        @Deprecated
        public final AdRequestBuilder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            builder.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent);
            return this;
        }


        @Deprecated
        public final AdRequestBuilder setContentUrl(String contentUrl) {
            builder.setContentUrl(contentUrl);
            return this;
        }

        /**
         * The extras are registered first. Only for AdMobAdapter is the bundle's _emulatorLiveAds
         * flag read, and a bundle without that key reads false; when the flag is true, the fixed
         * string is passed to removeTestDevice. A null adapterClass throws NullPointerException at
         * equals.
         */
        public AdRequestBuilder addNetworkExtras(final Class<?> adapterClass, final Bundle networkExtras) {
            builder.addNetworkExtrasBundle(adapterClass, networkExtras);
            if (adapterClass.equals(AdMobAdapter.class)) {
                if (networkExtras.getBoolean("_emulatorLiveAds")) {
                    builder.removeTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                }
            }
            return this;
        }

        /**
         * Each call creates a new AdRequest from the builder's current state.
         */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }

    public final AdRequestParams getAdRequest() {
        return adRequest;
    }
}
