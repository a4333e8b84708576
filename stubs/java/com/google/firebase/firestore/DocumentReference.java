/* Stand-in for Firestore's document reference: see FirebaseFirestore. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        String url = System.getProperty("backend.url");
        if (!"Users/Url".equals(path) || url == null) {
            return Tasks.forException(new IllegalStateException("Failed to get document " + path + " because the client is offline."));
        }
        return Tasks.forResult(new DocumentSnapshot(url));
    }
}
