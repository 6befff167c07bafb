/*
 * Builds the File, Edit and Help menus. Each item forwards its action events to the main frame,
 * which picks the action by the command string.
 */
package visual.graphics;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class MenuBar extends JMenuBar {

	private static final long serialVersionUID = 1L;

	// variables which belong to MenuBar

	private JMenu 		file 	= new JMenu	("File");
	private JMenu 		edit;
	private JMenu		help;

	private JMenuItem open;
	private JMenuItem close;

	private JMenuItem	impFrame;
	
	private JMenuItem about;

	public MenuBar(VisualFrame frame1) {

		// File menu (Open ...)

		file.setMnemonic('F');
		add(file);

		open = new JMenuItem ("Open");
		open.setAccelerator(KeyStroke.getKeyStroke("ctrl O"));
		file.add(open);
		// The frame matches "O" to open the file chooser and load a matrix.
		open.setActionCommand("O");
		open.addActionListener(frame1);

		close = new JMenuItem ("Close");
		close.setAccelerator(KeyStroke.getKeyStroke("alt F4"));
		file.add(close);
		// No action command is set, so events carry the item text "Close", which the frame matches
		// to exit.
		close.addActionListener(frame1);

		// Edit menu (save image, ...)

		edit = new JMenu("Edit");
		edit.setMnemonic('E');
		add(edit);

		impFrame = new JMenuItem("Frame's screenshot");
		edit.add(impFrame);
		// The frame matches "S" to capture the window into a numbered PNG.
		impFrame.setActionCommand("S");
		impFrame.addActionListener(frame1);

		// Help menu

		help = new JMenu ("Help");
		help.setMnemonic('H');
		add(help);
		
		about= new JMenuItem ("About");
		help.add(about);
		// With no action command set, the text "About" is the command the frame matches to show
		// its dialog.
		about.addActionListener(frame1);

	}

}
