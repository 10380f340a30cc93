/*
 * Builds an information screen. A text layout is inflated, its placeholders are filled from
 * values, and it is padded at the top and put into a scroll view. A button bar is added whose
 * clicks go to the caller's listener. payload is kept on the panel, and clickOkButton presses
 * button 1 programmatically.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public class InfoPanel extends BaseScreen {
    final Object payload;
    
    public InfoPanel(Activity activity, int textPanelLayoutId, int titleResource, String[] values, Object payload, View.OnClickListener clickListener) {
        super(R.layout.info_panel, activity);
        setTitleRes(titleResource);
        ViewGroup panel = (ViewGroup) BaseScreen.inflateLayout(textPanelLayoutId, this.activity);
        
        fillTextViews(panel, values);
        
        float topIndent = this.activity.getResources().getDimension(R.dimen.info_top_ident);
        ViewStyler.setPaddingPx(panel, 0.0f, topIndent, 0.0f, 0.0f);
        ((ScrollView) view.findViewById(R.id.scrollView)).addView(panel);
        
        this.payload = payload;
        
        ButtonBar.addButtonBar(
                activity,
                view,
                R.id.scrollLayout,
                R.layout.status_bar,
                1,
                3,
                Prefs.isStatusBarCenterSingleButton(this.activity),
                clickListener);
        setButtonText(2, R.string.ok_button_text);
    }
    
    public final void show() {
        showView();
    }

    public final void setButtonText(int buttonId, int resource){
        ButtonBar.findButton(view, buttonId).setText(resource);
    }

    /**
     * Walks only the direct children of panel, so nested text views are left as they are. Each
     * non-empty text is passed through fillPlaceholders when values is given. A GONE view that
     * ends up with text is made visible, and so is the text view just before it if that one is
     * INVISIBLE, so a label hidden until its value line has text appears along with it.
     */
    protected void fillTextViews(ViewGroup panel, String[] values) {
        TextView prevLabel = null;
        int numChildren = panel.getChildCount();
        for (int j = 0; j < numChildren; j++) {
            View aView = panel.getChildAt(j);
            if (aView instanceof TextView) {
                TextView textView = (TextView) aView;
                String text = textView.getText().toString();
                if (null != values && text.length() > 0) {
                    text = BaseReplyParser.fillPlaceholders(text, values, null, 0);
                }
                textView.setText(text);

                if (textView.getVisibility() == View.GONE && text.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    if (null != prevLabel && prevLabel.getVisibility() == View.INVISIBLE) {
                        prevLabel.setVisibility(View.VISIBLE);
                    }
                }
                prevLabel = textView;
            }
        }
    }
    
    public final void clickOkButton() {
        ButtonBar.findButton(view, 1).performClick();
    }
}
