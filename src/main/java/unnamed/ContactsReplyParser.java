/*
 * Parses contact replies with base type 3, appending ";0;" to any non-null reply string before
 * base parsing.
 */
package unnamed;

import android.content.Context;

final class ContactsReplyParser extends BaseReplyParser
{
    ContactsReplyParser(int objectType)
    {
        super(3);
    }//constructor;


    @Override
    public final Reply parseReply(String s, Context context)
    {
        if(s != null) s = s + ";0;";
        return super.parseReply(s, context);
    }//parseReply;
}//class ContactsReplyParser;
