/* Stand-in of the ZenlaDex host: a part of a project, saved with it and disposed with it. */
package eu.zenladex.block.project;

import eu.zenladex.utils.DisposableChain;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.serialize.ICommand;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectBlock {

	void save(boolean realSave, ICommand state, IProgressMonitor monitor) throws Exception;

	void dispose();

	/** Base of project blocks: a dirty flag and the chain of what goes when the block is disposed. */
	abstract class Impl implements IProjectBlock {
		protected final IDisposableChain chain = new DisposableChain();

		private boolean dirty;

		public void setDirty(boolean dirty) {
			this.dirty = dirty;
		}

		public boolean isDirty() {
			return dirty;
		}

		@Override
		public void dispose() {
			((DisposableChain) chain).dispose();
		}
	}
}
