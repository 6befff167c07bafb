package visual.graphics;

import caching.LoopStore;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import tests.ModelTest;

import utils.Decomp;
import utils.MatrixParser;

import visual.maths.VisualModel;

/**
 * Main window: two panels sharing the width, the menu, and the open, solve and screenshot actions.
 */
public class VisualFrame extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	/* VARIABLES */

	private int[][] matrix; // imported matrix
	private VisualModel vm; // adress where stored calculated values

	// Menu

	Menu menu; 

	// Desktop of VisualFrame (contains the 3 panels)

	Container desktop;
	public DisplayPanel1 pan1;
	DisplayPanel2 pan2;

	JScrollPane scroller;

	// Open variables

	private JFileChooser 	selection; // window where matrix will be able to be selected
	private ZFileFilter 	zFilter = new ZFileFilter(".dat","Data File"); // type of files
	private File 		 	file; // matrix file 

	// imageSet variables

	private int nbSave; // define image ID 

	/* CONSTRUCTOR */

	public VisualFrame() {

		// Main characteristics of VisualFrame
		setTitle("Cancer Project Demo");
		setSize(960,720);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocationRelativeTo(null);

		// Desktop charateristics
		desktop = this.getContentPane();
		desktop.setBackground(Color.WHITE);

		desktop.setLayout(new GridLayout()); // displayPanel1 & 2 share the width equally
		
		// Menu and sub-components settings
		menu = new Menu(this);
		setJMenuBar(menu);

		// The matrix is still null here; MatrixPanel skips drawing until one is opened.
		pan1 = new DisplayPanel1(matrix, this);
		desktop.add(pan1);

		pan2 = new DisplayPanel2();

		// Client panel sub-components

		scroller = new JScrollPane(pan2); // scrollable view of displayPanel2
		scroller.getVerticalScrollBar().setUnitIncrement(100); // scroll step size
		desktop.add(scroller);

		// imageSet variables initialization
		nbSave = 0;

		// Display the window
		setVisible(true);

	}

	/* OTHERS METHODS */

	// Incremental display colors (according to coefficients)

	public int intervalColor() {
		int sol = 0;

		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[0].length; j++) {
				if (matrix[i][j] > sol)
					sol = matrix[i][j];
			}
		}

		// Divides by the largest entry; throws if no entry is positive, and needs a matrix to have
		// been opened.
		sol = 255 / sol;
		return sol;
	}

	// Get matrix to display

	public void OpenAction() {

		file = new File ("");

		selection = new JFileChooser();

		selection.setCurrentDirectory(new File("./Instances/new-imrt-instances"));
		selection.setFileFilter(zFilter);

		if (selection.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
			file = selection.getSelectedFile();

		// An empty path means the dialog was cancelled.
		if (!file.toString().equals("")) {
			try {
				matrix = MatrixParser.parseMatrix(file);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A file that fails to parse leaves the panels as they were; otherwise results are
			// cleared and screenshot numbering restarts.
			pan1.ChangeMatrix(matrix, file.getName());
			pan1.ChangeSettings(null,0);
			pan2.ChangeData(this, null);
			nbSave=0;
		}
	}

	// calculation of solution, according to a given matrix

	public void launchCalculation (Thread lauchingTreatment) {

		if (matrix != null) {
			new ModelTest();
			// The shared store must be set before the model is built and solved.
			ModelTest.store = new LoopStore(new Decomp().max_element(matrix));
			ModelTest.printOutPut = true;

			long chrono = System.currentTimeMillis();
			// The elapsed time covers model construction and solving.
			VisualModel basic = new VisualModel(matrix, 7200);
			basic.solve();
			vm = basic;
			
			chrono = System.currentTimeMillis() - chrono;

			pan1.ChangeSettings(basic,(int)chrono);
			pan2.ChangeData(this,vm);
			refresh();
		}
	}

	// Screenshot of VisualFrame or saving image into a file

	public void ScreenPrintAction() throws AWTException {
		
		// Numbering restarts at each open, so later screenshots can overwrite earlier files.
		nbSave += 1;

		Robot robot = new Robot();
		
		BufferedImage image = null;
		image = robot.createScreenCapture(new Rectangle (this.getX(), this.getY(), this.getWidth(), this.getHeight()));

		try {
			File f = new File("./pictures/savedImage_" + nbSave + ".png");
			ImageIO.write(image, "png", f);
			JOptionPane.showMessageDialog(null, "\tImage saved into the ./pictures directory\t","Finished saving", JOptionPane.INFORMATION_MESSAGE);
		} 
		catch (Exception e) {
			JOptionPane.showMessageDialog(null, "\tAn error has been meeting\t\n\n\tPlease retry\t","Saving problem", JOptionPane.ERROR_MESSAGE);
		}
	}

	// Main refreshing components

	public void refresh() {
		// Packing at the current size forces a relayout without changing the window size.
		this.setPreferredSize(new Dimension(getWidth(), getHeight()));
		this.pack();
	}

	// main events that could occur during program runtime

	public void actionPerformed(ActionEvent event) {
		
		// Commands come from menu items, toolbar buttons and their default text.
		String sentence = event.getActionCommand();
		
		if (sentence.equals ("O"))
			OpenAction ();
		
		if (sentence.equals("S")){
			try {
				ScreenPrintAction();
			} catch (AWTException e) {
				e.printStackTrace();
			}
		}

		if (sentence.equals ("Close"))
			System.exit(0);
		
		if (sentence.equals("About"))
			JOptionPane.showMessageDialog(null, "\tCancer Project\t\n\n\tDemo Research Lab\t\n\t2008 - 2009\t\n\n","About this device", JOptionPane.INFORMATION_MESSAGE, new ImageIcon("./icons/logo.png"));

		if (sentence.equals("Details")){
			pan2.ChangeStatus();
			refresh();
		}
	}
}
