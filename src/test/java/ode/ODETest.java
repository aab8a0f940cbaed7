/*
 * Starts the simulator's main window once for the whole class and drives it as a user would: it
 * picks models, types into option fields, clicks Start, Stop and browse, and closes message
 * dialogs. Each test then reads the data file a run wrote into a shared temporary directory, and
 * paints the run window's graph into an image to look for curve colours. The static frame and
 * directory are shared by all tests, so the @Before method resets the cell count and simulation
 * values, and the @After method disposes the simulation windows. Helpers find components with a
 * depth-first walk of the component tree. Clicks are posted asynchronously and runs finish on
 * their own, so results are polled with waitFor.
 */
package ode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ode.graphics.GraphPanel;

/** Drives the window that ODE.main builds, through its Swing components (needs a display). */
public class ODETest {
    /**
     * Holds every data file the tests write; these tests do not delete it.
     */
    private static File dir;
    /**
     * Shared by all tests, so the chosen model and parameter values carry over from one test to
     * the next unless a test sets them again.
     */
    private static JFrame main;

    @BeforeClass
    public static void startProgram() throws Exception {
        // A fresh directory for each run of the class, so file names from earlier runs cannot
        // collide.
        dir = Files.createTempDirectory("ode").toFile();
        // The window may appear after main returns, which is why the frame is polled for rather
        // than read from Frame.getFrames at once.
        ODE.main(new String[0]);
        main = (JFrame) waitFor(() -> Arrays.stream(Frame.getFrames())
                .filter(f -> f.isShowing() && "ODE Simulator".equals(f.getTitle())).findFirst().orElse(null));
        // The first name typed is taken as a path; later relative names keep its directory.
        JTextField output = find(main, JTextField.class, f -> f.getText().equals("out.data"));
        // setText alone fires no action listener; postActionEvent delivers the same event as
        // pressing Enter, so the program reads the new path.
        onEdt(() -> {
            output.setText(dir + "/out.data");
            output.postActionEvent();
        });
    }

    @Before
    public void defaults() throws Exception {
        // Only the first JSpinner in the tree is touched, and it is treated as the cell count.
        // Each test starts from one cell and these four values, whatever order JUnit runs the
        // tests in.
        onEdt(() -> find(main, JSpinner.class, s -> true).setValue(1));
        set("number of outputs", "100");
        set("step length", "0.01");
        set("Starting time", "0.0");
        set("Final time", "10.0");
    }

    @After
    public void closeSimulations() throws Exception {
        // String.valueOf turns a null title into "null", so frames without a title are skipped
        // instead of throwing.
        for (Frame f : Frame.getFrames())
            if (String.valueOf(f.getTitle()).startsWith("Simulation"))
                onEdt(f::dispose);
    }

    @Test
    public void startShowsTheMainWindow() throws Exception {
        List<String> titles = new ArrayList<>();
        // findAll walks the tree depth first, so the list checks both the four titled panels and
        // their order in the window.
        for (JComponent c : findAll(main, JComponent.class, c -> c.getBorder() instanceof TitledBorder))
            titles.add(((TitledBorder) c.getBorder()).getTitle());
        assertEquals(Arrays.asList("Output file", "Simulation Values", "Parameters", "Initial Values"), titles);
        assertEquals("Model:", find(main, JLabel.class, l -> l.getText().startsWith("Model")).getText());
        assertEquals("number of cells:", find(main, JLabel.class, l -> l.getText().startsWith("number")).getText());
    }

    @Test
    public void choosingAModelRedrawsItsPanels() throws Exception {
        choose("repressilator");
        // Each parameter or initial value is a label followed by a field, so half the component
        // count gives the number of entries: 13 parameters and 3 variables for this model.
        assertEquals(13, panel("Parameters").getComponentCount() / 2);
        assertEquals(3, panel("Initial Values").getComponentCount() / 2);
        choose("MyFunction");
        assertEquals("k", ((JLabel) panel("Parameters").getComponent(0)).getText());
        assertEquals(1, panel("Initial Values").getComponentCount() / 2);
    }

