/*
 * State object whose showRoot flag makes redraw reopen the root menu.
 */
package unnamed;

public final class FormResult
{
       final ResultForm owner;

       public FormResult(ResultForm owner) {
         this.owner = owner;
       }

	public boolean showRoot;
}
