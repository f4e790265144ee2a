/*
 * Subclass of BaseGdprManager that adds and overrides nothing.
 */
package unnamed;

public final class NoOpGdprManager extends BaseGdprManager {
}
