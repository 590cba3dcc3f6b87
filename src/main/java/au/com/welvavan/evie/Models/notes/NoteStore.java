/*
 * Keeps notes in one SQLite table whose primary key is the pair (note_key, type), so a key can
 * hold one note per type. find runs on an instance and closes the helper afterwards. add and
 * update each open a short-lived helper of their own and close it through try-with-resources. add
 * inserts a new row or replaces an existing one, while update only changes a row that already
 * exists.
 */
package au.com.welvavan.evie.Models.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notes kept on the device, one row per key and type, in an SQLite database.
 */
public class NoteStore extends SQLiteOpenHelper {

    public NoteStore(Context context) {
        // Opens database file notes.db at schema version 1, with no cursor factory.
        super(context, "notes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notes (note_key TEXT NOT NULL, type INTEGER NOT NULL, content TEXT NOT NULL, "
                + "modified INTEGER NOT NULL, PRIMARY KEY (note_key, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The note of that key and type; null when none is stored. The database is closed again. */
    public NoteRecord find(String key, int type) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT content, modified FROM notes WHERE note_key = ? AND type = ?",
                new String[] {key, String.valueOf(type)})) {
            // Only the first row is read; the primary key allows at most one match.
            return cursor.moveToFirst() ? new NoteRecord(key, type, cursor.getString(0), cursor.getLong(1)) : null;
        } finally {
            // Because the helper is closed here, every call to find reopens the database.
            close();
        }
    }

    public static void add(Context context, String key, int type, String content) {
        NoteRecord record = new NoteRecord(key, type, content, 0);
        // The record is created with time 0 and then stamped with the current time before it is
        // written.
        record.markModified();
        try (NoteStore store = new NoteStore(context)) {
            // CONFLICT_REPLACE makes a second add for the same key and type replace both content
            // and modified.
            store.getWritableDatabase().insertWithOnConflict("notes", null, values(record, true), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Writes the record's content, and its modified time too when asked to. */
    public static void update(Context context, NoteRecord record, boolean withModified) {
        try (NoteStore store = new NoteStore(context)) {
            // The row is matched by key and type; when no row matches, nothing is written and no
            // row is created.
            store.getWritableDatabase().update("notes", values(record, withModified),
                    "note_key = ? AND type = ?", new String[] {record.key, String.valueOf(record.type)});
        }
    }

    private static ContentValues values(NoteRecord record, boolean withModified) {
        ContentValues values = new ContentValues();
        values.put("note_key", record.key);
        values.put("type", record.type);
        values.put("content", record.content);
        // When false, the stored modified value of the existing row is left as it was.
        if (withModified) {
            values.put("modified", record.modified);
        }
        return values;
    }
}
