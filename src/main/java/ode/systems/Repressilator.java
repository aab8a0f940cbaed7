/*
 * Gives rates for three variables that repress one another in a cycle. Variable 0 is held down by
 * 1, variable 1 by 2, and variable 2 by 0, each also decaying linearly.
 */
package ode.systems;

import ode.solver.Integrable;

public class Repressilator extends Integrable {

    public Repressilator() {
        super(3);
        addParameter("V_1", 2.0);
        addParameter("K_1", 1.0);
        addParameter("n_1", 1.0);
        addParameter("d_1", 1.0);
        addParameter("D_1", 0.0);

        addParameter("V_2", 2.0);
        addParameter("K_2", 1.0);
        addParameter("n_2", 1.0);
        addParameter("d_2", 1.0);

        addParameter("V_3", 2.0);
        addParameter("K_3", 1.0);
        addParameter("n_3", 1.0);
        addParameter("d_3", 1.0);
    }

    @Override
    public double[] f(int cell, double[][] y) {

        double V_1 = getParameterValue("V_1");
        double K_1 = getParameterValue("K_1");
        double n_1 = getParameterValue("n_1");
        double d_1 = getParameterValue("d_1");
        double D_1 = getParameterValue("D_1");

        double V_2 = getParameterValue("V_2");
        double K_2 = getParameterValue("K_2");
        double n_2 = getParameterValue("n_2");
        double d_2 = getParameterValue("d_2");

        double V_3 = getParameterValue("V_3");
        double K_3 = getParameterValue("K_3");
        double n_3 = getParameterValue("n_3");
        double d_3 = getParameterValue("d_3");

        double[] out = new double[3];

        double kkn1 = Math.pow(K_1, n_1);
        double kkn2 = Math.pow(K_2, n_2);
        double kkn3 = Math.pow(K_3, n_3);
        // With all defaults and every variable at 1, each line gives 2 * 1 / 2 - 1 = 0.
        out[0] += V_1 * kkn1 / (kkn1 + Math.pow(y[cell][1], n_1)) - d_1 * y[cell][0];
        out[1] += V_2 * kkn2 / (kkn2 + Math.pow(y[cell][2], n_2)) - d_2 * y[cell][1];
        out[2] += V_3 * kkn3 / (kkn3 + Math.pow(y[cell][0], n_3)) - d_3 * y[cell][2];

        // Only variable 0 is coupled to the neighbouring cells on the ring. Its D_1 defaults to 0,
        // so by default the cells evolve independently.
        int n = y.length;
        int left = (cell - 1 >= 0) ? cell - 1 : n - 1;
        int right = (cell + 1 < n) ? cell + 1 : 0;

        out[0] += D_1 * (y[left][0] + y[right][0] - 2 * y[cell][0]);

        return out;
    }
}
