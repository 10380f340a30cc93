/*
 * Lets the user choose a source and a target currency, asks the server for exchange rates and, on
 * a fresh reply, opens ExchangeAmountScreen. The constructor fills both spinners from one shared
 * adapter with differing defaults. onClick rejects equal currencies, stamps requestTime and sends
 * an exrates command through RequestTask. onResult is called back by that task: it drops failed
 * replies, refuses replies older than two minutes, looks up the source purse in the rates list and
 * pushes the amount screen. requestTime must be set before the request goes out, because both
 * onResult and the next screen measure reply age from it.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.List;

import ru.zalvolia.keeper.mobile.R;

/**
 * Стартовый экран для заявки на обмен.
 */
public final class ExchangeStartScreen extends BaseScreen implements View.OnClickListener,
        ResultCallback
{
    
    /**
     * Отметка времени отправки запроса.
     */
    long requestTime;
    
    /**
     * Список кошельков.
     */
    final List rates;
    
    /**
     * column is the purse the screen was opened for; its currency becomes the default source.
     */
    public ExchangeStartScreen(Activity activity, List rates, TableColumn column)
    {
        super(R.layout.input_form, activity);
        setTitleRes(R.string.t_347);
        
        this.rates = rates;
        
        View scrollLayoutContainer = inflateLayout(R.layout.exchange_start, activity);
        ((ViewGroup)view.findViewById(R.id.scrollLayout)).addView(scrollLayoutContainer,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
        
        // One adapter backs both spinners, so an index into currencies is the same position in
        // each list.
        CurrencyPair[] currencies = WmCurrencies.getPairs();
        ArrayAdapter adapter = new ArrayAdapter(this.activity, R.layout.simple_spinner_item, currencies);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Списки для выбора валют.
        // От
        String defaultCurrency = WmCurrencies.currencyForWmid(column.name);
        // Only the source spinner is kept, to give it first focus below.
        Spinner spinner = setupSpinner(R.id.spinner_from, adapter, defaultCurrency, currencies);
        // К
        defaultCurrency = (defaultCurrency.compareTo("RUB") == 0) ? "USD" : "RUB";
        // The target default is RUB, or USD when the source is already RUB, so the two spinners do
        // not start on the same code.
        setupSpinner(R.id.spinner_to, adapter, defaultCurrency, currencies);
        
        ButtonBar.addButtonBar(activity, view, R.id.scrollLayout, R.layout.status_bar, 1,
                Prefs.isStandardButtonsShown(activity) ? 3 : 2,
                Prefs.isStatusBarCenterSingleButton(this.activity), this);
        // Button 2 is relabelled as apply; onResult re-enables button 2 after every reply.
        ButtonBar.findButton(view, 2).setText(R.string.apply_button_text);
        
        // Первый.
        if (spinner != null)
        {
            // The source spinner is the first field the user changes.
            spinner.requestFocus();
        }
    }
    
    /**
     * Заполняет указанный spinner.
     * 
     * @param spinnerResoureId spinner для заполнения.
     * @param adapter источник данных для spinner.
     * @param defaultCurrency код валюты, выбираемой в списке.
     * @param currencies исходный набор данных.
     * @return заполненный spinner.
     */
    private Spinner setupSpinner(int spinnerResoureId, ArrayAdapter adapter,
            String defaultCurrency, CurrencyPair[] currencies)
    {
        // Получаем ссылку на список.
        Spinner spinner = (Spinner)view.findViewById(spinnerResoureId);
        // Подключаем адаптер к списку.
        spinner.setAdapter(adapter);
        // Выбираем из списка валют указанную валюту.
        for (int i = 0; i < currencies.length; i++)
        {
            // Matches on currencyCode; when nothing matches, the spinner keeps the selection the
            // adapter gives it.
            if (currencies[i].currencyCode.compareTo(defaultCurrency) == 0)
            {
                spinner.setSelection(i);
                break;
            }
        }
        // The spinner is returned so the caller can focus it.
        return spinner;
    }
    
    @Override
    public final void onResult(Reply result)
    {
        // Re-enabled first, so a failed or stale reply still lets the user retry.
        ButtonBar.findButton(view, 2).setEnabled(true);
        if (result == null || result.getStatus() != 0)
        {
            // Сервис недоступен или не дает нужных данных.
            return;
        }
        // 120000 ms is two minutes since the request was sent; an older reply only shows a warning
        // and opens nothing.
        if ((System.currentTimeMillis() - requestTime) > 120000)
        {
            DialogHelper.show(activity, R.string.t_45, R.string.t_356,
                    android.R.drawable.ic_dialog_alert);
        }
        else
        {
            String[] values = result.getValues();
            // At least five values are required, because ExchangeAmountScreen reads indexes 0, 2,
            // 3 and 4 of them.
            if (values != null && values.length > 4)
            {
                Spinner spinner = (Spinner)view.findViewById(R.id.spinner_from);
                // Selections are read again here, so a change made while the request ran is what
                // gets passed on.
                String currencyFrom = ((CurrencyPair)spinner.getSelectedItem()).wmCode;
                spinner = (Spinner)view.findViewById(R.id.spinner_to);
                String currencyTo = ((CurrencyPair)spinner.getSelectedItem()).wmCode;
                // Fallbacks when no rates column matches the source code: an empty key and a zero
                // amount.
                String purse = "";
                String sum = "0";
                // The first column whose name equals the source wmCode supplies the key and label
                // passed on.
                for (TableColumn column : (List<TableColumn>)rates)
                {
                    if (column.name.compareTo(currencyFrom) == 0)
                    {
                        purse = column.key;
                        sum = column.label;
                        break;
                    }
                }
                // The original requestTime is handed over, so the amount screen enforces the same
                // two-minute window.
                pushScreen(0, new ExchangeAmountScreen(activity, purse, sum, currencyTo,
                        values, requestTime), true);
            }
        }
    }
    
    @Override
    public final void onClick(View button)
    {
        switch (button.getId())
        {
            case R.id.button_right:
                Spinner spinner = (Spinner)view.findViewById(R.id.spinner_from);
                // Currencies are compared and sent by wmCode.
                String from = ((CurrencyPair)spinner.getSelectedItem()).wmCode;
                spinner = (Spinner)view.findViewById(R.id.spinner_to);
                String to = ((CurrencyPair)spinner.getSelectedItem()).wmCode;
                // Если валюты совпадают, не позволяем сделать обмен.
                if (from.compareTo(to) == 0)
                {
                    DialogHelper.show(activity, R.string.t_45, R.string.t_350,
                            android.R.drawable.ic_dialog_alert);
                }
                else
                {
                    // Disabled until onResult, so repeated taps send no duplicate request.
                    button.setEnabled(false);
                    StringBuffer stringbuffer = new StringBuffer(32);
                    stringbuffer.append("exrates");
                    stringbuffer.append(';');
                    stringbuffer.append("currin");
                    stringbuffer.append('=');
                    stringbuffer.append(from);
                    stringbuffer.append(';');
                    stringbuffer.append("currout");
                    stringbuffer.append('=');
                    stringbuffer.append(to);
                    stringbuffer.append(';');
                    // For source code A and target code B the command reads
                    // exrates;currin=A;currout=B;.
                    String s = stringbuffer.toString();
                    // Stamped just before sending, the moment from which reply age is measured.
                    requestTime = System.currentTimeMillis();
                    RequestParams request = new RequestParams(s, new BaseReplyParser(1), activity);
                    new RequestTask(activity, this).execute(request);
                }
                break;
            
            default:
                // Every other button, the left one included, simply goes back.
                goBack();
                break;
        }
    }
}
