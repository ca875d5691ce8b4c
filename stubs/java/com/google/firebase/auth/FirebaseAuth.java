// Stand-in for the Firebase Authentication SDK (not served): no user is signed in unless a test sets one with
// setCurrentUserForTest; sign-in has no backend here and fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        // Needs no initialised FirebaseApp here, where the SDK's getInstance throws
        // IllegalStateException when the default app is missing.
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // The signed-in user's id, or null when nobody is signed in.
    public synchronized String getUid() {
        return currentUser != null ? currentUser.getUid() : null;
    }

    public Task<AuthResult> signInAnonymously() {
        return Tasks.forException(new IllegalStateException("No sign-in service in this build; no user is signed in"));
    }

    // Test-only: signs the given user in (null signs out).
    public static void setCurrentUserForTest(FirebaseUser user) {
        FirebaseAuth auth = getInstance();
        synchronized (auth) {
            auth.currentUser = user;
        }
    }
}
