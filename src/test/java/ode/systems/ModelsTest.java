package ode.systems;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import ode.solver.Integrable;

/** Each model's rates for cell 0 of a ring of three cells, worked out by hand. */
public class ModelsTest {
    // Cell 0's left neighbour is cell 2 and its right is cell 1.
    private static final double[][] Y = { { 2, 3, 4 }, { 1, 2, 3 }, { 5, 6, 7 } };

    @Test
    public void ratesMatchTheEquations() {
        rates(new AutoRepression(), 2.0 / 3 - 2);
        rates(new Switch(), 2.0 / 4 - 2, 2.0 / 3 - 3);
        rates(new MichaelisMenten(), -2.0 / 3, 2.0 / 3);
        rates(new SimpleEnzymatic(), -8, 8, 0);
        rates(new MyFunction(), 0.2);

        TwoStateReaction twoState = new TwoStateReaction();
        twoState.addParameter("k_+", 0.3);
        rates(twoState, -0.6 + 0.3, 0.6 - 0.3);

        // The coupled models exchange with both neighbours: 5 + 1 - 2 * 2 = 2 for variable 1
        // and 6 + 2 - 2 * 3 = 2 for variable 2.
        rates(new Diffusion(), 0.1 * 2);

        Repressilator repressilator = new Repressilator();
        repressilator.addParameter("D_1", 0.5);
        repressilator.addParameter("V_3", 3.0);
        rates(repressilator, 2.0 / 4 - 2 + 0.5 * 2, 2.0 / 5 - 3, 3.0 / 3 - 4);

        Brusselator brusselator = new Brusselator();
        brusselator.addParameter("k_1*A", 1);
        brusselator.addParameter("k_2", 2);
        brusselator.addParameter("k_3*B", 3);
        brusselator.addParameter("k_4", 4);
        brusselator.addParameter("D_1", 0.5);
        brusselator.addParameter("D_2", 0.25);
        rates(brusselator, 1 + (2 * 2 * 3 - 3 - 4) * 2 + 0.5 * 2, (-2 * 2 * 3 + 3) * 2 + 0.25 * 2);
    }

    private static void rates(Integrable model, double... expected) {
        assertArrayEquals(model.getClass().getSimpleName(), expected, model.f(0, Y), 1e-12);
    }
}
