/*
 * Gives rates for a reversible exchange between two states. The flows cancel, so y0 + y1 is
 * conserved.
 */
package ode.systems;

import ode.solver.Integrable;

public class TwoStateReaction extends Integrable {
    public TwoStateReaction() {
        super(2);
        addParameter("k_+", 0.1);
        addParameter("k_-", 0.1);
    }

    @Override
    public double[] f(int cell, double[][] y) {

        double k_up = getParameterValue("k_+");
        double k_down = getParameterValue("k_-");
        double[] out = new double[2];

        // With equal rates k_+ and k_-, the net flow is zero once y0 equals y1.
        out[0] += -k_up * y[cell][0] + k_down * y[cell][1];
        out[1] += k_up * y[cell][0] - k_down * y[cell][1];

        return out;
    }
}
