// Stand-in for Realm (in-memory, for the desktop JVM): the content of one list cell, as keys of
// rows. The managed RealmList of the cell is a view of it.
package io.realm.internal;

import io.realm.RealmList;
import java.util.ArrayList;

public class OsList {
    final ArrayList<y_2> rows = new ArrayList<>();
    private RealmList<?> view;

    public long size() {
        synchronized (MemStore.class) {
            return rows.size();
        }
    }

    public void setRow(long index, long key) { set((int) index, MemStore.row(key)); }

    public void addRow(long key) { insert(rows.size(), MemStore.row(key)); }

    public void removeAll() {
        synchronized (MemStore.class) {
            MemStore.checkWrite();
            rows.clear();
            MemStore.version++;
        }
    }

    // Used by RealmList.
    public y_2 get(int i) {
        synchronized (MemStore.class) {
            return rows.get(i);
        }
    }

    public y_2 set(int i, y_2 r) {
        synchronized (MemStore.class) {
            MemStore.checkWrite();
            MemStore.version++;
            return rows.set(i, r);
        }
    }

    public void insert(int i, y_2 r) {
        synchronized (MemStore.class) {
            MemStore.checkWrite();
            rows.add(i, r);
            MemStore.version++;
        }
    }

    public y_2 remove(int i) {
        synchronized (MemStore.class) {
            MemStore.checkWrite();
            MemStore.version++;
            return rows.remove(i);
        }
    }

    public synchronized RealmList<?> view() {
        if (view == null) {
            view = new RealmList<>(this);
        }
        return view;
    }
}
