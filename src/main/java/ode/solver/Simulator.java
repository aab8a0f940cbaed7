/*
 * Integrates a set of ODEs copied over numCell cells, using fixed-step fourth-order Runge-Kutta on
 * its own thread. The constructor opens the output file, allocates the per-cell arrays, loads the
 * initial values and reads the time options. run then alternates print and step until tMax or an
 * interrupt. Each step calls derivs four times, and derivs passes the whole grid to the
 * Integrable, so a cell can read its neighbours.
 */
package ode.solver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;

public class Simulator extends Thread {
    private Integrable I;
    private double h = 0.01;
    private double tMin = 0.0, tMax = 10.0;
    private double printTime;
    private double printDeltaTime;
    /**
     * Subtracted from tMin for the first print time, so the state at t == tMin passes the strict t
     * > printTime test.
     */
    private double tiny = 1.e-10;
    private int numPrint = 100;

    /**
     * Indexed by cell, then variable: k1..k4 are the stage increments, yTemp is the state each
     * stage evaluates, and dydt holds the latest derivatives.
     */
    private double[][] k1, k2, k3, k4, y, yTemp, dydt;

    private int numCell;
    private int numCall = 0;

    private int numVariables;

    /**
     * Samples in time order, each flattened with index cell * numVariables + variable.
     */
    private LinkedHashMap<Double, double[]> curve = new LinkedHashMap<Double, double[]>();

    private File myFile;
    private PrintWriter myWriter;

    /*** options constants ***/
    public static final String TMIN = "TMIN";
    public static final String TMAX = "TMAX";
    public static final String H = "H";
    public static final String NUMPRINT = "NUMPRINT";
    
    public Simulator(Integrable I, int numCell, Options opt, Options initOpt, File simFile) {
        this.I = I;
        this.numCell = numCell;
        this.numVariables = I.size();
        myFile = simFile;
        openFile();
        k1 = new double[numCell][numVariables];
        k2 = new double[numCell][numVariables];
        k3 = new double[numCell][numVariables];
        k4 = new double[numCell][numVariables];
        y = new double[numCell][numVariables];
        yTemp = new double[numCell][numVariables];
        dydt = new double[numCell][numVariables];

        // setInit writes into y, so it must follow the allocation above.
        setInit(initOpt);

        tMin = opt.getDouble(TMIN);
        tMax = opt.getDouble(TMAX);
        h = opt.getDouble(H);
        numPrint = opt.getInteger(NUMPRINT);

        // With tMin 0, tMax 10 and NUMPRINT 100, printDeltaTime is 0.1; at h 0.01 that gives about
        // one sample every ten steps.
        printTime = tMin - tiny;
        printDeltaTime = (tMax - tMin) / numPrint;
    }

    @Override
    public void run() {
        // t accumulates h, so it carries rounding drift. A sample is taken at the first step past
        // each print time, not exactly on it.
        // An interrupt (Stop, or closing the window) ends the loop early; the file is still closed.
        for(double t = tMin; t < tMax && !isInterrupted(); t += h) {
            // printTime advances one interval per sample, so if h exceeds printDeltaTime every
            // step prints. The sample shows the state before this step, so the state after the
            // last step is never printed.
            if(t > printTime) {
                print(t);
                printTime += printDeltaTime;
            }
            step();
        }
        myWriter.close();
    }

    public void print(double t) {

        double[] toPlot = new double[numCell * numVariables];
        int idx = 0;
        for(int i = 0; i < numCell; i++) {

            // Columns are the sample count, the time, the cell index, then the cell's variables.
            myWriter.print(numCall + " " + t + " " + i + " ");
            for(double d : y[i]) {
                myWriter.print(d + " ");
                toPlot[idx++] = d;
            }
            myWriter.print("\n");
        }
        if(numCell > 1) {
            myWriter.print("\n");
        }
        numCall++;
        curve.put(t, toPlot);
    }

    /**
     * k1 = h f(y), k2 = h f(y + k1/2), k3 = h f(y + k2/2), k4 = h f(y + k3), and y += (k1 + 2k2 +
     * 2k3 + k4)/6; f takes no time argument. Each stage fills yTemp for all cells before derivs,
     * since f reads neighbours, and y changes only in the last loop.
     */
    private void step() {
        int i, j;
        
        for(i = 0; i < numCell; i++) {
            for(j = 0; j  < numVariables; j++) {
                yTemp[i][j] = y[i][j];
            }
        }
        derivs(yTemp);
        
        for(i = 0; i < numCell; i++) {
            for(j = 0; j < numVariables; j++) {
                k1[i][j] = h * (dydt[i][j]);
                yTemp[i][j] = y[i][j] + 0.5 * k1[i][j];
            }
        }
        derivs(yTemp);
        
        for(i = 0; i < numCell; i++) {
            for(j = 0; j < numVariables; j++) {
                k2[i][j] = h * (dydt[i][j]);
                yTemp[i][j] = y[i][j] + 0.5 * k2[i][j];
            }
        }
        derivs(yTemp);
        
        for(i = 0; i < numCell; i++) {
            for(j = 0; j < numVariables; j++) {
                k3[i][j] = h * (dydt[i][j]);
                yTemp[i][j] = y[i][j] + k3[i][j];
            }
        }
        derivs(yTemp);
        
        for(i = 0; i < numCell; i++) {
            for(j = 0; j  < numVariables; j++) {
                k4[i][j] = h * (dydt[i][j]);
                y[i][j] += (k1[i][j] + 2.0 * k2[i][j] + 2.0 * k3[i][j] + k4[i][j]) / 6.0;
            }
        }

    }

    /**
     * Replaces each dydt row with the array f returns, all computed from the same yTemp.
     */
    public void derivs(double[][] yTemp) {
        for(int i = 0; i < numCell; i++) {
            dydt[i] = I.f(i, yTemp);
        }
    }

    /**
     * Registers the four keys the constructor reads.
     */
    public static void defineOptions(Options opt) {
        opt.addDoubleOption(H, "step length", 0.01, 1e-10, 1.e10);
        opt.addDoubleOption(TMIN, "Starting time", 0.0, 0.0, 1.e10);
        opt.addDoubleOption(TMAX, "Final time", 10.0, 0.0, 1.e10);
        opt.addIntegerOption(NUMPRINT, "number of outputs", 100, 0, 1000000);
    }

    /**
     * With several cells, each variable is drawn at random between FROM and TO, swapped if
     * reversed: for FROM 0, TO 1 and a draw of 0.25, the result is 1 + 0.25 * (0 - 1) = 0.75. One
     * cell takes the exact value.
     */
    public void setInit(Options initOpt) {
        if(numCell > 1) {
            for(int i = 0; i < numCell; i++) {
                for(int v = 0; v < numVariables; v++) {
                    double from = initOpt.getRangeDouble(String.valueOf(v), "FROM");
                    double to = initOpt.getRangeDouble(String.valueOf(v), "TO");
                    if(to < from) {
                        double temp = from;
                        from = to;
                        to = temp;
                    }
                    y[i][v] = to + Math.random() * (from - to);
                }
            }
        }

        else {
            for(int v = 0; v < numVariables; v++) {
                y[0][v] = initOpt.getDouble(String.valueOf(v));
            }
        }
    }

    public void openFile() {
        try {
            myWriter = new PrintWriter(new FileWriter(myFile));

        } catch (IOException e) {
            // A file that cannot be opened ends the whole process.
            System.exit(-1);
        }
    }

    /**
     * Returns the same map the thread keeps filling.
     */
    public LinkedHashMap<Double, double[]> getCurve() {
        return curve;
    }
}
