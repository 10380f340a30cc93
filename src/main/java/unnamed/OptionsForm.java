/*
 * A settings screen built into the shared input form: spinners for language and font scale, a
 * digit-only field for the invoice history days, and a link to the notification settings activity.
 * Each spinner shows a names array and stores the matching entry of a values array, under the key
 * kept in its tag. OK writes all three and leaves; any other bar button leaves without saving.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Arrays;

import ru.zalvolia.keeper.mobile.NotificationSettings;
import ru.zalvolia.keeper.mobile.R;

/**
 * General settings that no other screen sets: the language, the font size, the days of
 * invoice history that the notification check asks for, and the way to that check's settings.
 * Language and font apply at the next start.
 */
public final class OptionsForm extends BaseScreen {
    private final Spinner language;
    private final Spinner fontScale;
    private final EditText period;

    public OptionsForm(Activity a, Object unused) {
        super(R.layout.input_form, a);
        setTitleRes(R.string.t_33);
        View form = inflateLayout(R.layout.options, a);
        ((ViewGroup) view.findViewById(R.id.scrollLayout)).addView(form,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        // "auto" is the language when no choice is stored; the font scale key comes from a string
        // resource.
        language = bind(form, R.id.language, R.array.language_names, R.array.language_values, "Language", "auto");
        fontScale = bind(form, R.id.font_scale, R.array.font_scale_names, R.array.font_scale_values,
                a.getString(R.string.kmobile_fontScale), "1");
        period = (EditText) form.findViewById(R.id.edt_period);
        period.setKeyListener(PhoneKeyListener.digitsOnly);
        // The period is stored as a string, with 14 when none has been saved.
        period.setText(Prefs.getString(a, "InvoiceHistoryPeriod", "14"));
        form.findViewById(R.id.notification_settings).setOnClickListener(this);
        ButtonBar.addButtonBar(a, view, R.id.scrollLayout, R.layout.status_bar, 1,
                Prefs.isStandardButtonsShown(a) ? 3 : 2, Prefs.isStatusBarCenterSingleButton(a), this);
        ButtonBar.findButton(view, 2).setText(R.string.ok_button_text);
    }

    private Spinner bind(View form, int id, int names, int values, String key, String def) {
        Spinner spinner = (Spinner) form.findViewById(id);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, names, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A stored value missing from the values array gives -1, so the first entry is selected; a
        // stored value at index 1 of the values array selects position 1.
        int pos = Arrays.asList(activity.getResources().getStringArray(values)).indexOf(Prefs.getString(activity, key, def));
        spinner.setSelection(Math.max(pos, 0));
        // The preference key is kept in the tag so that save can write back without being told the
        // key.
        spinner.setTag(key);
        return spinner;
    }

    private void save(Spinner spinner, int values) {
        // The names and values arrays must line up index by index, because the selected position
        // picks the value.
        Prefs.putString(activity, (String) spinner.getTag(),
                activity.getResources().getStringArray(values)[spinner.getSelectedItemPosition()]);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.notification_settings) {
            activity.startActivity(new Intent(activity, NotificationSettings.class));
            return;
        }
        if (v.getId() == R.id.button_right) {
            save(language, R.array.language_values);
            save(fontScale, R.array.font_scale_values);
            // An empty field keeps the old period instead of storing an empty string.
            if (period.getText().length() > 0)
                Prefs.putString(activity, "InvoiceHistoryPeriod", period.getText().toString());
        }
        // Reached after saving on OK, and for every other button, which only closes the screen.
        goBack();
    }
}
