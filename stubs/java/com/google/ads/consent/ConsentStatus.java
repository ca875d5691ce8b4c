// Stand-in for the Google Consent SDK (not served): the user's ad-personalisation consent.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
