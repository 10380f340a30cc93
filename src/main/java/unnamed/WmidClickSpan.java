/*
 * Clickable span over one id in a MessageInfoScreen. A click passes the view and the id to
 * openLinkMenu, which opens the context menu for that id.
 */
package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

final class WmidClickSpan extends ClickableSpan{
    final String wmid;
    final MessageInfoScreen panel;

    public WmidClickSpan(MessageInfoScreen parent, String id){
        super();

        this.panel =  parent;
        this.wmid = id;
    }

    @Override
    public final void onClick( View widget){
        panel.openLinkMenu(widget, this.wmid);
    }
}
