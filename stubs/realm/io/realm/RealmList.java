// Stand-in for Realm (in-memory, for the desktop JVM): an ArrayList while unmanaged; managed, a
// view of a row's list cell (adding an unmanaged object copies it into the Realm).
package io.realm;

import io.realm.internal.MemStore;
import io.realm.internal.OsList;
import io.realm.internal.y_2;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {
    private final OsList os;
    private final ArrayList<E> items;

    public RealmList() {
        os = null;
        items = new ArrayList<>();
    }

    /** Managed view of a list cell (made by OsList.view()). */
    public RealmList(OsList os) {
        this.os = os;
        items = null;
    }

    public boolean isManaged() {
        return os != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return os == null ? items.get(index) : (E) MemStore.obj(os.get(index), Realm.current());
    }

    @Override
    public int size() {
        return os == null ? items.size() : (int) os.size();
    }

    @Override
    public void add(int index, E element) {
        modCount++;
        if (os == null) {
            items.add(index, element);
        } else {
            os.insert(index, MemStore.rowOf(element, Realm.current(), false));
        }
    }

    @Override
    public E set(int index, E element) {
        E old = get(index);
        if (os == null) {
            items.set(index, element);
        } else {
            os.set(index, MemStore.rowOf(element, Realm.current(), false));
        }
        return old;
    }

    @Override
    public E remove(int index) {
        E old = get(index);
        modCount++;
        if (os == null) {
            items.remove(index);
        } else {
            os.remove(index);
        }
        return old;
    }

    private OsList managed() {
        if (os == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        return os;
    }

    /** Deletes every object of the list from the Realm (which also empties the list). */
    public boolean deleteAllFromRealm() {
        Realm.current();
        List<y_2> all = new ArrayList<>();
        for (int i = 0; i < managed().size(); i++) {
            all.add(os.get(i));
        }
        for (y_2 r : all) {
            MemStore.delete(r);
        }
        return !all.isEmpty();
    }

    public RealmResults<E> sort(String field, Sort order) {
        List<Object[]> s = Collections.singletonList(new Object[] {field, order});
        return new RealmResults<>(Realm.current(), null, null, managed(), s);
    }
}
