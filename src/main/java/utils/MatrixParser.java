package utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

/**
 * Reads and writes matrix files of the form "nRows=r; nCols=c; A=[[..],..];".
 */
public class MatrixParser {
    
    /**
     * Gets the matrices with the specified number of rows and maximal entry.
     * This function parses the expected directory for matrices of the wanted size and wanted max entry.
     * The directory is expected to be the following:
     * [folderName]/[rows]/[max entry]/[files]
     *
     * Parameters: folderName - the name of the directory containing the file structure 
     *             size - the expected number of rows
     *             maxE - the expected maximal entry 
     **/  
    public static Iterator<int[][]> getMatrices(String folderName, int size, int maxE) throws FileNotFoundException{
        List<int[][]> matrices = new LinkedList<int[][]>();
        // If this path is not a directory, it is parsed as a single matrix file.
        File dir = new File(folderName + "/" + size + "/" + maxE + "/");
        if(dir.isDirectory()){
            // listFiles gives no particular order, so the iterator order can differ between runs.
            File[] files = dir.listFiles();
            for(int i = 0; i < files.length; i++)
                if(files[i].isFile())
                    matrices.add(parseMatrix(files[i]));
        }
        else
            matrices.add(parseMatrix(dir));
        return matrices.iterator();
    }
    
    /**
     * This function creates a matrix out of a file.
     * It expects matlab-like syntax and simply takes integers nesessary to fill the matrix.
     *
     * Parameters: file: the file to parse
     **/
    public static int[][] parseMatrix(File file) throws FileNotFoundException{
        Scanner input = new Scanner(new FileInputStream(file));
        String data = ripString(input);
        input.close();
        // trim out all the remaining, except for integers
        data = data.replace(" ", "");
        data = data.replace("nRows=", "");
        data = data.replace("nCols=", ",");
        data = data.replace("[", "");
        data = data.replace("]", "");
        data = data.replace(";", "");
        data = data.replace("A=", ",");
        data = data.replace(",", " ");
        Scanner intInput = new Scanner(data);
        int nsize1 = intInput.nextInt();
        int nsize2 = intInput.nextInt();
        int[][] matrix = new int[nsize1][nsize2];
        for(int i = 0; i < matrix.length; i++)
            for(int j = 0; j < matrix[0].length; j++)
                matrix[i][j] = intInput.nextInt();
        return matrix;
    }
    
    /**
     * Takes a scanner and reads the entire input into a string
     * 
     * Parameters: input: the scanner to read from
     *
     * return: a string of the entire scanner data
     **/
    private static String ripString(Scanner input){
        // Lines are joined without any separator. This only works because every written line ends
        // in ',', ';' or '['.
        String result = "";
        while(input.hasNext()){
            result += input.nextLine();
        }
        return result;
    }
    
    /**
     * Takes a matrix*
     * 
     * Parameters: mat: the matrix
     *
     * return: a transposed version of the input matrix
     **/
    public static int[][] transposeMat(int[][] mat)
    {
        int nblig = mat.length;
        int nbcol = mat[0].length ;
        int[][] transmat = new int[nbcol][nblig];

        for(int i=0;i<nbcol;i++)
        {
            for(int j=0;j<nblig;j++)
            {
                transmat[i][j] = mat[j][i] ;
            }
        }
        return transmat ;
    }
    
    public static void main(String[] args){
        generateBenchmark();
    }
    
    /**
     * Rewrites every .txt clinical instance as a .dat file in the format parseMatrix reads. A
     * failure on one file is printed and the loop goes on to the next file.
     */
    public static void convertAllInstances(){
        File dir = new File("Instances/imrt_clinical/");
        if(dir.isDirectory()){
            File[] files = dir.listFiles();
            for(int i = 0; i < files.length; i++){
                if(files[i].isFile() && files[i].getName().endsWith(".txt")){
                    int[][] matrix = null;
                    try{
                        matrix = parseClinicalMatrix(files[i]);
                        BufferedWriter bw = new BufferedWriter(new FileWriter(new File("Instances/new-imrt-clinical/" + files[i].getName().replace(".txt", ".dat"))));
                        bw.write("nRows=" + matrix.length + ";\n");
                        bw.write("nCols=" + matrix[0].length + ";\n");
                        bw.write("A=[\n");
                        for(int j = 0; j < matrix.length; j++){
                            bw.write("[");
                            for(int k = 0; k < matrix[0].length; k++){
                                bw.write(""+(k == matrix[0].length-1 ? matrix[j][k] : matrix[j][k]+","));
                            }
                            bw.write("]" + (j < matrix.length-1 ? "," : "") + "\n");
                        }
                        bw.write("];");
                        bw.flush();
                        bw.close();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        else
            throw new Error("wrong directory");
    }
    
    /**
     * The first line holds the row and column counts, with commas ignored. Rows are read until the
     * first empty line or the end of the file. A file with more rows than declared throws.
     */
    public static int[][] parseClinicalMatrix(File file) throws FileNotFoundException{
        Scanner input = new Scanner(new FileInputStream(file));
        String firstLine = input.nextLine();
        firstLine = firstLine.replace(",", "");
        Scanner input2 = new Scanner(firstLine);
        int nsize1 = input2.nextInt();
        int nsize2 = input2.nextInt();
        int[][] matrix = new int[nsize1][nsize2];
        String line = input.nextLine();
        int cpt = 0;
        while(line != null && !line.equals("")){
            Scanner lineS = new Scanner(line);
            for(int i = 0; i < nsize2; i++){
                matrix[cpt][i] = lineS.nextInt();
            }
            if(input.hasNextLine())
                line = input.nextLine();
            else
                line = null;
            cpt++;
        }
        input.close();
        
        return matrix;
    }
    
    /**
     * Writes 20 random 80x80 matrices with entries in 0..10.
     */
    public static void generateBenchmark(){
        Random rand = new Random();
        int maxElt = 10;
        for(int i = 80; i <= 80; i++){
            for(int idx = 0; idx < 20; idx++){
                int[][] matrix = new int[i][i];
                int a = rand.nextInt(i);
                int b = rand.nextInt(i);
                // One entry is forced to maxElt so that the matrix maximum is exactly maxElt,
                // matching the file name.
                matrix[a][b] = maxElt;
                for(int k = 0; k < i; k++)
                    for(int l = 0; l < i; l++)
                        if(matrix[k][l] != maxElt)
                            matrix[k][l] = rand.nextInt(maxElt+1);
                try{
                    BufferedWriter bw = new BufferedWriter(new FileWriter(new File("Instances/temp/m" + i + "_" + maxElt + "_" + idx + ".dat")));
                    bw.write("nRows=" + matrix.length + ";\n");
                    bw.write("nCols=" + matrix[0].length + ";\n");
                    bw.write("A=[\n");
                    for(int j = 0; j < matrix.length; j++){
                        bw.write("[");
                        for(int k = 0; k < matrix[0].length; k++){
                            bw.write(""+(k == matrix[0].length-1 ? matrix[j][k] : matrix[j][k]+","));
                        }
                        bw.write("]" + (j < matrix.length-1 ? "," : "") + "\n");
                    }
                    bw.write("];");
                    bw.flush();
                    bw.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
