/*
 * Formats a string as the decimal text of its hashCode, e.g. "a" gives "97"; a null value throws
 * NullPointerException.
 */
package unnamed;

public class StringHasher implements Formatter{
	
	public StringHasher() {}
	
	@Override
	public String format(String value) {
		return String.valueOf(value.hashCode());
	}
}
