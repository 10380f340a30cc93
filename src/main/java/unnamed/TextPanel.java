/*
 * Shows a given text in a titled panel, turning web addresses into tappable links, and adds the
 * standard button bar only when the standard-buttons preference is on.
 */
package unnamed;

import android.app.Activity;
import android.text.util.Linkify;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public final class TextPanel extends BaseScreen
{
    public TextPanel(Activity activity, CharSequence text, int titleRes)
    {
        super(R.layout.text_panel, activity);
        setTitleRes(titleRes);

        final TextView tv = (TextView)view.findViewById(R.id.text);
        tv.setText(text);
        // Links are added after setText because Linkify works on the text already in the view.
        Linkify.addLinks(tv, Linkify.WEB_URLS);

        if(true == Prefs.isStandardButtonsShown(activity))
        {
            ButtonBar.addButtonBar(
                activity, view, R.id.scrollLayout, R.layout.status_bar,
                1, 1,
                Prefs.isStatusBarCenterSingleButton(this.activity), this);
        }
    }//TextPanel;
}//class TextPanel;
