package unnamed;

/**
 * The completion callback that a Transformer hands its result to.
 */
public interface TransformParams {
}
