package unnamed;

/**
 * A provider's certificate data, given as a Latin-1 string of its bytes.
 */
public abstract class Provider {
    private final byte[] certificate;

    Provider(byte[] certificate) {
        this.certificate = certificate;
    }

    static byte[] create(String data) {
        return data.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
