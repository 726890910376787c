/*
 * Lists all level rows in id order and sets one row's value, always through a database handle the
 * caller passes in. The constructor ignores its Context.
 */
package one.devs.playlogic.secondary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Queries {

    public Queries(Context context) {
    }

    public List<LevelEntity> getlevels(SQLiteDatabase db) {
        List<LevelEntity> levels = new ArrayList<>();
        // Columns are read by position, 0 for _id and 1 for value, so they must match this select
        // list.
        Cursor cursor = db.rawQuery("SELECT _id, value FROM levels ORDER BY _id", null);
        while (cursor.moveToNext()) {
            levels.add(new LevelEntity(cursor.getInt(0), cursor.getInt(1)));
        }
        cursor.close();
        return levels;
    }

    public void saveLevel(SQLiteDatabase db, int id, int value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        // An id with no row updates nothing and raises no error.
        db.update("levels", values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
