/*
 * Toolbar with two buttons. Treatment is handled here: each click starts a new thread that
 * disables the button, runs the frame's calculation and re-enables the button. Details sends its
 * events straight to the main frame, which toggles the detailed decomposition view.
 */
package visual.graphics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

// Toolbar

public class MenuTools extends JToolBar implements ActionListener {

	private static final long serialVersionUID = 1L;

	private VisualFrame vf;
	
	private ImageIcon launchIcon;
	private ImageIcon detailsIcon;
	
	private JButton launch;
	private JButton details;
	
	private Thread lauchingTreatment;

	/* CONSTRUCTOR */

	public MenuTools (VisualFrame vf){
		
		this.vf = vf;
		launchIcon = new ImageIcon ("./icons/treatment.png");
		launch = new JButton("Treatment");
		launch.setIcon(launchIcon);
		launch.addActionListener(this);
		add(launch);
		
		addSeparator();

		detailsIcon = new ImageIcon ("./icons/loop.png");
		details = new JButton("Details");
		details.setIcon(detailsIcon);
		// The command is the button text "Details", which the frame's actionPerformed matches.
		details.addActionListener(vf);
		add(details);
		
		addSeparator();
		
		lauchingTreatment = new Thread(new Treatment());
		
		setVisible(true);
	}

	/* OTHERS METHODS */

	public void actionPerformed(ActionEvent event) {
		
		String phrase = event.getActionCommand();
		
		// No action command is set, so the event carries the button text.
		if (phrase.equals ("Treatment")){
			// A fresh thread per click keeps the calculation off the event thread, so the window
			// stays responsive while solving.
			Thread launchingTreatment = new Thread(new Treatment());
			launchingTreatment.start();
		}
	}
	
	class Treatment implements Runnable {

		public void run() {

			// calculation of solution, according to a given matrix 
			// (see method in VisualFrame)
			
			launch.setEnabled(false);
			// The finally block re-enables the button even if the calculation throws, so a failed
			// run does not leave it disabled.
			try {
				vf.launchCalculation(lauchingTreatment);
			} finally {
				launch.setEnabled(true);
			}

		}
	}
}
