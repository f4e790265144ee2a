package unnamed;

/**
 * Base type of the skin configs that SkinXmlParser fills.
 */
public abstract class ConfigBase {
}
