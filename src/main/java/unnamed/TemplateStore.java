/*
 * Loads saved templates from the app's private file "templates.dat" into the templates list when
 * constructed. After a header line, each line is split into two unescaped strings for a Template
 * plus id/label pairs for its fields. Any exception is logged and stops reading, keeping the
 * templates already added.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TemplateStore
{
	/**
	 * Filled once by the constructor; stays empty if the file is missing or unreadable.
	 */
	List templates = null;

    public TemplateStore(Context context)
    {
        templates = new ArrayList();
        readTemplates(context, templates);
    }//TemplateStore;


    private static void readTemplates(Context context, List l)
    {
        FileInputStream fis = null;
        DataInputStream dis = null;

        try
        {
            fis = context.openFileInput("templates.dat");
            dis = new DataInputStream(fis);

            final Pattern pSemicolon = BaseReplyParser.semicolonPattern;

            String s = dis.readLine();
            if(s != null && s.compareTo("ver:1.0;") == 0) return;
            while((s = dis.readLine()) != null)
            {
                String[] a = pSemicolon.split(s);
                if(a == null || a.length < 2) continue;

                s = TextEscaper.unescape(a[0]);
                final Template t = new Template(s, TextEscaper.unescape(a[1]));

                // Entries after the first two are read as id/label pairs and an odd trailing entry
                // is dropped; a line split into a, b, 5, Sum, x, Note gives fields (5,"Sum") and
                // (0,"Note"), since "x" fails to parse.
                final int n = (a.length - 2) / 2;
                if(n >= 0)
                {
                    t.fields = new IdLabelPair[n];
                    for(int i = 0; i < n; i++)
                    {
                        int j = i * 2 + 2;
                        int id;
                        {//id
                        final String ss = a[j];
                        // Empty or unparsable ids become 0.
                        if(ss != null && ss.length() > 0)
                        {
                            try
                            {
                                id = Integer.parseInt(ss);
                            }
                            catch(Throwable th) { id = 0; }
                        }
                        else id = 0;
                        }
                        s = TextEscaper.unescape(a[++j]);
                        t.fields[i] = new IdLabelPair(id, s);
                    }
                }
                l.add(t);
            }//while;
        }//try;
        catch(Exception e)
        {
            Log.d("readTemplates()", e.toString());
        }
        finally
        {
            // Each stream is closed in its own try so a failure closing one does not skip the
            // other.
            try
            {
                if(dis != null) dis.close();
            }
            catch(IOException e)
            {
                Log.d("readTemplates()", e.toString());
            }
            try
            {
                if(fis != null) fis.close();
            }
            catch(IOException e)
            {
                Log.d("readTemplates()", e.toString());
            }
        }
    }//readTemplates;
}//class TemplateStore;
