/* Stand-in of the ZenlaDex host: subscribes property change listeners to beans until a chain is disposed. */
package eu.zenladex.utils.model;

import eu.zenladex.utils.IDisposableChain;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

public final class PropertyListeners {
	private PropertyListeners() {
	}

	/** Listens to the named properties only. */
	public static Subscription subscribeSome(PropertyChangeListener listener, IDisposableChain chain, String... propertyNames) {
		List<String> names = Arrays.asList(propertyNames);
		return new Subscription(e -> {
			if (names.contains(e.getPropertyName())) {
				listener.propertyChange(e);
			}
		}, chain);
	}

	public static Subscription subscribeAll(PropertyChangeListener listener, IDisposableChain chain) {
		return new Subscription(listener, chain);
	}

	/** Adds its listener to beans through their addPropertyChangeListener method. */
	public static class Subscription {
		private final PropertyChangeListener listener;
		private final IDisposableChain chain;

		private Subscription(PropertyChangeListener listener, IDisposableChain chain) {
			this.listener = listener;
			this.chain = chain;
		}

		public Subscription subscribe(Object bean) {
			call(bean, "addPropertyChangeListener");
			chain.addElementToDispose(() -> call(bean, "removePropertyChangeListener"));
			return this;
		}

		private void call(Object bean, String method) {
			try {
				bean.getClass().getMethod(method, PropertyChangeListener.class).invoke(bean, listener);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(bean + " takes no property change listener", e);
			}
		}
	}
}
