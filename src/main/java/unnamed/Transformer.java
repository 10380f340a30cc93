/*
 * Declares a stateful byte transformer with a status, a reset and a result callback that takes
 * TransformParams.
 */
package unnamed;

public interface Transformer {
     public int getStatus();

    public void reset();

    public void onResult(boolean flag, TransformParams cb);

    int transform(byte[] input, int i, byte[] output, int j);
}
