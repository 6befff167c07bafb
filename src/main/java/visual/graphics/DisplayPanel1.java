package visual.graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import visual.maths.VisualModel;

/**
 * Left half of the main frame: the imported matrix in a movable internal frame, plus a read-only
 * parameter grid below it.
 */
public class DisplayPanel1 extends JPanel {

	private static final long serialVersionUID = 1L;

	/* VARIABLES */

	private VisualFrame vf; // link with main frame to refresh display 

	// part 1 : display imported matrix

	private JDesktopPane desktop; // window where imported matrix will be drawn
	private MatrixFrame drawing;

	private Dimension size; // size of matrix drawing
	private int positionX; // location of matrix drawing
	private int positionY;

	// part 2 : display calculation details

	private JPanel subpane;
	private JLabel[] labels;
	private JTextField[] settings;

	/* CONSTRUCTOR */

	public DisplayPanel1(int[][] matrix, VisualFrame vf) {

		// Main characteristics of DisplayPanel1

		this.vf = vf;

		setBorder(BorderFactory.createTitledBorder(""));

		setLayout(new BorderLayout());

		// Initialisation of DisplayPanel1 settings

		init();

		// Display of imported matrix through MatrixFrame

		desktop = new JDesktopPane();
		// The desktop takes the centre so the matrix frame gets all space not used by the
		// parameter grid.
		add(desktop, BorderLayout.CENTER);

		desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE); // draw outline when dragging to increase fluidity
		desktop.setBackground(Color.lightGray);

		drawing = new MatrixFrame(matrix);
		// init() must run before this line, because size and position are computed there from the
		// frame width.
		drawing.reshape(positionX, positionY, size.width, size.height);
		drawing.setVisible(true);
		drawing.setBorder(BorderFactory.createEtchedBorder());
		desktop.add(drawing);

		// Details display objects

		subpane = new JPanel();
		subpane.setBorder(BorderFactory.createTitledBorder("Parameters"));

		// Five rows for five label and field pairs; each pair shares a row slot, so label and
		// field sit in consecutive cells.
		subpane.setLayout(new GridLayout(5, 1, 0, 10));
		add(subpane, BorderLayout.SOUTH);

		labels = new JLabel[5];
		settings = new JTextField[5];

		Font police = new Font("Arial", Font.BOLD, 12);

		// Details display settings

		for (int i = 0; i < labels.length; i++) {
			labels[i] = new JLabel();
			labels[i].setFont(police);
			labels[i].setHorizontalAlignment(SwingConstants.CENTER);
		}

		labels[0].setText("Model : ");
		subpane.add(labels[0]);

		settings[0] = new JTextField();
		settings[0].setEditable(false);
		subpane.add(settings[0]);

		labels[1].setText("Time : ");
		subpane.add(labels[1]);

		settings[1] = new JTextField();
		settings[1].setEditable(false);
		subpane.add(settings[1]);

		labels[2].setText("B* = ");
		subpane.add(labels[2]);

		settings[2] = new JTextField();
		settings[2].setEditable(false);
		subpane.add(settings[2]);

		labels[3].setText("K* = ");
		subpane.add(labels[3]);

		settings[3] = new JTextField();
		settings[3].setEditable(false);
		subpane.add(settings[3]);

		labels[4].setText("Number of Nodes : ");
		subpane.add(labels[4]);

		settings[4] = new JTextField();
		settings[4].setEditable(false);
		subpane.add(settings[4]);

		setVisible(true);
	}

	/* OTHERS METHODS */

	// initialization of DisplayPanel1

	private void init() {
		size = new Dimension(350, 375);
		// Centres the drawing inside half the frame width, as the two panels share the width
		// equally; for a 960 wide frame, (480 - 350) / 2 = 65.
		positionX = (vf.getWidth() / 2 - size.width) / 2;
		positionY = 30;
	}

	// Chaging of displaying matrix

	public void ChangeMatrix(int[][] matrix, String name) {
		drawing.ChangeMatrix(matrix, name);
	}

	// Change details displaying 

	public void ChangeSettings(VisualModel vm, int time) {

		settings[1].setText(time + " ms");

		if (vm != null) {
			settings[2].setText(String.valueOf(vm.getValueOfB()));
			settings[3].setText(String.valueOf(vm.getValueOfK()));
			settings[4].setText(String.valueOf(vm.getNbNode()));
		} else {
			for (int i = 2; i < settings.length; i++) {
				settings[i].setText(String.valueOf(0));
			}
		}

		subpane.repaint();
	}
}
