/*
 * Opens the rule-editing wizard over the active shell for the current GraphemeBlock and table
 * manager. The command is enabled only when both are present in the context, and execute relies on
 * that because it injects them without @Optional.
 */
package eu.zenladex.grapheme.standalone.internal.handlers;

import eu.zenladex.grapheme.standalone.internal.GraphemeBlock;
import eu.zenladex.grapheme.standalone.internal.metadata.wizard.RuleEditWizard;
import eu.zenladex.gui.dialogs.Wizards;
import eu.zenladex.gui.tables.ITableManager;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This handler opens the wizard used to edit the indexing rule.
 * 
 */
public class RuleEditHandler {

    @Execute
    public void execute(GraphemeBlock block, ITableManager tableManager, @Named("activeShell") Shell shell) {
        RuleEditWizard wizard = new RuleEditWizard(block, tableManager);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // This has to run before open, because open blocks until the user closes the wizard.
        Wizards.setPageSizeToWide(dialog);
        dialog.open();
    }

    @CanExecute
    public boolean canExecute(@Optional GraphemeBlock block, @Optional ITableManager tableManager) {
        // Both parameters are @Optional, so a missing one arrives as null and disables the command
        // instead of making injection fail.
        if ((block == null) || (tableManager == null)) {
            return false;
        }
        return true;
    }
}
