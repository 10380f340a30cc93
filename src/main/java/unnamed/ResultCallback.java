/*
 * Receives a finished request's Reply from RequestTask; the reply may be null.
 */
package unnamed;

public interface ResultCallback {
    void onResult(Reply result);
}
