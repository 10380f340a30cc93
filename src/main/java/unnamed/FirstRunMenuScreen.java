/*
 * Shows the first-run list menu with entries 1, 2 and 3 and opens the matching screen when one is
 * chosen. A value stored with setPendingValue is consumed on the next redraw, which opens entry 1
 * with it at once; until then a tap on any entry also passes that value, though only entry 1 uses
 * it. The back key, both on this screen and in a dialog using this screen as key listener,
 * finishes the whole activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.zalvolia.keeper.mobile.R;

/**
 * Меню первого запуска.
 */
public class FirstRunMenuScreen extends BaseScreen implements DialogInterface.OnKeyListener,
        AdapterView.OnItemClickListener
{
    /**
     * When set, the next redraw opens option 1 with this value.
     */
    private String pendingValue = null;
    
    /**
     * Создает экземпляр FirstRunMenuScreen.
     */
    public FirstRunMenuScreen(Activity context)
    {
        // Uses the list layout; the menu lives in its list_view.
        super(R.layout.list, context);
        Resources resources = context.getResources();
        // The ids 1, 2 and 3 given here are the values openOption switches on, so both must change
        // together.
        ListMenuItem[] menuItems = {
                new ListMenuItem(resources, R.string.t_191,
                        R.drawable.ic_list_first_run_enter,
                        1),
                new ListMenuItem(resources, R.string.t_174,
                        R.drawable.ic_list_first_run_registration,
                        2),
                new ListMenuItem(resources, R.string.t_175,
                        R.drawable.ic_list_first_run_restore,
                        3) };
        // The adapter renders the three items with the medium text row layout.
        MenuAdapter menuAdapter = new MenuAdapter(activity, R.layout.list_item_text_medium,
                menuItems, null);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(this);
        // Focus goes to the list so keys move through the entries at once.
        listView.requestFocus();
        
        // A bar with one button; its button 1 gets the t_1 label.
        ButtonBar.addButtonBar(context, view, R.id.scrollLayout, R.layout.status_bar, 1, 1,
                true, this);
        ButtonBar.findButton(view, 1).setText(R.string.t_1);
    }

    /**
     * phoneName reaches only MasterCodeScreen for entry 1; any id other than 1, 2 or 3 does
     * nothing.
     */
    public final void openOption(int menuItemId, String phoneName)
    {
        switch (menuItemId)
        {
            case 1:
                pushScreen(0, new MasterCodeScreen(activity, phoneName), true);
                break;
            
            // Регистрация, восстановление пароля.
            case 2:
                pushScreen(0, new RegistrationScreen(activity), true);
                break;
            
            case 3:
                pushScreen(0, new RestoreScreen(activity), true);
                break;
        }
    }
    
    @Override
    public final void redraw(Object message)
    {
        // The base redraw runs first, then any pending entry is opened.
        super.redraw(message);
        // Если задано отложенное значение, сразу открываем вход.
        if (pendingValue != null)
        {
            final String value = pendingValue;
            // Cleared before opening, so a later redraw does not open entry 1 a second time.
            pendingValue = null;
            openOption(1, value);
        }
    }
    
    public final void setPendingValue(String value)
    {
        // Passing null cancels a pending value.
        pendingValue = value;
    }
    
    @Override
    public final boolean handleBackKey(int keyCode)
    {
        // true only for the back key, which finishes the activity; every other key yields false.
        boolean result;
        switch (keyCode)
        {
            default:
                result = false;
                break;
            
            // Back closes the whole activity here instead of going back a screen.
            case KeyEvent.KEYCODE_BACK:
                activity.finish();
                result = true;
                break;
        }
        return result;
    }
    
    @Override
    public void onClick(View button)
    {
        switch (button.getId())
        {
            case R.id.button_left:
                // The left button leaves this screen with code 2.
                goBackWithCode(2);
                return;
        }
    }
    
    @Override
    public void onItemClick(AdapterView adapterview, View view, int index, long id)
    {
        // The item comes from the adapter at the tapped position; a null item is ignored.
        ListMenuItem item = (ListMenuItem)adapterview.getItemAtPosition(index);
        if (item != null)
        {
            // Открываем.
            openOption(item.itemId, pendingValue);
        }
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Returning true for back tells Android the dialog's key event was consumed; other keys
        // return false and keep their default handling.
        boolean result = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                activity.finish();
                result = true;
                break;
        }
        return result;
    }
}
