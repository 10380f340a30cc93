/*
 * Edits a Contact through a form of name, WMID, phone and five purse fields, then hands the result
 * on. The constructors differ only in which callback is set and whether the contact is appended to
 * the contact book. saveContact reads the fields back, rebuilds the contact, then does the book
 * write, the callback and goBack in that order. A ContactTextWatcher on every field sets the
 * modified flag. confirmClose reads that flag to choose between leaving at once and asking through
 * ContactConfirmListener, whose buttons lead back into saveContact or goBack.
 */
package unnamed;

import java.util.List;
import android.app.Activity;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.zalvolia.keeper.mobile.R;

/**
 * Form for creating or editing a contact. With a ItemCallback or ItemTextCallback the result
 * goes to the caller. The two-argument constructor writes it to the contact book instead.
 */
public final class ContactEditForm
extends BaseScreen
implements View.OnClickListener
{
	/**
	 * Receives the saved contact; saveContact checks it before saveCallback.
	 */
	private final ItemCallback callback;

	/**
	 * Receives the saved contact plus the name it had before the edit.
	 */
	private final ItemTextCallback saveCallback;

	/**
	 * Contact being edited, which saveContact updates in place; null when a new contact is being
	 * created.
	 */
	private final Contact contact;

	/**
	 * Only the two-argument constructor sets this, and it makes saveContact append the contact to
	 * the contact book.
	 */
	private final boolean saveToBook;

	/**
	 * Phone prefix from resources. It is stripped from the stored phone for display and added back
	 * on save, and it is empty when the resource yields null so startsWith and concatenation still
	 * work.
	 */
	private final String phonePrefix;

	/**
	 * Set by ContactTextWatcher on any text change; confirmClose asks before leaving only when it
	 * is true.
	 */
	boolean modified = false;

	public ContactEditForm(Activity activity, Contact c)
	{
		this(activity, c, null, null, true);
	}

	public ContactEditForm(Activity activity, Contact c, ItemCallback callback)
	{
		this(activity, c, callback, null, false);
	}

	public ContactEditForm(Activity activity, Contact c, ItemTextCallback callback)
	{
		this(activity, c, null, callback, false);
	}

	public ContactEditForm(Activity activity, ItemCallback callback)
	{
		this(activity, null, callback, null, false);
	}

	/**
	 * Shared constructor: places the modify_contact layout in the input_form scroll area, stores
	 * the mode, fills the fields from c, then attaches the key listener and the text watcher.
	 */
	private ContactEditForm(Activity activity, Contact c, ItemCallback callback,
			ItemTextCallback saveCallback, boolean saveToBook)
	{
		super(R.layout.input_form, activity);
		setTitleRes(R.string.t_14);

		View contactPageView = BaseScreen.inflateLayout(R.layout.modify_contact, activity);
		ViewGroup layout = (ViewGroup) view.findViewById(R.id.scrollLayout);
		layout.addView(contactPageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));


		this.callback = callback;
		this.saveCallback = saveCallback;

		this.contact = c;
		this.saveToBook = saveToBook;
		String prefix = activity.getString(R.string.phone_prefix);
		this.phonePrefix = (prefix == null) ? "" : prefix;

		// Filling runs before any watcher is attached, so loading an existing contact does not set
		// modified.
		if(c != null)
			fillFields(c);

		// One key listener and one watcher are shared by all fields. WMID, phone and purse fields
		// get the phone key listener, and the name field gets only the watcher.
		KeyListener phoneKeyListener = PhoneKeyListener.INSTANCE;
		TextWatcher tw = new ContactTextWatcher(this);

		int fields[] = new int[]{R.id.edt_wmid, R.id.edt_phone};

		for(int i=0; i<fields.length; i++)
		{
			EditText field = (EditText) contactPageView.findViewById(fields[i]);

			if(field != null)
			{
				field.setKeyListener(phoneKeyListener);
				field.addTextChangedListener(tw);
			}
		}

		for(int i=0; i<purseFieldIds.length; i++)
		{
			EditText field = (EditText) contactPageView.findViewById(purseFieldIds[i]);

			if(field != null)
			{
				field.setKeyListener(phoneKeyListener);
				field.addTextChangedListener(tw);
			}
		}

		fields = new int[]{R.id.edt_contact_name};

		for(int i=0; i<fields.length; i++)
		{
			EditText field = (EditText) contactPageView.findViewById(fields[i]);

			if(field != null)
				field.addTextChangedListener(tw);
		}
	}

	/**
	 * Copies contact data to the fields. With prefix "+1", a stored phone "+15551234" shows as
	 * "5551234". Each purse is a currency letter followed by the number, so "Z123" puts "123" in
	 * the Z field; a purse whose letter is not in purseCurrencies is not shown.
	 */
	private final void fillFields(Contact contact)
	{
		setFieldText(contact.name, R.id.edt_contact_name);
		setFieldText(contact.wmid, R.id.edt_wmid);

		String phone = contact.phone;

		if(phone != null)
		{
			if(phone.startsWith(phonePrefix))
				phone = phone.substring(phonePrefix.length());

			setFieldText(phone, R.id.edt_phone);
		}

		if(contact.purses != null)
		{
			for(int j=0; j<contact.purses.length; j++)
			{
				String purse = contact.purses[j];

				if(purse != null && purse.length() > 0)
				{
					// first character is the currency letter, the rest is the purse number
					char currency = purse.charAt(0);

					for(int i=0; i<purseCurrencies.length; i++)
					{
						if(currency == purseCurrencies[i])
						{
							setFieldText(purse.substring(1), purseFieldIds[i]);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * A null or empty value leaves the field untouched.
	 */
	private final void setFieldText(String value, int id)
	{
		if(value != null && value.length() > 0)
		{
			EditText textField = (EditText) view.findViewById(id);
			textField.setText(value);
		}
	}

	/**
	 * Both the back key and the left button lead here.
	 */
	private final void confirmClose()
	{
		if(!modified)
			goBack();
		else
		{
			DialogHelper.show(activity,
					R.string.t_341,
					R.string.unsave_changes_warning,
					android.R.drawable.ic_dialog_info,
					new ContactConfirmListener(this),
					DialogHelper.BUTTONS_YES_NO);
		}
	}

	@Override public final void showView()
	{
		super.showView();
		ButtonBar.addButtonBar(activity, view,
				R.id.scrollLayout,
				R.layout.status_bar,
				1,
				Prefs.isStandardButtonsShown(activity) ? 3 : 2,
				Prefs.isStatusBarCenterSingleButton(activity),
				this);

		ButtonBar.findButton(view, 2).setText(R.string.save_button_text);
	}

	/**
	 * A back key press is always consumed; other keys return false.
	 */
	@Override public final boolean handleBackKey(int keyCode)
	{
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			confirmClose();
			return true;
		}

		return false;
	}

	/**
	 * Reads the fields back into the contact. An empty name shows an alert and returns without
	 * saving or leaving the form.
	 */
	final void saveContact()
	{
		Contact c;
		String oldName;

		if(contact != null)
		{
			c = contact;
			// oldName keeps the name from before the edit, because c.name is overwritten below; it
			// is passed to saveCallback.
			oldName = c.name;
		}
		else
		{
			c = new Contact();
			oldName = null;
		}

		String value = findStringViewValue(view, R.id.edt_contact_name);

		if(value == null || value.length() == 0)
		{
			DialogHelper.show(activity, R.string.t_45, R.string.contacts_name_required, android.R.drawable.ic_dialog_alert);
			return;
		}

		c.name = value;

		value = findStringViewValue(view, R.id.edt_wmid);
		c.wmid = value;

		value = findStringViewValue(view, R.id.edt_phone);

		// An empty phone field is stored as "" rather than as the bare prefix.
		if(value != null && value.length() != 0)
			c.phone = phonePrefix + value;
		else
			c.phone = "";

		// Purses are gathered in purseFieldIds order, and then only the non-empty ones are packed
		// with their currency letter. For example, Z field "111" and E field "222" give purses
		// {"Z111", "E222"}.
		String purses[] = new String[purseFieldIds.length];
		int count = 0;

		for(int i=0; i<purseFieldIds.length; i++)
		{
			value = findStringViewValue(view, purseFieldIds[i]);
			purses[i] = value;

			if(value != null && value.length() > 0)
				count++;
		}

		if(count != 0)
		{
			String check[] = new String[count];
			int j = 0;

			for(int i=0; i<purses.length; i++)
			{
				value = purses[i];

				if(value != null && value.length() > 0)
				{
					check[j] = purseCurrencies[i] + value;
					j++;
				}
			}

			c.purses = check;
		}

		// Reached only through the two-argument constructor; the contact is appended and the book
		// saved with true.
		if(true == saveToBook)
		{
			List contactBook = ContactBook.getContacts(activity);
			contactBook.add(c);
			ContactBook.saveContacts(activity, true);
		}

		// goBack runs after the callback on every path that passed the name check.
		if(callback != null)
			callback.onItem(c);
		else if(saveCallback != null)
			saveCallback.onItemText(c, oldName);

		goBack();
	}

	private final String findStringViewValue(View parent, int viewId)
	{
		EditText tv = (EditText) parent.findViewById(viewId);
		return tv.getText().toString();
	}

	/**
	 * Hides the soft keyboard before leaving the screen.
	 */
	@Override protected final void goBack()
	{
		Keyboard.hide(activity, view);
		super.goBack();
	}

	@Override public final void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.button_left:
			confirmClose();
			break;
		case R.id.button_right:
			saveContact();
			break;
		}
	}

	/**
	 * Parallel to purseCurrencies: the field id at index i belongs to the currency letter at index
	 * i.
	 */
	private final int[] purseFieldIds =
			new int[]{R.id.edt_purse_Z, R.id.edt_purse_R, R.id.edt_purse_E, R.id.edt_purse_U, R.id.edt_purse_B};

	private final char[] purseCurrencies = new char[]{'Z', 'R', 'E', 'U', 'B'};
}
