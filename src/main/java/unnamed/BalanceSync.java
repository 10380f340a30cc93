package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Brings the operations table up to date with the history of the user's purses: an operation
 * that the table does not hold yet is stored as new, except on the first sync, which only
 * records what is there.
 */
public final class BalanceSync implements ReplyFactory {
    private final Database db;

    private BalanceSync(Database db) {
        this.db = db;
    }

    /** The purse types (names) of a purse table. */
    public static String[] toIds(List purses) {
        String[] ids = new String[purses.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = ((TableColumn) purses.get(i)).name;
        return ids;
    }

    public static RequestParams createRequest(Database db, String[] purses) {
        return new RequestParams("pursehistory;type=" + String.join("|", purses) + ";", new BalanceSync(db), db.app);
    }

    @Override
    public Reply newReply(int status) {
        return new ItemListParser().newReply(status);
    }

    @Override
    public Reply parse(String input, Context context) {
        ItemList reply = (ItemList) new ItemListParser().parse(input, context);
        SQLiteDatabase sql = db.getWritableDatabase();
        int isNew = DatabaseUtils.queryNumEntries(sql, "operations") == 0 ? 0 : 1;
        for (Object o : reply.items) {
            PurseHistoryItem item = (PurseHistoryItem) o;
            ContentValues row = new ContentValues();
            row.put("id", item.reference);
            row.put("desc", item.amount);
            row.put("amount", item.amount);
            row.put("date", item.date);
            row.put("is_new", isNew);
            sql.insertWithOnConflict("operations", null, row, SQLiteDatabase.CONFLICT_IGNORE);
        }
        return reply;
    }
}
