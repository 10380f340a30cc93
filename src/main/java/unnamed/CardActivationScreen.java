package unnamed;

import android.app.Activity;
import android.text.Html;

import ru.zalvolia.keeper.mobile.R;

/**
 * How to activate a card for the chosen purse.
 */
public final class CardActivationScreen extends BaseScreen {

    public CardActivationScreen(Activity a, TableColumn purse) {
        super(R.layout.text_panel, a);
        setTitleRes(R.string.card_activation_title);
        ((android.widget.TextView) view.findViewById(R.id.text)).setText(
                Html.fromHtml(a.getString(R.string.card_activation_text, purse.value)));
        if (Prefs.isStandardButtonsShown(a))
            ButtonBar.addButtonBar(a, view, R.id.scrollLayout, R.layout.status_bar, 1, 1,
                    Prefs.isStatusBarCenterSingleButton(a), this);
    }
}
