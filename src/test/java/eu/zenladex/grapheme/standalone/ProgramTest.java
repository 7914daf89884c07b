/*
 * Runs a real host through start-up and project persistence. It covers the welcome window's
 * buttons, the images the add-on registers and then frees, and saving and reopening a project with
 * or without an indexing rule. Each test builds its host directly or through the fixture, and the
 * fixture shuts it down afterwards.
 */
package eu.zenladex.grapheme.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapheme.standalone.internal.ImgGrapheme;
import eu.zenladex.grapheme.standalone.internal.PluginConstants;
import eu.zenladex.grapheme.standalone.internal.metadata.GraphemeIndexingRule;
import eu.zenladex.grapheme.standalone.internal.metadata.IndexKey;
import eu.zenladex.host.ZenlaDexHost;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

/** The welcome section, the plug-in's images and the rule kept with the project. */
class ProgramTest extends HostFixture {

	@Test
	void welcomeSectionCreatesANewProject() throws Exception {
		Path samples = csv("samples", "sample:STRING", "A");
		// Only the host is built and openProject is not called, so the welcome window is what
		// shows.
		host = new ZenlaDexHost(display(), List.of(samples));
		host.showWelcome();
		List<String> texts = find(host.getWelcomeShell(), Label.class).stream().map(Label::getText).collect(Collectors.toList());
		assertEquals(List.of("Recent Projects:", "Create a New Project", "Open an Existing Project"), texts);
		List<Button> buttons = find(host.getWelcomeShell(), Button.class);
		assertEquals(2, buttons.size());
		// The first button is Create a New Project. It closes the welcome window and opens the
		// given table, so the first tab is named after samples.csv.
		click(buttons.get(0));
		assertTrue(host.getWelcomeShell().isDisposed());
		assertEquals("samples", host.getTableFolder().getItem(0).getText());
	}

	@Test
	void addonPublishesTheIconsAndDisposesThemAtShutdown() throws Exception {
		host = new ZenlaDexHost(display(), List.of());
		ImageRegistry registry = (ImageRegistry) host.getAppContext().get(PluginConstants.IMAGE_REGISTRY);
		assertNotNull(registry);
		// KEY_VALUE's image is 16 pixels wide.
		assertEquals(16, ImgGrapheme.KEY_VALUE.getImage().getBounds().width);
		assertNotNull(ImgGrapheme.FILE_COLUMN_SETTINGS.getImage());
		assertNotNull(ImgGrapheme.BASE_VALUE.getImageDescriptor());
		host.shutdown();
		// Set to null so closeHost does not shut the host down a second time.
		host = null;
		// a disposed registry has forgotten its images
		assertNull(registry.get(ImgGrapheme.KEY_VALUE.name()));
	}

	@Test
	void savedRuleIsInForceAfterReopening() throws Exception {
		openSampleProject();
		// Setting a rule marks the project dirty, and saving clears that mark.
		host.getBlock().setIndexingRule(sampleRule(table("notes")));
		assertTrue(host.getBlock().isDirty());
		Path project = dir.resolve("project.zdx");
		host.saveProject(project);
		assertFalse(host.getBlock().isDirty());
		host.getMainShell().dispose();

		host.openProjectFile(project);
		GraphemeIndexingRule rule = host.getBlock().getIndexingRule().get();
		IndexKey key = rule.getIndexKeys().get(0);
		assertEquals("sample", key.getName());
		assertEquals(String.class, key.getColumnType());
		// column() looks the column up through the reopened project's table manager, so the
		// restored mapping must point at the reopened table's column.
		assertEquals(List.of(column("weights", "id")), List.copyOf(rule.getKeyMappings().get(key)));
		assertEquals(java.util.Set.of(table("notes")), rule.getUnindexedTables());
		// Row 1 of samples and row 1 of weights both hold A, so under the restored rule they share
		// one indexed row.
		assertEquals(host.getTableManager().getIndexer().getIndex().getIndexedRow(row("samples", 1)),
				host.getTableManager().getIndexer().getIndex().getIndexedRow(row("weights", 1)));
	}

	@Test
	void projectSavedUnderTheIdentityRuleReopensUnderIt() throws Exception {
		openSampleProject();
		Path project = dir.resolve("project.zdx");
		host.saveProject(project);
		host.getMainShell().dispose();
		host.openProjectFile(project);
		// A project saved with no rule reopens with none, and all three tables are back.
		assertFalse(host.getBlock().getIndexingRule().isPresent());
		assertEquals(3, host.getTableManager().getTables().size());
	}
}