    @Test
    public void severalCellsStartInRangesAndExchangeOnARing() throws Exception {
        // With three cells, an initial value becomes a range row: label X_1 at index at, the
        // "from" field at at + 1, a "to" label at at + 2 and the "to" field at at + 3.
        choose("Diffusion");
        onEdt(() -> find(main, JSpinner.class, s -> true).setValue(3));
        JLabel x1 = find(panel("Initial Values"), JLabel.class, l -> l.getText().equals("X_1"));
        Container row = x1.getParent();
        int at = Arrays.asList(row.getComponents()).indexOf(x1);
        assertEquals("to", ((JLabel) row.getComponent(at + 2)).getText());
        onEdt(() -> ((JTextField) row.getComponent(at + 1)).setText("1"));
        onEdt(() -> ((JTextField) row.getComponent(at + 3)).setText("2"));
        set("D", "0.5");
        Frame sim = run("cells.data");

        List<String> lines = Files.readAllLines(new File(dir, "cells.data").toPath());
        assertEquals("", lines.get(3));
        double[] first = new double[3], last = new double[3];
        for (int c = 0; c < 3; c++) {
            // The last block is at size - 4 to size - 2 because the file also ends with a blank
            // line. Column 2 is the cell index and column 3 the first variable.
            String[] a = lines.get(c).split(" "), b = lines.get(lines.size() - 4 + c).split(" ");
            assertEquals(c, Integer.parseInt(a[2]));
            first[c] = Double.parseDouble(a[3]);
            last[c] = Double.parseDouble(b[3]);
            assertTrue(first[c] >= 1 && first[c] <= 2);
        }
        // Exchange keeps the total and evens the cells out.
        assertEquals(sum(first), sum(last), 1e-9);
        // The final spread must be under 1% of the starting spread.
        assertTrue(spread(last) < spread(first) / 100);
        BufferedImage image = plot(sim);
        // One curve per cell, so each of red, green and blue must appear somewhere in the plot.
        for (int rgb : new int[] { 0xff0000, 0x00ff00, 0x0000ff })
            assertTrue(has(image, rgb));
    }

    @Test
    public void browsePicksTheOutputFile() throws Exception {
        choose("brusselator");
        File picked = new File(dir, "picked.data");
        // invokeLater, because the click opens a modal file chooser; invokeAndWait would block the
        // test thread until the chooser closed.
        SwingUtilities.invokeLater(() -> find(main, AbstractButton.class, b -> "browse...".equals(b.getText())).doClick());
        JFileChooser chooser = waitFor(() -> dialogContent(JFileChooser.class));
        onEdt(() -> {
            chooser.setSelectedFile(picked);
            chooser.approveSelection();
        });
        waitFor(() -> dialogContent(JFileChooser.class) == null);
        // The empty task runs after every event queued before it, so the field's new text has been
        // set by the time it is read.
        onEdt(() -> {});
        // The field shows only the file name, while the run writes into the chosen directory.
        assertEquals("picked.data", find(main, JTextField.class, f -> f.getText().endsWith(".data")).getText());
        // null keeps the field's text. 101 lines are the 100 outputs plus the starting time.
        run(null);
        assertEquals(101, Files.readAllLines(picked.toPath()).size());
        File typed = new File(dir, "typed.data");
        // A full typed path works as well as a picked file.
        run(typed.getPath());
        assertEquals(101, Files.readAllLines(typed.toPath()).size());
    }

    @Test
    public void badValuesShowADialogAndKeepTheLastGoodValue() throws Exception {
        choose("MyFunction");
        set("Final time", "2");
        // This run records the last good final time, 2, before the bad inputs.
        run("good.data");
        set("Final time", "abc");
        SwingUtilities.invokeLater(() -> field("Final time").postActionEvent());
        assertEquals("Please insert a number in the field \"Final time\"", closeDialog());
        set("Final time", "-1");
        SwingUtilities.invokeLater(() -> field("Final time").postActionEvent());
        assertEquals("Please insert a number between 0.0 and 1.0E10 in the field \"Final time\"", closeDialog());
        // An out-of-range entry also empties the field.
        assertEquals("", field("Final time").getText());

        // Start with the empty field shows the same message as "abc", yet a run still opens. Its
        // output ends at time 2, so it uses the last accepted value.
        List<Frame> before = clickStart(null);
        assertEquals("Please insert a number in the field \"Final time\"", closeDialog());
        finished(newSimulation(before));
        List<String> lines = Files.readAllLines(new File(dir, "good.data").toPath());
        assertEquals(2.0, Double.parseDouble(lines.get(lines.size() - 1).split(" ")[1]), 0.03);
    }

