/* Stand-in of the ZenlaDex host: told when an element joins or leaves a collection. */
package eu.zenladex.utils;

public interface IElementListener<T> {
	void elementAdded(T element);

	void elementRemoved(T element);
}
