package visual.graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import visual.maths.MatrixGroup;
import visual.maths.VisualModel;

/**
 * Right-hand panel drawing each matrix of the model's decomposition stacked vertically, with the
 * formula text of DisplayPanel3 beside it.
 */
public class DisplayPanel2 extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	/* VARIABLES */

	private VisualFrame vf; // link with main frame to refresh display 
	private VisualModel vm; // link with values stored in a VisualModel object

	private int matrixSize; // max matrix display size in this panel
	private Point location; // top-left position of a given matrix
	private Point size; // size of a given matrix

	/**
	 * False draws matrices at fixed spacing; true matches their spacing to the expanded text
	 * areas.
	 */
	private boolean status; // whether the display is detailed or not
	private DisplayPanel3 pan3;

	/* CONSTRUCTOR */

	public DisplayPanel2() {

		init(); // settings initialization

		// Main characteristics of DisplayPanel2

		setBorder(BorderFactory.createTitledBorder("Graphic decomposition"));
		setLayout(new BorderLayout());

		// Display of matrix details objects

		pan3 = new DisplayPanel3(this);
		add(pan3, BorderLayout.EAST);
	}

	/* OTHER METHODS */

	// Initialization of specific settings

	public void init() {
		matrixSize = 230;
		location = new Point(0, 0);
		size = new Point(0, 0);
		status = false;
	}

	// Automatic display includes drawings

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;

		// Nothing is drawn until ChangeData has supplied a model.
		if (vm != null) {
			if (status == false)
				graphicChoice1(g2d);
			else
				graphicChoice2(g2d);
		}
	}

	// Automatic display choice between two possible drawing (1/2)

	public void graphicChoice1(Graphics2D g2d) {

		matrixSize = 230;
		// For the default size of 230, (320 - 230) / 4 = 22 pixels from the left.
		int beginPoint1 = (320 - matrixSize) / 4;
		int beginPoint2 = 30;
		location = new Point(beginPoint1, beginPoint2);

		for (int i = 0; i < vm.listMatrix.size(); i++) {
			drawingPanel2(g2d, vm.listMatrix.get(i), location, matrixSize);
			// Each following matrix starts 30 pixels below the previous one.
			location.y += matrixSize + 30;
		}
	}

	// Automatic display choice between two possible drawing (2/2)

	public void graphicChoice2(Graphics2D g2d) {

		// Expanded text areas set the row height, so each matrix is shrunk to fit within its
		// label's height when that height is under 230.
		int labelSize = pan3.labelMatrix[0].getHeight();

		matrixSize = 230;
		if (labelSize < 230)
			matrixSize = labelSize - 20;
		int beginPoint1 = (320 - matrixSize) / 4;
		int beginPoint2 = (labelSize - matrixSize) / 2 + 25;
		location = new Point(beginPoint1, beginPoint2);

		for (int i = 0; i < vm.listMatrix.size(); i++) {
			drawingPanel2(g2d, vm.listMatrix.get(i), location, matrixSize);
			location.y += labelSize + 20;
		}
	}

	// Display of a given matrix with a white-black gradiant according to its coefficient values

	public void drawingPanel2(Graphics g, MatrixGroup matrixGroup, Point begin, int sizePanel) {

		// Requires ChangeData to have supplied the frame; the colour step comes from the imported
		// matrix maximum, so all groups share one scale.
		int intervalColor = vf.intervalColor();
		size.x = sizePanel / matrixGroup.getMatrix().length;
		size.y = sizePanel / matrixGroup.getMatrix()[0].length;

		for (int i = 0; i < matrixGroup.getMatrix().length; i++) {
			for (int j = 0; j < matrixGroup.getMatrix()[0].length; j++) {

				// Darkness grows with coefficient times cell value; stays in 0..255 only if that
				// product never exceeds the imported maximum scale.
				int color = 255 - matrixGroup.getCoeff() * intervalColor * matrixGroup.getMatrix()[i][j];
				g.setColor(new Color(color, color, color));
				// size.x is the row height and size.y the column width, hence the swapped use
				// here.
				g.fillRect(j * size.y + begin.x, i * size.x + begin.y, size.y, size.x);
			}
		}

		g.setColor(Color.BLACK);
		g.drawRect(begin.x - 5, begin.y - 5, size.x * matrixGroup.getMatrix().length + 10,
				size.y * matrixGroup.getMatrix()[0].length + 10);
	}

	// Display of a new set of values

	public void ChangeData(VisualFrame vf, VisualModel vm) {

		this.vf = vf;
		this.vm = vm;

		// Resets matrixSize to 230 and status to collapsed before rebuilding the text panel.
		init();

		pan3.ChangeData(vm, matrixSize);

		repaint();
	}

	// Changing of detail display

	public void ChangeStatus() {
		status = pan3.ChangeDetailsStatus();
		repaint();
	}

	// Changing of an individual detail display

	public void actionPerformed(ActionEvent event) {

		String sentence = event.getActionCommand();
		int i = Integer.parseInt(sentence);
		
		status = pan3.ChangeIndividualStatus(i);
		repaint();
		vf.refresh();
	}
}
