// Stand-in for firebase-database (not served here): an immutable value read at a reference.
package com.google.firebase.database;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** Plain copy of the stored value: Map, List, String, Long, Double, Boolean or null. */
    public Object getValue() {
        return getValue(Object.class);
    }

    public <T> T getValue(Class<T> valueType) {
        try {
            return Store.MAPPER.convertValue(value, valueType);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert value at " + ref.path + " to " + valueType.getName(), e);
        }
    }
}
