package unnamed;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import ru.zalvolia.keeper.mobile.R;

/**
 * Экран ввода параметров операции обмена. В этом экране пользователь либо вводит сумму обмена, либо
 * сумму к перечислению. При вводе что-то одного из них происходит автоматический пересчет другого.
 */
public final class ExchangeAmountScreen extends BaseScreen implements ResultCallback
{
    /** Курс обмена. */
    final double rate;
    
    /** Кошелек, выбранный для обмена. */
    final String purse;
    
    /** Лимит комиссии. */
    final double feeLimit;
    
    /** Исходная валюта. */
    final String currencyFrom;
    
    /** Результирующая валюта. */
    final String currencyTo;
    
    /**
     * Маска для вывода суммы списания с учетом комиссии.
     */
    final String sumFormat;
    
    /**
     * Формат вывода чисел.
     */
    final DecimalFormat amountFormat;
    
    /**
     * Время отправки запроса.
     */
    final long requestTime;
    
    /**
     * Надпись с суммой списания с учетом комиссии.
     */
    final TextView sumLabel;
    
    /**
     * Поле ввода суммы списания со счета.
     */
    final EditText fromInput;
    
    /**
     * Поле ввода суммы пополнения счета.
     */
    final EditText toInput;
    
    /**
     * Максимальная сумма обмена.
     */
    final double maxSum;
    
