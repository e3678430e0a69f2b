// Stand-in for firebase-database (not served here): the static in-memory tree and its listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The tree holds TreeMaps (children sorted by key), Lists, String, Long, Double and Boolean; nodes are never
 * changed once stored (a write copies the maps along its path), so a listener's last seen value stays valid.
 * Callbacks are posted to the main looper.
 */
final class Store {
    /** Bean getters/setters only, as the real client maps objects; unknown properties are skipped. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(MapperFeature.ALLOW_COERCION_OF_SCALARS, false)
            .configure(MapperFeature.INFER_PROPERTY_MUTATORS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE);
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static Object root;
    private static long lastPush;
    private static final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final Query query;
        ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        boolean live = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    private Store() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void post(Registration r, Runnable runnable) {
        post(() -> {
            if (r.live) runnable.run();
        });
    }

    /**
     * Keys here are 12 characters built from a counter based on the clock in microseconds, with no
     * random part; Firebase push keys are 20 characters.
     */
    static synchronized String pushKey() {
        lastPush = Math.max(lastPush + 1, System.currentTimeMillis() * 1000);
        char[] key = new char[12];
        long v = lastPush;
        for (int i = key.length - 1; i >= 0; i--, v >>>= 6) key[i] = PUSH_CHARS.charAt((int) (v & 63));
        return new String(key);
    }

    static Object get(Object node, String path) {
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Returns node with value at keys[i..]; maps left empty are dropped. */
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> map = new TreeMap<>();
        if (node instanceof Map) map.putAll(castMap(node));
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) map.remove(keys[i]);
        else map.put(keys[i], child);
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object node) {
        return (Map<String, Object>) node;
    }

    /** Jackson's plain form of a value, with sorted maps, whole numbers as Long and no empty maps or lists. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(normalize(item));
            return list.isEmpty() ? null : list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Number) value).doubleValue();
        return value;
    }

    static synchronized void write(String path, Object value) {
        Object tree = normalize(MAPPER.convertValue(value, Object.class));
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, tree);
        for (Registration r : registrations) update(r, false);
    }

    static synchronized void listen(Query query, ValueEventListener valueListener,
                                    ChildEventListener childListener, boolean once) {
        if (once) {
            DataSnapshot snapshot = new DataSnapshot(query.getRef(), query.view(root));
            post(() -> valueListener.onDataChange(snapshot));
            return;
        }
        Registration r = new Registration(query, valueListener, childListener);
        registrations.add(r);
        update(r, true);
    }

    static synchronized void unlisten(String path, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.query.path.equals(path) && (r.valueListener == listener || r.childListener == listener)) {
                r.live = false;
                registrations.remove(r);
            }
        }
    }

    /** Posts what changed for r since it last looked (everything when first). */
    private static void update(Registration r, boolean first) {
        Object old = r.last;
        Object now = r.query.view(root);
        if (!first && Objects.equals(old, now)) return;
        r.last = now;
        DatabaseReference ref = r.query.getRef();
        if (r.valueListener != null) {
            post(r, () -> r.valueListener.onDataChange(new DataSnapshot(ref, now)));
            return;
        }
        TreeMap<String, Object> before = children(old), after = children(now);
        for (String key : before.keySet()) {
            if (after.containsKey(key)) continue;
            post(r, () -> r.childListener.onChildRemoved(new DataSnapshot(ref.child(key), before.get(key))));
        }
        // The added and changed events are queued in key order. onChildMoved is never called here,
        // whereas Firebase calls it when a child's position under the query's ordering changes.
        for (String key : after.keySet()) {
            if (Objects.equals(before.get(key), after.get(key))) continue;
            boolean added = !before.containsKey(key);
            post(r, () -> {
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), after.get(key));
                if (added) r.childListener.onChildAdded(snapshot, after.lowerKey(key));
                else r.childListener.onChildChanged(snapshot, after.lowerKey(key));
            });
        }
    }

    private static TreeMap<String, Object> children(Object value) {
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map) map.putAll(castMap(value));
        return map;
    }
}
