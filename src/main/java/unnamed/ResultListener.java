/*
 * Receives each NavEvent that a screen dispatches when it pushes or goes back.
 */
package unnamed;

public interface ResultListener {

    public void onResult( NavEvent event);

}
