// Stand-in for firebase-database (not served here): thrown when a stored value does not fit a class.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
