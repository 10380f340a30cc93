/*
 * Marks the owning ContactEditForm as modified on any text change, so leaving it asks about
 * unsaved edits; the other two callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactTextWatcher
implements TextWatcher
{
	final ContactEditForm form;

	ContactTextWatcher(ContactEditForm form)
	{
		this.form = form;
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		form.modified = true;
	}
}
