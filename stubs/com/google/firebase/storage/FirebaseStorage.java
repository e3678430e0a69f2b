// Stand-in for firebase-storage (not served here): only getInstance(bucket).getReference(), which the app calls.
package com.google.firebase.storage;

public class FirebaseStorage {
    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference();
    }
}
