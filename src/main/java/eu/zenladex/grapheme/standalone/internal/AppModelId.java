/*
 * String identifiers grouped by kind of element: commands, handlers, handled tool items, toolbar
 * controls, part descriptors and an addon. Each constant's name is its value upper-cased with dots
 * turned into underscores and a kind prefix, so code can refer to these ids without repeating the
 * literals. The class holds only constants and no behaviour.
 */
package eu.zenladex.grapheme.standalone.internal;

public class AppModelId {

	/**
	 * Commands
	 */
	public static final String COMMAND_EU_ZENLADEX_GRAPHEME_STANDALONE_COMMAND_EDITRULE = "eu.zenladex.grapheme.standalone.command.editRule";
	/**
	 * This command id sits in the eu.zenladex.gui.tables namespace rather than this bundle's, so it
	 * refers to a command defined under that prefix.
	 */
	public static final String COMMAND_EU_ZENLADEX_GUI_TABLES_COMMAND_METADATA_CREATE = "eu.zenladex.gui.tables.command.metadata.create";
	/**
	 * Handlers
	 */
	public static final String HANDLER_EU_ZENLADEX_GRAPHEME_STANDALONE_HANDLER_EDITRULE = "eu.zenladex.grapheme.standalone.handler.editRule";
	/**
	 * Handled Tool Items
	 */
	public static final String HANDLEDTOOLITEM_EU_ZENLADEX_GRAPHEME_STANDALONE_HANDLEDTOOLITEM_EDITRULE = "eu.zenladex.grapheme.standalone.handledtoolitem.editRule";
	/**
	 * Although filed with the handled tool items, its value lies under the
	 * toolbarContribution.main prefix rather than handledtoolitem, so any lookup must use this
	 * exact string.
	 */
	public static final String HANDLEDTOOLITEM_EU_ZENLADEX_GRAPHEME_STANDALONE_TOOLBARCONTRIBUTION_MAIN_METADATA_CREATE = "eu.zenladex.grapheme.standalone.toolbarContribution.main.metadata.create";
	/**
	 * toolbar controls
	 */
	public static final String TOOLBAR_EU_ZENLADEX_GUI_MAIN_TOOLBAR = "eu.zenladex.gui.main.toolbar";
	public static final String TOOLBARSEPARATOR_EU_ZENLADEX_GRAPHEME_STANDALONE_TOOLBARSEPARATOR_0 = "eu.zenladex.grapheme.standalone.toolbarseparator.0";
	public static final String TOOLBARCONTRIBUTION_EU_ZENLADEX_GRAPHEME_STANDALONE_TOOLBARCONTRIBUTION_0 = "eu.zenladex.grapheme.standalone.toolbarcontribution.0";
	/**
	 * part (model id)
	 */
	public static final String PARTDESCRIPTOR_EU_ZENLADEX_GRAPHEME_STANDALONE_PARTDESCRIPTOR_IMAGE = "eu.zenladex.grapheme.standalone.partdescriptor.image";
	public static final String PARTDESCRIPTOR_EU_ZENLADEX_GRAPHEME_STANDALONE_PARTDESCRIPTOR_KEYVALUES = "eu.zenladex.grapheme.standalone.partdescriptor.keyValues";

	/**
	 * The only addon id here. Unlike the other groups, it has no heading comment.
	 */
	public static final String ADDON_EU_ZENLADEX_GRAPHEME_STANDALONE_ADDON_IMAGEREGISTRY = "eu.zenladex.grapheme.standalone.addon.imageregistry";

}
