// Stand-in for the Google Mobile Ads SDK (not served): the SDK-internal builder behind AdRequest's builder
// (app.ads.AdRequest.AdRequestBuilder), under a readable name. It only collects the values.
package com.google.android.gms.ads.internal.client;

import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class AdRequestParamsBuilder {

    final Set<String> testDevices = new LinkedHashSet<>();
    final Map<String, Bundle> networkExtras = new HashMap<>();
    String contentUrl;
    Date birthday;
    int gender;
    Boolean tagForChildDirectedTreatment;
    Boolean tagForUnderAgeOfConsent;

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public void removeTestDevice(String deviceId) {
        testDevices.remove(deviceId);
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setTagForChildDirectedTreatment(boolean tagForChildDirectedTreatment) {
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
    }

    public void setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    // Extras are kept per adapter class name; a second bundle for the same adapter replaces the first.
    public void addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
        this.networkExtras.put(adapterClass.getName(), networkExtras);
    }
}
