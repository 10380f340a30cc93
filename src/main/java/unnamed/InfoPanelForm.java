/*
 * Read-only information screen that inflates a content layout chosen by the caller and shows it
 * under the given title. Placeholder values are filled into the text of the layout's direct
 * TextView children before it goes into the scroll view. A one-button status bar is added only
 * when standard buttons are enabled.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public final class InfoPanelForm extends BaseScreen
{
	public InfoPanelForm(Activity activity, int contentResId, int titleResId, String[] values)
	{
		super(R.layout.info_panel, activity);
		
		setTitleRes(titleResId);
	    final ViewGroup infoLayout = (ViewGroup)BaseScreen.inflateLayout(contentResId, this.activity);

		// Only direct children are scanned, so TextViews nested deeper keep their layout text; a
		// TextView with empty text is set back unchanged.
		if(null != values && values.length != 0)
	    {
			int childCount = infoLayout.getChildCount();
			
			for(int i = 0; i < childCount; ++i)
			{
				View child = infoLayout.getChildAt(i);
				
				if(child instanceof TextView)
				{
					TextView inflated = (TextView)child;
					
					String text = inflated.getText().toString();

					if(null != values && text.length() > 0)
					{
						text = BaseReplyParser.fillPlaceholders(text, values, null, 0);
					}
					inflated.setText(text);
				}
			}
	    }
								
		// add newly created view to main screen
		final float INFO_TOP_IDENT = this.activity.getResources().getDimension(R.dimen.info_top_ident);
		ViewStyler.setPaddingPx(infoLayout, 0, INFO_TOP_IDENT, 0, 0);
		((ScrollView)this.view.findViewById(R.id.scrollView)).addView(infoLayout);
		
		// rearrange status bar
		if (Prefs.isStandardButtonsShown(activity))
		{
			ButtonBar.addButtonBar(activity, this.view, R.id.scrollLayout, R.layout.status_bar, 1, 1,
				Prefs.isStatusBarCenterSingleButton(this.activity), this);
		}
	}
	
	/**
	 * Gives callers access to views inside this screen, including the inflated content, which now
	 * sits inside this.view.
	 */
	public final View findView(int resId)
	{	
		return this.view.findViewById(resId);
	}
}
