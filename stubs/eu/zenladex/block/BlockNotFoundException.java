/* Stand-in of the ZenlaDex host: thrown when the active project holds no block of the asked type. */
package eu.zenladex.block;

public class BlockNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public BlockNotFoundException(String message) {
		super(message);
	}
}
