/*
 * Single-method contract that maps one string to a formatted string.
 */
package unnamed;

public interface Formatter {
    String format(String str);
}
