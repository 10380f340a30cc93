/*
 * Builds and runs the main menu screen: a tree of MenuEntry nodes shown one level at a time
 * through one MenuItemAdapter bound to both a ListView and a GridView, with only one visible.
 * Tapping an entry with children descends into it; tapping a leaf acts on its numeric id by
 * pushing another screen, sending a help request, or opening a payment form for a saved template.
 * The back key and the left status button climb to the parent, and at the top level call goBack.
 * Each level's last clicked position is kept in its tag as a ScrollPosition, while templates
 * appear as negative-id entries and are written to templates.dat.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import ru.zalvolia.keeper.mobile.R;

public class ResultForm extends BaseScreen implements MenuItem.OnMenuItemClickListener,
        AdapterView.OnItemClickListener, MenuHandler, ResultCallback {

    /**
     * Screen title for the top level and for any entry without a title.
     */
    private final String appTitle;
    /**
     * Read once from the launching intent; showView clears it after opening the message list, so
     * showing the screen again does not reopen it.
     */
    private boolean showNewMessage = activity.getIntent().getBooleanExtra("NEW_WM_MESSAGE", false);

    /**
     * Its templates list is the one list that the menu, addTemplate, findTemplate and
     * saveTemplates all read and change in place.
     */
    private final TemplateStore templateStore;
    /**
     * Root of the tree; showMenu, goBackInMenu and setStatusBarVisible treat an entry with a null
     * parent as the top level.
     */
    private MenuEntry rootMenu;
    private MenuItemAdapter adapter;
    private ListView listView;
    private GridView gridView;
    /**
     * Level whose children the adapter currently shows; set only by showMenu.
     */
    private MenuEntry currentMenu;
    /**
     * Stays null unless showStatusBar has run, so showMenu skips its text update when there is no
     * status bar.
     */
    private Button statusButton;

    public ResultForm(Activity activity) {
        super(R.layout.mainmenu, activity);

        appTitle = activity.getString(R.string.app_title);

        // Built before the first showMenu so that statusButton already exists when showMenu sets
        // its text.
        if (Prefs.isStandardButtonsShown(activity) == true) {
            this.showStatusBar(R.string.t_1);
        }

        templateStore = new TemplateStore(activity);

        Resources resources = activity.getResources();
        rootMenu = new MenuEntry(appTitle);
        currentMenu = rootMenu;

        // Only "ru" gets two-line titles from buildTitle; every other language gets the first
        // string alone.
        String language = LocaleHelper.getLanguage2();
        // Ids drive onItemClick: 100 to 181 open screens or submenus, 0-9 and 12 are help topic
        // numbers sent to the server, and negative ids are kept for templates. Entries built with
        // children never reach the id switch, because tapping them opens their submenu.
        MenuEntry[] menuItems = new MenuEntry[]{
                new MenuEntry(buildTitle(language, resources, R.string.t_7, R.string.purses_st),
                        100, resources.getDrawable(R.drawable.ic_list_main_menu_purses)),
                new MenuEntry(buildTitle(language, resources, R.string.t_176, R.string.invite_friend_st),
                        101, resources.getDrawable(R.drawable.ic_list_main_menu_invite_friend)),
                new MenuEntry(
                        buildTitle(language, resources, R.string.t_10, R.string.pay_services_st),
                        106, resources.getDrawable(R.drawable.ic_list_main_menu_pay_service),
                        new MenuEntry[]{
                                new MenuEntry(resources.getString(R.string.t_210), 107),
                                new MenuEntry(resources.getString(R.string.t_230), 109)})
                ,
                new MenuEntry(buildTitle(language, resources, R.string.t_217, R.string.messages_st),
                        110, resources.getDrawable(R.drawable.ic_list_main_menu_messages)),
                new MenuEntry(buildTitle(language, resources, R.string.accounts, R.string.accounts_st),
                        112, resources.getDrawable(R.drawable.ic_list_main_menu_pay_invoice),
                        new MenuEntry[]{
                                new MenuEntry(resources, R.string.t_323, R.drawable.ic_list_main_menu_pay_invoice, 114,
                                        new MenuEntry[]{
                                                new MenuEntry(resources.getString(R.string.t_24), 116),
                                                new MenuEntry(resources.getString(R.string.t_25), 118)}),
                                new MenuEntry(resources, R.string.t_324, R.drawable.ic_list_main_menu_billing, 120,
                                        new MenuEntry[]{
                                                new MenuEntry(resources.getString(R.string.t_24), 122),
                                                new MenuEntry(resources.getString(R.string.t_25), 124)})})
                ,
                new MenuEntry(buildTitle(language, resources, R.string.t_13, R.string.debit_cards_st),
                        128, resources.getDrawable(R.drawable.ic_list_main_menu_debit_cards)),
                new MenuEntry(buildTitle(language, resources, R.string.t_14, R.string.contacts_st),
                        130, resources.getDrawable(R.drawable.ic_list_main_menu_contacts)),
                new MenuEntry(resources, R.string.t_15, R.drawable.ic_list_main_menu_settings, 132,
                        new MenuEntry[]{
                                new MenuEntry(resources.getString(R.string.t_276), 134),
                                new MenuEntry(resources.getString(R.string.t_33), 136),
                                new MenuEntry(resources.getString(R.string.t_30), 137),
                                new MenuEntry(resources.getString(R.string.t_294), 138),
                                new MenuEntry(resources.getString(R.string.t_214), 150),
                                new MenuEntry(resources.getString(R.string.interface_settings), 156),
                                new MenuEntry(resources.getString(R.string.t_217), 154)})
                ,
                new MenuEntry(resources, R.string.t_6, R.drawable.ic_list_main_menu_help, 180,
                        new MenuEntry[]{
                                new MenuEntry(resources.getString(R.string.t_379), 0),
                                new MenuEntry(resources.getString(R.string.t_367), 1),
                                new MenuEntry(resources.getString(R.string.t_368), 2),
                                new MenuEntry(resources.getString(R.string.t_369), 3),
                                new MenuEntry(resources.getString(R.string.t_370), 4),
                                new MenuEntry(resources.getString(R.string.t_371), 5),
                                new MenuEntry(resources.getString(R.string.t_372), 6),
                                new MenuEntry(resources.getString(R.string.t_373), 7),
                                new MenuEntry(resources.getString(R.string.t_374), 8),
                                new MenuEntry(resources.getString(R.string.t_375), 9),
                                new MenuEntry(resources.getString(R.string.t_376), 12)})
                ,
                new MenuEntry(resources, R.string.t_317, R.drawable.ic_list_main_menu_about, 181)
        };

        // Index 2 is the pay-services entry (id 106); reordering the array would attach templates
        // to a different entry.
        MenuEntry templateMenuItem = menuItems[2];
        List<Template> templates = templateStore.templates;
        Drawable templateMenuIcon = templateMenuItem.icon;

        // The templates folder (id 108) exists only when at least one template is stored; it goes
        // at index 1, between the 107 and 109 children. Otherwise addTemplate creates it later.
        if (false == templates.isEmpty()) {
            MenuEntry tmpParent = createDefaultItem();
            templateMenuItem.insertChild(1, tmpParent);

            final int count = templates.size();

            // template entries get negative ids: -1, -2, ...
            for (int i = 0; i < count; ++i) {
                final Template t = templates.get(i);

                // Each template entry reuses the pay-services icon and keeps its Template in tag,
                // which onItemClick reads to open the payment form.
                MenuEntry m = new MenuEntry(t.name, (i + 1) * -1, templateMenuIcon);
                m.tag = t;
                tmpParent.addChild(m);
            }
        }

        // Children are attached only after the templates folder is inserted, so the tree is
        // complete before the first showMenu.
        rootMenu.setChildren(menuItems);

        // Saved view mode; 1 (list) when the preference is absent.
        int showMode = Prefs.getInt(activity, "MainMenuShowMode", 1);
        adapter = new MenuItemAdapter(this, activity, getLayoutForMode(showMode), showMode);
        // showMenu fills the adapter before it is bound to either view, so getCount never sees an
        // unset item list.
        showMenu(rootMenu);

        listView = (ListView) view.findViewById(R.id.list_view);
        ViewStyler.applyPadding(activity, listView, 0.0f, 5.0f, 0.0f, 0.0f);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The grid shares the same adapter, so only visibility and the row layout differ between
        // modes.
        gridView = (GridView) view.findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // Passing false keeps the preference just read from being written back.
        switchView(showMode, false);
    }

    /**
     * Shows the view for showMode (1 list, 2 grid), hides the other and returns the shown one; for
     * any other value the switch sets neither local, so callers must pass 1 or 2.
     */
    private AbsListView switchView(int showMode, boolean saveMode) {
        AbsListView visibleView = null;
        AbsListView hiddenView = null;

        switch (showMode) {
            case 1:
                hiddenView = gridView;
                visibleView = listView;
                break;

            case 2:
                hiddenView = listView;
                visibleView = gridView;
                break;
        }

        // The selection is read from the view being hidden so the same item stays selected after
        // the switch.
        final int position = hiddenView.getSelectedItemPosition();
        hiddenView.setVisibility(View.GONE);

        // setLayout does not notify observers, so the invalidateViews below is what rebuilds rows
        // with the new layout and icon placement.
        adapter.setLayout(showMode, getLayoutForMode(showMode));
        visibleView.setVisibility(View.VISIBLE);
        visibleView.invalidateViews();

        if (AdapterView.INVALID_POSITION != position) {
            visibleView.setSelection(position);
        }

        visibleView.requestFocus();

        // Only switches made by the user persist the mode.
        if (true == saveMode) {
            Prefs.putInt(activity, "MainMenuShowMode", showMode);
        }
        return visibleView;
    }

    /**
     * For "ru" the result is two lines: the resName1 string, a newline, then the resName2 string
     * set small and dark grey. The spans start at length, the index just after the newline; with a
     * 6-character first string length is 7 and the spans cover the second string to the end.
     * applyTitle later cuts such a title at the newline for the screen title.
     */
    private CharSequence buildTitle(String language, Resources resources,
                                    int resName1, int resName2) {
        CharSequence ret;

        if (false == ("ru".compareTo(language) == 0)) {
            ret = resources.getString(resName1);
        } else {
            StringBuffer builder = new StringBuffer(128);
            builder.append(resources.getString(resName1));
            builder.append('\n');

            int length = builder.length();
            Spannable text = new SpannableString(builder.append(resources.getString(resName2)));

            text.setSpan(new TextAppearanceSpan(activity,
                            android.R.style.TextAppearance_Small),
                    length, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            text.setSpan(new ForegroundColorSpan(Color.rgb(64, 64, 64)),
                    length, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ret = text;
        }

        return ret;
    }

    /**
     * Positions at or past the current item count are ignored. List mode restores the item and its
     * pixel offset from the top; grid mode restores only the item.
     */
    private void scrollTo(int position, int top) {
        if (position < adapter.getCount()) {
            switch (adapter.getViewMode()) {
                case 1:
                    listView.setSelectionFromTop(position, top);
                    break;

                case 2:
                    gridView.setSelection(position);
                    break;
            }
        }
    }

    /**
     * The screen title is the entry's text up to its first newline, cached in shortTitle so it is
     * cut only once; for "Purses\nsmall text" it becomes "Purses". A newline at index 0 is not
     * cut, and an entry with no title falls back to appTitle.
     */
    private void applyTitle(MenuEntry m) {
        if (null != m.title) {
            String stitle;

            if (null != m.shortTitle) {
                stitle = m.shortTitle;
            } else {
                stitle = m.title.toString();

                int pos = stitle.indexOf('\n');

                if (pos > 0) {
                    stitle = stitle.substring(0, pos);
                }
                m.shortTitle = stitle;
            }

            title = stitle;
        } else {
            title = appTitle;
        }

        updateTitle();
    }

    /**
     * Adds the status bar to the layout and keeps its button with id 1 as statusButton; callers
     * pass the text for the level being shown.
     */
    private void showStatusBar(int textId) {
        ButtonBar.addButtonBar(activity, view, R.id.scrollLayout, R.layout.status_bar,
                1, 3, Prefs.isStatusBarCenterSingleButton(activity), this);

        statusButton = ButtonBar.findButton(view, 1);
        statusButton.setText(textId);
    }

    /**
     * The level's own icon is passed as the default, so children without an icon show it. The
     * button text becomes t_1 at the top level and t_16 below it.
     */
    private void showMenu(MenuEntry menu) {
        applyTitle(menu);
        adapter.setItems(menu.children, menu.icon);
        currentMenu = menu;

        if (null != statusButton) {
            statusButton.setText((null == menu.parent) ? R.string.t_1 : R.string.t_16);
        }
    }

    /**
     * Shows a level and restores where it was last clicked, from the ScrollPosition that
     * onItemClick stored in its tag, or the top when there is none. Returns false only for null,
     * changing nothing. Template entries, whose tag is a Template, have no children and so are
     * never shown as a level.
     */
    private boolean selectMenuItem(MenuEntry menu) {
        boolean ret;

        if (null == menu) {
            ret = false;
        } else {
            showMenu(menu);
            ScrollPosition state = (ScrollPosition) menu.tag;

            if (null != state) {
                scrollTo(state.position, state.top);
            } else {
                scrollTo(0, 0);
            }

            ret = true;
        }

        return ret;
    }

    /**
     * Any mode other than 1 maps to the grid layout.
     */
    private static int getLayoutForMode(int showMode) {
        return (1 == showMode) ? R.layout.list_item_text_main : R.layout.grid_item_single;
    }

    /**
     * Builds the templates folder with id 108; addTemplate finds it by that id, so the id must
     * stay unique in the tree.
     */
    private MenuEntry createDefaultItem() {
        return new MenuEntry(activity.getString(R.string.t_205), 108,
                activity.getResources().getDrawable(R.drawable.ic_list_main_menu_pay_service));
    }

    /**
     * Shared by the messages entry and the new-message launch flag.
     */
    private void openMessages() {
        pushScreen(0, new MessageListFragment(activity), true);
    }

    /**
     * Climbs one level with its scroll restored, or at the top level hands over to goBack and its
     * optional exit confirmation.
     */
    private void goBackInMenu() {
        if (currentMenu.parent == null) {
            goBack();
        } else {
            selectMenuItem(currentMenu.parent);
        }
    }

    /**
     * Returns the first template whose name equals name exactly, or null if none does.
     */
    final Template findTemplate(String name) {
        Template ret = null;

        for (Template t : (List<Template>) templateStore.templates) {
            if (t.name.compareTo(name) == 0) {
                ret = t;
                break;
            }
        }

        return ret;
    }

    @Override
    public final void showView() {
        super.showView();

        // The flag is cleared before opening messages so the list opens once, not each time this
        // screen is shown again.
        if (true == showNewMessage) {
            showNewMessage = false;
            openMessages();
        }
    }

    /**
     * Adds a template to the shared list and the menu, then rewrites the file. The size check runs
     * before the add: when the list was empty the folder is created under id 106 at index 1, as in
     * the constructor; otherwise the existing folder 108 is used.
     */
    final void addTemplate(Template template)
    {
        List<Template> list = templateStore.templates;
        MenuEntry defaultItem;

        if (list.size() == 0) {
            MenuEntry servicesMenuItem = MenuEntry.findChild(rootMenu, 106);
            defaultItem = createDefaultItem();
            servicesMenuItem.insertChild(1, defaultItem);
        } else {
            defaultItem = MenuEntry.findChild(rootMenu, 108);
        }

        list.add(template);

        // The id is minus the new size, continuing the constructor's numbering: with two templates
        // already stored, the third gets -3.
        MenuEntry newItem = new MenuEntry(template.name, list.size() * -1);
        newItem.tag = template;
        defaultItem.addChild(newItem);
        listView.invalidateViews();

        saveTemplates();
    }

    /**
     * Rewrites templates.dat with every template; errors are only logged.
     */
    final void saveTemplates()
    {
        // A null or empty list writes nothing, so any earlier file stays as it is.
        List<Template> list = templateStore.templates;

        // rewrite the whole templates file, one line per template
        if (list != null && list.size() != 0) {
            DataOutputStream stream = null;
            FileOutputStream fileStream = null;

            try {
                fileStream = activity.openFileOutput("templates.dat", Context.MODE_PRIVATE);
                stream = new DataOutputStream(fileStream);

                String lineSeparator = System.getProperty("line.separator");
                StringBuffer buffer = new StringBuffer(82);
                // The first line is the ver:1.1; header, followed by one line per template.
                buffer.append("ver:1.1;").append(lineSeparator);
                // DataOutputStream.writeBytes emits only the low eight bits of each char.
                stream.writeBytes(buffer.toString());

                // Each line is the escaped name and escaped target, then id and escaped label for
                // every field, each part followed by a semicolon; a template with one field of id
                // 3 gives four parts: name, target, 3, label.
                for (Template t : list) {
                    buffer.setLength(0);
                    buffer.append(TextEscaper.escape(t.name));
                    buffer.append(';');
                    buffer.append(TextEscaper.escape(t.target));
                    buffer.append(';');

                    if (null != t.fields) {
                        for (IdLabelPair field : t.fields) {
                            buffer.append(field.id);
                            buffer.append(';');
                            buffer.append(TextEscaper.escape(field.label));
                            buffer.append(';');
                        }
                    }

                    buffer.append(lineSeparator);
                    stream.writeBytes(buffer.toString());
                }
            } catch (Exception e) {
                Log.d("saveTemplates()", e.toString());
            } finally {
                if (null != stream) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.d("saveTemplates()", e.toString());
                    }
                }

                // Closed on its own so the file is released even when the DataOutputStream was
                // never created.
                if (null != fileStream) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        Log.d("saveTemplates()", e.toString());
                    }
                }
            }
        }
    }

    @Override
    public final void onResult(Reply result)
    {
        // Handles replies from RequestTask, which this screen starts only for help topics. A null
        // reply, a non-zero status or a message other than "25" is ignored; otherwise the first
        // value is shown in a text panel titled like the help menu entry.
        if (null != result)
        {
            if (result.getStatus() == 0)
            {
                String[] values = result.getValues();

                if (0 == result.getMessage().compareTo("25"))
                {
                    if (null != values && values.length > 0) {
                        pushScreen(0,
                                new TextPanel(activity, values[0], R.string.t_6), true);
                    }
                }
            }
        }
    }

    /**
     * Reattaches the screen's view and redisplays a level. A non-null state must be a FormResult:
     * showRoot true returns to the root, false keeps the current level. Either way selectMenuItem
     * reapplies the title and restores the saved scroll position.
     */
    @Override
    public final void redraw(Object state) {
        activity.setContentView(view);
        MenuEntry m = currentMenu;

        if (null != state) {
            m = (true == ((FormResult) state).showRoot) ? rootMenu : m;
        } else {
            applyTitle(m);
        }

        selectMenuItem(m);
    }

    /**
     * Toggles the status bar when it is found; if it is not found and should be shown, builds one
     * with the text for the current level: t_16 below the top, t_1 at the top or before any menu
     * is set.
     */
    public final void setStatusBarVisible(boolean showStatusBar) {
        View statusBar = view.findViewById(R.layout.status_bar);

        if (null != statusBar) {
            statusBar.setVisibility((false == showStatusBar) ? View.GONE : View.VISIBLE);
        }
        else if (true == showStatusBar) {

            showStatusBar(((null != currentMenu) &&
                    (null != currentMenu.parent)) ? R.string.t_16 : R.string.t_1);
        }
    }

    @Override
    public final boolean handleBackKey(int keyCode) {
        boolean ret;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBackInMenu();
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public final boolean onPrepareMenu(Menu menu) {
            if (false == MenuHelper.hasSameItems(menu, menuIds)) {
                menu.clear();
                onCreateMenu(menu);
            }


        return true;
    }

    @Override
    public final boolean onCreateMenu(Menu menu) {
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);

        // menuIds is captured from the first inflated menu only, then shared by every instance.
        if (null == menuIds) {
            menuIds = MenuHelper.getItemIds(menu);
        }
        return true;
    }

    /**
     * New states have showRoot false until the caller sets it, so redraw keeps the current level
     * by default.
     */
    public final FormResult createState() {
        return new FormResult(this);
    }

    @Override
    protected final void goBack()
    {
        // ExitConfirm defaults to true, so the yes/no dialog appears unless it is turned off; on
        // yes, MainMenuExitListener makes the same goBackWithCode(2) call used directly below.
        if (Prefs.getBoolean(activity, "ExitConfirm", true) == true)
        {
            DialogHelper.show(activity, R.string.t_341, R.string.exit_warning,
                    android.R.drawable.ic_dialog_info, new MainMenuExitListener(this),
                    DialogHelper.BUTTONS_YES_NO);
        }
        else
        {
            goBackWithCode(2);
        }
    }

    @Override
    public void onClick(View v) {
        // The left status button climbs one level and the right one opens the options menu; other
        // ids are ignored.
        switch (v.getId()) {
            case R.id.button_left:
                goBackInMenu();
                break;

            case R.id.button_right:
                activity.openOptionsMenu();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View itemView, int position, long id) {
        MenuEntry item = (MenuEntry) adapterView.getItemAtPosition(position);

        if (null != item.parent) {
            MenuEntry parent = item.parent;
            int top = itemView.getTop();

            ScrollPosition state = (ScrollPosition) parent.tag;

            // Reuses the parent's ScrollPosition when present, so each level keeps a single
            // object.
            if (null != state) {
                state.position = position;
                state.top = top;
            } else {
                parent.tag = new ScrollPosition(this, position, top);
            }
        }

        // An empty children list counts as a leaf.
        int subMenu = (null == item.children) ? 0 : item.children.size();

        if (subMenu > 0)
        {
            showMenu(item);
            // A newly opened level starts at its first item.
            adapterView.setSelection(0);
        }
        else
        {
            int id2 = item.id;

            switch (id2) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 12: {

                    // Builds a request such as gethelp;helpid=3;lang=eng; for topic 3 with the
                    // ISO-3 language code; the reply arrives in onResult.
                    String lang = LocaleHelper.getIso3Language();
                    String topic = Integer.toString(id2);
                    String url = new StringBuffer(lang.length() + 24 + topic.length())
                            .append("gethelp;helpid=").append(topic)
                            .append(";lang=").append(lang).append(';').toString();

                    RequestParams req = new RequestParams(url, new BaseReplyParser(1), activity);
                    new RequestTask(activity, this).execute(new RequestParams[]{req});
                    break;
                }

                case 100:
                    pushScreen(0, new PurseListScreen(activity), true);
                    break;

                case 101:
                    pushScreen(0, new InviteForm(activity, null), true);
                    break;

                case 107:
                    pushScreen(0, new SummaryScreen(activity), true);
                    break;

                case 109:
                    pushScreen(0, new PaymentHistoryScreen(activity), true);
                    break;

                case 110:
                    openMessages();
                    break;

                case 116:
                    pushScreen(0, new InvoiceListForm(activity), true);
                    break;

                case 118:
                    pushScreen(0, new InvoiceScreen(activity), true);
                    break;

                case 122:
                    pushScreen(0, new WmInvoiceForm(activity), true);
                    break;

                case 124:
                    pushScreen(0, new KmInvoiceForm(activity), true);
                    break;

                case 128:
                    pushScreen(0, new DebitCardsScreen(activity), true);
                    break;

                case 130:
                    pushScreen(0, new ContactsScreen(activity), true);
                    break;

                case 134:
                    // Once private data has been saved, the form is not opened again and an info
                    // dialog is shown instead.
                    if (Prefs.getBoolean(activity, "PrivateDataSaved", false)) {
                        DialogHelper.show(activity, R.string.t_341, R.string.t_297,
                                android.R.drawable.ic_dialog_info);
                    } else {
                        pushScreen(0, new PrivateDataForm(activity), true);
                    }

                    break;

                case 136:
                    pushScreen(0, new OptionsForm(activity, null), true);
                    break;

                case 137:
                    pushScreen(0, new PasswordChangeScreen(activity), true);
                    break;

                case 138:
                    pushScreen(0, new ContactOptionsForm(activity), true);
                    break;

                case 150:
                    pushScreen(0, new NetworkSettingsForm(activity), true);
                    break;

                case 154:
                    pushScreen(0, new MessageSettingsForm(activity), true);
                    break;

                case 156:
                    pushScreen(0, new InterfaceSettingsForm(activity), true);
                    break;

                case 181: {
                    // The about panel receives the app version name and version code as its
                    // values.
                    InfoPanelForm about = new InfoPanelForm(activity, R.layout.about, R.string.t_317,
                            new String[]{AppInfo.getVersionName(activity),
                                    Integer.toString(AppInfo.getVersionCode(activity))});

                    // With a single centred status button and standard buttons shown, the panel's
                    // left button is relabelled OK.
                    if (Prefs.isStatusBarCenterSingleButton(activity)
                            && Prefs.isStandardButtonsShown(activity)) {
                        Button button = (Button) about.findView(R.id.button_left);

                        if (null != button) {
                            button.setText(R.string.ok_button_text);
                        }
                    }

                    pushScreen(0, about, true);
                    break;
                }

                default:
                    // Negative ids are template entries, and one without a Template tag does
                    // nothing; positive ids not listed above also do nothing.
                    if (id2 < 0) {
                        Template template = (Template) item.tag;

                        if (null != template) {
                            pushScreen(0,
                                    new PaymentServiceForm(activity, template), true);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            case R.id.menu_show_mode: {
                // Toggles between list and grid and saves the new mode.
                final int newMode = (MenuItemAdapter.VIEW_MODE_LIST == adapter.getViewMode()) ?
                        MenuItemAdapter.VIEW_MODE_GRID : MenuItemAdapter.VIEW_MODE_LIST;
                switchView(newMode, true);
                ret = true;
                }
                break;

            default:
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * Static, so the recorded ids are shared by all instances and outlive any one ResultForm.
     */
    private static int[] menuIds = null;
}
