// Stand-in for the Google Mobile Ads SDK (not served): the SDK-internal built request that app.ads.AdRequest
// holds, under a readable name. It keeps its own copy of the builder's values.
package com.google.android.gms.ads.internal.client;

import android.os.Bundle;

import com.google.android.gms.ads.search.SearchAdRequest;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class AdRequestParams {

    private final Set<String> testDevices;
    private final Map<String, Bundle> networkExtras;
    private final String contentUrl;
    private final Date birthday;
    private final int gender;
    private final Boolean tagForChildDirectedTreatment;
    private final Boolean tagForUnderAgeOfConsent;
    private final SearchAdRequest searchAdRequest;

    public AdRequestParams(AdRequestParamsBuilder builder, SearchAdRequest searchAdRequest) {
        this.testDevices = Collections.unmodifiableSet(new LinkedHashSet<>(builder.testDevices));
        this.networkExtras = Collections.unmodifiableMap(new HashMap<>(builder.networkExtras));
        this.contentUrl = builder.contentUrl;
        this.birthday = builder.birthday;
        this.gender = builder.gender;
        this.tagForChildDirectedTreatment = builder.tagForChildDirectedTreatment;
        this.tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        this.searchAdRequest = searchAdRequest;
    }
}
