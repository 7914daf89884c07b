/* Stand-in of the ZenlaDex host: thrown when the user cancels an operation. */
package eu.zenladex.utils.exceptions;

public class CancelException extends Exception {
	private static final long serialVersionUID = 1L;
}
