/*
 * Options screen with two preference-backed check boxes, keyed "AddContactPropose" and
 * "SaveComments", inside a scrollable input form with a bottom button bar. The right button saves
 * both boxes and leaves. The left button runs goBack, which asks CheckBoxHelper whether either box
 * changed. If neither changed it leaves with RESULT_CANCELED; otherwise it asks through
 * UnsavedChangesListener whether to save.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.zalvolia.keeper.mobile.R;

public final class ContactOptionsForm extends BaseScreen implements android.view.View.OnClickListener
{
	public ContactOptionsForm(Activity activity)
	{
		super(R.layout.input_form, activity);
		
		setTitleRes(R.string.t_294);
		
		final View dataView = BaseScreen.inflateLayout(R.layout.data_form, activity);
		((ViewGroup)view.findViewById(R.id.scrollLayout)).addView(dataView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));		

		final float CHECK_BOX_INDENT = activity.getResources().getDimension(R.dimen.checkBoxTextIndent);
		CheckBoxHelper.setupCheckBoxFromPrefs(this, R.id.checkbox, "AddContactPropose", CHECK_BOX_INDENT, true);
		CheckBoxHelper.setupCheckBoxFromPrefs(this, R.id.checkbox1, "SaveComments", CHECK_BOX_INDENT, true);
		
		// The button count is 3 when standard buttons are enabled in Prefs and 2 otherwise.
		ButtonBar.addButtonBar(activity, view, R.id.scrollLayout, R.layout.status_bar, 1,
			Prefs.isStandardButtonsShown(activity) ? 3 : 2,
			Prefs.isStatusBarCenterSingleButton(this.activity), this);
		ButtonBar.findButton(view, 2).setText(R.string.ok_button_text);
	}

	@Override
	protected final void goBack()
	{
		boolean isChanged = CheckBoxHelper.isCheckBoxChanged(this, R.id.checkbox);
		
		// The second box is queried only when the first reports no change.
		if (false == isChanged)
		{
			isChanged = CheckBoxHelper.isCheckBoxChanged(this, R.id.checkbox1);
		}

		if (false == isChanged)
		{
			goBackWithCode(Activity.RESULT_CANCELED);
		}
		else
		{
			DialogHelper.show(activity, R.string.t_341, 
					R.string.unsave_changes_warning, android.R.drawable.ic_dialog_info,
					new UnsavedChangesListener(this), 
					DialogHelper.BUTTONS_YES_NO);
		}
	}
	
	
	final void saveSettings()
	{
		CheckBoxHelper.saveCheckBox(this, R.id.checkbox);
		CheckBoxHelper.saveCheckBox(this, R.id.checkbox1);
		
		// Calls super.goBack directly, so the overridden goBack does not prompt again about
		// changes that were just saved.
		super.goBack();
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
