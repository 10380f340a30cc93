/*
 * Connection over a raw TCP socket: each send opens a new socket to the host on the fixed port,
 * writes the data, reads until the server closes the stream and returns the text read. On any
 * error it logs the message and returns null, and the finally block closes the reader, stream and
 * socket either way. buffer and responseBuffer are reused by every send, so sends on one instance
 * must not overlap.
 */
package unnamed;

import android.util.Log;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketConnection implements Connection {

	private final int port;

	private int connectTimeout;
	private int soTimeout;

	private final char[] buffer = new char[256];
	private final StringBuffer responseBuffer = new StringBuffer(buffer.length);
	private Socket socket = null;

	public SocketConnection(int port, int connectTimeout, int soTimeout) {
		this.port = port;
		this.connectTimeout = connectTimeout;
		this.soTimeout = soTimeout;
	}

	@Override
	public final String send(String hostname, String data) {
		OutputStream out = null;
		InputStreamReader reader = null;

		try {
			InetSocketAddress socketAddr = new InetSocketAddress(hostname, port);

			socket = new Socket();
			if (!socket.getKeepAlive()) {
				socket.setKeepAlive(true);
			}
			socket.connect(socketAddr, connectTimeout);
			socket.setSoTimeout(soTimeout);

			out = socket.getOutputStream();
			// getBytes uses the platform default charset, while the reply is decoded as
			// ISO-8859-1.
			out.write(data.getBytes());
			responseBuffer.setLength(0);
			reader = new InputStreamReader(socket.getInputStream(), "ISO-8859-1");

			int charsRead = 0;
			// read returns -1 only at end of stream, so send returns only after the server closes
			// the connection; a read timeout throws and yields null.
			while ((charsRead = reader.read(buffer)) != -1) {
				responseBuffer.append(buffer, 0, charsRead);
			}

		} catch (Throwable error) {
			String message = error.getMessage();
			if (message != null) {
				Log.e("ru.zalvolia.SocketConnection", message);
			}

			return null;

		} finally {

			try {
				if (reader != null) {
					reader.close();
				}
				if (out != null) {
					out.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (Throwable closeError) {
				String closeMessage = closeError.getMessage();
				if (closeMessage != null) {
					Log.e("ru.zalvolia.SocketConnection", closeMessage);
				}
			}
			// Clearing socket makes close do nothing once send has finished.
			socket = null;

		}
		return responseBuffer.toString();
	}

	@Override
	public final void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception ignored) {
			}
		}
	}

}
