package app.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.internal.client.y2_2;
import com.google.android.gms.ads.internal.client.z2_2;

import java.util.Date;

public class AdRequest {
    protected final z2_2 adRequest;

    /**
     * Protected, so outside subclasses build() is the way to obtain one.
     */
    protected AdRequest(AdRequestBuilder builder) {
        adRequest = new z2_2(builder.builder, null);
    }

    public static class AdRequestBuilder {
        protected final y2_2 builder = new y2_2();

        public AdRequestBuilder() {
            // Every new builder starts with this value set.
            builder.v("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        public AdRequestBuilder addTestDevice(String deviceId) {
            builder.t(deviceId);
            return this;
        }

        @Deprecated
        public final AdRequestBuilder setBirthday(Date birthday) {
            builder.x(birthday);
            return this;
        }

        @Deprecated
        public final AdRequestBuilder setGender(int gender) {
            builder.a(gender);
            return this;
        }

        @Deprecated
        public final AdRequestBuilder setTagForChildDirectedTreatment(
                boolean tagForChildDirectedTreatment) {
            this.builder.b(tagForChildDirectedTreatment);
            return this;
        }

        @Deprecated
        public final AdRequestBuilder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            builder.c(tagForUnderAgeOfConsent);
            return this;
        }


        @Deprecated
        public final AdRequestBuilder setContentUrl(String contentUrl) {
            // Uses the same call as the constructor, so this replaces the value set there.
            builder.v(contentUrl);
            return this;
        }

        /**
         * adapterClass must not be null because equals is called on it. For AdMobAdapter,
         * networkExtras is also read, so it must not be null then.
         */
        public AdRequestBuilder addNetworkExtras(final Class<Object> adapterClass, final Bundle networkExtras) {
            builder.u(adapterClass, networkExtras);
            if (adapterClass.equals(AdMobAdapter.class)) {
                // The extra call is made only for AdMobAdapter with "_emulatorLiveAds" set to
                // true; the extras are registered first in every case.
                if (networkExtras.getBoolean("_emulatorLiveAds")) {
                    builder.w("B3EEABB8EE11C2BE770B684D95219ECB");
                }
            }
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }

    public final z2_2 getAdRequest() {
        return adRequest;
    }
}
