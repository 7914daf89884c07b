/* Stand-in of the ZenlaDex host: disposes its elements, the last added first. */
package eu.zenladex.utils;

import java.util.ArrayDeque;
import java.util.Deque;

public class DisposableChain implements IDisposableChain, IDisposable {
	private final Deque<IDisposable> elements = new ArrayDeque<>();

	@Override
	public void addElementToDispose(IDisposable element) {
		elements.push(element);
	}

	@Override
	public void dispose() {
		while (!elements.isEmpty()) {
			elements.pop().dispose();
		}
	}
}
