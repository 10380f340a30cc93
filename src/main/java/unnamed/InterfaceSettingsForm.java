/*
 * Interface settings screen with a screen-orientation spinner and four check boxes. The starting
 * spinner position and the initial box states are kept as view tags; goBack and saveSettings
 * compare against them to detect changes. goBack asks, through SettingsDialogListener, before
 * discarding changes. saveSettings writes only what changed and applies a new orientation at once.
 * It also updates an ancestor ResultForm's status bar when the standard-buttons box changed.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import ru.zalvolia.keeper.mobile.R;

public final class InterfaceSettingsForm extends BaseScreen implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	public InterfaceSettingsForm(Activity activity)
	{
		super(R.layout.input_form, activity);
		
		setTitleRes(R.string.interface_settings);
	
		final View settingsView = BaseScreen.inflateLayout(R.layout.interface_settings, activity);
		((ViewGroup)view.findViewById(R.id.scrollLayout)).addView(settingsView, 
			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.activity, 
			R.array.screen_orientations, R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
		spinner.setAdapter(adapter);
		
		// Maps the stored orientation to a spinner position: 0 becomes 2, 1 stays 1, and anything
		// else, for example -1, becomes 0; saveSettings applies the reverse mapping.
		final int orientation;
		switch(Prefs.getScreenOrientation(this.activity))
		{
		case 0:
			orientation = 2;
			break;
		case 1:
			orientation = 1;
			break;
		default:
			orientation = 0;
			break;
		}
		
		spinner.setSelection(orientation);
		// The starting position is kept in the tag so saveSettings and goBack can tell whether the
		// selection moved.
		spinner.setTag(new Integer(orientation));
		
		final float CHECK_BOX_INDENT = activity.getResources().getDimension(R.dimen.checkBoxTextIndent);
		CheckBoxHelper.setupCheckBoxFromPrefs(this, R.id.checkbox, "ShowSplashScreen", CHECK_BOX_INDENT, true);
		CheckBoxHelper.setupCheckBoxFromPrefs(this, R.id.checkbox4, "ExitConfirm", CHECK_BOX_INDENT, true);
		
		final boolean showStandardButtons = Prefs.isStandardButtonsShown(activity);
		
		// Its listener keeps checkbox3 consistent with this box; see onCheckedChanged.
		final CheckBox checkBox2 = CheckBoxHelper.setupCheckBox(this, R.id.checkbox2, CHECK_BOX_INDENT, showStandardButtons);
		checkBox2.setOnCheckedChangeListener(this);
		
		final boolean isSingleButton = Prefs.isStatusBarCenterSingleButton(this.activity);
		CheckBoxHelper.setupCheckBox(this, R.id.checkbox3, CHECK_BOX_INDENT, isSingleButton);

		// Three buttons when standard buttons are shown, else two; the one at index 2 is
		// relabelled OK.
		ButtonBar.addButtonBar(activity, view, R.id.scrollLayout, R.layout.status_bar, 1, showStandardButtons ? 3 : 2,
				isSingleButton,	this);
		ButtonBar.findButton(view, 2).setText(R.string.ok_button_text);
		
		if(null != spinner)
		{
			spinner.requestFocus();
		}
	}

	final void saveSettings()
	{
		final Spinner spinner = (Spinner)view.findViewById(R.id.spinner);

		final int position = spinner.getSelectedItemPosition();
		final int oldPosition = ((Integer)spinner.getTag()).intValue();
		
		// Orientation is applied and stored only when the selection moved; for example, position 2
		// yields 0 and position 0 yields -1.
		if(oldPosition != position)
		{
			int orientation;
			switch(position)
			{
			case 1:
				orientation = 1;
				break;
			case 2:
				orientation = 0;
				break;
			default:
				orientation = -1;
				break;
			}
			// Applied to the running activity first, then persisted to Prefs.
			OrientationUtil.applyOrientation(activity, orientation);
			Prefs.setScreenOrientation(activity, orientation);
		}

		CheckBoxHelper.saveCheckBox(this, R.id.checkbox);
		CheckBoxHelper.saveCheckBox(this, R.id.checkbox4);
		
		final CheckBox checkBox2 = (CheckBox)view.findViewById(R.id.checkbox2);
		final Boolean oldIsChecked = (Boolean)checkBox2.getTag();
		final boolean isChecked = checkBox2.isChecked();
		
		// The tag's Boolean is unboxed for the comparison; on a change, Prefs gets 1 or 0.
		if(oldIsChecked != isChecked)
		{
			Prefs.setShowStandardButtons(activity, isChecked ? 1 : 0);
			
			// An ancestor screen found by the ResultForm class name shows or hides its status bar
			// immediately.
			final BaseScreen resultForm = BaseScreen.findAncestorByName(this, ResultForm.class.getSimpleName());
			if(null != resultForm)
			{
				((ResultForm)resultForm).setStatusBarVisible(isChecked);
			}
		}

		final CheckBox checkBox3 = (CheckBox)view.findViewById(R.id.checkbox3);
		final boolean isSingleButtonChecked = checkBox3.isChecked();
		final boolean isOldSingleButtonChecked = ((Boolean)checkBox3.getTag()).booleanValue();
		
		if(isOldSingleButtonChecked != isSingleButtonChecked)
		{
			Prefs.setStatusBarCenterSingleButton(activity, isSingleButtonChecked);
		}

		// super.goBack skips this class's change check, which would otherwise prompt again after
		// saving.
		super.goBack();
	}
	
	@Override
	protected final void goBack()
	{
		boolean isChanged = false;

		final Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
		
		final int position = spinner.getSelectedItemPosition();
		final int oldPosition = ((Integer)spinner.getTag()).intValue();

		if(oldPosition != position)
		{
			isChanged = true;
		}

		// Each later check runs only while no change has been found, so the first difference ends
		// the search.
		if (false == isChanged)
		{
			isChanged = CheckBoxHelper.isCheckBoxChanged(this, R.id.checkbox);
		}
			
		if (false == isChanged)
		{
			isChanged = CheckBoxHelper.isCheckBoxChanged(this, R.id.checkbox4);
		}
		
		if (false == isChanged)
		{
			// These two boxes are compared against their tags directly instead of through
			// CheckBoxHelper.
			final int IDS[] = { R.id.checkbox2, R.id.checkbox3 };
			
			for(final int id : IDS)
			{
				final CheckBox checkBox = (CheckBox)view.findViewById(id);
				final boolean isChecked = checkBox.isChecked();
				final Boolean oldIsChecked = (Boolean)checkBox.getTag();
				
				isChanged = (oldIsChecked.booleanValue() != isChecked);
				if(isChanged)
				{
					break;
				}
			}
		}
		
		// On Yes, SettingsDialogListener saves the settings; on No, it leaves with
		// RESULT_CANCELED.
		if (true == isChanged)
		{
			DialogHelper.show(activity, R.string.t_341, 
					R.string.unsave_changes_warning, android.R.drawable.ic_dialog_info,
					new SettingsDialogListener(this), 
					DialogHelper.BUTTONS_YES_NO);
		}
		else
		{
			goBackWithCode(Activity.RESULT_CANCELED);
		}
	}
	
	/**
	 * Unchecking checkbox2 disables checkbox3 and forces it checked; checking checkbox2 re-enables
	 * checkbox3 without changing its state.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
	{
		final CheckBox checkBox3 = (CheckBox)view.findViewById(R.id.checkbox3);
		checkBox3.setEnabled(isChecked);
		
		if(!isChecked)
		{
			checkBox3.setChecked(true);
		}
	}
	
	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_left:
			goBack();
			break;
		case R.id.button_right:
			saveSettings();
			break;
		}
	}
}
