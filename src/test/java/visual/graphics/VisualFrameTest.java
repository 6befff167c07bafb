/*
 * Drives VisualFrame as a user does. Before each test, tiny1.dat is opened through the real Open
 * dialog, and after it the frame is disposed. Commands go through actionPerformed. Those that show
 * a modal dialog run on their own thread, while the test polls the open windows for the dialog,
 * works it and then joins the thread. The checks read the frame's panels pan1 and pan2: the
 * drawing's title and shading, the result fields, the formula texts, the saved screenshot and the
 * About box.
 */
package visual.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import caching.LoopStore;

import tests.ModelTest;
import tests.ModelTestRunner;

import visual.maths.VisualModel;

/**
 * Drives the window as a user does: its menus' commands, the Open dialog and the toolbar's work.
 */
public class VisualFrameTest {

	/**
	 * A path relative to the project folder, the folder the Open dialog is expected to start in.
	 */
	private static final File TINY1 = new File("Instances/new-imrt-instances/tiny1.dat");

	private VisualFrame frame;

	@Before
	public void openTiny1() throws Exception {
		frame = new VisualFrame();
		open(TINY1);
	}

	/** File > Open, then the given file chosen in the dialog. */
	private void open(File file) throws Exception {
		// The dialog is modal, so the command runs on another thread and blocks there until a file
		// is approved.
		Thread open = command("O");
		JFileChooser chooser = all(waitForDialog(), JFileChooser.class).get(0);
		assertEquals(new File("Instances/new-imrt-instances").getCanonicalFile(),
				chooser.getCurrentDirectory().getCanonicalFile());
		// The filter must accept the .dat instance and reject other files, such as a .txt.
		assertTrue(chooser.getFileFilter().accept(TINY1));
		assertFalse(chooser.getFileFilter().accept(new File("notes.txt")));
		// The selection is made on the event thread, as Swing requires, and approving it closes
		// the dialog and lets the command go on.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
		});
		// Joining waits until the open has finished, so the next checks see the loaded matrix.
		open.join();
	}

	@After
	public void close() {
		frame.dispose();
	}

	/** Runs a command of the window off the event thread, since some of them wait on a dialog. */
	private Thread command(String name) {
		// The event carries only the command name, the string that actionPerformed receives as its
		// action command.
		Thread t = new Thread(() -> frame.actionPerformed(new ActionEvent(frame, 0, name)));
		t.start();
		return t;
	}

	private static JDialog waitForDialog() throws InterruptedException {
		// 200 tries 50 ms apart give a dialog about 10 s to show. The first showing JDialog is
		// taken, which assumes only one is open.
		for (int tries = 0; tries < 200; tries++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first and in tree order, so get(0) is the first match. A matching container is
		// both collected and searched.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	private List<String> formulas() {
		List<String> texts = new ArrayList<String>();
		// Each text area of pan2 holds one formula of the decomposition.
		for (JTextArea area : all(frame.pan2, JTextArea.class))
			texts.add(area.getText());
		return texts;
	}

	@Test
	public void openDrawsTheMatrixWithItsName() {
		JInternalFrame drawing = all(frame.pan1, JInternalFrame.class).get(0);
		assertEquals("Imported matrix : tiny1.dat", drawing.getTitle());
	}

	/** The grey level that the drawing of the imported matrix gives its first cell. */
	private int firstCellGrey() {
		MatrixPanel panel = all(frame.pan1, MatrixPanel.class).get(0);
		// The panel is painted into an image of its own size. & 0xff keeps the lowest byte of the
		// pixel, the blue channel, which equals the level when the colour is grey.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		panel.paintComponent(image.getGraphics());
		return image.getRGB(6, 6) & 0xff;
	}

	@Test
	public void fileThatFailsToParseLeavesTheOpenedMatrix() throws Exception {
		// The x in the first row makes parsing fail, and the drawing must still be tiny1's.
		open(ModelTestRunner.temporary("nRows=2;\nnCols=3;\nA=[\n[1,2,x],\n[4,0,6]\n];\n"));
		JInternalFrame drawing = all(frame.pan1, JInternalFrame.class).get(0);
		assertEquals("Imported matrix : tiny1.dat", drawing.getTitle());
	}

	@Test
	public void matricesOfZerosOrOfValuesAbove255AreShaded() throws Exception {
		open(ModelTestRunner.temporary("nRows=1;\nnCols=2;\nA=[\n[0,0]\n];\n"));
		// An all-zero matrix must still draw, with its first cell at level 255, and its
		// calculation shows 0 in the fourth text field.
		assertEquals(255, firstCellGrey());
		frame.launchCalculation(null);
		assertEquals("0", all(frame.pan1, JTextField.class).get(3).getText());
		open(ModelTestRunner.temporary("nRows=1;\nnCols=2;\nA=[\n[300,150]\n];\n"));
		// 300 is above 255 and is drawn at level 0 without error.
		assertEquals(0, firstCellGrey());
	}

	@Test
	public void noSolutionInTheTimeLimitGivesNoMatrices() {
		int[][] tiny1 = {{1, 2, 3}, {4, 0, 6}};
		ModelTest.store = new LoopStore(6);
		ModelTest.printOutPut = true;
		// The time limit is spent before the search starts.
		VisualModel model = new VisualModel(tiny1, 60) {
			{
				// The instance initializer runs at construction, so the 60 s limit is already one
				// second past when solve begins. solve is then expected to give -1 and an empty
				// listMatrix.
				startTime -= 61000;
			}
		};
		assertEquals(-1, model.solve());
		assertTrue(model.listMatrix.isEmpty());
	}

	@Test
	public void treatmentShowsTheOptimumAndItsDecomposition() {
		frame.launchCalculation(null);
		List<String> settings = new ArrayList<String>();
		for (JTextField field : all(frame.pan1, JTextField.class))
			settings.add(field.getText());
		// Field 2 shows the 10 that the coefficients sum to below, and field 3 shows the 4
		// formulas.
		assertEquals("10", settings.get(2));
		assertEquals("4", settings.get(3));
		frame.actionPerformed(new ActionEvent(frame, 0, "Details"));
		// Each expanded formula reads "c * | [from;to] | ..." with one interval per row.
		int[][] sum = new int[2][3];
		int coefficients = 0;
		for (String formula : formulas()) {
			// The coefficient is the text before the first *, once any + is removed.
			int coeff = Integer.parseInt(formula.replace("+", "").split("\\*")[0].trim());
			coefficients += coeff;
			String[] rows = formula.split("\n");
			for (int i = 0; i < rows.length; i++) {
				Matcher run = Pattern.compile("\\[(\\d+);(\\d+)\\]").matcher(rows[i]);
				if (run.find())
					for (int j = Integer.parseInt(run.group(1)); j <= Integer.parseInt(run.group(2)); j++)
						sum[i][j - 1] += coeff;
			}
		}
		assertEquals(4, formulas().size());
		assertEquals(10, coefficients);
		// The coefficient-weighted 0/1 matrices must add back to tiny1 cell by cell.
		assertEquals("[[1, 2, 3], [4, 0, 6]]", java.util.Arrays.deepToString(sum));
	}

	@Test
	public void detailsAndEachButtonExpandAndCollapseTheFormulas() {
		frame.launchCalculation(null);
		// Formulas start collapsed on one line. Details expands each to 2 lines, one per row of
		// tiny1, and a second Details collapses them again.
		assertEquals(1, formulas().get(0).split("\n").length);
		frame.actionPerformed(new ActionEvent(frame, 0, "Details"));
		for (String formula : formulas())
			assertEquals(2, formula.split("\n").length);
		frame.actionPerformed(new ActionEvent(frame, 0, "Details"));
		// The button whose action command is 1 must expand the second formula alone and leave the
		// first collapsed.
		for (JButton button : all(frame.pan2, JButton.class))
			if (button.getActionCommand().equals("1"))
				button.doClick();
		assertEquals(1, formulas().get(0).split("\n").length);
		assertEquals(2, formulas().get(1).split("\n").length);
	}

	@Test
	public void screenshotIsSavedInPictures() throws Exception {
		File saved = new File("pictures/savedImage_1.png");
		// A file left over from an earlier run is deleted first, so that the isFile check proves
		// this save.
		saved.delete();
		Thread shot = command("S");
		JDialog done = waitForDialog();
		assertEquals("Finished saving", done.getTitle());
		assertTrue(all(done, JOptionPane.class).get(0).getMessage().toString().contains("./pictures"));
		// Disposing the dialog releases the command thread, so the join can return.
		done.dispose();
		shot.join();
		assertTrue(saved.isFile());
		saved.delete();
	}

	@Test
	public void aboutShowsTheLogo() throws Exception {
		Thread about = command("About");
		JDialog dialog = waitForDialog();
		assertEquals("About this device", dialog.getTitle());
		// The icon is read from the option pane of the About dialog, and its 64-pixel width shows
		// the logo was loaded.
		ImageIcon logo = (ImageIcon) all(dialog, JOptionPane.class).get(0).getIcon();
		assertEquals(64, logo.getIconWidth());
		dialog.dispose();
		about.join();
	}
}
