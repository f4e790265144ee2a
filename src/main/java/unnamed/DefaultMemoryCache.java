/*
 * A final subclass of MemoryCacheBase that adds nothing of its own.
 */
package unnamed;

public final class DefaultMemoryCache extends MemoryCacheBase {
}
