// Stand-in for the Cloud Firestore SDK (not served): a document of the stand-in document store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    // Completes on the main looper: a snapshot (data null when the document does not exist), or fails.
    public Task<DocumentSnapshot> get() {
        return firestore.getDocument(collection, id);
    }
}
