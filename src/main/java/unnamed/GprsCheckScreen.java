/*
 * Checks that the service can be reached before first run. The right button starts a
 * GprsCheckTask, which uses this screen as its callback and also writes the working connection
 * type and the next host index into its fields. With status 0, onResult saves that connection type
 * and opens the first-run menu. Otherwise it shows an error and leaves the button enabled, and the
 * next try goes to the next host.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

/**
 * Экран проверки включенности GPRS.
 */
public final class GprsCheckScreen extends BaseScreen implements ResultCallback
{
    /** Индекс используемого хоста. */
    int hostIndex = 0;
    
    /** Тип подключения, при котором прошел запрос. */
    int connectionType = 0;
    
    public GprsCheckScreen(Activity context)
    {
        super(R.layout.text_panel, context);
        
        TextView textControl = (TextView)view.findViewById(R.id.text);
        textControl.setText(context.getText(R.string.t_358));
        
        ButtonBar.addButtonBar(context, view, R.id.scrollLayout, R.layout.status_bar, 1, 3,
                true, this);
        ButtonBar.findButton(view, 1).setText(R.string.t_1);
        ButtonBar.findButton(view, 2).setText(R.string.ok_button_text);
    }
    
    @Override
    public final void onResult(Reply result)
    {
        // Re-enabled on every reply so the check can be repeated.
        ButtonBar.findButton(view, 2).setEnabled(true);
        // Сообщаем, что интернет подключен.
        if (result == null || result.getStatus() == 0)
        {
            // Запоминаем подключение
            ConnectionTypeHelper.setConnectionType(activity, connectionType, true);
            // Only after the connection type has been saved does the first-run menu open.
            pushScreen(0, new FirstRunMenuScreen(activity), false);
        }
        else
        {
            // Ошибка подключения GPRS
            DialogHelper.show(activity, R.string.t_45, R.string.t_357,
                    android.R.drawable.ic_dialog_info);
        }
    }
    
    /**
     * Обрабатывает нажатие кнопок на нижней панели инструментов.
     * 
     * @param view View, по которой произошел клик.
     */
    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.button_left:
                goBackWithCode(2);
                break;
            
            case R.id.button_right:
                // Проверка включенности GPRS.
                view.setEnabled(false);
                // The RequestParams carry no command or parser; GprsCheckTask ignores them and
                // sends its own fixed request.
                new GprsCheckTask(this, activity, this).execute(new RequestParams(null, null, activity));
                break;
        }
    }
}
