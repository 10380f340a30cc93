/*
 * When run, asks the input method manager to show the soft keyboard for the activity's edit field,
 * as an implicit request rather than one the user made directly.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.bumptech.bumpapi.EditTextActivity;

/**
 * Opens the soft keyboard for the editor's text field.
 */
public final class ShowKeyboardTask implements Runnable {
    private final EditTextActivity activity;

    public ShowKeyboardTask(EditTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(EditTextActivity.getEditText(activity), InputMethodManager.SHOW_IMPLICIT);
    }
}
