/* Stand-in of the ZenlaDex host: a part that shows metadata. */
package eu.zenladex.gui.tables.metadata;

import eu.zenladex.utils.model.IValidationProvider;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;

public interface IMetadataPart {

	/** Gives the command that opens a metadata part. */
	interface Factory extends IValidationProvider {
		ParameterizedCommand create(ECommandService commandService);
	}
}
