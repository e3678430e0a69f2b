// Stand-in for firebase-database (not served here): a path in the in-memory tree, with writes.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path, null, null);
    }

    public DatabaseReference child(String pathString) {
        String joined = path.isEmpty() ? pathString : path + "/" + pathString;
        return new DatabaseReference(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Last segment of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A child with a new unique key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(Store.pushKey());
    }

    public void setValue(Object value) {
        Store.write(path, value);
    }

    public void setValue(Object value, CompletionListener listener) {
        Store.write(path, value);
        Store.post(() -> listener.onComplete(null, this));
    }

    public void removeValue() {
        Store.write(path, null);
    }
}
