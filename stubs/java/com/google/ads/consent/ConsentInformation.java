// Stand-in for the Google Consent SDK (not served): there is no consent server here, so an update finds the
// request location outside the EEA and the consent status UNKNOWN (no consent form can load to change it). An
// update without a publisher id fails, as the SDK's does. Answers arrive on the main looper.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (publisherIds == null || publisherIds.length == 0) {
                    listener.onFailedToUpdateConsentInfo("No publisher ids to look up consent for.");
                } else {
                    // The ids are never looked up: any non-empty array gets UNKNOWN, where the SDK
                    // asks its server about those publisher ids.
                    listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
                }
            }
        });
    }

    // Without a consent server the location is taken as outside the EEA, so no consent form is needed.
    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}
