/*
 * Gives rates for a saturating conversion of variable 0 into variable 1 at v_max y0 / (K + y0).
 */
package ode.systems;

import ode.solver.Integrable;

public class MichaelisMenten extends Integrable {

    public MichaelisMenten() {
        super(2);
        addParameter("K", 1.0);
        addParameter("v_max", 1.0);
    }

    @Override
    public double[] f(int cell, double[][] y) {

        double K = getParameterValue("K");
        double v_max = getParameterValue("v_max");

        double[] out = new double[2];
        // The two rates are opposite, so y0 + y1 stays constant; with defaults and y0 1, the flow
        // is 0.5.
        out[0] = -v_max * y[cell][0] / (K + y[cell][0]);
        out[1] = v_max * y[cell][0] / (K + y[cell][0]);

        return out;
    }
}
