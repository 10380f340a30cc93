package unnamed;

import android.app.Activity;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.KMApplication;
import ru.zalvolia.keeper.mobile.R;

/**
 * Loads the purse balances in the background and shows them on the screen, with the loading
 * dialog (1) meanwhile when asked to.
 */
public final class ContentLoader extends Thread {
    private final Activity activity;
    private final boolean showProgress;

    public ContentLoader(Activity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    public synchronized void start() {
        if (showProgress)
            activity.showDialog(1);
        super.start();
    }

    @Override
    public void run() {
        final Reply reply = Requests.execute(activity, "balprop;", new TableParser());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showProgress)
                    activity.removeDialog(1);
                TextView text = (TextView) activity.findViewById(R.id.content);
                if (reply == null || reply.getStatus() != 0) {
                    text.setText(R.string.t_357);
                    return;
                }
                java.util.List<TableColumn> purses = ((TableReply) reply).items;
                ((KMApplication) activity.getApplicationContext()).userSession.setProperties(purses);
                StringBuilder lines = new StringBuilder();
                for (TableColumn purse : purses)
                    lines.append(lines.length() == 0 ? "" : "\n").append(purse.label).append(' ').append(purse.key);
                text.setText(lines);
            }
        });
    }
}
