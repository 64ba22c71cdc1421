/*
 * Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): the
 * service is not served here. Locations live in the in-memory tree of the stand-in
 * FirebaseDatabase; listeners of a location hear every write at, under or above it.
 */
package com.google.firebase.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private static final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    @NonNull
    public DatabaseReference child(@NonNull String childPath) {
        return new DatabaseReference(database, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        // Applied at once and returned as a finished task; the real client completes the task only
        // after the server confirms the write.
        synchronized (database) {
            String[] keys = path.split("/");
            Map<String, Object> node = database.root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    node.put(keys[i], next);
                }
                //noinspection unchecked
                node = (Map<String, Object>) next;
            }
            if (value == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                // Maps are copied one level only; the real client converts written values to its
                // own data.
                node.put(keys[keys.length - 1], value instanceof Map ? new HashMap<>((Map<?, ?>) value) : value);
            }
        }
        notifyListeners();
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Called synchronously; the real client delivers events asynchronously on the main thread.
     */
    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        listener.onDataChange(snapshot());
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        synchronized (listeners) {
            List<ValueEventListener> list = listeners.get(path);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(path, list);
            }
            list.add(listener);
        }
        listener.onDataChange(snapshot());
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        synchronized (listeners) {
            List<ValueEventListener> list = listeners.get(path);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    @NonNull
    private DataSnapshot snapshot() {
        synchronized (database) {
            Object node = database.root;
            if (!path.isEmpty()) {
                for (String key : path.split("/")) {
                    node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
                }
            }
            return new DataSnapshot(node instanceof Map ? new HashMap<>((Map<?, ?>) node) : node);
        }
    }

    private void notifyListeners() {
        List<DatabaseReference> references = new ArrayList<>();
        List<ValueEventListener> targets = new ArrayList<>();
        synchronized (listeners) {
            for (Map.Entry<String, List<ValueEventListener>> entry : listeners.entrySet()) {
                String other = entry.getKey();
                if (other.equals(path) || other.startsWith(path + "/") || path.startsWith(other + "/") || other.isEmpty()) {
                    for (ValueEventListener listener : entry.getValue()) {
                        references.add(new DatabaseReference(database, other));
                        targets.add(listener);
                    }
                }
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            targets.get(i).onDataChange(references.get(i).snapshot());
        }
    }
}
