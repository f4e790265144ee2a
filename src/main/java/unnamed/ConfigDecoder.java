package unnamed;

/**
 * Not a working decoder: the encoded "_s" config resources are not decoded in this project, so
 * decode gives no config back. It returns an empty string, which ConfigLoader fails to parse and
 * answers with null.
 */
public class ConfigDecoder {
    public static String decode(String encoded) {
        return "";
    }
}
