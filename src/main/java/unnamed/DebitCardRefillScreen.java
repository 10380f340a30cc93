/*
 * Shows a form for refilling one debit card described by a string array, and sends a "cardfill2"
 * request when the right button is pressed. A reply with message "67" and at least three values
 * opens a confirmation panel, whose right button leads to sendApproval; other successful replies
 * show an alert whose dismissal returns to the DebitCardsScreen ancestor with a refresh flagged.
 * Failed or missing replies re-enable the Apply button that onClick disabled. The confirmDialog
 * field is shared with RefillConfirmClickListener, which clears it after any click.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public final class DebitCardRefillScreen extends BaseScreen implements View.OnClickListener, ResultCallback {
	
	// fields
	
	private final String[] cardData;

	// views

	InfoPanel confirmDialog = null;

	// constructor

	public DebitCardRefillScreen(Activity activity, String[] cardData) {
		super(R.layout.input_form, activity);

		setTitleRes(R.string.t_13);

		this.cardData = cardData;
		
		// load view

		View container = BaseScreen.inflateLayout(R.layout.debit_card_refill, activity);
		// Zero height with weight 1 makes the card form take the remaining height of scrollLayout.
		ViewGroup scrollLayout = (ViewGroup)this.view.findViewById(R.id.scrollLayout);
		scrollLayout.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));

		// fill in labels
		TextView label = (TextView)container.findViewById(R.id.lbl_card_number);
		CharSequence labelText = label.getText().toString();
		// The label's text is a template whose "$temp:cardn$" placeholder is replaced with entry 1
		// of the card data.
		labelText = ((String)labelText).replace("$temp:cardn$", cardData[1]);
		label.setText(labelText);

		TextView currencyView = (TextView)container.findViewById(R.id.currency);
		currencyView.setText(cardData[6]);
				
		// bottom buttons
		
		int buttons = 2;
		if (true == Prefs.isStandardButtonsShown(activity)) {
			++buttons;
		}
		ButtonBar.addButtonBar(
			activity,
			this.view,
			R.id.scrollLayout,
			R.layout.status_bar,
			1,
			buttons,
			false,
			this);
		// Button index 2 is relabelled as Apply; enableApplyButton looks up the same index to
		// re-enable it.
		Button applyButton = ButtonBar.findButton(this.view, 2);
		applyButton.setText(R.string.apply_button_text);	// apply
	}

	// interface

	@Override
	public final void onResult(Reply responseIn) {
		boolean allOK = true;
		if (null != responseIn) {
			if (0 == responseIn.getStatus()) {
				String[] values = responseIn.getValues();
				// Only message "67" with three or more values opens the panel; values[1] and the
				// card number become its tags, and values[0] is passed to it as well.
				if (responseIn.getMessage().compareTo("67") == 0 && null != values && values.length > 2) {
					String[] tags = { values[1], cardData[1] };
					this.confirmDialog = new InfoPanel(
						activity,
						R.layout.debit_card_refill_confirm,
						R.string.t_13,
						tags,
						values[0],
						new RefillConfirmClickListener(this));
					this.confirmDialog.show();
					return;
				}
				// Any other successful reply, including the one to the approve request, fills this
				// text's placeholders with the reply values wrapped in bold tags and shows it as
				// HTML.
				String approvedRes = activity.getString(R.string.t_119);
				String approved = BaseReplyParser.fillPlaceholders(approvedRes, HtmlWrapper.wrap(values, "<b>", "</b>"), null, 0);
				Spanned approvedMessage = Html.fromHtml(approved);
				DialogInterface.OnClickListener listener = new RefillErrorListener(this);
				DialogHelper.show(this.activity, R.string.alert, approvedMessage, android.R.drawable.ic_dialog_info, listener);
				return;
			} else {
				allOK = false;
			}
		} else {
			allOK = false;
		}
		// A null reply or a non-zero status ends here and only re-enables Apply, so the user can
		// retry.
		if (false == allOK) {
			enableApplyButton();
			return;
		}
	}

	// internal implementation
	
	final void sendApproval(String requestId) {
		String data = "approve;" + requestId + ";";
		RequestTask requestTask = new RequestTask(this.activity, this);
		RequestParams request = new RequestParams(data, new BaseReplyParser(1), this.activity);
		RequestParams[] requests = {request};
		requestTask.execute(requests);		
	}

	// interface

	@Override
	public final boolean handleBackKey(int keyCode) {
		boolean handled = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back while the panel is visible triggers the panel's OK button instead of leaving
			// the screen.
			if (null != this.confirmDialog && true == this.confirmDialog.view.isShown()) {
				this.confirmDialog.clickOkButton();
			} else {
				goBack();
			}
			handled = true;
		}
		return handled;
	}

	@Override
	protected final void onLeave() {
		Keyboard.hide(this.activity, this.view);
	}

	final void enableApplyButton() {
		Button button = ButtonBar.findButton(this.view, 2);
		button.setEnabled(true);
	}

	final void returnToCards() {
		// The ancestor is matched by class simple name; flagging it makes its next redraw reload
		// the card list, and if none is found the event carries null.
		BaseScreen cards = BaseScreen.findAncestorByName(this, DebitCardsScreen.class.getSimpleName());
		if (null != cards) {
			((DebitCardsScreen)cards).setRefreshPending(true);
		}
		dispatchResult(new NavEvent(0, cards, null));
	}
	
	@Override
	public final void onClick(View viewIn) {
		switch (viewIn.getId()) {
			case R.id.button_right:
				// continue
				break;
			case R.id.button_left:
			default:
				goBack();
				return;
		}
		viewIn.clearFocus();

		EditText sumEdit = (EditText)this.view.findViewById(R.id.edt_sum);
		String refillSum = sumEdit.getText().toString();
		if (0 == refillSum.length()) {
			DialogHelper.show(this.activity, R.string.t_45, R.string.sum_required, android.R.drawable.ic_dialog_alert);
			return;
		}
		refillSum = AmountFormat.formatAmount(refillSum);
		String cardid = cardData[2];
		String currency = cardData[5];
		String cardType = cardData[3];
		String crediturl = TextEscaper.escape(cardData[10]);
		// The fixed text of the request is 59 characters long, so 60 plus the variable lengths is
		// enough capacity.
		int n = 60 + cardid.length() + refillSum.length() + currency.length() + cardType.length() + crediturl.length();
		String data = new StringBuffer(n).append("request;")
			.append("[cardfill2;")
			.append("cardid:").append(cardid).append(";")
			.append("amount:").append(refillSum).append(";")
			.append("curr:").append(currency).append(";")
			.append("type:").append(cardType).append(";")
			.append("crediturl:").append(crediturl).append(";")
			.append("]").toString();

		// Disabling the button blocks repeat submissions until a failed reply or the panel's left
		// button re-enables it.
		viewIn.setEnabled(false);
		Keyboard.hide(this.activity, this.view);
		
		RequestTask requestTask = new RequestTask(this.activity, this);
		RequestParams request = new RequestParams(data, new BaseReplyParser(1), this.activity);
		RequestParams[] requests = {request};
		requestTask.execute(requests);
	}
}
