package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.TimerTask;

import ru.zalvolia.keeper.mobile.R;
import ru.zalvolia.keeper.mobile.WidgetProvider4_1;

/**
 * The widgets' refresh animation: ticks every 50 ms and turns the status icon twice a second,
 * until the refresh is stopped.
 */
public final class RefreshTask extends TimerTask {
    private static final int[] FRAMES = {R.drawable.widget_status_updating, R.drawable.widget_updating};
    private final Context context;
    private int tick;

    public RefreshTask(WidgetProvider4_1 provider, Context context) {
        // The provider is not kept, and the application context keeps the task from holding an
        // activity.
        this.context = context.getApplicationContext();
    }

    public int getIconResource() {
        // Ticks 10 to 19 give the second frame, while ticks 0 to 9 and 20 to 29 give the first. At
        // 50 ms a tick, the frame changes every 500 ms.
        return FRAMES[tick / 10 % FRAMES.length];
    }

    /** Shows the drawable in the view of every widget. */
    public void showIcon(int viewId, int drawableId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4_1);
        views.setImageViewResource(viewId, drawableId);
        // A partial update changes only this image and keeps the rest of each widget's views.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetProvider4_1.class)), views);
    }

    @Override
    public void run() {
        // Redraws only on every 10th tick, so an update goes to the widget host once per 500 ms
        // rather than every 50 ms.
        if (++tick % 10 == 0)
            showIcon(R.id.icon_status, getIconResource());
    }
}
