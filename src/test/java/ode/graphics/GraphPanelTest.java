/*
 * Paints GraphPanel into 760 by 440 offscreen images and counts pixels of a chosen colour inside
 * rectangles. The tests check that a text file's columns become coloured curves, that x tics start
 * at the first time, and that a single sample still paints.
 */
package ode.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.function.IntPredicate;

import org.junit.Test;

public class GraphPanelTest {

    @Test
    public void openFileDrawsEachColumn() throws Exception {
        File file = File.createTempFile("curve", ".txt");
        try (PrintWriter out = new PrintWriter(file)) {
            for (int i = 0; i <= 20; i++)
                out.println(i + " " + i * i + "\t" + (20 - i));
        }
        GraphPanel panel = new GraphPanel();
        panel.openFile(file);
        BufferedImage image = paint(panel);
        // More than 100 matching pixels rules out stray antialiasing.
        assertTrue(count(image, c -> red(c) > 200 && green(c) < 60, 0, 760, 0, 440) > 100);
        assertTrue(count(image, c -> green(c) > 200 && red(c) < 60, 0, 760, 0, 440) > 100);
    }

    @Test
    public void xTicsStartAtTheStartingTime() {
        LinkedHashMap<Double, double[]> data = new LinkedHashMap<Double, double[]>();
        for (int t = 5; t <= 30; t++)
            data.put((double) t, new double[] { t });
        GraphPanel panel = new GraphPanel();
        panel.setCurve(data);
        BufferedImage image = paint(panel);
        // 25 time units over 600 pixels from x = 80: the label 5.00 stands under the y axis, and
        // the last tic drawn is 25 at 560, none at 680.
        IntPredicate white = c -> red(c) > 128 && green(c) > 128;
        assertTrue(count(image, white, 81, 100, 405, 425) > 0);
        // The first rectangle covers the tic mark rows near x = 680, and the second covers the
        // label row to the right of it.
        assertEquals(0, count(image, white, 675, 685, 394, 399) + count(image, white, 676, 760, 405, 425));
    }

    /**
     * The timeout turns a hang into a failure.
     */
    @Test(timeout = 5000)
    public void samplesAtOneTimeArePainted() {
        LinkedHashMap<Double, double[]> data = new LinkedHashMap<Double, double[]>();
        data.put(0.0, new double[] { 0.1 });
        GraphPanel panel = new GraphPanel();
        panel.setCurve(data);
        // A zero time range ends the search for the tic step at once.
        assertTrue(count(paint(panel), c -> red(c) > 128 && green(c) > 128, 0, 80, 0, 440) > 0);
    }

    private static BufferedImage paint(GraphPanel panel) {
        BufferedImage image = new BufferedImage(760, 440, BufferedImage.TYPE_INT_RGB);
        panel.paintComponent(image.createGraphics());
        return image;
    }

    /**
     * Counts pixels over half-open ranges, x from x0 to x1 - 1 and y from y0 to y1 - 1.
     */
    private static int count(BufferedImage image, IntPredicate colour, int x0, int x1, int y0, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                if (colour.test(image.getRGB(x, y)))
                    n++;
        return n;
    }

    private static int red(int rgb) {
        return (rgb >> 16) & 0xff;
    }

    private static int green(int rgb) {
        return (rgb >> 8) & 0xff;
    }
}