    @Test
    public void startRunsTheModelAndPlotsIt() throws Exception {
        choose("MyFunction");
        set("X_1", "0.1");
        set("k", "0.1");
        Frame sim = run("grow.data");
        List<String> lines = Files.readAllLines(new File(dir, "grow.data").toPath());
        String[] last = lines.get(lines.size() - 1).split(" ");
        // The expected value is 0.1 * exp(0.1 * 10) = 0.1 * e, that is X_1 grown at rate k for ten
        // time units.
        assertEquals(0.1 * Math.E, Double.parseDouble(last[3]), 1e-3);
        // Exactly one status label, and it must match the pattern.
        assertEquals(1, findAll(sim, JLabel.class, l -> l.getText().matches("Finished in [0-9.]+s")).size());
        assertTrue(has(plot(sim), 0xff0000));
        // The window's timer stops with the run, so nothing sets the status again.
        JLabel status = find(sim, JLabel.class, l -> l.getText().startsWith("Finished"));
        onEdt(() -> status.setText(""));
        Thread.sleep(100);
        onEdt(() -> {});
        assertEquals("", status.getText());
    }

    @Test
    public void stopEndsALongRunThatALaterRunLeavesAlone() throws Exception {
        // k = 0 keeps X_1 at 1 for a run of 10000 outputs up to 10^7 time units, long enough to
        // still be running when Stop is clicked.
        choose("MyFunction");
        set("X_1", "1");
        set("k", "0");
        set("number of outputs", "10000");
        set("Final time", "10000000");
        Frame sim = newSimulation(clickStart("stop.data"));
        set("k", "-1");
        set("number of outputs", "100");
        set("Final time", "10");
        // The second run's settings (k = -1) must not reach the first. The 500 ms pause gives the
        // first run time to keep writing after the second one finishes.
        finished(newSimulation(clickStart("later.data")));
        Thread.sleep(500);
        long start = System.currentTimeMillis();
        onEdt(() -> find(sim, AbstractButton.class, b -> b.getText().equals("Stop")).doClick());
        finished(sim);
        // Stop must end the run within five seconds of the click.
        assertTrue(System.currentTimeMillis() - start < 5000);
        List<String> lines = Files.readAllLines(new File(dir, "stop.data").toPath());
        assertTrue(lines.size() < 10000);
        for (String line : lines)
            assertEquals(line, 1.0, Double.parseDouble(line.split(" ")[3]), 0);
    }

    @Test
    public void everyModelCanBeChosenAndRun() throws Exception {
        JComboBox<?> models = find(main, JComboBox.class, c -> true);
        // The combo box must list nine models.
        assertEquals(9, models.getItemCount());
        for (int i = 0; i < models.getItemCount(); i++) {
            String name = (String) models.getItemAt(i);
            choose(name);
            // Counted before the run, from the model's freshly drawn panel.
            int variables = panel("Initial Values").getComponentCount() / 2;
            run(name + ".data");
            List<String> lines = Files.readAllLines(new File(dir, name + ".data").toPath());
            assertEquals(name, 101, lines.size());
            for (String line : lines)
                for (String v : line.split(" "))
                    assertTrue(name + ": " + line, Double.isFinite(Double.parseDouble(v)));
            // Each line has three leading columns (index, time, cell) plus one per variable; the
            // @Before method keeps one cell, so there are no blank lines.
            assertEquals(name, 3 + variables, lines.get(100).split(" ").length);
        }
    }

    private static Frame run(String output) throws Exception {
        // A complete cycle: type the name, click Start, wait for the new window, then wait for it
        // to finish.
        return finished(newSimulation(clickStart(output)));
    }

    /** Types the output name (null keeps it) and clicks Start; gives the windows open before. */
    private static List<Frame> clickStart(String output) throws Exception {
        if (output != null)
            onEdt(() -> find(main, JTextField.class, f -> f.getText().endsWith(".data")).setText(output));
        // The snapshot is taken before the click, so newSimulation can tell which window this
        // click opened.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        // Posted with invokeLater so that an error dialog raised by Start does not block the test
        // thread; closeDialog then dismisses it.
        SwingUtilities.invokeLater(() -> find(main, AbstractButton.class, b -> b.getText().startsWith("Start")).doClick());
        return before;
    }

    private static Frame newSimulation(List<Frame> before) throws Exception {
        // Returns the first frame missing from the snapshot whose title starts with "Simulation";
        // it keeps polling until one appears.
        return waitFor(() -> Arrays.stream(Frame.getFrames())
                .filter(f -> !before.contains(f) && String.valueOf(f.getTitle()).startsWith("Simulation")).findFirst().orElse(null));
    }

