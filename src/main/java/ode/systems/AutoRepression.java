/*
 * Gives the rate for one self-repressing quantity: Hill-type production V K^n / (K^n + y^n) minus
 * linear decay d y, worked out separately in each cell.
 */
package ode.systems;

import ode.solver.Integrable;

public class AutoRepression extends Integrable {

    public AutoRepression() {
        super(1);
        addParameter("V", 2.0);
        addParameter("K", 1.0);
        addParameter("n", 1.0);
        addParameter("d", 1.0);
    }

    @Override
    public double[] f(int cell, double[][] y) {

        double V = getParameterValue("V");
        double K = getParameterValue("K");
        double n = getParameterValue("n");
        double d = getParameterValue("d");

        double[] out = new double[1];
        double kkn = Math.pow(K, n);
        // With the defaults V 2, K 1, n 1, d 1 and y 1, the rate is 2 * 1 / 2 - 1 = 0, a steady
        // state.
        out[0] += V * kkn / (kkn + Math.pow(y[cell][0], n)) - d * y[cell][0];

        return out;
    }
}
