/*
 * Runnable that calls runDeferred on the given Main instance when run.
 */
package unnamed;

import ru.zalvolia.keeper.mobile.Main;

public final class MainRunnable implements Runnable
{
    final Main main;
    
    public MainRunnable(Main x)
    {
        main = x;
    }
    
    @Override
    public final void run()
    {
        main.runDeferred();
    }
}
