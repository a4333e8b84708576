/* Stand-in for a Firestore document: see FirebaseFirestore. Its URL fields give the backend stand-in's address. */
package com.google.firebase.firestore;

public class DocumentSnapshot {
    private final String url;

    DocumentSnapshot(String url) {
        this.url = url;
    }

    public Object get(String field) {
        return field.endsWith("Url") ? url : null;
    }
}
