package unnamed;

/** The second entry of ProviderList. */
final class SecondaryProvider extends Provider {
    SecondaryProvider(byte[] certificate) {
        super(certificate);
    }
}
