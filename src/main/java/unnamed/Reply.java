/*
 * Common view of a parsed server reply: a status code, message, detail text and split values.
 */
package unnamed;

public interface Reply {

    int getStatus();

    void setStatus(int status);

    void setMessage(String message);

    void setValues(String[] values);

    String getMessage();

    void setDetail(String detail);

    String getDetail();

    String[] getValues();

}
