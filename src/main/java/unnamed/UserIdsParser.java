package unnamed;

import android.content.Context;

/**
 * Reads "getuserids;" ("OK:0;message id;operation id;invoice id;") and compares the ids with the
 * ones kept under the preference key, which then holds the new ones.
 */
public final class UserIdsParser extends BaseReplyParser {
    private final String key;

    public UserIdsParser(String key) {
        super(1);
        this.key = key;
    }

    @Override
    public Reply newReply(int status) {
        UserIds ids = new UserIds();
        ids.setStatus(status);
        return ids;
    }

    @Override
    public Reply parse(String input, Context context) {
        UserIds reply = (UserIds) parseReply(input, context);
        String[] now = reply.getValues();
        if (reply.getStatus() == 0 && now != null) {
            // The -1 keeps trailing empty fields, so field i of the stored ids still lines up with
            // id i.
            String[] before = Prefs.getString(context, key, "").split(";", -1);
            // Only the first three fields are compared. For example, a changed invoice id alone
            // gives flags 4.
            for (int i = 0; i < now.length && i < 3; i++)
                if (i >= before.length || !now[i].equals(before[i]))
                    reply.notificationFlags |= 1 << i;
            // The new ids are stored even when none changed, so the next check compares with
            // these.
            reply.lastIds = String.join(";", now);
            Prefs.putString(context, key, reply.lastIds);
        }
        return reply;
    }
}
