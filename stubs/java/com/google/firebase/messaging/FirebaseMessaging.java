// Stand-in for the Firebase Cloud Messaging SDK (not served): records topic subscriptions; the token is a generated id.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }

    // The token is "<installation id>:<random part>", generated once and kept.
    public synchronized Task<String> getToken() {
        if (token == null) {
            byte[] random = new byte[48];
            new SecureRandom().nextBytes(random);
            String fid = FirebaseInstallations.getInstance().getId().getResult();
            token = fid + ":" + Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        return Tasks.forResult(token);
    }

    // Test-only: the topics subscribed so far, in order.
    public Set<String> getSubscribedTopicsForTest() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
        }
    }
}
