package ode.systems;

import ode.solver.Integrable;

/**
 * Gives rates where variable 0 turns into variable 1 at k_f y0 y2. Variable 2 is held constant,
 * and y0 + y1 is conserved.
 */
public class SimpleEnzymatic extends Integrable {

    public SimpleEnzymatic() {
        super(3);
        addParameter("k_f", 1.0);
    }


    @Override
    public double[] f(int cell, double[][] y) {
        double k_f = getParameterValue("k_f");
        double[] out = new double[3];

        out[0] = -k_f * y[cell][0] * y[cell][2];
        out[1] = k_f * y[cell][0] * y[cell][2];
        out[2] = 0;

        return out;
    }
}
