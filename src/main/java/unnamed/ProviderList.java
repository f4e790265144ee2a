/*
 * Holds one shared static array with a primary and a secondary provider.
 */
package unnamed;

public final class ProviderList {
    public static final Provider[] providers = new Provider[] {
            new PrimaryProvider(Provider.create("")),
            new SecondaryProvider(Provider.create("")),
    };
}
