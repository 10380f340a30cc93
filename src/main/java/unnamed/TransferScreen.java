/*
 * Collects a quick transfer (amount, currency and protection code) and sends it as an ftransfer
 * command through RequestTask. A non-null sum given to the constructor makes the transfer fixed:
 * the currency spinner is locked and returnToCaller later heads back to the purse history page.
 * onResult shows a confirmation built from the reply values, whose continue button calls
 * returnToCaller; a reply with fewer than two values just goes back. returnToCaller picks its
 * target by checking, in order, the fixed flag, a PurseListScreen parent, a ResultForm parent, and
 * otherwise goes plainly back.
 */
package unnamed;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

/**
 * Экран быстрого перевода.
 */
public final class TransferScreen extends BaseScreen implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, ResultCallback
{
    
    /**
     * Сумма фиксирована.
     */
    private final boolean isFixedCurrency;
    
    /**
     * currency falls back to WMZ when null; sum is null for free entry or holds a preset amount.
     */
    public TransferScreen(Activity context, String currency, String sum)
    {
        super(R.layout.input_form, context);
        setTitleRes(R.string.t_79);
        View scrollLayoutContainer = inflateLayout(R.layout.ftransfer, context);
        ((ViewGroup)view.findViewById(R.id.scrollLayout)).addView(scrollLayoutContainer,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
        
        // Any non-null sum, even an empty one, counts as fixed.
        isFixedCurrency = sum != null;
        
        EditText editText = (EditText)scrollLayoutContainer.findViewById(R.id.edt_sum);
        if (sum != null && sum.length() > 0)
        {
            // Commas become dots, so a preset of 10,5 shows as 10.5.
            sum = sum.replace(',', '.');
            editText.setText(sum);
        }
        AmountInput.setup(editText);
        
        CurrencyPair[] currencies = WmCurrencies.getPairs();
        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.simple_spinner_item, currencies);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // WMZ is the currency used when the caller gives none.
        String wmCode = (currency != null) ? currency : "WMZ";
        ((TextView)scrollLayoutContainer.findViewById(R.id.currency)).setText(
                WmCurrencies.currencyForWmid(wmCode));
        Spinner spinner = (Spinner)view.findViewById(R.id.currency_list);
        spinner.setAdapter(adapter);
        // Выбираем из списка валют указанную валюту.
        for (int i = 0; i < currencies.length; i++)
        {
            // Matching here uses wmCode, while the label above shows the name from
            // currencyForWmid.
            if (currencies[i].wmCode.compareTo(wmCode) == 0)
            {
                spinner.setSelection(i);
                break;
            }
        }
        // onItemSelected keeps the currency label in step with the spinner.
        spinner.setOnItemSelectedListener(this);
        // A fixed transfer keeps the currency it was opened with.
        spinner.setEnabled(!isFixedCurrency);
        // Тип ввода для кода протекции.
        ((EditText)scrollLayoutContainer.findViewById(R.id.edt_protection_code)).setInputType(15);
        
        ButtonBar.addButtonBar(context, view, R.id.scrollLayout, R.layout.status_bar, 1,
                Prefs.isStandardButtonsShown(context) ? 3 : 2,
                Prefs.isStatusBarCenterSingleButton(activity), this);
        // Button 2 is relabelled as finish; onResult re-enables button 2 after a failed reply.
        ButtonBar.findButton(view, 2).setText(R.string.finish_button_text);
        
        // Первым получает фокус ввод защитного слова.
        ((EditText)scrollLayoutContainer.findViewById(R.id.edt_protection_code)).requestFocus();
    }
    
    @Override
    public final void onResult(Reply result)
    {
        // Only a failed reply re-enables the button; on success it stays disabled while the dialog
        // leads away from the screen.
        if (result == null || result.getStatus() != 0)
        {
            // Сервис недоступен или не дает нужных данных.
            ButtonBar.findButton(view, 2).setEnabled(true);
            return;
        }
        String[] values = result.getValues();
        if (values != null && values.length > 1)
        {
            // HtmlWrapper puts <b> and </b> around the reply values and fillPlaceholders merges
            // them into the t_147 text; Html.fromHtml then renders the bold markup.
            String s = BaseReplyParser.fillPlaceholders(activity.getString(R.string.t_147),
                    HtmlWrapper.wrap(values, "<b>", "</b>"), null, 0);
            Spanned spanned = Html.fromHtml(s);
            DialogHelper.show(activity, R.string.alert, spanned,
                    android.R.drawable.ic_dialog_info, new ContinueClickListener(this));
        }
        else
        {
            // A reply with fewer than two values has nothing to confirm, so the screen just goes
            // back.
            goBackWithCode(0);
        }
    }
    
