/*
 * Checks solver pieces without a window: Options bounds and cloning, Factory lookup and default,
 * and the files Simulator writes for one cell and for several. A Simulator takes a model, a cell
 * count, simulation options filled by defineOptions, initial values and an output file. The tests
 * read the file once run returns.
 */
package ode.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import ode.systems.Diffusion;
import ode.systems.MyFunction;
import ode.systems.Switch;

public class SolverTest {

	@Test
	public void optionsKeepTheirLastGoodValueOutsideTheBounds() throws Exception {
		Options o = new Options("o");
		o.addIntegerOption("N", "count", 5, 1, 10);
		o.addDoubleOption("T", "time", 1.0, 0.0, 2.0);
		o.addRangeDoubleOption("R", "range", 0.1, 0.1, 0.0, 1.0);
		// The bounds are inclusive: 10 and 0.0 are accepted at the limits, while 11 and 2.5 are
		// rejected.
		o.setInteger("N", 10);
		o.setDouble("T", 0.0);
		expectBad(() -> o.setInteger("N", 11), "Please insert an integer between 1 and 10 in the field \"count\"");
		expectBad(() -> o.setDouble("T", 2.5), "Please insert a number between 0.0 and 2.0 in the field \"time\"");
		// Range messages give the option's overall bounds. A bad "from" or "to" alone is also
		// rejected.
		expectBad(() -> o.setRangeDouble("R", 0.5, 1.5), "Please insert a number between 0.0 and 1.0 in the field \"range\"");
		expectBad(() -> o.setRangeDoubleFrom("R", -1), "Please insert a number between 0.0 and 1.0 in the field \"range\"");
		expectBad(() -> o.setRangeDoubleTo("R", 2), "Please insert a number between 0.0 and 1.0 in the field \"range\"");
		// Each failed set left the previous value in place.
		assertEquals(10, o.getInteger("N"));
		assertEquals(0.0, o.getDouble("T"), 0);
		assertEquals(0.1, o.getRangeDouble("R", "FROM"), 0);
		assertEquals(0.1, o.getRangeDouble("R", "TO"), 0);

		// Each run gets a clone, so later edits leave it alone.
		Options run = o.clone();
		o.setDouble("T", 2.0);
		o.setRangeDouble("R", 0.2, 0.3);
		assertEquals(0.0, run.getDouble("T"), 0);
		assertEquals(0.1, run.getRangeDouble("R", "TO"), 0);
	}

	/**
	 * A Runnable cannot throw the checked BadValueException, so this interface stands in for it.
	 */
	interface Setter {
		void set() throws Options.BadValueException;
	}

	private static void expectBad(Setter setter, String message) {
		try {
			setter.set();
			fail("no BadValueException for " + message);
		} catch (Options.BadValueException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void factoryGivesNullForAnUnknownKey() {
		Factory f = new Factory();
		// An empty factory has no default. The first key registered becomes the default even
		// though "grow" is registered later.
		assertNull(f.getDefault());
		f.register("switch", Switch.class);
		f.register("grow", MyFunction.class);
		assertNull(f.create("nothing"));
		assertTrue(f.create("grow") instanceof MyFunction);
		assertTrue(f.getDefault() instanceof Switch);
	}

	@Test
	public void simulatorSamplesTheRk4Solution() throws Exception {
		MyFunction grow = new MyFunction();
		grow.addParameter("k", 1.0);
		Options init = new Options("init");
		init.addDoubleOption("0", "X_1", 0.5, 0, 10);
		File file = File.createTempFile("single", ".data");
		// With k = 1 and X_1 = 0.5 up to time 1 with 20 outputs, samples are expected every 0.05
		// on x = 0.5 * exp(t).
		Simulator s = new Simulator(grow, 1, simulation(1.0, 20), init, file);
		s.run();

		List<String> lines = Files.readAllLines(file.toPath());
		// Either 20 or 21 lines, depending on whether the last sample lands on the final time.
		assertTrue(lines.size() >= 20 && lines.size() <= 21);
		// Columns are index, time, cell and value, each followed by a space.
		assertEquals("0 0.0 0 0.5 ", lines.get(0));
		for (int i = 0; i < lines.size(); i++) {
			String[] v = lines.get(i).split(" ");
			double t = Double.parseDouble(v[1]);
			assertEquals(String.valueOf(i), v[0]);
			assertEquals(i * 0.05, t, 0.01);
			// A 1e-9 tolerance against the exact solution.
			assertEquals(0.5 * Math.exp(t), Double.parseDouble(v[3]), 1e-9);
		}
		// The curve holds one entry per written line.
		assertEquals(lines.size(), s.getCurve().size());
	}

	@Test
	public void severalCellsStartWithinTheirRanges() throws Exception {
		Diffusion still = new Diffusion();
		// D = 0 stops exchange, so only the starting values are checked.
		still.addParameter("D", 0.0);
		Options init = new Options("init");
		// The "from" value is above the "to" value here (3 then 1), yet every cell must still
		// start between 1 and 3.
		init.addRangeDoubleOption("0", "X_1", 3.0, 1.0, 0, 10);
		File file = File.createTempFile("cells", ".data");
		new Simulator(still, 4, simulation(1.0, 2), init, file).run();

		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("", lines.get(4));
		double first = Double.parseDouble(lines.get(0).split(" ")[3]);
		boolean differ = false;
		for (int c = 0; c < 4; c++) {
			String[] v = lines.get(c).split(" ");
			assertEquals(String.valueOf(c), v[2]);
			double x = Double.parseDouble(v[3]);
			assertTrue(x >= 1.0 && x <= 3.0);
			differ |= x != first;
		}
		// At least one cell differs from cell 0, so the starts are not one repeated value.
		assertTrue(differ);
	}

	private static Options simulation(double tMax, int numPrint) throws Exception {
		Options opt = new Options("Simulation Values");
		// defineOptions supplies the defaults; setDouble and setInteger throw if the given values
		// are out of bounds.
		Simulator.defineOptions(opt);
		opt.setDouble(Simulator.TMAX, tMax);
		opt.setInteger(Simulator.NUMPRINT, numPrint);
		return opt;
	}
}
