package ode.systems;

import ode.solver.Integrable;

/**
 * Gives rates for two variables that repress each other. Each has Hill-type production limited by
 * the other, plus linear decay, computed per cell with no coupling between cells.
 */
public class Switch extends Integrable {

    public Switch() {
        super(2);
        addParameter("V_1", 2.0);
        addParameter("K_1", 1.0);
        addParameter("n_1", 1.0);
        addParameter("d_1", 1.0);

        addParameter("V_2", 2.0);
        addParameter("K_2", 1.0);
        addParameter("n_2", 1.0);
        addParameter("d_2", 1.0);
    }

    @Override
    public double[] f(int cell, double[][] y) {

        double V_1 = getParameterValue("V_1");
        double K_1 = getParameterValue("K_1");
        double n_1 = getParameterValue("n_1");
        double d_1 = getParameterValue("d_1");

        double V_2 = getParameterValue("V_2");
        double K_2 = getParameterValue("K_2");
        double n_2 = getParameterValue("n_2");
        double d_2 = getParameterValue("d_2");

        double[] out = new double[2];

        double kkn1 = Math.pow(K_1, n_1);
        double kkn2 = Math.pow(K_2, n_2);
        // With all defaults and both variables at 1, each rate is 2 * 1 / 2 - 1 = 0, a steady
        // state.
        out[0] += V_1 * kkn1 / (kkn1 + Math.pow(y[cell][1], n_1)) - d_1 * y[cell][0];
        out[1] += V_2 * kkn2 / (kkn2 + Math.pow(y[cell][0], n_2)) - d_2 * y[cell][1];

        return out;
    }
}
