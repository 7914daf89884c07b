/* Stand-in of the ZenlaDex host: the handler of the host's command that opens a part of a part descriptor. */
package eu.zenladex.host;

import java.util.Map;

import javax.inject.Named;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.di.annotations.Execute;

public class OpenEditorHandler {
	public static final String COMMAND_ID = "eu.zenladex.gui.command.openeditor";
	public static final String PARAMETER_PREFIX = "eu.zenladex.gui.commandparameter.openeditor.";
	public static final String EDITOR_ID = PARAMETER_PREFIX + "editorid";
	public static final String EDITOR_CONTENT = PARAMETER_PREFIX + "editorcontent";
	public static final String ACTIVATE_IT = PARAMETER_PREFIX + "activateIt";
	public static final String FORCE_CREATE = PARAMETER_PREFIX + "forceCreate";

	private final ZenlaDexHost host;

	OpenEditorHandler(ZenlaDexHost host) {
		this.host = host;
	}

	/** The command opening that part descriptor's part, a new one only if forced. */
	public static ParameterizedCommand createCommand(ECommandService commandService, String partDescriptorId, boolean forceCreate) {
		return commandService.createCommand(COMMAND_ID, Map.of(EDITOR_ID, partDescriptorId, EDITOR_CONTENT, "",
				ACTIVATE_IT, "true", FORCE_CREATE, String.valueOf(forceCreate)));
	}

	@Execute
	public void execute(@Named(EDITOR_ID) String editorId, @Named(ACTIVATE_IT) String activateIt,
			@Named(FORCE_CREATE) String forceCreate) {
		host.openPart(editorId, Boolean.parseBoolean(forceCreate), Boolean.parseBoolean(activateIt));
	}
}
