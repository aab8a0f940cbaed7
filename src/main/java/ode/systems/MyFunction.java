package ode.systems;

import ode.solver.Integrable;

/**
 * Gives one variable whose rate is k times its value, so its size grows or shrinks exponentially.
 */
public class MyFunction extends Integrable {

	public MyFunction() {
		super(1);
		addParameter("k", 0.1);

	}

	@Override
	public double[] f(int cell, double[][] y) {
		double k = getParameterValue("k");
		double[] out = new double[1];

		out[0] = k * y[cell][0];

		return out;
	}

}
