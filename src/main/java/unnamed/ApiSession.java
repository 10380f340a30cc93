/*
 * Wraps a query for the server and sends it. prepareRequest sets up the signing key once, from the
 * stored phone number and master code, then signs the query and builds the request line with
 * buildQuery. sendRequest sends that line to the current host over a connection it creates on
 * first use, and optionally checks the reply's signature. The mode, host index and connection are
 * shared state: setMode drops the open connection so the next send creates one for the new mode.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class ApiSession {
	public String phone = null;
	public Connection connection = null;
	private int mode = 0;
	/**
	 * Index into ConnectionFactory.hosts; it wraps modulo that array's length after each failed
	 * send.
	 */
	private int hostIndex = 0;
	private final String version;
	private final Signer signer = new Signer();
	private int connectTimeout = 240000, readTimeout = 120000; // Defaults

	// Constructors
	public ApiSession() {
		this.version = "G2.4.6ANDR";
	}

	public ApiSession(int connectTimeout, int readTimeout) {
		this.version = "G2.4.6ANDR";
		this.connectTimeout = 120000;
		this.readTimeout = 120000;
	}

	// Wrap up the request for the server
	public final String prepareRequest(String query, Context context) {
		// The key is built only while phone is null, so clearing phone forces a reload from
		// preferences on the next request.
		if (null == this.phone) {
			SharedPreferences prefs = Prefs.getPrefs(context);
			// Load the connection parameters and
			// initialize the cryptographic session
			String phone = prefs.getString(Prefs.PHONE_NUMBER, null);
			String code = prefs.getString(Prefs.MASTER_CODE, null);
			boolean ok = false;

			if ((null != code) && (null != phone)) {
				final KeyDeriver key = new KeyDeriver();
				key.init(Md5Util.md5(phone));
				String seed = key.derive(code) + phone;
				this.signer.key = KeyHash.toKey(new String(KeyHash.hash(seed.getBytes())).getBytes());
				this.phone = phone;
				ok = true;
			}

			// If either preference is missing, the caller gets null and the session stays unset.
			if (false == ok)
				return null;
		}
		return buildQuery(this.signer.sign(query), this.phone);
	}

	public final String buildQuery(String query, String phone) {
		StringBuffer buf = new StringBuffer(query.length() + phone.length() + 36);
		buf.append("gprs=true&phone=").append(phone).append("&data=").append(query).
				append("v=").append(this.version);

		// Mode 1 adds an 'S' after the version, so the line ends "...v=<version>S;" instead of
		// "...v=<version>;".
		if (1 == this.mode)
			buf.append('S');
		buf.append(';');
		return buf.toString();
	}

	public final String sendRequest(String connectionLine, boolean verify) throws ResponseException {
		if (null == this.connection)
			this.connection = ConnectionFactory.createConnectionWithTimeouts(this.mode, this.connectTimeout, this.readTimeout);
		String result = this.connection.send(ConnectionFactory.hosts[this.hostIndex], connectionLine);

		// A null reply moves to the next host for later calls, e.g. with three hosts index 2
		// becomes 0; the null is still returned.
		if (null == result)
			this.hostIndex = (++this.hostIndex) % (ConnectionFactory.hosts.length);
		else {
			if (true == verify) // Verify the signature
			{
				// A null from verify means the check failed, and the raw reply travels in the
				// exception.
				String verifyResult = signer.verify(result);
				if (null == verifyResult)
					throw new ResponseException(result);
				else
					result = verifyResult;
			}
		}
		return result;
	}

	public final void setMode(int mode) {
		if (this.mode != mode) {
			this.mode = mode;
			if (null != this.connection) {
				this.connection.close();
				this.connection = null;
			}
		}
	}
}
