/*
 * Internal window that holds a MatrixPanel drawing of the imported matrix. ChangeMatrix passes new
 * values to that panel and puts the file name in the title.
 */
package visual.graphics;

import javax.swing.JInternalFrame;

public class MatrixFrame extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	/* VARIABLES */

	private MatrixPanel pan;

	/* CONSTRUCTOR */

	public MatrixFrame(int[][] matrix) {

		// Resizable and maximizable, but not closable or iconifiable.
		super("Imported matrix", true, false, true, false);

		pan = new MatrixPanel(matrix, this);
		setContentPane(pan);
		setVisible(true);
	}

	/* OTHER METHODS */
	
	// modify matrix display

	public void ChangeMatrix(int[][] matrix,String name){
		pan.ChangeMatrix(matrix);
		setTitle("Imported matrix : " + name);
	}
}
