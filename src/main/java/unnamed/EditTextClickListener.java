/*
 * Routes clicks on the text editor's buttons to the editor activity. The OK button, found by its
 * id, goes to onOkayButton; every other view goes to onCancelButton.
 */
package unnamed;

import android.view.View;

import com.bumptech.bumpapi.EditTextActivity;

import ru.zalvolia.keeper.mobile.R;

/**
 * OK and Cancel of the text editor.
 */
public final class EditTextClickListener implements View.OnClickListener {
    private final EditTextActivity activity;

    public EditTextClickListener(EditTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.editOkButton)
            activity.onOkayButton(v);
        else
            activity.onCancelButton(v);
    }
}
