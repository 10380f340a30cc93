/*
 * Lets the user pay an invoice by code: apply sends an invpay request, and onResult either opens a
 * confirmation panel or shows a result dialog. Confirming calls approve, whose reply returns
 * through the same onResult, and the dialog's OK runs resubmit to leave the screen.
 * InvoiceConfirmClickListener shares confirmView and clears it after either panel button.
 */
package unnamed;

import android.app.Activity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.zalvolia.keeper.mobile.R;

/**
 * Класс для экрана Инвойс.
 */
public final class InvoiceScreen extends BaseScreen implements View.OnClickListener, ResultCallback {

	/**
	 * Holds the confirmation panel while it is open and is null otherwise; handleBackKey checks it
	 * to decide whether Back closes the panel or the screen.
	 */
	InfoPanel confirmView;
	
	/**
	 * Инициализация.
	 * 
	 * @param act Activity.
	 */
	public InvoiceScreen (final Activity act) {
		super (R.layout.input_form, act);
		confirmView = null;
		setTitleRes (R.string.t_71);
    	// The invoice form is inflated separately and added to the scroll area with weight 1, so
    	// it fills the remaining height.
    	final View invoiceView = inflateLayout (R.layout.km_invoice, act);
        ViewGroup group = (ViewGroup) view.findViewById (R.id.scrollLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, 0, 1f);
        group.addView (invoiceView, lp);
	}
	
	@Override
	public void showView() {
		super.showView ();
        ButtonBar.addButtonBar (activity, view, R.id.scrollLayout, R.layout.status_bar,
        						1, Prefs.isStandardButtonsShown (activity) ? 3 : 2,
        						Prefs.isStatusBarCenterSingleButton (activity), this);
        // Button 2 becomes the apply button; onResult and the confirm listener re-enable it after
        // a failed or cancelled request.
        ButtonBar.findButton (view, 2).setText (R.string.apply_button_text);
	}

	/**
	 * Обработчик ответа сервера
	 * @param result ответ сервера
	 */
	public final void onResult (final Reply result) {
		if (null != result && result.getStatus () == 0) {
			final String[] values = result.getValues ();
			// The confirmation panel needs at least three values, and values[0] is handed to it as
			// the payload that is later passed to approve.
			if (result.getMessage ().compareTo ("67") == 0 && null != values && values.length > 2) { /* confim is required */
				confirmView = new InfoPanel (activity, R.layout.km_invoice_confirm, R.string.t_71,
						values, values[0], new InvoiceConfirmClickListener (this));
				confirmView.show ();
			} else {
				redraw (null);
				// Выделяем значения из ответа жирным шрифтом и подставляем их в сообщение
				String messageString = activity.getString (R.string.t_126);
				String[] message = HtmlWrapper.wrap(values, "<b>", "</b>");
				messageString = BaseReplyParser.fillPlaceholders (messageString, message, null, 0);
				DialogHelper.show(activity,
						R.string.alert,
						Html.fromHtml (messageString),
						android.R.drawable.ic_dialog_info,
						new ErrorDialogClickListener (this));
			}
		} else {
			// This branch also covers a failed approve reply, since approve reports to the same
			// onResult.
			redraw (null);
			ButtonBar.findButton (view, 2).setEnabled (true);
		}
	}
	
	/**
	 * Выполняем approve
	 * @param code код
	 */
	final void approve (final String code) {
        (new RequestTask (activity, this)).execute (new RequestParams[] {
        	new RequestParams ("approve;" + code + ";", new BaseReplyParser (1), activity)
        });
	}
	
	/**
	 * Обработчик нажатия кнопки Back
	 * @param keyCode код клавиши
	 */
	public final boolean handleBackKey(int keyCode) {
		boolean handled = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (null != confirmView && true == confirmView.view.isShown ()) {
				// Если отображается подтверждение оплаты, закрываем его
				confirmView.clickOkButton ();
			} else
				// Закрываем экран ввода оплаты и возвращаемся в
				// предыдущий экран
				goBack ();
			handled = true;
		}
		return handled;
	}
	
	protected final void onLeave()
	{
		Keyboard.hide (activity, view);
	}
	
	final void resubmit ()
	{
		// Only a ResultForm parent can receive the navigation event; any other parent, or none,
		// just closes this screen with code 0.
		if (parent != null && parent instanceof ResultForm) {
	    	final ResultForm mainMenuScreen = (ResultForm) parent;
	        final FormResult toResult = mainMenuScreen.createState ();
	        toResult.showRoot = true;
	        // Отправляем пользователя в Главное меню
	    	dispatchResult (new NavEvent (0, mainMenuScreen, null, toResult));
		} else
			// Закрываем данный экрана и возвращаемся на родительский
			goBackWithCode (0);
	}

	public final void onClick(final View view) {
		switch (view.getId ()) {
		case R.id.button_left:
			goBack ();
			break;
		case R.id.button_right:
			// The invoice code is read at click time, and an empty value shows the required-field
			// alert and sends nothing.
			final EditText edtCode = (EditText) this.view.findViewById (R.id.edt_code);
			final String invoiceCode = edtCode.getText ().toString ();
			if (invoiceCode.length () == 0) {
				DialogHelper.show(activity,
						R.string.t_45,
						R.string.not_filled_required_field,
						android.R.drawable.ic_dialog_alert);
			} else {
				Keyboard.hide (activity, this.view);
				// Блокируем кнопку на время выполнения запроса
				view.setEnabled (false);
				// Capacity 18 covers the fixed text: 16 characters of prefix plus 2 of suffix, so
				// code 123 gives request;[invpay;123;] of 21 characters.
				final StringBuffer sb = new StringBuffer (invoiceCode.length () + 18);
				sb.append ("request;[invpay;").append (invoiceCode).append (";]");
		        (new RequestTask (activity, this)).execute (new RequestParams[] {
		        	new RequestParams (sb.toString (), new BaseReplyParser (1), activity)
		        });
			}
			break;
		}
	}
}
