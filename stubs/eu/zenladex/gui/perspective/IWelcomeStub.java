/* Stand-in of the ZenlaDex host: what a welcome page section can ask of the host. */
package eu.zenladex.gui.perspective;

public interface IWelcomeStub {
	void newProject();

	void openProject();
}
