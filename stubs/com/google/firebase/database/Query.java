// Stand-in for firebase-database (not served here): a path, optionally narrowed to children whose property equals a value.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {
    final String path;
    private final String orderBy;
    private final Object equalTo;

    Query(String path, String orderBy, Object equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String name) {
        return new Query(path, name, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.unlisten(path, listener);
    }

    /** What listeners on this query see of the tree under root. */
    Object view(Object root) {
        Object value = Store.get(root, path);
        // Without equalTo, children come back sorted by key only, whereas Firebase orders them by
        // the orderByChild value.
        if (equalTo == null || !(value instanceof Map)) return value;
        TreeMap<String, Object> children = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            // A nested path such as "a/b" is read here as one literal key, whereas Firebase's
            // orderByChild follows the path.
            if (e.getValue() instanceof Map && equalTo.equals(((Map<?, ?>) e.getValue()).get(orderBy)))
                children.put((String) e.getKey(), e.getValue());
        }
        return children.isEmpty() ? null : children;
    }
}
