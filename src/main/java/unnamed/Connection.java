/*
 * Sends one request string to a host and returns the response text; close releases the transport.
 */
package unnamed;

public interface Connection {

    String send(String hostname, String data);

    void close();

}
