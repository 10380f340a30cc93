/*
 * Builds a Connection for the requested transport, HTTP or SOCKET, with fixed ports and timeouts.
 * hosts lists the servers callers send to and can be replaced at class load. An unknown type
 * yields null.
 */
package unnamed;

public final class ConnectionFactory {

	public static final int HTTP = 0;
	public static final int SOCKET = 1;

	public static String[] hosts = new String[] {
			"203.0.113.1",
			"www.service.example",
			"203.0.113.2" };

	static {
		// A run or a test points the app at other servers with -Dkeeper.hosts=host[,host...].
		String override = System.getProperty("keeper.hosts");
		if (override != null)
			hosts = override.split(",");
	}

	public static Connection createConnection(int type) {
		// The default timeouts are 240000 ms to connect and 120000 ms for reads.
		return createConnectionWithTimeouts(type, 240000, 120000);
	}

	public static Connection createConnectionWithTimeouts(int type,
			int connectTimeout, int soTimeout) {
		Connection result = null;
		switch (type) {
		case HTTP:
			// The URL format takes the host through %s and the port through %d in
			// HttpConnection.send.
			result = new HttpConnection("http://%s:%d/mobile/incoming_new.aspx",
					80, connectTimeout, soTimeout);
			break;
		case SOCKET:
			result = new SocketConnection(10116, connectTimeout, soTimeout);
			break;
		}
		return result;
	}

}
