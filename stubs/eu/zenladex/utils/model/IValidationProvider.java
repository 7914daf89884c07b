/* Stand-in of the ZenlaDex host: something that can check its own state. */
package eu.zenladex.utils.model;

public interface IValidationProvider {
	Iterable<ValidationStatus> validate();

	/** One problem found by a validation. */
	interface ValidationStatus {
	}
}