    /**
     * Завершает операцию перевода.
     */
    final void returnToCaller()
    {
        // Если сумма была фиксирована, вернемся в историю кошелька.
        if (true == isFixedCurrency)
        {
            // Only a fixed transfer looks up the history page and marks it for reload before
            // returning there.
            BaseScreen historyPage = findAncestorByName(this, PurseHistoryPage.class.getSimpleName());
            if (historyPage != null)
            {
                ((PurseHistoryPage)historyPage).markReload(true);
            }
            dispatchResult(new NavEvent(0, historyPage, null));
        }
        // => Если это список кошельков, вернемся в него.
        else if (parent != null && parent instanceof PurseListScreen)
        {
            BaseScreen purseList = parent;
            if (purseList != null)
            {
                ((PurseListScreen)purseList).requestReload(true);
            }
            // Returning to the purse list after asking it to reload, so the new balance is
            // fetched.
            dispatchResult(new NavEvent(0, purseList, null));
        }
        // => Если это главное меню, то вернемся в него.
        else if (parent != null && parent instanceof ResultForm)
        {
            ResultForm mainMenu = (ResultForm)parent;
            FormResult result = mainMenu.createState();
            // The main menu gets its own state back with showRoot set, carried in the NavEvent.
            result.showRoot = true;
            dispatchResult(new NavEvent(0, mainMenu, null, result));
        }
        // Иначе просто возвращаемся назад.
        else
        {
            // Neither a fixed transfer nor a known parent: a plain back step with code 0.
            goBackWithCode(0);
        }
    }
    
    @Override
    public final void onClick(View button)
    {
        switch (button.getId())
        {
            case R.id.button_left:
                goBack();
                break;
            
            case R.id.button_right:
                String sum = ((EditText)view.findViewById(R.id.edt_sum)).getText().toString();
                String protectCode = ((EditText)view.findViewById(R.id.edt_protection_code)).getText().toString();
                // Both the amount and the protection code are required before anything is sent.
                if (sum.length() == 0 || protectCode.length() == 0)
                {
                    DialogHelper.show(activity, R.string.t_45,
                            R.string.not_filled_required_fields,
                            android.R.drawable.ic_dialog_alert);
                }
                else
                {
                    Keyboard.hide(activity, view);
                    button.setEnabled(false);
                    Spinner spinner = (Spinner)view.findViewById(R.id.currency_list);
                    String currency = ((CurrencyPair)spinner.getSelectedItem()).wmCode;
                    // The amount is normalised by formatAmount, and the protection code, as user
                    // text placed between ';' separators, goes through TextEscaper.escape.
                    String cleanSum = AmountFormat.formatAmount(sum);
                    String protectCodeEscaped = TextEscaper.escape(protectCode);
                    // 32 covers the 31 fixed characters of keys and separators, plus the lengths
                    // of the three values.
                    StringBuffer stringbuffer = new StringBuffer(32 + protectCodeEscaped.length()
                            + cleanSum.length() + currency.length());
                    stringbuffer.append("ftransfer");
                    stringbuffer.append(';');
                    stringbuffer.append("cprot");
                    stringbuffer.append(':');
                    stringbuffer.append(protectCodeEscaped);
                    stringbuffer.append(';');
                    stringbuffer.append("amount");
                    stringbuffer.append(':');
                    stringbuffer.append(cleanSum);
                    stringbuffer.append(';');
                    stringbuffer.append("curr");
                    stringbuffer.append(':');
                    stringbuffer.append(currency);
                    stringbuffer.append(';');
                    // For code C, amount S and currency WMZ the command reads
                    // ftransfer;cprot:C;amount:S;curr:WMZ;, with ':' between key and value rather
                    // than the '=' of the exchange commands.
                    String command = stringbuffer.toString();
                    RequestParams request = new RequestParams(command, new BaseReplyParser(1), activity);
                    new RequestTask(activity, this).execute(request);
                }
                break;
        }
    }
    
    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        // The label shows the code of the item at the selected position.
        CurrencyPair currency = (CurrencyPair)parent.getAdapter().getItem(position);
        ((TextView)this.view.findViewById(R.id.currency)).setText(currency.currencyCode);
    }
    
    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
        // Ничего.
    }
    
    /**
     * Leaving the screen hides any keyboard left open by the input fields.
     */
    @Override
    protected final void onLeave()
    {
        // Прячем клавиатуру, если она осталась.
        Keyboard.hide(activity, view);
    }
}
