/* Stand-in of the ZenlaDex host: collects what is to be disposed together. */
package eu.zenladex.utils;

public interface IDisposableChain {
	void addElementToDispose(IDisposable element);
}
