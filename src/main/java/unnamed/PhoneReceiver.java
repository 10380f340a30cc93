/*
 * Callback for a phone number string; InviteForm implements it to fill its phone field.
 */
package unnamed;

public interface PhoneReceiver
{
	void onPhoneReceived(String phone);
}
