package linear.shortestpath.columngen.pathsubpb.greedy;

import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.ArrayList;
import java.util.List;

import linear.shortestpath.columngen.PathColumn;

import utils.SubSetSumSolver;

public class GreedyKnapSubProblem extends StupidGreedySubProblem {

    public GreedyKnapSubProblem(int line, int maxelt, int[] coefficient) {
        super(line, maxelt, coefficient);
    }

    // No feasibility restriction is applied by this heuristic.
    public void pertubateFeasibility(IntDomainVar[][] Psvar) {
    }

    @Override
    public PathColumn computeShortestPath() {
        int attributes[] = new int[max_elemt + 2];
        int curElement = 0;
        List<Integer> currentPart = new ArrayList<Integer>();
        
        for (int i = 0; i < line.length; i++) {
            // Example: line 2 then 5 adds a part of 3: attributes[1] += 3, attributes[0]++,
            // attributes[5]++.
            if (curElement < line[i]) {
                // The line rises: a new part covers the increase
                attributes[1] += line[i] - curElement;
                attributes[0]++;
                // Index 1+d counts parts of size d, as in the other subproblems' layout.
                attributes[1 + (line[i] - curElement)]++;
                currentPart.add(line[i] - curElement);
            } else if (curElement > line[i]) {
                // The line drops: keep a subset of the current parts summing to line[i] if possible,
                // otherwise complete the closest subset with a new part
                int[] curPart = new int[currentPart.size()];
                for (int x = 0; x < curPart.length; x++)
                    curPart[x] = currentPart.get(x);
                SubSetSumSolver ss = new SubSetSumSolver(line[i], curPart);
                // An exact subset is kept as the new part list; no new part is added, so no
                // attribute changes.
                if (ss.canSumTo()) {
                    int [] subset = ss.getCoefsThatSumClosest();
                    currentPart = new ArrayList<Integer>();
                    for (int x = 0; x < subset.length; x++)
                        currentPart.add(subset[x]);
                } else {
                    int[] subset = ss.getCoefsThatSumClosest();
                    currentPart = new ArrayList<Integer>();
                    int sum = 0;
                    for (int x = 0; x < subset.length; x++){
                        currentPart.add(subset[x]);
                        sum += subset[x];
                    }
                    // The missing amount line[i] - sum becomes one new part and is counted like a
                    // rise.
                    currentPart.add(line[i] - sum);
                    attributes[1] += line[i] - sum;
                    attributes[0]++;
                    attributes[1 + (line[i] - sum) ]++;
                }
                
            } // Equal, just continue the loop.
            curElement = line[i];
        }

        // Priced like the dynamic programming subproblems: -(pi1 K + pi3 B + sum of pi2b terms).
        double redCost = calculateRedCost(attributes);
        return new PathColumn(lineNb, redCost, attributes, null);
    }
}
