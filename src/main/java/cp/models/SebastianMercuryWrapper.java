package cp.models;

import cp.framework.MultiLeafSolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;

/**
 * Runs an external script and reads its optimal K from its standard output.
 */
public class SebastianMercuryWrapper extends MultiLeafSolver { 

	public String file;

	public SebastianMercuryWrapper(int[][] I1, File f, int timelimit) {
		super(I1, timelimit);
		file = f.getAbsolutePath();
		
	}
	
	@Override
	public int solve() {
		init();
		return launch();
	}
	
	
	public Process sublaunch() throws Exception {
		// The time limit and the absolute instance path are passed as the script's two arguments.
		String[] cmd = {"./sebscript.txt", "" + timeLimit, file};
		Runtime rt = Runtime.getRuntime();
		return rt.exec(cmd);
	}

	//runs the external solver, waits for it and reads its result.
	public int launch() {
		Process p = null;
		try {
			int nobug = 136;
			p = sublaunch();

			InputStream ips = p.getInputStream();			
			// Output is read only after the process exits; a large output could fill the pipe
			// buffer and block waitFor.
			nobug = p.waitFor();

			//if the process didn't terminate normally we return -1;
			if (nobug != 0) {
				// Any non-zero exit status, including an interrupted run, is reported as -1.
				return -1;
			} 


			return readCanonicResults(ips);

		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Also closes the process's streams.
			if (p != null)
				p.destroy();
		}
		return -1;
	}
	
	/**
	 * Reads the output of the external solver: skips six lines and parses K from the seventh.
	 * @param in output stream of the solver process.
	 * @throws Exception
	 */
	public int readCanonicResults(InputStream in) throws Exception {
		String line;
		BufferedReader	readrel = new BufferedReader(new InputStreamReader(in));

			readrel.readLine();
			readrel.readLine();
			readrel.readLine();
			readrel.readLine();
			readrel.readLine();
			readrel.readLine();
			line = readrel.readLine();
			// The first two characters of the seventh line are skipped before the integer is
			// parsed; if the output has fewer lines, line is null and the exception gives -1.
			Scanner scan = new Scanner(line.substring(2,line.length()));
		return scan.nextInt();
	}

}
