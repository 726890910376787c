/*
 * Creates and opens a SQLite database holding one row per level, ids 1 to 100, each with an
 * integer value that starts at 0. Queries reads and updates those rows through the handle that
 * open or getWritableDatabase returns.
 */
package one.devs.playlogic.secondary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "levels.db";
    private static final int LEVEL_COUNT = 100;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE levels (_id INTEGER PRIMARY KEY, value INTEGER NOT NULL)");
        // Seeds ids 1 to LEVEL_COUNT with value 0, so an update by id always finds its row;
        // SQLiteOpenHelper runs onCreate inside one transaction, so the table and all 100 inserts
        // appear together.
        for (int i = 1; i <= LEVEL_COUNT; i++) {
            db.execSQL("INSERT INTO levels (_id, value) VALUES (?, 0)", new Object[]{i});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // onCreate runs only when the database file does not exist yet.
    public void create_db() {
        // Opening for writing is what triggers onCreate on a new file; the returned handle is
        // dropped.
        getWritableDatabase();
    }

    public SQLiteDatabase open() {
        return getWritableDatabase();
    }
}
