/*
 * Builds the command that opens the image metadata editor and reports no validation problems.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.images.view;

import com.google.common.collect.ImmutableMap;

import eu.zenladex.gui.tables.metadata.IMetadataPart;
import eu.zenladex.utils.model.IValidationProvider;
import eu.zenladex.utils.model.ModelObject;

import java.util.Collections;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;

/**
 * Factory for the image metadata editor.
 */
public class ImageMetadataEditorFactory extends ModelObject implements IMetadataPart.Factory {

	public ParameterizedCommand create(final ECommandService commandService) {
		// Asks for the part with ImageMetadataEditor.ID and empty content, activated and
		// force-created; the boolean flags travel as the string "true" because command parameters
		// are strings.
		return commandService.createCommand("eu.zenladex.gui.command.openeditor", ImmutableMap.of(
				"eu.zenladex.gui.commandparameter.openeditor.editorid", ImageMetadataEditor.ID, "eu.zenladex.gui.commandparameter.openeditor.editorcontent", "", "eu.zenladex.gui.commandparameter.openeditor.activateIt", String.valueOf(true),
				"eu.zenladex.gui.commandparameter.openeditor.forceCreate", String.valueOf(true)));
	}

	public Iterable<IValidationProvider.ValidationStatus> validate() {
		// There is no state to check, so the result is always an empty list.
		return Collections.emptyList();
	}

}
