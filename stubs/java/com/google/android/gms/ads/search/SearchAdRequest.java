// Stand-in for the Google Mobile Ads SDK (not served): the search-ads request type, named only as the
// (always null) second argument of the internal AdRequestParams.
package com.google.android.gms.ads.search;

public final class SearchAdRequest {

    private SearchAdRequest() {
    }
}
