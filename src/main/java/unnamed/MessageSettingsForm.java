/*
 * Edits the message check settings: a mode spinner, an interval field, and sound and vibrate check
 * boxes, each loaded from preferences. The starting mode and interval are kept in the views' tags,
 * so goBack can detect edits and ask before discarding them. save writes only the values that
 * changed. If anything was written, save stops, restarts or starts the message check to match the
 * chosen mode, then leaves the screen. Choosing mode 0 disables the other controls.
 */
package unnamed;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import ru.zalvolia.keeper.mobile.CheckMessages;
import ru.zalvolia.keeper.mobile.R;

public final class MessageSettingsForm extends BaseScreen implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    // Constructor
    public MessageSettingsForm(Activity parent) {
        super(R.layout.input_form, parent);
        setTitleRes(R.string.t_217);

        // The settings layout fills the form's scroll layout with weight 1.
        View topView = BaseScreen.inflateLayout(R.layout.wmmessage_settings, parent);
        ((ViewGroup) this.view.findViewById(R.id.scrollLayout)).addView(topView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        ArrayAdapter adapter = ArrayAdapter.createFromResource(this.activity, R.array.wm_message_modes, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        Spinner spinner = (Spinner) topView.findViewById(R.id.notification_mode);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        EditText et = (EditText) topView.findViewById(R.id.edt_interval);
        et.setKeyListener(PhoneKeyListener.digitsOnly);
        // The interval defaults to 2 when unset; the tag keeps the loaded value so edits can be
        // detected.
        int interval = Prefs.getInt(parent, "CheckWMMessageInterval", 2);
        et.setText(Integer.toString(interval));
        et.setTag(new Integer(interval));

        float pad = parent.getResources().getDimension(R.dimen.checkBoxTextIndent);
        CheckBoxHelper.setupCheckBoxFromPrefs(this, R.id.cb_sound, "PlaySoundOnWMMessage", pad, false);
        CheckBoxHelper.setupCheckBoxFromPrefs(this, R.id.cb_vibrate, "VibrateOnWMMessage", pad, false);
        // The mode defaults to 3; values 0 to 3 select the same spinner position, and any other
        // stored value selects position 0.
        int mode = Prefs.getInt(parent, "CheckWMMessageMode", 3);
        int pos = 0;

        switch (mode) {
            case 0:
                pos = 0;
                break;

            case 1:
                pos = 1;
                break;

            case 2:
                pos = 2;
                break;

            case 3:
                pos = 3;
                break;
        }
        spinner.setSelection(pos);
        // The tag records the starting position, which goBack and save compare against.
        spinner.setTag(new Integer(pos));

        boolean btned = Prefs.isStandardButtonsShown(parent);
        // Three buttons when standard buttons are shown, otherwise two.
        ButtonBar.addButtonBar(parent, this.view, R.id.scrollLayout, R.layout.status_bar,
                1, btned ? 3 : 2, Prefs.isStatusBarCenterSingleButton(this.activity), this);
        ButtonBar.findButton(this.view, 2).setText(R.string.ok_button_text);

        if (null != spinner)
            spinner.requestFocus();
    }

    // Back-navigation handler
    @Override
    protected final void goBack() {
        Spinner spinner = (Spinner) this.view.findViewById(R.id.notification_mode);
        // The mapped position is compared with the tag, so a position outside 0 to 3 counts as
        // mode 0.
        int pos = modeFromPosition(spinner.getSelectedItemPosition());
        int ct = ((Integer) spinner.getTag()).intValue();
        boolean mark = false;

        // Checks stop at the first change found: mode first, then interval, then each check box.
        if (ct != pos)
            mark = true;
        else {
            EditText et = (EditText) this.view.findViewById(R.id.edt_interval);
            String val = et.getText().toString();

            // An empty interval field counts as unchanged.
            if (val.length() > 0) {
                if (Integer.parseInt(val) != ((Integer) et.getTag()).intValue())
                    mark = true;
            }

            if (false == mark) {
                int cbids[] = {
                        R.id.cb_sound, R.id.cb_vibrate
                };
                final int cblen = cbids.length;

                for (int i = 0; i < cblen; i++) {
                    if (true == CheckBoxHelper.isCheckBoxChanged(this, cbids[i])) {
                        mark = true;
                        break;
                    }
                }
            }
        }

        // With changes, a yes/no dialog lets its listener save or leave; without changes, the
        // screen closes with code 0.
        if (true == mark) {
            DialogHelper.show(this.activity, R.string.t_341, R.string.unsave_changes_warning, android.R.drawable.ic_dialog_info, new MessageUnsavedChangesListener(this), DialogHelper.BUTTONS_YES_NO);
        } else
            goBackWithCode(0);
    }

    // Handler for clicks on virtual buttons
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_left:
                goBack();
                break;
            case R.id.button_right:
                save();
                break;
            default:
                break;
        }
    }
    /**
     * Positions 1 to 3 give the same mode; anything else, such as -1 when nothing is selected,
     * gives 0.
     */
    private static int modeFromPosition(int pos) {
        int mode = 0;

        switch (pos) {
            case 1:
                mode = 1;
                break;

            case 2:
                mode = 2;
                break;

            case 3:
                mode = 3;
                break;
        }
        return mode;
    }

    final void save() {
        boolean mark = false;

        Spinner spinner = (Spinner) this.view.findViewById(R.id.notification_mode);
        int pos = modeFromPosition(spinner.getSelectedItemPosition());
        int ct = ((Integer) spinner.getTag()).intValue();

        // The stored mode is the mapped spinner value, written only when it differs from the
        // starting one.
        if (ct != pos) {
            Prefs.putInt(this.activity, "CheckWMMessageMode", pos);
            mark = true;
        }
        EditText et = (EditText) this.view.findViewById(R.id.edt_interval);
        String val = et.getText().toString();

        // An empty field keeps the stored interval unchanged.
        if (val.length() > 0) {
            int interval = Integer.parseInt(val);

            if (interval != ((Integer) et.getTag()).intValue()) {
                Prefs.putInt(this.activity, "CheckWMMessageInterval", interval);
                mark = true;
            }
        }
        int cbids[] = {
                R.id.cb_sound, R.id.cb_vibrate
        };
        final int cblen = cbids.length;

        // Every box is saved, with no early exit, and mark is set when saveCheckBox reports true
        // for any of them.
        for (int i = 0; i < cblen; i++) {
            if (true == CheckBoxHelper.saveCheckBox(this, cbids[i]))
                mark = true;
        }

        if (true == mark) {
            // Mode 0 stops a running check and clears its notification; any other mode restarts a
            // running check, or starts it.
            switch (pos) {
                case 0:
                    if (CheckMessages.isRunning(this.activity))
                        CheckMessages.stop(this.activity, true);
                    break;
                default:
                    if (CheckMessages.isRunning(this.activity))
                        CheckMessages.restart(this.activity);
                    else
                        CheckMessages.start(this.activity);
            }
        }
        // super.goBack is used so this class's change check is not run again after saving.
        super.goBack();
    }

    // Handler for selecting notifications mode value
    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Position 0 disables sound, vibrate and interval; TYPE_NULL also blocks typing in the
        // interval field, and any other position restores digit-only input.
        boolean state = position != 0;
        this.view.findViewById(R.id.cb_sound).setEnabled(state);
        this.view.findViewById(R.id.cb_vibrate).setEnabled(state);
        EditText interval = (EditText) this.view.findViewById(R.id.edt_interval);
        interval.setEnabled(state);

        if (!state)
            interval.setInputType(InputType.TYPE_NULL);
        else
            interval.setKeyListener(PhoneKeyListener.digitsOnly);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
