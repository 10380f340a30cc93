package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.zalvolia.keeper.mobile.KMApplication;

/**
 * The app's database: the messages and the purse operations that the notification check
 * counts. A row with is_new=1 has not been seen yet.
 */
public final class Database extends SQLiteOpenHelper {
    final KMApplication app;

    public Database(KMApplication app) {
        // Version 1; onCreate runs only when no database file exists yet.
        super(app, "keeper.db", null, 1);
        this.app = app;
    }

    public void open() {
        // Opening for writing creates the tables on first use, through onCreate.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dates are kept as integers; is_new stays 1 until the row has been seen.
        db.execSQL("create table messages (id text primary key, wmid text, message text, type integer, date integer, is_new integer)");
        db.execSQL("create table operations (id text primary key, purse text, desc text, amount text, date integer, is_new integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
