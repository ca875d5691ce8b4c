// Stand-in for the Firebase Authentication SDK (not served): a signed-in user, made only by tests.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String idToken;

    public FirebaseUser(String uid, String idToken) {
        this.uid = uid;
        this.idToken = idToken;
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored; the SDK fetches a new token when it is true.
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
