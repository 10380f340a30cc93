/*
 * Contract for handlers that create and prepare an options Menu.
 */
package unnamed;

import android.view.Menu;

public interface MenuHandler
{
	boolean onPrepareMenu(Menu menu);
	boolean onCreateMenu(Menu menu);
}
