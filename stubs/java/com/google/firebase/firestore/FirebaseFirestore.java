// Stand-in for the Cloud Firestore SDK (not served): documents are read from the stand-in server.
// Set the system property firestore.server to its base URL (e.g. -Dfirestore.server=http://127.0.0.1:8080);
// a document is GET <base>/firestore/<collection>/<document>: 200 = a JSON object of its fields, 404 = no such document.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FirebaseFirestore {

    static final String SERVER_PROPERTY = "firestore.server";

    private static FirebaseFirestore instance;

    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    // Reads the document on a background thread and completes the task on the main looper.
    Task<DocumentSnapshot> getDocument(final String collection, final String document) {
        final TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DocumentSnapshot snapshot = new DocumentSnapshot(document, read(collection, document));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            source.setResult(snapshot);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            source.setException(e);
                        }
                    });
                }
            }
        }, "firestore-get");
        thread.setDaemon(true);
        thread.start();
        return source.getTask();
    }

    // The document's fields, or null when the server has no such document.
    private Map<String, Object> read(String collection, String document) throws IOException {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty()) {
            throw new IOException("Firestore server not set (system property " + SERVER_PROPERTY + ")");
        }
        URL url = new URL(base.replaceAll("/+$", "") + "/firestore/" + encode(collection) + "/" + encode(document));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Firestore server answered " + code + " for " + url);
            }
            Map<String, Object> fields = gson.fromJson(readAll(connection.getInputStream()),
                    new TypeToken<Map<String, Object>>() {}.getType());
            if (fields == null) {
                throw new IOException("Firestore server sent no document for " + url);
            }
            return fields;
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String segment) throws IOException {
        return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
