/* Stand-in of the ZenlaDex host: a boolean that can be read. */
package eu.zenladex.utils;

public interface IBooleanReference {
	boolean getValue();
}
