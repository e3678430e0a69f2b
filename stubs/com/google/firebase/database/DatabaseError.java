// Stand-in for firebase-database (not served here): an error handed to onCancelled/onComplete.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message, null);
    }
}