    public ExchangeAmountScreen(Activity context, String currencyFrom, String amount,
            String currencyTo, String[] rates, long requestTime)
    {
        super(R.layout.input_form, context);
        setTitleRes(R.string.t_347);
        View scrollLayoutContainer = inflateLayout(R.layout.exchange, context);
        ((ViewGroup)view.findViewById(R.id.scrollLayout)).addView(scrollLayoutContainer,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
        this.currencyFrom = currencyFrom;
        this.currencyTo = currencyTo;
        rate = NumberParser.parse(rates[0]);
        purse = rates[2];
        feeLimit = NumberParser.parse(rates[4]);
        this.requestTime = requestTime;
        // Разделитель целой и дробной частей - точка.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        amountFormat = new DecimalFormat("0.00");
        amountFormat.setDecimalFormatSymbols(dfs);
        // Заполнение текстовых полей.
        String currencyToName = WmCurrencies.currencyForWmid(currencyTo);
        // Курс обмена.
        String exchangeCourse = context.getString(R.string.t_352, currencyToName, currencyFrom,
                rate);
        ((TextView)scrollLayoutContainer.findViewById(R.id.lbl_exchange_course)).setText(exchangeCourse);
        // Текущий счет.
        ((TextView)scrollLayoutContainer.findViewById(R.id.currency_from)).setText(currencyFrom);
        // Счет зачисления.
        ((TextView)scrollLayoutContainer.findViewById(R.id.currency_to)).setText(currencyToName);
        // Сумма...
        sumFormat = context.getString(R.string.t_353);
        sumLabel = (TextView)scrollLayoutContainer.findViewById(R.id.lbl_exchange_sum);
        sumLabel.setText(String.format(sumFormat, currencyFrom, 0f));
        double sum = NumberParser.parse(amount);
        // Максимальная сумма зависит от величины комиссии.
        double minSum = NumberParser.parse(rates[3]);
        // Commission is 0.8% of the amount, capped at feeLimit: with a limit of 50, a sum of 1000
        // gives a fee of 8, and 10000 gives 50 instead of 80.
        double feeValue = sum * 0.00800000037997961;
        if (feeValue > feeLimit)
        {
            feeValue = feeLimit;
        }
        double maxFrom = sum - feeValue;
        // The cap is the smaller of the balance after commission and rates[3]: with sum 1000, fee
        // 8 and rates[3] 500, the cap is 500.
        maxSum = (maxFrom < minSum) ? maxFrom : minSum;
        // Строка с ограничением на сумму.
        String maxText = context.getString(R.string.t_361, maxSum, currencyFrom);
        ((TextView)scrollLayoutContainer.findViewById(R.id.lbl_exchange_max_sum)).setText(maxText);
        // Поля для ввода сумм.
        fromInput = (EditText)scrollLayoutContainer.findViewById(R.id.edt_from);
        toInput = (EditText)scrollLayoutContainer.findViewById(R.id.edt_to);
        // Подключаем обработчики ввода.
        fromInput.addTextChangedListener(new AmountWatcher(this, fromInput.getId()));
        // The field watcher is attached before AmountInput.setup, so it sees any text change the
        // setup makes.
        AmountInput.setup(fromInput);
        toInput.addTextChangedListener(new AmountWatcher(this, toInput.getId()));
        AmountInput.setup(toInput);
    }
    
    @Override
    public final void showView()
    {
        super.showView();
        ButtonBar.addButtonBar(activity, view, R.id.scrollLayout, R.layout.status_bar, 1,
                Prefs.isStandardButtonsShown(activity) ? 3 : 2,
                Prefs.isStatusBarCenterSingleButton(activity), this);
        ButtonBar.findButton(view, 2).setText(R.string.apply_button_text);
    }
    
    /**
     * Флаг, не дающий полям пересчитывать друг друга при программном изменении текста.
     */
    private boolean updating = true;
    
    /**
     * Обрабатывает ввод в полях с суммой.
     * 
     * @param controlId идентификатор поля ввода.
     * @param editable введенный текст.
     */
    final void onAmountChanged(int controlId, Editable editable)
    {
        if (false == updating) return;
        updating = false;
        String amountText;
        // An empty field is treated as 0, so clearing one field writes 0.00 into the other.
        if (editable.length() != 0)
        {
            amountText = editable.toString();
        }
        else
        {
            amountText = "0";
        }
        switch (controlId)
        {
            case R.id.edt_from:
                // Считаем цену обмена.
                double from = NumberParser.parse(amountText);
                double feeValue = from * 0.00800000037997961;
                if (feeValue > feeLimit)
                {
                    feeValue = feeLimit;
                }
                // The label shows the amount to be debited with commission, for example 100 plus a
                // fee of 0.8 gives 100.8.
                double rValue = from + feeValue;
                sumLabel.setText(String.format(sumFormat, currencyFrom, rValue));
                toInput.setText(amountFormat.format(from * rate));
                break;
            
            case R.id.edt_to:
                // Divided by the rate to get the source amount: with a rate of 2, entering 50
                // gives 25, a fee of 0.2 and a debit of 25.2.
                double to = NumberParser.parse(amountText) / rate;
                feeValue = to * 0.00800000037997961;
                if (feeValue > feeLimit)
                {
                    feeValue = feeLimit;
                }
                rValue = to + feeValue;
                sumLabel.setText(String.format(sumFormat, currencyFrom, rValue));
                // Reformatted to two decimals with a dot separator, whatever the device locale.
                fromInput.setText(amountFormat.format(to));
                break;
        }
        updating = true;
    }
    
    @Override
    public final void onResult(Reply result)
    {
        ButtonBar.findButton(view, 2).setEnabled(true);
        if (result == null || result.getStatus() != 0)
        {
            // Сервис недоступен или не дает нужных данных.
            return;
        }
        String[] values = result.getValues();
        // Only reply message 67 with at least two values asks for approval; values[1] is shown
        // in bold and values[0] is passed on as the approval token.
        if (result.getMessage().compareTo("67") == 0 && values != null && values.length > 1)
        {
            // Запрашиваем у пользователя одобрение.
            StringBuffer stringbuffer = new StringBuffer(70);
            stringbuffer.append(activity.getString(R.string.t_351));
            stringbuffer.append(" <b>").append(values[1]).append("</b>.<br>");
            // Добавляем замечание о поведении.
            stringbuffer.append(activity.getString(R.string.t_90));
            DialogHelper.show(activity, R.string.alert,
                    Html.fromHtml(stringbuffer.toString()),
                    android.R.drawable.ic_dialog_info, new ApproveClickListener(this, values), DialogHelper.BUTTONS_YES_NO);
        }
        else
        {
            // Any other reply leads to the purse list through LeaveExchangeListener.
            DialogHelper.show(activity, R.string.alert, activity.getString(R.string.t_355),
                    android.R.drawable.ic_dialog_info, new LeaveExchangeListener(this));
        }
    }
    
    /**
     * Одобряет обмен.
     */
    final void approve(String token)
    {
        RequestParams request = new RequestParams("approve;" + token + ";", new BaseReplyParser(), activity);
        new RequestTask(activity, this).execute(request);
    }
    
    final void openMainMenu()
    {
        // Can be null when PurseListScreen is not an ancestor; the transition is sent anyway.
        BaseScreen purseListScreen = findAncestorByName(this, PurseListScreen.class.getSimpleName());
        if (purseListScreen != null)
        {
            ((PurseListScreen)purseListScreen).requestReload(true);
        }
        dispatchResult(new NavEvent(0, purseListScreen, null));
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
                // Сумма берется только из поля "От".
                String amount = null;
                double d = 0;
                Editable editable = fromInput.getText();
                if (editable.length() > 0)
                {
                    amount = editable.toString();
                    amount = AmountFormat.formatAmount(amount);
                    d = NumberParser.parse(amount);
                }
                // Empty input leaves d at 0, so an empty field and a zero amount get the same
                // error.
                if (0 == d)
                {
                    // Сумма не может быть пустой.
                    DialogHelper.show(activity, R.string.t_45, R.string.t_362,
                            android.R.drawable.ic_dialog_alert);
                    button.clearFocus();
                }
                else if (d > maxSum)
                {
                    // Сумма не может превышать лимит суммы обмена.
                    DialogHelper.show(activity, R.string.t_45,
                            R.string.exchange_sum_exceed_limit, android.R.drawable.ic_dialog_alert);
                    button.clearFocus();
                }
                else if ((System.currentTimeMillis() - requestTime) > 120000)
                {
                    // 120000 - с момента последего запроса прошло более двух минут (120 секунд).
                    DialogHelper.show(activity, R.string.t_45, R.string.t_356,
                            android.R.drawable.ic_dialog_alert);
                    button.clearFocus();
                    goBackWithCode(0);
                }
                else
                {
                    button.setEnabled(false);
                    Keyboard.hide(activity, view);
                    // Reaching this branch means d is not 0, which happens only when amount was set,
                    // so amount is never null here.
                    StringBuffer stringbuffer = new StringBuffer(amount.length() + 55);
                    stringbuffer.append("request");
                    stringbuffer.append(';');
                    stringbuffer.append('[');
                    stringbuffer.append("exdo");
                    stringbuffer.append(';');
                    stringbuffer.append("purse");
                    stringbuffer.append('=');
                    stringbuffer.append(purse);
                    stringbuffer.append(';');
                    stringbuffer.append("amount");
                    stringbuffer.append('=');
                    stringbuffer.append(amount);
                    stringbuffer.append(';');
                    stringbuffer.append("currout");
                    stringbuffer.append('=');
                    stringbuffer.append(currencyTo);
                    stringbuffer.append(';');
                    stringbuffer.append(']');
                    String command = stringbuffer.toString();
                    RequestParams request = new RequestParams(command, new BaseReplyParser(1), activity);
                    new RequestTask(activity, this).execute(request);
                }
                break;
        }
    }
}
