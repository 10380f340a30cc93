/*
 * A checked exception that may carry a detail message.
 */
package unnamed;

public class FormException extends Exception
{
	public FormException() { }
	
	public FormException(final String message) { super(message); }
}
