/*
 * Shows purse history items as two-line text rows with a leading icon. The HTML text of each row
 * (date, line break, purse label, then amount) is built once and cached on the item. Its icon,
 * looked up by transfer type in the supplied map, is cached the same way, so rebinding a recycled
 * row reuses both.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import ru.zalvolia.keeper.mobile.R;

final class HistoryAdapter extends ArrayAdapter {
    final PurseHistoryPage page;
    private final LayoutInflater inflater;
    private final String purseLabel;
    private final int layoutRes;
    private final Map icons;

    public HistoryAdapter(PurseHistoryPage page, Context ctx, Activity activity, int i, List listProvider, String forWallet, Map iconset) {
        super(ctx, R.layout.list_item_text_2, listProvider);
        this.page = page;
        this.inflater = activity.getLayoutInflater();
        this.layoutRes = R.layout.list_item_text_2;
        this.icons = iconset;
        this.purseLabel = forWallet;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(this.layoutRes, null);
        }
        // The cast requires the root of the row layout to be a TextView.
        final TextView itemTxt = (TextView) view;
        final PurseHistoryItem item = (PurseHistoryItem) this.getItem(position);
        CharSequence annotation = item.cachedText;

        // For date D, label L and amount A the markup is D<br/>LA, shown as two lines; the label
        // sits directly before the amount with no separator.
        if (annotation == null) {
            final StringBuffer annotationBuffer = new StringBuffer(42);
            annotation = annotationBuffer
                    .append(item.date).append("<br/>")
                    .append(this.purseLabel).append(item.amount)
                    .toString();
            // fromHtml turns <br/> into a real line break; the styled result is cached, not the
            // raw markup.
            annotation = Html.fromHtml((String) annotation);
            item.cachedText = annotation;
        }
        itemTxt.setText(annotation);
        Drawable icon = item.cachedIcon;
        // A type without an icon looks up the map again on every bind; a row showing no icon clears
        // any drawable left on the reused view.
        if (icon == null) {
            icon = (Drawable) this.icons.get(item.transferType);
            item.cachedIcon = icon;
        }
        itemTxt.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return view;
    }
}
