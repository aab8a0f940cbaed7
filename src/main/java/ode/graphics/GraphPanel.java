/*
 * Plots one or more y series against x as coloured polylines. Data comes from openFile or
 * setCurve, and both store it as rows [x, y1, ..., yn] and then call findRange for bounds and
 * pixel scale factors. Until one of them has run, paintComponent draws only the two axes. After
 * that, each paint rounds the stored bounds out to whole tick steps, rewriting the fields
 * findRange set, then draws ticks, labels and one polyline per series.
 */
package ode.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The GraphPanel class is where a curve can be drawn using coordinates
 * given in a file or to be featured in a simulation. 
 *
 */
public class GraphPanel extends JPanel {
    /**
     * Series j, counting y columns from 1, uses color[(j-1) % 7], so an eighth series reuses red.
     */
    private static Color[] color = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.PINK };
    /**
     * The plot area is 600 by 400 pixels, shifted 80 pixels right to leave room for y labels, with
     * x labels in the band below y = 400.
     */
    private final int WIDTH = 600, Y_AXIS_WIDTH = 80, HEIGHT = 400, X_AXIS_HEIGHT = 40;
    private final int TIC_LENGTH = 5;
    private int padding = 100;
    private final int SIZE = 300;
    boolean fileRead = false;
    boolean curveSet = false;
    double[][] curve;
    double xRange, yRange;
    double xFactor, yFactor;
    double minX, maxX, minY, maxY;


    public GraphPanel() {
        this.setPreferredSize(new Dimension(WIDTH + Y_AXIS_WIDTH+80, HEIGHT + X_AXIS_HEIGHT));
    }


    /**
     * Each nonblank line is one sample: the first number is x and the rest are the y values,
     * separated by whitespace. A file that cannot be read leaves the panel as it was.
     */
    public void openFile(File file) {

        Vector<String> set = new Vector<String>();
        try {
            String line;
            BufferedReader input = new BufferedReader(new FileReader(file));
            while ((line = input.readLine()) != null) {
                if (line.length() != 0)
                    set.add(line);
            }
            input.close();
        } catch (IOException e) {
            return;
        }
        fileRead = true;
        curve = new double[set.size()][];
        for (int i = 0; i < set.size(); i++) {
            // Tokens split on runs of spaces, tabs and line breaks, so "0 1.5\t2" becomes the row
            // [0, 1.5, 2].
            String[] numbers = set.get(i).split("[ \t\n\r]+");
            curve[i] = new double[numbers.length];
            for (int j = 0; j < numbers.length; j++) {
                curve[i][j] = Double.parseDouble(numbers[j]);
            }
        }

        findRange();
    }

    /**
     * Each key becomes column 0 and its values shift one column right, so an entry 0.5 -> {2, 3}
     * gives [0.5, 2, 3]. Rows follow the map's insertion order.
     */
    public void setCurve(LinkedHashMap<Double, double[]> data) {
        curve = new double[data.size()][];
        int i = 0;
        for (Map.Entry<Double, double[]> entry : data.entrySet()) {
            double[] datapoint = new double[entry.getValue().length + 1];
            datapoint[0] = entry.getKey();
            for (int j = 1; j < datapoint.length; j++) {
                datapoint[j] = entry.getValue()[j - 1];
            }
            curve[i++] = datapoint;
        }
        curveSet = true;
        findRange();
    }

    /**
     * The x bounds come from column 0 only, and the y bounds span every other column of every row.
     * A factor maps the range onto pixels: an xRange of 20 gives 600 / 20 = 30 pixels per unit. A
     * zero range uses a factor of 1 to avoid dividing by zero.
     */
    public void findRange() {
        maxX = -10000000;
        maxY = -100000;
        minY = 1000000;
        minX = 10000000;
        for (int i = 0; i < curve.length; i++) {
            if (curve[i][0] > maxX)
                maxX = curve[i][0];
            if (curve[i][0] < minX)
                minX = curve[i][0];
            for (int j = 1; j < curve[i].length; j++) {
                if (curve[i][j] > maxY)
                    maxY = curve[i][j];
                if (curve[i][j] < minY)
                    minY = curve[i][j];
            }
        }
        xRange = maxX - minX;
        yRange = maxY - minY;
        if (xRange != 0)
            xFactor = WIDTH / xRange;
        else
            xFactor = 1.0;
        if (yRange != 0)
            yFactor = HEIGHT / yRange;
        else
            yFactor = 1.0;
    }

    public boolean fileRead() {
        return fileRead;
    }

    public boolean curveSet() {
        return curveSet;
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        g2.setBackground(Color.BLACK);
        g2.setColor(Color.WHITE);

        g2.drawLine(Y_AXIS_WIDTH, 0, Y_AXIS_WIDTH, HEIGHT);
        g2.drawLine(Y_AXIS_WIDTH, HEIGHT, Y_AXIS_WIDTH + WIDTH, HEIGHT);
        if (!curveSet() && !fileRead())
            return;

        Stroke light = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 5, 10 }, 10);
        Stroke heavy = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        // Finds the largest power of ten not above xRange, then halves the step if it gives fewer
        // than 4 tics and doubles it if it gives more than 10. Example: xRange 25 gives f 1 and a
        // step of 10; 25/10 = 2.5 is below 4, so the step becomes 5. A zero range (all samples at
        // one time) skips the search.
        int f=10;
        while (xRange > 0 && (int)(xRange/Math.pow(10,--f))==0)
            ;
        double dRange = Math.pow(10, f);
        if (xRange/dRange < 4)
            dRange = dRange / 2;
        if (xRange/dRange > 10)
            dRange = dRange * 2;
        // minX drops to a multiple of the step, and maxX climbs from it in whole steps. Example:
        // minX 3, maxX 28 and step 5 become 0 and 30, so xRange is 30 and xFactor is 20.
        minX=dRange*Math.floor(minX/dRange);
        double maxX;
        for (maxX = minX; maxX < this.maxX; maxX += dRange);
        this.maxX = maxX;
        xRange = maxX - minX;
        xFactor = WIDTH / xRange;

        // Ticks sit at each step from minX up to, but not including, maxX, labelled to three
        // significant digits; the example above gives 0, 5, ..., 25.
        for (double i = minX; i < maxX; i += dRange) {
            int x = (int) ((i - minX) * xFactor ) + Y_AXIS_WIDTH;
            String axisLabel = String.format("%.3g", i);
            g2.drawLine(x, HEIGHT-TIC_LENGTH, x, HEIGHT);
            g2.drawString(axisLabel, x, HEIGHT +20);
        }

        // This is the same step search for y, but minY is not rounded down, so y ticks start at
        // the data minimum. Example: minY 0.2, maxY 7.9 stops at e = 0 with step 1; maxY climbs
        // 0.2, 1.2, ..., 8.2, so yRange is 8 and yFactor is 50.
        int e=10;
        if (yRange>0) {
            while ((int)(yRange/Math.pow(10,--e))==0)
                ;
            dRange = Math.pow(10, e);
            if (yRange/dRange < 4)
                dRange = dRange / 2;
            if (yRange/dRange > 10)
                dRange = dRange * 2;
            double maxY;
            for (maxY = minY; maxY < this.maxY; maxY += dRange);
            this.maxY = maxY;
            yRange = maxY - minY;
            yFactor = HEIGHT / yRange;
            // Screen y grows downward, so the value minY + i sits at (yRange - i) * yFactor, and i
            // = 0 falls on the x axis at 400.
            for (double i = 0; i < yRange; i += dRange) {
                int y = (int) ((yRange-i) * yFactor);
                String axisLabel = String.format("%.3g", i+minY);
                g2.drawLine(Y_AXIS_WIDTH, y, Y_AXIS_WIDTH + TIC_LENGTH, y);
                g2.drawString(axisLabel, Y_AXIS_WIDTH - 60, y);
            }
        } else
            for  (int i=0; i<3; i++) {
                int y = i*HEIGHT/2;
                String axisLabel = String.format("%.3g", (1.5-(double)i/2)*minY);
                g2.drawLine(Y_AXIS_WIDTH, y, Y_AXIS_WIDTH + TIC_LENGTH, y);
                g2.drawString(axisLabel, Y_AXIS_WIDTH - 60, y);
            }

        // Consecutive rows are joined by segments. The series count comes from row i, so row i + 1
        // needs at least as many columns.
        for (int i = 0; i < curve.length - 1; i++) {
            int x1 = (int) (xFactor * (curve[i][0] - minX));
            int x2 = (int) (xFactor * (curve[i + 1][0]- minX));

            for (int j = 1; j < curve[i].length; j++) {
                // The largest value maps to pixel 0 and the smallest to yRange * yFactor, which is
                // 400.
                int y1 = (int) (yFactor * (yRange - (curve[i][j]-minY)));
                int y2 = (int) (yFactor * (yRange - (curve[i + 1][j]-minY)));
                // When yRange is zero, yFactor is 1 and every series is drawn along the middle,
                // level with the middle label.
                if (yRange==0)
                    y1=y2=HEIGHT/2;
                g2.setColor(color[(j - 1) % color.length]);
                g2.drawLine(x1 + Y_AXIS_WIDTH, y1, x2 + Y_AXIS_WIDTH, y2);
            }
        }
    }
}
