/* Stand-in of the ZenlaDex host: thrown when a looked-up object is missing. */
package eu.zenladex.utils.exceptions;

public class ObjectNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ObjectNotFoundException(String message) {
		super(message);
	}
}
