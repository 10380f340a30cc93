/*
 * Builds a payment form for one contractor from a field list described by the server, then submits
 * it. The field list comes either from a template's stored raw reply or from a getcontractordata2
 * request whose reply reaches onResult. buildForm then turns each row into a caption, an input and
 * a divider, and records each input in fieldViews. The order of fieldViews is the shared key:
 * template values are restored, captured and compared by position in it. The right button
 * validates the inputs and sends a request command. onResult then shows an approval panel, or an
 * info dialog that leads into saving or updating a template and returning.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.zalvolia.keeper.mobile.R;

public final class PaymentServiceForm extends BaseScreen implements View.OnClickListener, ResultCallback
{
	/**
	 * Header row of the field list. Index 0 is sent as the contractor, 1 names the service in the
	 * title and the default template name, 2 is sent as the currency, 3 is shown beside amounts,
	 * and 4 is sent as the category.
	 */
	private String[] serviceInfo;
	final Template template;
	private final String initialPhone;
	/**
	 * Id counters. buildForm resets them, so tracked inputs get 1, 2, … and labels, currency texts
	 * and dividers get 1001, 1002, … These two ranges stay apart while a form has fewer than a
	 * thousand inputs.
	 */
	private int fieldId, labelId;
	private final LinearLayout.LayoutParams indentedParams, highlightedParams, dividerParams;
	private final int leftIndent, rightIndent, selectedColor;
	private final Drawable dividerDrawable;
	 final ViewGroup serviceLayout;
	/**
	 * The approval panel while it is open; back-key presses go to it, and the approve listener
	 * sets this back to null after a click.
	 */
	InfoPanel overlay = null;
	/**
	 * Inputs in creation order; index i pairs with template.fields[i], and each view's tag is its
	 * ItemSource.
	 */
	private ArrayList fieldViews = new ArrayList();
	/**
	 * Raw contractor reply once loaded; a new template stores it as its target, so reopening that
	 * template rebuilds the form without a request.
	 */
	private String contractorTag;
	
	public PaymentServiceForm(final Activity activity, final Template template)
	{
		this(activity, null, null, template, null, null, null);
	}
	
	public PaymentServiceForm(final Activity activity, final String categoryTag,
		final String contractorTag)
	{
		this(activity, categoryTag, contractorTag, null, null, null, null);
	}
	
	public PaymentServiceForm(final Activity activity, final List answers, final String categoryTag,
		final String contractorName)
	{
		this(activity, null, null, null, answers, categoryTag, contractorName);
	}
	
	/**
	 * The public constructors pass their arguments here by position: the third one's categoryTag
	 * becomes initialPhone and its contractorName becomes the starting contractorTag.
	 */
	private PaymentServiceForm(final Activity activity, final String categoryTag,
		final String contractorTag, final Template template, List answers,
		final String requestIdentifier, final String initialName)
	{
		super(R.layout.input_form, activity);
		this.template = template;
		this.initialPhone = requestIdentifier;
		final Resources resources = activity.getResources();
		String contractorId;
		String categoryId;
		this.contractorTag = initialName;
		// Parsing the template's stored reply with the same parser settings as the live request
		// yields the field list directly; a non-zero status leaves answers null, which leads to
		// the request below.
		if(template != null)
		{
			this.contractorTag = template.target;
			final Reply response;
			final ArrayReplyParser deserializer = new ArrayReplyParser(3, true, false);
			deserializer.enableRawStore(true);
			if((response = deserializer.parse(template.target, activity)) != null
				&& response.getStatus() == 0)
				answers = ((ArrayReply) response).items;
		}
		// Without a field list the ids come from the tags passed in; with one, they come from
		// header columns 0 and 4.
		if(answers == null) { contractorId = contractorTag; categoryId = categoryTag; }
		else
		{
			final String[] header = (String[]) answers.get(0);
			contractorId = header[0]; categoryId = header[4];
		}
		// Height 0 with weight 1 lets the service area take the height left in the scroll layout
		// below its top margin.
		final LinearLayout.LayoutParams dynamicParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		dynamicParams.setMargins(0, resources.getDimensionPixelOffset(R.dimen.default_indentTop), 0, 0);
		this.serviceLayout = (ViewGroup) BaseScreen.inflateLayout(R.layout.pay_service, activity);
		((ViewGroup) this.view.findViewById(R.id.scrollLayout)).addView(this.serviceLayout, dynamicParams);
		this.leftIndent = resources.getDimensionPixelOffset(R.dimen.default_indentLeft);
		this.rightIndent = resources.getDimensionPixelOffset(R.dimen.default_indentRight);
		this.indentedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.indentedParams.setMargins(this.leftIndent, 0, this.rightIndent, 0);
		this.highlightedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.selectedColor = resources.getColor(R.color.selected_label);
		this.dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final int divIndent = resources.getDimensionPixelOffset(R.dimen.divider_indent);
		this.dividerParams.setMargins(0, divIndent, 0, divIndent);
		this.dividerDrawable = resources.getDrawable(R.drawable.panel_divider);
		// With a field list the form is built at once; otherwise it stays hidden until onResult
		// builds it from the server reply.
		if(answers != null) this.buildForm(answers);
		else
		{
			final String language2 = LocaleHelper.getLanguage2();
			// Capacity is only a hint: 39 covers the fixed literals and 2 the separators, so the
			// length math need not be exact. A template whose stored reply no longer reads has no
			// tags; the server's answer to the request then says so.
			final StringBuffer buffer = new StringBuffer(2 + 39 + String.valueOf(contractorId).length()
				+ String.valueOf(categoryId).length() + language2.length());
			buffer.append("getcontractordata2;").append("catid=").append(categoryId).
				append(";contrid=").append(contractorId).append(";lang=").
				append(language2).append(';');
			final ArrayReplyParser deserializer = new ArrayReplyParser(3, true, false);
			deserializer.enableRawStore(true);
			new RequestTask(this.activity, this).execute(new RequestParams[]
				{new RequestParams(buffer.toString(), deserializer, this.activity)});
		}
	}
	
	/**
	 * Accepts a comma as the decimal separator, so "12,50" gives 12.5; null, empty text and a NaN
	 * result all return defaultValue.
	 */
	private static float parseAmount(final String s, final float defaultValue)
	{
		final float result;
		if(s == null || s.length() == 0
			|| Float.isNaN(result = NumberParser.parseFloat(s.replace(',', '.'))))
			return defaultValue;
		return result;
	}
	
	/**
	 * Gives the view the next field id and attaches its ItemSource as its tag. Returns the view's
	 * position in fieldViews, which savedValue uses as the key into template.fields.
	 */
	private int addTrackedView(final View view, final ViewGroup ancestor,
		final ItemSource options, final LinearLayout.LayoutParams layoutParams)
	{
		view.setId(++this.fieldId);
		view.setTag(options);
		ancestor.addView(view, layoutParams);
		int index = this.fieldViews.size();
		this.fieldViews.add(view);
		return index;
	}
	
	/**
	 * Returns the new label's id. A String tag makes textOf read the tag instead of the shown
	 * text. A highlighted label spans the full width, moves the indent into padding and gets the
	 * selected color.
	 */
	private int addLabel(final ViewGroup ancestor, final String text, final String tag,
		final boolean highlight)
	{
		final TextView newLabel = new TextView(this.activity);
		newLabel.setText(text);
		newLabel.setTextAppearance(this.activity,
			android.R.style.TextAppearance_Medium);
		final int id = ++this.labelId;
		newLabel.setId(id);
		if(tag != null) newLabel.setTag(tag);
		final LinearLayout.LayoutParams layout;
		if(highlight)
		{
			newLabel.setBackgroundColor(this.selectedColor);
			layout = this.highlightedParams;
			ViewStyler.setPaddingPx(newLabel, this.leftIndent, 0, this.rightIndent, 0);
		}
		else layout = this.indentedParams;
		ancestor.addView(newLabel, layout);
		return id;
	}
	
	/**
	 * Skips a missing or empty name or hint column. With name "Account" and hint "10 digits" the
	 * text is "Account , 10 digits" and the tag keeps "Account", so error messages name the field
	 * without its hint.
	 */
	private int addItemLabel(final ViewGroup ancestor, final String[] source,
		final int nameIndex, final int hintIndex)
	{
		final StringBuffer name = new StringBuffer(64);
		if(nameIndex < source.length)
		{
			String atom = source[nameIndex];
			if(atom != null && atom.length() > 0)
				name.append(atom);
		}
		String tag = null;
		if(hintIndex < source.length)
		{
			final String atom = source[hintIndex];
			if(atom != null && atom.length() > 0)
			{
				if(name.length() > 0)
				{ tag = name.toString(); name.append(" , "); }
				name.append(atom);
			}
		}
		return this.addLabel(ancestor, name.toString(), tag, false);
	}
	
	/**
	 * Returns the parsed integer, or 0 for null, empty or unparsable text.
	 */
	private static int parseIntOrZero(final String s, final int defaultValue)
	{
		if(s == null || s.length() == 0) return 0;
		try { return Integer.parseInt(s); } catch(final Throwable t) { return 0; }
	}
	
	/**
	 * A template value stored at this field's position, if any, becomes the starting text.
	 */
	private EditText addEditText(final ViewGroup ancestor, final ItemSource options,
		final LinearLayout.LayoutParams layoutParams)
	{
		final EditText e = new EditText(this.activity);
		final int index = this.addTrackedView(e, ancestor, options, layoutParams);
		final String value = this.savedValue(index);
		if(value != null) e.setText(value);
		return e;
	}
	
	/**
	 * A saved template value reselects the first item whose value matches it; if none matches, the
	 * spinner keeps its first item.
	 */
	private Spinner addSpinner(final ViewGroup ancestor, final ItemSource options,
		final LabeledValue[] items, final String prompt)
	{
		final ArrayAdapter comboAdapter = new ArrayAdapter(this.activity,
			R.layout.simple_spinner_item, items);
		comboAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner newCombo = new Spinner(this.activity);
		newCombo.setAdapter(comboAdapter);
		if(prompt != null && prompt.length() > 0)
			newCombo.setPrompt(prompt);
		final int index = this.addTrackedView(newCombo, ancestor, options,
			this.indentedParams);
		final String value = this.savedValue(index);
		if(value != null)
			for(int j = 0; j < items.length; ++j)
				if(items[j].value.compareTo(value) == 0)
				{
					newCombo.setSelection(j);
					break;
				}
		return newCombo;
	}
	
	/**
	 * Prefers a String tag over the visible text, so tagged captions read without their hint or
	 * range; a null view gives an empty string.
	 */
	private static String textOf(final TextView e)
	{
		String value;
		if(e != null)
		{
			final Object tag = e.getTag();
			value = (tag != null && tag instanceof String)
				? (String) tag : e.getText().toString();
		}
		else value = "";
		return value;
	}
	
	/**
	 * Needs at least two rows, the header plus one field; with fewer, only the button bar is added
	 * and serviceInfo stays unset.
	 */
	private void buildForm(final List items)
	{
		// Goes through the base class because this class's own showView is empty, so the screen
		// appears only once it is built.
		super.showView();
		final ViewGroup serviceLayout = this.serviceLayout;
		if(items != null)
		{
			final int itemCount = items.size();
			if(itemCount >= 2)
			{
				this.fieldId = 0; this.labelId = 1000;
				this.serviceInfo = (String[]) items.get(0);
				this.title = this.activity.getString(R.string.t_10)
					+ ' ' + this.serviceInfo[1];
				this.updateTitle();
				for(int i = 1; i < itemCount; ++i)
				{
					final String[] entry = (String[]) items.get(i);
					// The first character of column 0 picks the field kind; every row, whatever
					// its kind, is followed by a divider.
					switch(entry[0].charAt(0))
					{ case '1':
						{
							// Column 1 is an optional maximum length; 0 or unreadable text leaves
							// the length unlimited. Columns 2 and 3 give the caption's name and
							// hint.
							final int labelIndex = this.addItemLabel(serviceLayout, entry, 2, 3);
							final int length = PaymentServiceForm.parseIntOrZero(entry[1], 0);
							final EditText textField = this.addEditText(serviceLayout,
								new ItemSource(this, labelIndex, entry), this.indentedParams);
							if(length != 0)
								textField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length)});
							break;
						}
					case '2':
						{
							// A spinner row holds a count in column 1, then that many pairs, then
							// the prompt. With a count of 2 the pairs fill columns 2 to 5 and the
							// prompt is column 6.
							final LabeledValue[] choices = this.parseChoices(entry);
							final String itemPrompt = entry[2 + 2 * choices.length];
							this.addSpinner(serviceLayout, new ItemSource(this,
								this.addLabel(serviceLayout, itemPrompt, null, false),
								entry), choices, itemPrompt);
							break;
						}
					case '3':
						{
							// A missing or unreadable bound becomes -1, so a real bound of -1 is
							// also treated as absent. With "10" and "500" the caption shows
							// 10.00-500.00 and the currency; a missing bound drops the range from
							// the caption and widens the check to 0 or Float.MAX_VALUE.
							final float minimum = PaymentServiceForm.parseAmount(entry[1], -1);
							final float maximum = PaymentServiceForm.parseAmount(entry[2], -1);
							final String itemName = this.activity.getString(R.string.pay_amount);
							final String itemLabel = (-1 == minimum || -1 == maximum)
								? String.format("%1$s (%2$s)", itemName, this.serviceInfo[3])
								: String.format("%1$s (%2$.2f-%3$.2f %4$s)", itemName, minimum, maximum, this.serviceInfo[3]);
							final float maxValue = (-1 == maximum) ? Float.MAX_VALUE : maximum;
							final float minValue = (-1 == minimum) ? 0 : minimum;
							// The amount name alone is the tag, so range errors name the field
							// without repeating its range.
							final int amountLabelId = this.addLabel(serviceLayout, itemLabel, itemName, false);
							// amount field and currency label share one horizontal row
							final LinearLayout amountRow = new LinearLayout(this.activity);
							amountRow.setOrientation(LinearLayout.HORIZONTAL);
							final LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
							amountParams.setMargins(this.leftIndent, 0, this.rightIndent / 2, 0);
							final EditText amountField = this.addEditText(amountRow, new PaddedOptions(this,
								amountLabelId, entry, minValue, maxValue), amountParams);
							final TextView textView = new TextView(this.activity);
							textView.setText(this.serviceInfo[3]);
							textView.setTextAppearance(this.activity,
								android.R.style.TextAppearance_Medium);
							final int currencyLabelId = ++this.labelId;
							textView.setId(currencyLabelId);
							final LinearLayout.LayoutParams currencyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
							currencyParams.setMargins(0, 0, this.rightIndent, 0);
							amountRow.addView(textView, currencyParams);
							// The row is added as one child; copyValues recurses into it and stops
							// after the amount field, so the currency text is not copied.
							serviceLayout.addView(amountRow,
								this.dividerParams);
							amountField.setHint(R.string.sum_hint);
							AmountInput.setup(amountField);
							break;
						}
					case '0':
						{
							final int labelIndex = this.addItemLabel(serviceLayout, entry,
								2, 3);
							int maxLength = PaymentServiceForm.parseIntOrZero(entry[1], 0);
							// The item source receives the raw length, which may be 0; the default
							// of 30 applies only to the view limits set below.
							final EditText numberField = this.addEditText(serviceLayout, new IndexedItemSource(this,
								labelIndex, entry, maxLength), this.indentedParams);
							if(maxLength == 0) maxLength = 30;
							numberField.setInputType(InputType.TYPE_CLASS_NUMBER);
							numberField.setMaxEms(maxLength);
							AmountInput.setup(numberField, maxLength, 0);
							break;
						}
					case '4':
						{
							// Adds an amount caption with the currency, then a spinner laid out
							// like kind 2 whose selected value becomes the submitted amount.
							this.addLabel(serviceLayout, String.format("%1$s (%2$s)",
								this.activity.getString(R.string.pay_amount), this.serviceInfo[3]), null, false);
							LabeledValue[] choices = this.parseChoices(entry);
							final String itemPrompt = entry[2 + 2 * choices.length];
							this.addSpinner(serviceLayout, new ItemSource(this,
								this.addLabel(serviceLayout, itemPrompt, null, false),
								entry), choices, itemPrompt);
							break;
						}
					case '5':
						{
							// The purse spinner reads the count and the pairs but no trailing
							// prompt column; its prompt is a fixed string.
							final String itemPrompt = this.activity.getString(R.string.pay_choose_purse);
							final int purseLabelIndex = this.addLabel(serviceLayout,
								itemPrompt, null, false);
							final LabeledValue[] choices = this.parseChoices(entry);
							this.addSpinner(serviceLayout, new ItemSource(this,
								purseLabelIndex, entry), choices, itemPrompt);
							break;
						}
					case '6':
						{
							final int phoneLabelIndex = this.addLabel(serviceLayout,
								this.activity.getString(R.string.phone_number), null, false);
							// The default length is 13. An initial phone is set after the template
							// value has been restored, so it replaces that value.
							int length = PaymentServiceForm.parseIntOrZero(entry[1], 0);
							final EditText phoneField = this.addEditText(serviceLayout, new ItemSource(this,
								phoneLabelIndex, entry), this.indentedParams);
							if(length == 0) length = 13;
							phoneField.setInputType(InputType.TYPE_CLASS_NUMBER);
							phoneField.setMaxEms(length);
							AmountInput.setup(phoneField, length, 0);
							if(this.initialPhone != null)
								phoneField.setText(this.initialPhone);
							break;
						}
					default:
					// Do nothing.
					}
					ImageView divider = new ImageView(this.activity);
					divider.setBackgroundDrawable(dividerDrawable);
					int n = ++this.labelId;
					divider.setId(n);
					serviceLayout.addView(divider,
						this.dividerParams);
				}
			}
		}
		// Three buttons when the standard-buttons preference is set, otherwise two; button 2 is
		// relabeled here, disabled by a submit, and re-enabled by onResult.
		ButtonBar.addButtonBar(this.activity, this.view,
			R.id.scrollLayout, R.layout.status_bar, 1, Prefs.isStandardButtonsShown(this.activity)
			? 3 : 2, Prefs.isStatusBarCenterSingleButton(this.activity), (View.OnClickListener) this);
		ButtonBar.findButton(this.view, 2).setText(R.string.apply_button_text);
	}

	/**
	 * A count of 0 or an unreadable count gives an empty array, and the prompt is then read from
	 * column 2.
	 */
	private LabeledValue[] parseChoices(final String[] source)
	{
		final int choiceCount = PaymentServiceForm.parseIntOrZero(source[1], 0);
		final LabeledValue[] result = new LabeledValue[choiceCount];
		for(int j = 0; j < choiceCount; ++j)
			result[j] = new LabeledValue(this, source[2 + 2 * j],
				source[2 + 2 * j + 1]);
		return result;
	}
	
	/**
	 * Returns null when there is no template, the template has no fields, or its field list is
	 * shorter than this position.
	 */
	private String savedValue(final int fieldIndex)
	{
		if(this.template != null)
		{
			final IdLabelPair[] values;
			if((values = this.template.fields) != null)
				if(fieldIndex < values.length)
					return values[fieldIndex].label;
		}
		return null;
	}
	
	/**
	 * Left empty; buildForm shows the screen through the base class once the fields exist.
	 */
	@Override
	public final void showView() { }

	/**
	 * Runs when the name dialog's positive button is tapped. The button is disabled for the
	 * attempt and re-enabled only when the name is empty. A name that already exists asks before
	 * overwriting. Otherwise a new template with the current values and the raw contractor reply
	 * is added, and the dialog closes before the form returns.
	 */
	final void saveTemplateName(final AlertDialog dialog, final View okButton,
		final EditText e)
	{
		okButton.setEnabled(false);
		Keyboard.hide(this.activity, e);
		if(e.getText().toString().length() == 0)
		{
			DialogHelper.show(this.activity, R.string.t_45,
				R.string.filed_not_filled, android.R.drawable.ic_dialog_alert);
			okButton.setEnabled(true);
		}
		else
		{
			// Expects a ResultForm among the ancestors, since its template list is searched and
			// extended here.
			final ResultForm mainMenu = (ResultForm) BaseScreen.
				findAncestorByName(this, ResultForm.class.getSimpleName());
			final String templateName = e.getText().toString();
			final Template existing = mainMenu.findTemplate(templateName);
			if(existing != null)
				DialogHelper.show(this.activity, R.string.t_341,
					R.string.overwr_template, android.R.drawable.ic_dialog_info,
					new ConfirmDialogListener(this, existing, dialog, okButton), DialogHelper.BUTTONS_YES_NO);
			else
			{
				final Template newTemplate = new Template(templateName, this.contractorTag);
				this.captureValues(newTemplate);
				mainMenu.addTemplate(newTemplate);
				dialog.dismiss();
				this.returnToSummary();
			}
		}
	}

	/**
	 * Copies the form's visible content into the panel as plain labels: highlighted captions,
	 * entered text, spinner labels, and amounts with the currency appended. EditText is tested
	 * before TextView because an EditText is also a TextView. Dividers match no branch and are
	 * skipped.
	 */
	final void copyValues(final ViewGroup source, final ViewGroup receiver,
		final boolean ignoreAmount, final String[] summarizer)
	{
		for(int childCount = source.getChildCount(), i = 0; i < childCount; ++i)
		{
			final View view = source.getChildAt(i);
			if(view instanceof EditText)
			{
				String value = ((EditText) view).getText().toString();
				final ItemSource options = (ItemSource) view.getTag();
				if(options != null && options.items[0].charAt(0) == '3')
					value += ' ' + this.serviceInfo[3];
				this.addLabel(receiver, value, null, false);
				if(ignoreAmount) break;
			}
			else if(view instanceof LinearLayout)
				this.copyValues((ViewGroup) view, receiver, true, summarizer);
			else if(view instanceof TextView)
				this.addLabel(receiver, textOf((TextView) view), null, true);
			else if(view instanceof Spinner)
				this.addLabel(receiver, ((LabeledValue) ((Spinner) view).
					getSelectedItem()).label, null, false);
		}
	}

	/**
	 * Replaces the template's values with one entry per input, in fieldViews order; a spinner
	 * stores its selected item's value, and a text field stores its text.
	 */
	final void captureValues(final Template template)
	{
		final int submissionIndexCount = this.fieldViews.size();
		template.fields = new IdLabelPair[submissionIndexCount];
		for(int i = 0; i < submissionIndexCount; ++i)
		{
			final View view = (View) this.fieldViews.get(i);
			String value;
			if(view instanceof Spinner)
				value = ((LabeledValue) ((Spinner) view).getSelectedItem()).value;
			else value = ((TextView) view).getText().toString();
			template.fields[i] = new IdLabelPair(i, value);
		}
	}
	
	/**
	 * The submit button is re-enabled for every reply, success or not.
	 */
	@Override
	public final void onResult(final Reply response)
	{
		final Button button = ButtonBar.findButton(this.view, 2);
		if(button != null) button.setEnabled(true);
		// A failed reply leaves the screen with code 1 only while the form is not shown, as when
		// the first field-list request failed before buildForm ran.
		if(response != null && response.getStatus() == 0)
		{
			// Message "75" carries the field list; keeping the raw reply lets a template saved
			// later rebuild this form.
			if("75".compareTo(response.getMessage()) == 0)
			{
				final ArrayReply contractorInfo = (ArrayReply) response;
				this.contractorTag = contractorInfo.raw;
				this.buildForm(contractorInfo.items);
			}
			else
			{
				// Any other successful reply shows its values in bold inside a text template;
				// closing that dialog starts the template-saving step.
				final String[] values = response.getValues();
				// Message "67" with at least two values opens the approval panel; values[0] is
				// what approvePayment later sends.
				if(response.getMessage().compareTo("67") == 0
					&& values != null && values.length > 1)
				{
					this.overlay = new PayServiceAdapter(this, this.activity,
						R.layout.pay_service, R.string.app_title, values,
						values[0], new PaymentApproveClickListener(this, values));
					this.overlay.show();
				}
				else DialogHelper.show(this.activity, R.string.alert,
					Html.fromHtml(BaseReplyParser.fillPlaceholders(
						this.activity.getString(R.string.t_91),
							HtmlWrapper.wrap(values, "<b>", "</b>"), null, 0)),
					android.R.drawable.ic_dialog_info,
					new SaveTemplateConfirmListener(this, values));
			}
		}
		else if(!this.view.isShown())
			this.goBackWithCode(1);
	}
	
	/**
	 * The value "A1", for example, gives "approve;A1;"; the reply comes back to onResult.
	 */
	final void approvePayment(final String string) {
		new RequestTask(this.activity, this).
			execute(new RequestParams[] { new RequestParams(new StringBuffer("approve;").
			append(string).append(';').toString(), new BaseReplyParser(1), this.activity)});
	}
	
	/**
	 * Key code 4 is Android's back key. An open approval panel is answered through its OK button;
	 * otherwise the screen goes back. Other keys are not handled.
	 */
	@Override
	public final boolean handleBackKey(final int keyCode)
	{
		final boolean result;
		if(4 == keyCode)
		{ if(this.overlay != null && this.overlay.view.isShown())
			this.overlay.clickOkButton(); else this.goBack(); result = true; }
		else result = false;
		return result;
	}
	
	@Override
	protected final void onLeave() { Keyboard.hide(this.activity, this.view); }
	
	/**
	 * Without a template, asks whether to save one. With stored fields, compares the current
	 * values by position and stops at the first difference, then asks whether to update the
	 * template. When nothing differs it returns directly. A template with null fields leads to no
	 * action here. fieldViews must hold at least as many inputs as the template has fields.
	 */
	final void saveAsTemplate(final String accName)
	{
		if(this.template == null)
			DialogHelper.show(this.activity, R.string.t_341,
				R.string.save_as_template, android.R.drawable.ic_dialog_info,
				new SaveTemplateChoiceListener(this, accName), DialogHelper.BUTTONS_YES_NO);
		else if(this.template.fields != null)
		{
			final int numFields = this.template.fields.length;
			int searchIndex;
			for(searchIndex = 0; searchIndex < numFields; ++searchIndex)
			{
				final View field = (View) this.fieldViews.get(searchIndex);
				String text;
				if(field instanceof Spinner)
					text = ((LabeledValue) ((Spinner) field).getSelectedItem()).value;
				else text = ((TextView) field).getText().toString();
				if(this.template.fields[searchIndex].label.compareTo(text) != 0)
					break;
			}
			if(searchIndex < numFields)
			{
				DialogHelper.show(this.activity, R.string.t_341,
					R.string.template_changed, android.R.drawable.ic_dialog_info,
					new TemplateChangedListener(this), DialogHelper.BUTTONS_YES_NO);
				return;
			}
			this.returnToSummary();
		}
	}
	
	/** Writes the templates again after one of them changed. */
	final void saveTemplates() {
		// Nothing is written when no ResultForm ancestor is found.
		final BaseScreen menu = findAncestorByName(this, ResultForm.class.getSimpleName());
		if(menu != null) ((ResultForm) menu).saveTemplates();
	}

	/**
	 * Under a QuickPayPhoneScreen parent, jumps to a SummaryScreen ancestor when one exists;
	 * otherwise goes back with result code 0.
	 */
	final void returnToSummary() {
		if(this.parent != null && this.parent instanceof QuickPayPhoneScreen) {
			final BaseScreen summary = BaseScreen.findAncestorByName(this, SummaryScreen.class.getSimpleName());
			if(summary != null) { this.dispatchResult(new NavEvent(0, summary, null, null)); return; }
		}
		this.goBackWithCode(0);
	}
	
	/**
	 * The starting name is the service name, '_' and accName.
	 */
	final void showTemplateNameDialog(final String accName)
	{
		final AlertDialog dialog = new ThemedAlertDialog(this.activity, R.style._AlertDialogTheme);
		dialog.setTitle(R.string.templ_name);
		dialog.setCancelable(false);
		final EditText templateName = new EditText(this.activity);
		// Padding is given in dp and rounded to pixels; at density 2.0, 16 becomes 32.
		final float densityScale =
			this.view.getResources().getDisplayMetrics().density;
		dialog.setView(templateName, (int) (16 * densityScale + 0.5f),
			(int) (10 * densityScale + 0.5f), (int) (16 * densityScale + 0.5f),
			(int) (8 * densityScale + 0.5f));
		templateName.setText(this.serviceInfo[1] + '_' + accName);
		final android.content.DialogInterface.OnClickListener l
			= new TemplateNameDialogListener(this, templateName);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
			this.activity.getString(R.string.save_button_text), l);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
			this.activity.getString(R.string.t_109), l);
		dialog.setIcon(R.drawable.ic_list_payservice);
		dialog.show();
		// Buttons exist only after show(). Setting the positive button's view listener stops the
		// dialog from closing by itself, so saveTemplateName decides when to dismiss it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).
			setOnClickListener((View.OnClickListener) new TemplateNameClickListener(
			this, dialog, templateName));
	}
	
	@Override
	public final void onClick(final View view)
	{
		switch(view.getId())
		{ case R.id.button_left:
			{
				this.goBack();
				break;
			}
		case R.id.button_right:
			{
				// Validation pass: every field of kind 0, 1 or 6 must be non-empty, and the first
				// of them becomes the account. Amount fields must lie within their bounds. The
				// first failure shows a dialog and cancels the submit.
				String purseName = null, accountId = null, amountPart = null;
				view.clearFocus();
				for(int j = 0, fieldCount = this.fieldViews.size(); j < fieldCount; ++j)
				{
					final View field = (View) this.fieldViews.get(j);
					final ItemSource fieldSource = (ItemSource) field.getTag();
					switch(fieldSource.items[0].charAt(0))
					{ case '0':
						{
							final String id = ((EditText) field).getText().toString();
							if(id.length() == 0)
							{
								DialogHelper.show(this.activity, R.string.t_45,
									this.activity.getString(R.string.not_filled_required_fields),
									android.R.drawable.ic_dialog_alert);
								return;
							}
							else accountId = (accountId != null) ? accountId : id;
							break;
						}
					case '1':
					case '6':
						{
							final Editable name = ((EditText) field).getText();
							if(name.length() == 0)
							{
								DialogHelper.show(this.activity, R.string.t_45,
									this.activity.getString(R.string.not_filled_required_fields),
									android.R.drawable.ic_dialog_alert);
								return;
							}
							else accountId = accountId == null ? name.toString() : accountId;
							break;
						}
					case '3':
						{
							final PaddedOptions padding = (PaddedOptions) fieldSource;
							final String amount = ((EditText) field).getText().toString();
							// Empty or unreadable text parses to 0, which never passes; with
							// bounds 10 and 500, "5" fails and "12,5" passes.
							final float amountValue = PaymentServiceForm.parseAmount(amount, 0);
							if(!(0 != amountValue && amountValue >= padding.xScale
								&& amountValue <= padding.yScale))
							{
								DialogHelper.show(this.activity, R.string.t_45,
									this.activity.getString(R.string.invalid_field_range,
									PaymentServiceForm.textOf((TextView) this.view.findViewById(fieldSource.index)),
									padding.xScale, padding.yScale), android.R.drawable.ic_dialog_alert);
								return;
							}
							else amountPart = (amountPart != null) ? amountPart : amount;
							break;
						}
					// A chosen amount replaces any amount collected earlier in the loop.
					case '4':
						{
							amountPart = ((LabeledValue) ((Spinner) field).
								getSelectedItem()).value;
							break;
						}
					case '5':
						{
							purseName = (((LabeledValue) ((Spinner) field).getSelectedItem()).value);
							break;
						}
					default: break;
					}
				}
				// The command takes the form
				// request;[fill5;acc:…;catid:…;contr:…;amount:…;curr:…;purse:…;params:…;], with
				// category, contractor and currency taken from the header row.
				final StringBuffer commandBuffer = new StringBuffer(255);
				commandBuffer.append("request;[fill5;");
				commandBuffer.append("acc:").append(accountId).append(';');
				commandBuffer.append("catid:").append(this.serviceInfo[4]).append(';');
				commandBuffer.append("contr:").append(this.serviceInfo[0]).append(';');
				commandBuffer.append("amount:").append(AmountFormat.formatAmount(amountPart)).append(';');
				commandBuffer.append("curr:").append(this.serviceInfo[2]).append(';');
				commandBuffer.append("purse:").append(purseName).append(';');
				commandBuffer.append("params:");
				final StringBuffer parameterBuffer = new StringBuffer(64);
				// Only fields of kind 0, 1 or 2 whose last column is non-empty add a parameter,
				// and that column is the parameter's name. Pairs are written as name|escaped value
				// and joined by ';', e.g. "n1|123;n2|5"; the whole list is escaped once more
				// before it goes into the command.
				for(int j = 0, fieldCount = this.fieldViews.size(); j < fieldCount; ++j)
				{
					final View field = (View) this.fieldViews.get(j);
					final ItemSource fieldSource = (ItemSource) field.getTag();
					final String[] fieldItems;
					String paramValue;
					String paramName;
					switch((fieldItems = fieldSource.items)[0].charAt(0))
					{ case '0':
					case '1':
						{
							paramName = fieldItems[fieldItems.length - 1];
							if(paramName != null && paramName.length() > 0)
								paramValue = ((EditText) field).getText().toString();
							else paramValue = null;
							break;
						}
					case '2':
						{
							paramName = fieldItems[fieldItems.length - 1];
							if(paramName != null && paramName.length() > 0)
								paramValue = ((LabeledValue) ((Spinner) field).
									getSelectedItem()).value;
							else paramValue = null;
							break;
						}
					default: { paramName = null; paramValue = null; break; }
					}
					if(paramValue != null)
					{
						if(parameterBuffer.length() > 0) parameterBuffer.append(';');
						parameterBuffer.append(paramName).append('|');
						parameterBuffer.append(TextEscaper.escape(paramValue));
					}
				}
				commandBuffer.append(TextEscaper.escape(parameterBuffer.toString()));
				commandBuffer.append(";]");
				// The button stays disabled until onResult re-enables it, so a second submit
				// cannot start while the request runs.
				view.setEnabled(false);
				Keyboard.hide(this.activity, this.view);
				new RequestTask(this.activity, this).execute(new RequestParams[]
					{new RequestParams(commandBuffer.toString(), new BaseReplyParser(1), this.activity)});
				break;
			}
		default: break; }
	}

	/**
	 * Approval panel whose body is a read-only copy of the filled-in form, produced by copyValues
	 * from serviceLayout.
	 */
	final class PayServiceAdapter extends InfoPanel {
		// An inner class: InfoPanel's constructor calls fillTextViews before host is assigned, and
		// the outer form is set before that.
		final PaymentServiceForm host;

		public PayServiceAdapter(PaymentServiceForm form, Activity cxt,
				int txtLabel, int layoutId, String[] vals,
				Object attached, View.OnClickListener listener) {
		
			super(cxt, R.layout.pay_service, R.string.app_title, vals, attached, listener);
			this.host = form;
		}

		@Override
		protected final void fillTextViews(final ViewGroup parentLayout, final String[] capturedValues) {
			PaymentServiceForm.this.copyValues(PaymentServiceForm.this.serviceLayout, parentLayout, false, capturedValues);
		}
	}
}
