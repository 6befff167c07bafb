package visual.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Paints the imported matrix scaled to the size of its enclosing frame.
 */
public class MatrixPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/* VARIABLES */

	private int[][] matrix; // values to display
	private MatrixFrame mf; // link with window resizing

	/* CONSTRUCTOR */

	public MatrixPanel(int[][] matrix, MatrixFrame mf) {
		this.matrix = matrix;
		this.mf = mf;
	}

	/* OTHERS METHODS */

	// Automatic display includes drawings

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;

		if (matrix != null)
			graphicDisplayPanel1(g2d);
	}

	// Display of matrix values, in a white-black gradiant according to coefficient values 

	public void graphicDisplayPanel1(Graphics g) {

		double intervalColor = intervalColor();

		// The 10 and 35 subtracted leave room for the frame border and title bar.
		int nb1 = (mf.getWidth() - 10) / matrix[0].length;
		int nb2 = (mf.getHeight() - 35) / matrix.length;
		
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[0].length; j++) {
				// A negative entry would go above white, so it is drawn white.
				int color = (int) Math.min(255, 255 - intervalColor * matrix[i][j]);
				g.setColor(new Color(color, color, color));
				g.fillRect(j * nb1 + 5, i * nb2 + 5, nb1, nb2);
			}
		}

		g.setColor(Color.BLACK);
	}

	// gradiant ratio calculation

	public double intervalColor() {
		int sol = 1;

		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[0].length; j++) {
				if (matrix[i][j] > sol)
					sol = matrix[i][j];
			}
		}

		// A real ratio, so a largest value above 255 still gives a gradient; a matrix with no value
		// above 1 keeps the full step.
		return 255.0 / sol;
	}

	// change matrix display

	public void ChangeMatrix(int[][] matrix) {
		this.matrix = matrix;
		repaint();
	}

}
