/*
 * Starts the application by building the main window, which shows itself once constructed.
 */
package visual;

import visual.graphics.VisualFrame;

public class FrameLauncher {

	public static void main(String[] args) {
		new VisualFrame();
	}

}
