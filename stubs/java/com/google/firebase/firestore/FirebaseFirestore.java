/*
 * Stand-in for the Firestore client (com.google.firebase:firebase-firestore is not served here, and its server
 * cannot be reached). It holds one document, Users/Url, whose fields all give the base URL of the backend
 * stand-in, taken from the system property "backend.url" (for example http://127.0.0.1:8080/).
 * Any other document, or no such setting, answers a failed task.
 */
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }
}
