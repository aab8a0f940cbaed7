/*
 * Gives the rate of one quantity spreading between neighbouring cells on a ring: D times (left +
 * right - 2 * own).
 */
package ode.systems;

import ode.solver.Integrable;

public class Diffusion extends Integrable {

    public Diffusion() {
        super(1);
        addParameter("D", 0.1);
    }

    @Override
    public double[] f(int cell, double[][] y) {
        int n = y.length;
        int left = (cell - 1 >= 0) ? cell - 1 : n - 1;
        int right = (cell + 1 < n) ? cell + 1 : 0;
        // With D 0.1, neighbours at 1 and the cell at 0, the rate is 0.1 * 2 = 0.2.
        double D = getParameterValue("D") * (y[left][0] + y[right][0] - 2 * y[cell][0]);
        double[] out = new double[1];

        out[0] = D;

        return out;
    }
}
