package unnamed;

/** The first entry of ProviderList. */
final class PrimaryProvider extends Provider {
    PrimaryProvider(byte[] certificate) {
        super(certificate);
    }
}
