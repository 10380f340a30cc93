/*
 * Package-private callback receiving a Contact together with a text string.
 */
package unnamed;

interface ItemTextCallback
{
	void onItemText(Contact item, String text);
}
