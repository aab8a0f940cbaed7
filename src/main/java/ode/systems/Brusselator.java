/*
 * Gives the two-variable rates for each cell on a ring of cells. Each variable is coupled to the
 * cell's left and right neighbours by a discrete diffusion term.
 */
package ode.systems;

import ode.solver.Integrable;

public class Brusselator extends Integrable {

    public Brusselator() {
        super(2);
        addParameter("k_1*A", 0.1);
        addParameter("k_2", 0.1);
        addParameter("k_2", 0.1);
        addParameter("k_3*B", 0.1);
        addParameter("k_4", 0.1);
        addParameter("D_1", 0.0);
        addParameter("D_2", 0.0);
    }

    @Override
    public double[] f(int cell, double[][] y) {

        int n = y.length;
        // Neighbours wrap around, so cell 0's left is the last cell. With one cell, left and right
        // are both 0 and the diffusion terms vanish.
        int left = (cell - 1 >= 0) ? cell - 1 : n - 1;
        int right = (cell + 1 < n) ? cell + 1 : 0;

        double D_1 = getParameterValue("D_1");
        double D_2 = getParameterValue("D_2");

        double k_1_A = getParameterValue("k_1*A");
        double k_2 = getParameterValue("k_2");
        double k_3_B = getParameterValue("k_3*B");
        double k_4 = getParameterValue("k_4");

        double[] out = new double[2];

        double diffCellA = D_1 * (y[left][0] + y[right][0] - 2 * y[cell][0]);
        double diffCellB = D_2 * (y[left][1] + y[right][1] - 2 * y[cell][1]);

        // With every default at 0.1 and both variables at 1, out[0] = 0.1 + (0.1 - 0.1 - 0.1) * 1
        // = 0 and out[1] = (-0.1 + 0.1) * 1 = 0.
        out[0] = k_1_A + (k_2 * y[cell][0] * y[cell][1] - k_3_B - k_4) * y[cell][0] + diffCellA;
        out[1] = (-k_2 * y[cell][0] * y[cell][1] + k_3_B) * y[cell][0] + diffCellB;

        return out;

    }
}
