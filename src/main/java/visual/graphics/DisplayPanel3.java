package visual.graphics;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import visual.maths.VisualModel;

/**
 * Text side of the decomposition view: one formula line per matrix and a plus or minus button
 * toggling its full display.
 */
public class DisplayPanel3 extends JPanel {

	private static final long serialVersionUID = 1L;

	/* VARIABLES */

	private VisualModel vm; // link with vm to retrieve values from solving
	private DisplayPanel2 pan; // link with actionPerformed from DisplayPanel2
	private JPanel pan1;
	private JPanel pan2;

	private int matrixSize; // max matrix dispay size of DisplayPanel2

	private boolean commonStatus; // detail display of all matrix 
	private boolean[] individualStatus; // detail display of each matrix separetly
	/**
	 * Public because DisplayPanel2 reads its heights to lay out the drawings.
	 */
	public JTextArea[] labelMatrix;
	private String labelContent;
	private JButton[] button;
	private ImageIcon buttonIcon1;
	private ImageIcon buttonIcon2;

	/* CONSTRUCTOR */

	public DisplayPanel3(DisplayPanel2 pan) {

		// Initialization of settings

		this.pan = pan;
		matrixSize = 0;
		commonStatus = false;
		this.buttonIcon1 = new ImageIcon("./icons/plus.png");
		this.buttonIcon2 = new ImageIcon("./icons/moins.png");

		// Main characteristics of DisplayPanel3

		setLayout(new BorderLayout());

		pan1 = new JPanel();
		pan2 = new JPanel();
	}

	/* OTHER METHODS */

	// Initialization of specific settings

	public void init(VisualModel vm, int matrixSize) {

		this.vm = vm;
		// Spacing between collapsed rows is derived from the drawing size so text lines up with
		// the drawings.
		this.matrixSize = matrixSize - 30;
		commonStatus = false;
		// All per-matrix arrays share the model's list length; indices match button action
		// commands.
		individualStatus = new boolean[vm.listMatrix.size()];
		labelMatrix = new JTextArea[vm.listMatrix.size()];
		button = new JButton[vm.listMatrix.size()];

		for (int i = 0; i < individualStatus.length; i++) {
			individualStatus[i] = false;
		}
	}

	// Display matrix formula according to common and individual status choices

	public void DisplayFormatMatrix(boolean intervalStatus) {

		pan1.removeAll();
		pan2.removeAll();

		int interval;

		// Expanded rows use a small gap; collapsed rows use a gap matching the drawing height plus
		// 34.
		if (intervalStatus)
			interval = 20;
		else
			interval = matrixSize + 34;

		pan1.setLayout(new GridLayout(vm.listMatrix.size() + 1, 1, 5, interval));
		pan2.setLayout(new GridLayout(vm.listMatrix.size() + 1, 1, 5, interval));

		for (int i = 0; i < vm.listMatrix.size(); i++) {

			labelContent = "";
			labelMatrix[i] = new JTextArea();

			// The first term has no leading plus, so the lines read as a sum.
			if (i == 0)
				labelContent += vm.listMatrix.get(i).getCoeff() + " * ";
			else
				labelContent += "+ " + vm.listMatrix.get(i).getCoeff() + " *";

			String content = vm.conversion1(vm.listMatrix.get(i).getMatrix());
			int j = 0;

			if (individualStatus[i] == true)
				labelContent += content;
			else {
				// Collapsed view keeps only the first line; this relies on the converted text
				// containing a newline, otherwise charAt runs past the end.
				while (content.charAt(j) != 10) {
					labelContent += content.charAt(j);
					j++;
				}
			}

			labelMatrix[i].setText(labelContent);
			labelMatrix[i].setEditable(false);

			pan1.add(labelMatrix[i]);

			if (individualStatus[i] == true)
				button[i] = new JButton(buttonIcon2);
			else
				button[i] = new JButton(buttonIcon1);

			button[i].setActionCommand(String.valueOf(i));
			button[i].addActionListener(pan);
			pan2.add(button[i]);
		}

		add(pan1, BorderLayout.CENTER);
		add(pan2, BorderLayout.EAST);
	}

	// change data used by initializing those ones to new data

	public void ChangeData(VisualModel vm, int matrixSize) {

		if (vm != null) {
			init(vm, matrixSize);
			DisplayFormatMatrix(false);
		}
	}

	// Change common detail status, according to common status choice

	public boolean ChangeDetailsStatus() {

		int nb1 = 0;
		int nb2 = 0;

		for (int i = 0; i < individualStatus.length; i++) {
			if (individualStatus[i] == true)
				nb1 += 1;
			else
				nb2 += 1;
		}

		// The common flag is resynced from individual states before being toggled, so mixed states
		// keep the previous flag.
		if (nb1 == individualStatus.length)
			commonStatus = true;
		else if (nb2 == individualStatus.length)
			commonStatus = false;

		if (commonStatus == true)
			commonStatus = false;
		else
			commonStatus = true;

		for (int i = 0; i < individualStatus.length; i++) {
			individualStatus[i] = commonStatus;
		}

		DisplayFormatMatrix(commonStatus);

		return commonStatus;
	}

	// Change an individual detail status, according to an individual status choice

	public boolean ChangeIndividualStatus(int i) {

		// Returns true while any matrix stays expanded, which selects the spacing mode.
		boolean res = false;

		if (individualStatus[i] == true) {

			for (int j = 0; j < individualStatus.length; j++) {
				if (individualStatus[j] == true && i != j)
					res = true;
			}

			individualStatus[i] = false;
		} else {
			individualStatus[i] = true;
			res = true;
		}

		DisplayFormatMatrix(res);

		return res;
	}
}
