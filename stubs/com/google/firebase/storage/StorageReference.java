// Stand-in for firebase-storage (not served here): the bucket's root reference; the app calls nothing on it.
package com.google.firebase.storage;

public class StorageReference {
}
