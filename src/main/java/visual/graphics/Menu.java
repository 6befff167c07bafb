/*
 * Menu bar that stacks the text menus above a floatable toolbar. Both are built with the main
 * frame, so their actions can reach it.
 */
package visual.graphics;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;

public class Menu extends JMenuBar {

	private static final long serialVersionUID = 5L;

	// Menu

	private MenuBar menubar;

	// MenuTools

	public MenuTools toolbar;

	// Constructor

	public Menu(VisualFrame frame1) {

		setLayout(new BorderLayout());

		menubar = new MenuBar(frame1);
		add(menubar, BorderLayout.NORTH);

		toolbar = new MenuTools(frame1);
		toolbar.setFloatable(true);
		add(toolbar, BorderLayout.SOUTH);

		setVisible(true);
	}
}
