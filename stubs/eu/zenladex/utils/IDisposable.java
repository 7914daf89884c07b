/* Stand-in of the ZenlaDex host: something that releases what it holds. */
package eu.zenladex.utils;

public interface IDisposable {
	void dispose();
}
