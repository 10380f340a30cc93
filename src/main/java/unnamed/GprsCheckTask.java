/*
 * Runs the connectivity probe for GprsCheckScreen on RequestTask's background path, sending one
 * fixed request to the screen's current host over each connection type in turn.
 */
package unnamed;

import android.content.Context;

final class GprsCheckTask extends RequestTask
{
    final GprsCheckScreen screen;
    
    GprsCheckTask(GprsCheckScreen screen, Context context, ResultCallback listener)
    {
        super(context, listener);
        this.screen = screen;
    }
    
    @Override
    protected final Reply runRequest(RequestParams... request)
    {
        // Перебираем типы подключения, пока один из них не даст ответ.
        int[] arr_connTypes = {0, 1};
        // Type 0 is tried before type 1; the first non-empty response wins and its type is stored
        // on the screen.
        for (int i = 0; i < arr_connTypes.length; i++)
        {
            String str = ConnectionFactory.createConnection(arr_connTypes[i]).send(
                    ConnectionFactory.hosts[screen.hostIndex],
                    "gprs=true&phone=70000000000&data=00000000000000000000000000000000v=G2.4.5SHS");
            if (str != null && str.length() != 0)
            {
                screen.connectionType = arr_connTypes[i];
                // Status 0 tells the screen that the connection works.
                return new BaseReplyParser().newReply(0);
            }
        }
        
        // Следующая попытка пойдет через другой хост.
        screen.hostIndex = ++screen.hostIndex % ConnectionFactory.hosts.length;
        // hostIndex has already moved on, wrapping to 0 after the last host, and status 3 makes
        // the screen show its error.
        return new BaseReplyParser().newReply(3);
    }
    
    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Background work only unpacks the parameters and runs the probe.
        return runRequest(toParams(params));
    }
}
