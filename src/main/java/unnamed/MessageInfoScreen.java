/*
 * Shows one received message and offers actions on its sender and on any twelve-digit ids in its
 * text: reply, invoice, add to contacts, copy, and open a passport page. The sender id and each id
 * found in the text become clickable spans. A click on a span stores that id in selectedWmid, sets
 * wmidSelected and opens the context menu. When no span was tapped, the handlers fall back to the
 * sender id, message.title. The option and context menus share onMenuItemClick and
 * updateMenuItems. selectedWmid is cleared after each menu item and before each button press or
 * option menu, so the next action starts from the sender again. New screens are pushed with this
 * screen as their parent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.zalvolia.keeper.mobile.R;

/**
 * Просмотр полученного сообщения
 */
public final class MessageInfoScreen extends BaseScreen
        implements MenuItem.OnMenuItemClickListener,
                    View.OnCreateContextMenuListener,
                    ItemCallback,
                    MenuHandler {

    /**
     * Holds the item ids of the first option menu inflated by any instance, shared across
     * instances. onPrepareMenu compares the current menu against them to decide whether to rebuild
     * it.
     */
    private static int[] menuIds = null;

    private final ListEntry message;
    private final ItemCallback resultListener;
    /**
     * Holds the id chosen by tapping a span. Null means the sender.
     */
    private String selectedWmid = null;
    /**
     * True only between a span click and the next onCreateContextMenu. It tells that method the
     * menu is about a tapped id, not a plain long-press.
     */
    private boolean wmidSelected = false;
     /**
      * 0 means the standard left button goes back; 1 means the left button adds the sender to
      * contacts. onClick and onItem read it.
      */
     private int contactMode = -1; // undefined
    /**
     * Matches exactly twelve digits. layoutMessageInfo drops any match that is followed by more
     * digits.
     */
    private static Pattern wmidPattern = Pattern.compile("\\d{12}");


    public MessageInfoScreen( Activity a,
                              final ListEntry msg,
                              final ItemCallback listener) {
        super(R.layout.info_panel, a);

        this.message = msg;
        this.resultListener = listener;

        // Bit 1 is set in flags for every message screen.
        flags |= 1;
        setTitleRes(R.string.t_217);

        int buttonBarMode = 0;
        if (message != null) {
            View info = layoutMessageInfo();

            float identHeight = activity.getResources().getDimension(R.dimen.info_top_ident);

            ViewStyler.setPaddingPx(info, 0.0f, identHeight, 0.0f, 0.0f);

            ScrollView scrollView = (ScrollView) this.view.findViewById(R.id.scrollView);
            scrollView.addView(info);
        }

        // When standard buttons are shown, the left button is the back button.
        boolean standardButtons = Prefs.isStandardButtonsShown(a);
        if (standardButtons) {
            buttonBarMode |= 1;
            this.contactMode = 0;
        }

        int buttonRightCaption = -1;
        // A url of "1" enables the send, invoice and add-to-contacts items and adds the right
        // button. With standard buttons off and no sender name, the left button is added as an
        // add-to-contacts button. Example: standard buttons off, url "1" and an empty subtitle
        // give mode 3 and contactMode 1.
        if (message.url.compareTo("1") == 0){
            buttonBarMode |= 2;
            if(!standardButtons){
                String subtitle = message.subtitle;
                if (subtitle == null ||  subtitle.length() <= 0) {
                    this.contactMode = 1;
                    // 0x0001 is the same left-button bit that standard buttons set.
                    buttonBarMode |= 0x0001;
                    buttonRightCaption = R.string.add_to_contacts_short;
                }
            }
        }

        if (buttonBarMode != 0) {
            ButtonBar.addButtonBar(a,  this.view, R.id.scrollLayout, R.layout.status_bar, 1, buttonBarMode, Prefs.isStatusBarCenterSingleButton(activity), this);

            // The right button gets the R.string.t_221 caption, and onClick makes it open
            // openSendMessage.
            if(2 == (buttonBarMode & 2)){
                ButtonBar.findButton(this.view, 2).setText(R.string.t_221);
            }

            // The left button is retitled only in add-to-contacts mode.
            if(-1 != buttonRightCaption){
                Button button = ButtonBar.findButton(this.view, 1);
                button.setText(buttonRightCaption);
            }
        }
    }

    private View layoutMessageInfo(){
        View view = inflateLayout(R.layout.show_message, this.activity);
         String wmid, text;
         String subtitle = message.subtitle;

        TextView infoLabel = ((TextView) view.findViewById(R.id.text_1));
        // The header text depends on whether url is "1".
        infoLabel.setText((message.url.compareTo("1") == 0) ? R.string.t_115 : R.string.t_87);

        final TextView wmidLabel;
        TextView senderLabel;
        // With a sender name, the name goes into the sender field and the id into the separate
        // wmid field, which is made visible. Without a name, the id takes the sender field.
        if (subtitle != null && subtitle.length() > 0) {
            senderLabel = ((TextView) view.findViewById(R.id.sender));
            senderLabel.setText(subtitle);

            TextView wmLabel = ((TextView) view.findViewById(R.id.label_wmid));
            wmLabel.setVisibility(View.VISIBLE);

            wmidLabel = ((TextView) view.findViewById(R.id.wmid));
            wmidLabel.setVisibility(View.VISIBLE);
        } else {
            wmidLabel = ((TextView) view.findViewById(R.id.sender));
        }

        wmid = message.title;
        Spannable wmidSpan = new SpannableString(wmid);
        // The whole id is covered by one span.
        wmidSpan.setSpan(new WmidClickSpan(this, wmid), 0, wmid.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        wmidLabel.setMovementMethod(LinkMovementMethod.getInstance());
        wmidLabel.setText(wmidSpan);
        wmidLabel.setLongClickable(false);

        // Registration lets openLinkMenu open a context menu for this label.
        activity.registerForContextMenu(wmidLabel);

        text = message.shortText;
        if (text != null && text.length() != 0) {
             TextView msg = (TextView) view.findViewById(R.id.message_text);
             CharSequence content = text;
            int length = text.length();
            Spannable spannable = null;
            Matcher matcher = wmidPattern.matcher(text);
            int pos = 0;

            // Each search starts after the previous match or digit run. Example: for
            // "1234567890123", the first match is characters 0 to 12. The character at 12 is a
            // digit, so pos skips to 13, nothing else matches, and no link is made.
            while (matcher.find(pos)) {
                int matchStart = matcher.start();
                int matchEnd = matcher.end();
                // A match that ends the text has no following character, so it is linked.
                if (matchEnd < length) {
                    char ch = text.charAt(matchEnd);
                    if (Character.isDigit(ch)) {
                        pos = matchEnd;
                        // the rest of a longer run of digits gets no link either
                        while (pos < length && Character.isDigit(text.charAt(pos))) pos++;
                        // false alert -- append digit
                        continue;
                    }
                }

                pos = matchEnd;

                // The SpannableString and the movement method are created only once a valid id is
                // found, so text without ids stays a plain string.
                if (spannable == null) {
                    msg.setMovementMethod(LinkMovementMethod.getInstance());
                    spannable = new SpannableString(content);
                    content = spannable;
                }

                spannable.setSpan(new WmidClickSpan(this, text.substring(matchStart, matchEnd)), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            msg.setText(content);
            // Web and e-mail addresses in the text become links as well.
            Linkify.addLinks(msg, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

            activity.registerForContextMenu(msg);
        }

        return view;
    }

    /**
     * Send, invoice and add-to-contacts are enabled only when url is "1". Add-to-contacts is then
     * disabled again when curContact is false. Callers pass true when the id has no known name.
     * Example: url "1" and a named sender give send and invoice on and add off.
     */
    private void updateMenuItems( Menu menu,  boolean curContact) {
         MenuItem item;
        int[] identifiers = new int[]{R.id.send, R.id.invoice, R.id.add_to_contacts};
        int idx = 0;
         boolean wmInAb;

        wmInAb = message.url.compareTo("1") == 0 ? true : false;
        for (idx = 0; idx < identifiers.length; idx++) {
            item = menu.findItem(identifiers[idx]);
            if (item != null)
                item.setEnabled(wmInAb);
        }

        if (wmInAb && curContact == false) {
            item = menu.findItem(R.id.add_to_contacts);
            if (item != null)
                item.setEnabled(curContact);
        }
    }

    private void copyToClipboard( String content) {
        // Null or empty text leaves the clipboard unchanged.
        if (content != null && content.length() > 0) {
            @SuppressWarnings("deprecation")
             ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clip != null) {
                clip.setText(content);
            }
        }
    }

    private void openSendMessage() {
         String wmid, name;

        // The name is the sender's subtitle when the id is the sender's. For another id it comes
        // from the contact book, or is null if no contact is found.
        if (selectedWmid == null) {
            wmid = message.title;
            name = message.subtitle;

        } else {
            wmid = selectedWmid;
            if (wmid.compareTo(message.title) == 0) {
                name = message.subtitle;
            } else {
                 Contact cont = ContactBook.findContact(wmid, activity);
                name = (cont != null) ? cont.name : null;
            }
        }

        pushScreen(0, new SendMessageScreen(activity, wmid, name),  true);
    }

    private void openAddContact() {
         Contact curContact = new Contact();
         BaseScreen form;

        // The new contact carries only the id. This screen is the form's callback, so onItem sees
        // the saved contact.
        curContact.wmid = (selectedWmid != null) ? selectedWmid : message.title;
        form = new ContactEditForm(activity, curContact, this);
        pushScreen(0, form,  true);
    }

    /**
     * override: ItemCallback
     */
    @Override
    public final void onItem( final Contact contact) {
        // The contact is forwarded first. Then, if it is the sender, its name becomes the
        // subtitle, so later menus treat the sender as known. In add-to-contacts mode the left
        // button is disabled.
        if (resultListener != null) {
            resultListener.onItem(contact);
        }

         String from = message.title;
         String rcv = contact.wmid;
        if (from != null && rcv != null && from.compareTo(rcv) == 0) {
            message.subtitle = contact.name;
            if (1 == contactMode) {
                ButtonBar.findButton(this.view, 1).setEnabled(false);
            }
        }
    }

    final void openLinkMenu( final View view,  final String linkTxt) {
        // Called by WmidClickSpan when a span is clicked.
        selectedWmid = linkTxt;
        wmidSelected = true;

        activity.openContextMenu(view);
    }

    /**
     * implements MenuHandler
     */
    @Override
    public final boolean onPrepareMenu( Menu menu) {
         boolean result = true;
        // The screen's own menu is about the sender, not an id whose menu closed unused.
        selectedWmid = null;

        // The menu is rebuilt only when its items differ from menuIds, for example after another
        // screen's menu was shown.
        if (MenuHelper.hasSameItems(menu, menuIds) == false) {
            menu.clear();
            result = onCreateMenu(menu);
        }

        // true when the sender has no name, which allows adding the sender to contacts.
        updateMenuItems(menu, message.subtitle == null || message.subtitle.length() <= 0);
        return result;
    }

    /**
     * implements MenuHandler
     */
    @Override
    public final boolean onCreateMenu( Menu menu) {
        android.view.MenuInflater inflater = activity.getMenuInflater();

        inflater.inflate(R.menu.menu_wm_msg, menu);

        // Only the first inflation is recorded.
        if (menuIds == null) {
            menuIds = MenuHelper.getItemIds(menu);
        }

        return true;
    }

    @Override
    public final void onClick( final View v) {
         int id = v.getId();
        // The buttons are about the sender, not an id whose menu closed unused.
        selectedWmid = null;

        switch (id) {
            case R.id.button_left:
                if (1 == contactMode) {
                    openAddContact();
                } else {
                    goBack();
                }
                break;

            case R.id.button_right: {
                openSendMessage();
                break;
            }

        }
    }


    /**
     * override: View.OnCreateContextMenuListener
     */
    @Override
    public final void onCreateContextMenu( final ContextMenu menu,
                                           final View v,
                                           final ContextMenu.ContextMenuInfo menuInfo) {
         android.view.MenuInflater inflater;
        StringBuffer buf = new StringBuffer();
        boolean wmInAb = false;

        if (menu.hasVisibleItems()) {
            menu.clear();
        }

        inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu_wmid, menu);

        // A long-press without a tapped link is about the sender.
        if (false == wmidSelected)
            selectedWmid = message.title;

        // For a tapped span: the sender id can be added when the sender has no name, and any other
        // id can be added when the contact book lacks it.
        if (true == wmidSelected) {
            wmInAb = false;
            if (message.title.compareTo(selectedWmid) == 0) {
                wmInAb = message.subtitle == null || message.subtitle.length() <= 0;
            } else {
                if (true == ContactBook.containsContact(selectedWmid, activity))
                    wmInAb = false;
                else
                    wmInAb = true;
            }
            
        } else {
            wmInAb = message.subtitle == null || message.subtitle.length() <= 0;
        }
        
        updateMenuItems(menu, wmInAb);

        buf.setLength(0);
        // The header is the R.string.t_55 text, a space and the id.
        buf.append(activity.getString(R.string.t_55)).append(" ").append(selectedWmid);

        menu.setHeaderTitle(buf.toString());
        menu.setHeaderIcon(R.drawable.ic_list_first_run_enter);

        // Reset so that the next plain long-press refers to the sender.
        wmidSelected = false;
    }

    /**
     * override: MenuItem.OnMenuItemClickListener
     */
    @Override
    public final boolean onMenuItemClick( final MenuItem item) {
         int id = item.getItemId();
         boolean result = true;

        switch (id) {
            case R.id.send: {
                openSendMessage();
                break;
            }

            case R.id.add_to_contacts: {
                openAddContact();
                break;
            }

            case R.id.copy_wmid: {
                copyToClipboard((selectedWmid != null) ? selectedWmid : message.title);
                break;
            }

            case R.id.copy_text: {
                copyToClipboard(message.shortText);
                break;
            }

            case R.id.invoice: {
                pushScreen(0, new WmInvoiceForm(activity, (selectedWmid != null) ? selectedWmid : message.title), true);
                break;
            }

            case R.id.go_passport: {
                // passport_url is a format string that gets the id as its argument.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.passport_url, (selectedWmid != null) ? selectedWmid : message.title)));
                activity.startActivity(intent);
                break;
            }

            default: {
                result = false;
                break;
            }
        }

        // Cleared so that the next action refers to the sender.
        selectedWmid = null;

        return result;
    }
}
