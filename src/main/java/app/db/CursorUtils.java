package app.db;

import android.database.Cursor;

/**
 * Reads a column that may hold NULL (e.g. a LEFT JOIN that found no row) as a null object.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    public static Integer getNullableInt(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    public static Long getNullableLong(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    public static String getNullableString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }
}
