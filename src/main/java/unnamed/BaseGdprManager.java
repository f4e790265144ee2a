package unnamed;

/**
 * Common base of the consent managers handed to the ad and analytics modules. It holds no state:
 * the consent itself lives in GdprManager, and NoOpGdprManager is the variant that adds nothing.
 */
public class BaseGdprManager {
}
