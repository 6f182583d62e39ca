// Stand-in for Realm (in-memory, for the desktop JVM): the row API LogBase.java writes through.
package io.realm.internal;

import java.util.Date;

public interface Row {
    Table getTable();

    long getObjectKey();

    void setString(long col, String value);

    void setLong(long col, long value);

    void setNull(long col);

    void setBoolean(long col, boolean value);

    void setDate(long col, Date value);

    OsList getModelList(long col);
}
