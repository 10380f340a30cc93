package unnamed;

import android.view.Menu;

/**
 * Lets a form build and refresh an options menu.
 */
public interface MenuHandler
{
	boolean onCreateMenu(Menu menu);
	boolean onPrepareMenu(Menu menu);
}
