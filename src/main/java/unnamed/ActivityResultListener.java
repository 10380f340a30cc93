/*
 * Callback contract passing a request code and an Intent with result data.
 */
package unnamed;

import android.content.Intent;

public interface ActivityResultListener
{
    void onResult(int requestCode, Intent data);
}