    private static Frame finished(Frame sim) throws Exception {
        // A run is over when its title gains the "(Finished)" suffix. The empty task that follows
        // lets updates queued before it land first.
        waitFor(() -> sim.getTitle().endsWith("(Finished)"));
        onEdt(() -> {});
        return sim;
    }

    private static BufferedImage plot(Frame sim) throws Exception {
        // Paints into an offscreen 760 by 440 RGB image, so the check does not depend on the
        // window's size or visibility.
        BufferedImage image = new BufferedImage(760, 440, BufferedImage.TYPE_INT_RGB);
        GraphPanel graph = find(sim, GraphPanel.class, g -> true);
        onEdt(() -> graph.paintComponent(image.createGraphics()));
        return image;
    }

    /** Whether some pixel is near the colour, as an antialiased line leaves it. */
    private static boolean has(BufferedImage image, int rgb) {
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) {
                int p = image.getRGB(x, y), distance = 0;
                // Adds the absolute differences of blue (shift 0), green (8) and red (16); alpha
                // is ignored. For example, 0xe01010 against red gives 31 + 16 + 16 = 63, which is
                // under 100, so it counts.
                for (int shift = 0; shift < 24; shift += 8)
                    distance += Math.abs((p >> shift & 0xff) - (rgb >> shift & 0xff));
                if (distance < 100)
                    return true;
            }
        return false;
    }

    private static double sum(double[] v) {
        // Assumes exactly three cells.
        return v[0] + v[1] + v[2];
    }

    private static double spread(double[] v) {
        return Math.max(v[0], Math.max(v[1], v[2])) - Math.min(v[0], Math.min(v[1], v[2]));
    }

    private static void choose(String model) throws Exception {
        // Selects on the first combo box in the tree, and the window redraws its panels from the
        // new selection.
        onEdt(() -> find(main, JComboBox.class, c -> true).setSelectedItem(model));
    }

    private static Container panel(String title) {
        // Matches the exact title; find fails the test if no panel has it.
        return find(main, JComponent.class, c -> c.getBorder() instanceof TitledBorder
                && ((TitledBorder) c.getBorder()).getTitle().equals(title));
    }

    /** The text field that follows the label in its option panel. */
    private static JTextField field(String label) {
        // The label must match exactly and share a parent with its field. For a range row this
        // returns the "from" field.
        JLabel l = find(main, JLabel.class, c -> c.getText().equals(label));
        List<Component> row = Arrays.asList(l.getParent().getComponents());
        return (JTextField) row.get(row.indexOf(l) + 1);
    }

    private static void set(String label, String value) throws Exception {
        onEdt(() -> field(label).setText(value));
    }

    private static <T extends Component> T dialogContent(Class<T> type) {
        for (Window w : Window.getWindows()) {
            // Looks only inside JDialogs that are showing. The null result lets waitFor detect
            // both a dialog appearing (non-null) and closing (== null).
            List<T> found = w instanceof JDialog && w.isShowing() ? findAll(w, type, c -> true) : List.of();
            if (!found.isEmpty())
                return found.get(0);
        }
        return null;
    }

    /** Waits for a message dialog, presses its OK button and returns its message. */
    private static String closeDialog() throws Exception {
        JOptionPane pane = waitFor(() -> dialogContent(JOptionPane.class));
        // Takes the first button in the pane, which for a message dialog is OK.
        onEdt(() -> find(pane, AbstractButton.class, b -> true).doClick());
        waitFor(() -> dialogContent(JOptionPane.class) == null);
        onEdt(() -> {});
        return (String) pane.getMessage();
    }

    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        List<T> all = findAll(root, type, match);
        // Fails with an AssertionError naming the type, rather than a null pointer later on.
        if (all.isEmpty())
            throw new AssertionError("no " + type.getSimpleName() + " found");
        return all.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> match) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && match.test((T) c))
                found.add((T) c);
            if (c instanceof Container)
                found.addAll(findAll((Container) c, type, match));
        }
        return found;
    }

    private static void onEdt(Runnable r) throws Exception {
        // Blocks until the task has run on the event thread. An exception thrown inside comes back
        // wrapped in InvocationTargetException. It must not be called from the event thread
        // itself.
        SwingUtilities.invokeAndWait(r);
    }

    /** Polls until the supplier gives a value other than null or false, for at most ten seconds. */
    private static <T> T waitFor(Supplier<T> condition) throws Exception {
        // 1000 tries with 10 ms sleeps gives about ten seconds, plus the time spent in the checks,
        // which run on the test thread.
        for (int i = 0; i < 1000; i++) {
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
