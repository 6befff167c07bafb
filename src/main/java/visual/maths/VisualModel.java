/*
 * Turns a solved decomposition of a matrix into printed output and into a list of matrices, one
 * per use of each coefficient. outputSolution2 prints the solver values and rebuilds the original
 * matrix from coefficient counts. It then calls displaySolution, which fills newMatrix for each
 * used coefficient and peels it into MatrixGroup entries through cutMatrix. cutMatrix and
 * sharingOut share the newMatrix field as the buffer for the excess.
 */
package visual.maths;

import caching.SubsetsumStore;

import cp.models.SPLexModel;

import java.util.ArrayList;

public class VisualModel extends SPLexModel {

	public int timelimit;
	/**
	 * Per-cell sum of coefficient times occurrence, added to in outputSolution2; it is zero-filled
	 * by the constructor.
	 */
	private int[][] originMatrix;
	/**
	 * Holds the per-cell occurrence counts for one coefficient, and then the remainder that
	 * cutMatrix moves out; cutMatrix replaces it with a fresh array on each call.
	 */
	private int[][] newMatrix;
	private int nbcoeff;
	public ArrayList<MatrixGroup> listMatrix;
	

	public VisualModel(int[][] matrix,int timelimit) {
		super(matrix,timelimit);
		this.timelimit = timelimit;
		originMatrix = new int[m][n];
		newMatrix = new int[m][n];
		listMatrix = new ArrayList<MatrixGroup>();
	}

	@Override
	public void outputSolution2(boolean feas) {

		if(!feas) System.out.println("No solution found");
		else {
			int Ksol = s.getVar(K).getVal();
			System.out.println("K* = " + Ksol);

			System.out.println("");
			System.out.println("Coefficients");
			String coefs = "";
			String ovars = "";
			for(int i=0 ; i<max_elem ; i++) {
				coefs += pnum(i+1); 
				ovars += pnum(s.getVar(O[i]).getVal());
			}
			System.out.println("  " + coefs);
			System.out.println("  " + ovars);
			
			System.out.println("");
			System.out.println("Decomposition");
			for(int i=0 ; i<m ; i++) {
				String header = " ";
				for(int j=0 ; j<max_elem ; j++) {
					int occ = s.getVar(O[j]).getVal();
					if(occ!=0) {
						header += pnum(j+1) + " ";
						for(int k=0 ; k<n ; k++) {
							int part = s.getVar(P[i][k]).getVal();
							// A zero cell counts zero without a lookup; otherwise index j+1 of the
							// occurrence array for I[i][k] under the chosen partition gives the
							// count of coefficient j+1.
							int nbocc = I[i][k] == 0 ? 0 : SubsetsumStore.getOccPart(I[i][k],part)[j+1];
							header += pnum(nbocc);
							// For example, coefficient 3 appearing twice adds 6, so summing over
							// all coefficients should reproduce the cell value.
							originMatrix[i][k] += (j+1)*nbocc;
						}
						System.out.println(header);
					}
					header = " ";
				}
				System.out.println("");
			}
		}
		
		System.out.println("Original matrix recomposed");
		System.out.println("");
		resultMatChecker(originMatrix);
		// Without a solution the variables hold no values to decompose.
		if (feas)
			displaySolution();
	}
	
	//transform result matrix to a list of matrix
	public void displaySolution() {
		
		for(int i=0 ; i<max_elem ; i++) {
			nbcoeff = s.getVar(O[i]).getVal();
			if(nbcoeff != 0) {
				for(int j=0 ; j<m ; j++) {
					for(int k=0 ; k<n ; k++) {
						int part = s.getVar(P[j][k]).getVal();
						newMatrix[j][k] = SubsetsumStore.getOccPart(I[j][k],part)[i+1];
					}
				}
				// Each call trims its argument and leaves the excess in a fresh newMatrix, which
				// the next iteration passes in, so the nbcoeff copies peel off successive layers.
				for(int l=0 ; l<nbcoeff ; l++) listMatrix.add(new MatrixGroup(cutMatrix(newMatrix),i+1));
			}
		}
		listChecker();
	}
	
	//display matrix solution
	public void resultMatChecker(int[][] mat) {
		for (int i=0 ; i<m ; i++) {
			for(int j=0 ; j<n ; j++) System.out.print(mat[i][j] + " ");
			System.out.println();
		}
		System.out.println();
	}
	
	//display the list of matrix
	public void listChecker() {
		System.out.println("List elements");
		System.out.println("Number of list's elements : " + listMatrix.size());
		System.out.println("");
		for(int i=0 ; i< listMatrix.size() ; i++) {
			System.out.println("i = " + listMatrix.get(i).getCoeff());
			System.out.println("");
			resultMatChecker(listMatrix.get(i).getMatrix());
		}
	}
	
	//Verify the shared matrix (check if the shared must be equal to 1)
	public int[][] cutMatrix(int[][] matrix) {
		
		// The argument is usually the old newMatrix, so reassigning it first gives sharingOut an
		// empty buffer for the excess.
		newMatrix = new int[m][n];
		
		// Each row keeps one unit in each cell of its first run of positive cells and moves the
		// rest out; e.g. row [0,2,1,0,1] keeps [0,1,1,0,0] and leaves [0,1,0,0,1] in newMatrix.
		for(int i=0 ; i<m ; i++) {
			boolean test1 = true;
			boolean test2 = true;
			for(int j=0 ; j<n ; j++) {
				if(test1) {
					if(matrix[i][j]>0) { 
						test2 = false;
						if(matrix[i][j]>1) {
							while (matrix[i][j]>1) {
								sharingOut(matrix,i,j);
							}
						}
					} else if(!test2) {
						// A zero after the run ends it, and every later cell is emptied entirely.
						test1 = false;
					}
				} else if(!test1) {
					while (matrix[i][j]>0) sharingOut(matrix,i,j);
				}	
			}
		}
		return matrix;
	}
	
	//decrement the matrix and add a new result matrix
	public void sharingOut(int[][] matrix,int i,int j) {
		matrix[i][j]--;
		newMatrix[i][j]++;
	}

	public String conversion1(int[][] matrix) {
		String formatMatrix = "";
		for(int i=0 ; i<m ; i++) {
			formatMatrix+="\t| [";
			boolean format = false;
			int nbZero = 0;
			for(int j=0 ; j<n ; j++) {
				if(matrix[i][j]>0) {
					if(!format) {
						formatMatrix += (j+1);
						format=true;
					}
					// Appends the 1-based column that ends each positive run; e.g. row [0,1,1,0]
					// gives "\t| [2;3] | ", and an all-zero row gives [0].
					if((j<n-1) && (matrix[i][j+1]==0)||(j==n-1)) formatMatrix += ";"+(j+1);
				} else {
					nbZero += 1;
					if(nbZero==n) formatMatrix+=0;
				}
			}
			formatMatrix += "] | \n";

		}
		return formatMatrix;
	}
}
