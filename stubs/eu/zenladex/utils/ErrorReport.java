/* Stand-in of the ZenlaDex host: reports errors on the standard error stream. */
package eu.zenladex.utils;

public final class ErrorReport {
	private ErrorReport() {
	}

	public static void report(Throwable error) {
		error.printStackTrace();
	}

	public static void report(String message) {
		System.err.println(message);
	}

	public static void reportWithStack(String message) {
		new Exception(message).printStackTrace();
	}
}
