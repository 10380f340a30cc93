/*
 * Checked exception carrying, in its public field, the server reply that ApiSession could not
 * verify.
 */
package unnamed;

public final class ResponseException extends Exception {
	public String response = "";

	public ResponseException(String response) {
		this.response = response;
	}
}
