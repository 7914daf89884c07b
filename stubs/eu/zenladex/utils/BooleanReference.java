/* Stand-in of the ZenlaDex host: a boolean whose changes fire the property "value". */
package eu.zenladex.utils;

import eu.zenladex.utils.model.ModelObject;

public class BooleanReference extends ModelObject implements IBooleanReference {
	private boolean value;

	@Override
	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		boolean old = this.value;
		this.value = value;
		firePropertyChange("value", old, value);
	}
}
