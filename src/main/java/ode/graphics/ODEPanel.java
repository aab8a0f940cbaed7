package ode.graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ode.solver.Factory;
import ode.solver.Integrable;
import ode.solver.Options;
import ode.solver.Simulator;

/**
 * This panel sets up the simulator by creating a SimulationFrame, and
 * feeding it with parameters and initial values. 
 *
 */
public class ODEPanel extends JPanel implements ActionListener, ChangeListener {
    private JPanel simChoosePanel;
    private JFrame frame;
    private Options simulationOptions, initOptions, parameterOptions;
    private OutputOptionPanel outputOptionPanel = new OutputOptionPanel();
    private OptionPanel initOptionPanel, parameterOptionPanel, simulationOptionPanel;
    private JComboBox sysList;
    private JSpinner spinner;
    private SpinnerNumberModel model;
    private JButton startButton = new JButton("Start new simulation");
    /**
     * The cell count chosen in the spinner decides whether the initial values are single numbers
     * or ranges.
     */
    private int numCell = 1;
    /**
     * Counts the started runs and appears in window titles. SimulationFrame copies it into index
     * at construction, because later runs change it.
     */
    protected int numberOfSimulations = 0;
    private Integrable integrable;
    private Factory factory;

    public ODEPanel(JFrame frame, Factory factory) {
        this.frame = frame;
        this.factory = factory;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(new EmptyBorder(5, 5, 15, 5));

        // We select our default Integrable object by asking the factory,
        // then we create the dropdown menu for selecting which simulation to run.
        integrable = factory.getDefault();
        String[] simulations = factory.getRegisteredObjects();
        sysList = new JComboBox(simulations);
        // The index is selected before the listener is attached, so building the panel fires no
        // model-switch event.
        sysList.setSelectedIndex(0);
        sysList.addActionListener(this);
        
        // We create a panel for our Integrable choice widget, then add
        // a spinner for choosing the number of cells to simulate.
        simChoosePanel = new JPanel(new GridLayout(2, 2));
        JLabel sysLabel = new JLabel("Model:");
        simChoosePanel.add(sysLabel);
        simChoosePanel.add(sysList);
        
        // Start 1, minimum 1, maximum 199, step 1.
        model = new SpinnerNumberModel(1, 1, 199, 1);
        JLabel spinnerLabel = new JLabel("number of cells:");
        simChoosePanel.add(spinnerLabel);
        spinner = new JSpinner(model);
        spinner.addChangeListener(this);
        spinnerLabel.setLabelFor(spinner);
        simChoosePanel.add(spinner);
        add(simChoosePanel);
        add(Box.createRigidArea(new Dimension(0, 15)));
        // We add the panel which allows us to pick an output file
        add(outputOptionPanel);
        
        // We arrange sundry buttons for setting things like length of the simulation
        add(Box.createRigidArea(new Dimension(0, 15)));
        simulationOptions = new Options("Simulation Values");
        Simulator.defineOptions(simulationOptions);
        simulationOptionPanel = new OptionPanel(simulationOptions);
        add(simulationOptionPanel);
        add(Box.createRigidArea(new Dimension(0, 15)));

        startButton.addActionListener(this);
        startButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(startButton);
        
        // Finally, we render all the options for the selected model
        drawParameterOptions();
        drawInitOptions();


    }

    /**
     * Given a number of cells, this function renders individual initial value
     * fields for editing variables' initial values.
     */
    public void drawInitOptions() {
        // A fresh Options replaces the old one so no fields from the previous system or cell count
        // remain. frame.pack then resizes the window to the new panel.
        initOptions = new Options("Initial Values");
        if (initOptionPanel != null)
            remove(initOptionPanel);
        defineInitOptions(initOptions, integrable.size());
        initOptionPanel = new OptionPanel(initOptions);
        add(initOptionPanel);
        frame.pack();
    }
    
    /**
     * Given the number of initial values to set, and an Options object to contain
     * them in, this method creates an initial value option for each variable.
     * If the number of cells is one, each option is a single value; if it is
     * larger than one, each option is a range instead.
     */
    public void defineInitOptions(Options o, int systemSize) {
        // Option keys are the 0-based variable indices, and labels are 1-based: key "0" is shown
        // as X_1. Every value defaults to 0.1 within 0 to 1.0E10.
        for (int i = 0; i < systemSize; i++) {
            int n = i+1;
            if (numCell>1)
                o.addRangeDoubleOption(String.valueOf(i), "X_" + n,
                        0.1, .1, 0.0, 1.0E10);
            else
                o.addDoubleOption(String.valueOf(i), "X_" + n,
                         0.1, 0.0, 1.0E10);
        }

    }

    /**
     * This method draws all the editable parameters for the selected Integrable
     * object (which can be set using the dropdown menu at the top of the screen).
     */
    public void drawParameterOptions() {
        parameterOptions = new Options("Parameters");
        if (parameterOptionPanel != null)
            remove(parameterOptionPanel);
        // The panel is only added when the system has parameters. actionPerformed checks the same
        // condition before reading it.
        parameterOptions.addDoubleOption(integrable.getParameters());
        parameterOptionPanel = new OptionPanel(parameterOptions);
        if (!integrable.getParameters().isEmpty()) {
            add(parameterOptionPanel);
            frame.pack();
        }
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == startButton) {
            // Field values are read into the Options first, and each run receives clones rather
            // than the live Options this panel keeps editing.
            initOptionPanel.readState();
            if (!integrable.getParameters().isEmpty())
                parameterOptionPanel.readState();

            simulationOptionPanel.readState();
            outputOptionPanel.readState();
            Options currInitOptions = initOptions.clone();
            Options currParameterOptions = parameterOptions.clone();
            Options currSimulationOptions = simulationOptions.clone();
            File output = outputOptionPanel.getOutputFile();

            numberOfSimulations++;
            System.out.println("Starting simulation " + numberOfSimulations);
            // Each run gets a new integrable of the chosen model, so a later run's parameters do
            // not reach a run still going.
            integrable = factory.create((String) sysList.getSelectedItem());
            // The inner frame shows itself and starts the run from its constructor, using the
            // panel's current integrable.
            new SimulationFrame(currInitOptions,
                    currParameterOptions, currSimulationOptions, output, numCell);
        } else if (event.getSource() == sysList) {
            String simType = (String) ((JComboBox) event.getSource()).getSelectedItem();
            // A model switch picks up the current spinner value and a newly created integrable.
            numCell = model.getNumber().intValue();
            integrable = factory.create(simType);
            drawParameterOptions();
            drawInitOptions();
            // Forces an immediate repaint after panels were removed and added.
            paintAll(getGraphics());
        }

    }
    
    /**
     * When a new spinner value is chosen, this determines the new number of cells,
     * recreates the integrable object and redraws the initial value fields.
     */
    public void stateChanged(ChangeEvent e) {
        // Only the initial values depend on the cell count, so the parameter panel is left in
        // place.
        String simType = (String) sysList.getSelectedItem();
        numCell = model.getNumber().intValue();
        integrable = factory.create(simType);
        drawInitOptions();
        paintAll(getGraphics());
    }

    /**
     * The SimulationFrame is a window containing a graph of the simulation
     * results, and a panel of information about the simulation. 
     *
     */
    public class SimulationFrame extends JFrame {
        Simulator simulator;
        File file;
        GraphPanel graphPanel;

        JButton stopButton = new JButton("Stop");
        JLabel statusLabel = new JLabel("running");
        int index;
        int numCell;

        public SimulationFrame(Options initOptions,
                               Options parameterOptions, Options simulationOptions, File output, int numCell) {
            super("Simulation " + numberOfSimulations);

            file = output;
            this.numCell = numCell;
            // Parameters are applied to the outer panel's integrable before it is handed to the
            // Simulator.
            integrable.setParameters(parameterOptions);
            simulator = new Simulator(integrable, numCell, simulationOptions, initOptions, output);
            if (integrable == null) {
                JOptionPane.showMessageDialog(this, "Illegal simulation type",
                        "Error", JOptionPane.ERROR_MESSAGE);
                dispose();
            }
            // Both closing and closed stop the simulator thread, so terminate can run twice.
            // Interrupting and joining a thread that has already finished returns at once.
            addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent event) {
                    terminate();
                }

                public void windowClosing(WindowEvent event) {
                    terminate();
                }

            });
            // Fixed at creation so the title keeps this run's number.
            index=numberOfSimulations;
            getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));
            getContentPane().setBackground(Color.BLACK);
            JPanel left = new JPanel();
            left.setBackground(Color.BLACK);
            
            
            
            Border border = BorderFactory.createTitledBorder(new LineBorder(Color.LIGHT_GRAY,2)
                                                   , initOptions.getTitle(),
                                                   TitledBorder.LEFT, TitledBorder.TOP,
                                                   left.getFont(), Color.LIGHT_GRAY);
            left.setBorder(border);
            left.setLayout(new BorderLayout());
            JPanel infoPanel = new JPanel();

            infoPanel.setBackground(Color.BLACK);

            infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.PAGE_AXIS));
            infoPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            // Each piece after splitting on "# " becomes one label line.
            String[] optionsList = initOptions.getOptionsAsString(true).split("# ");
            for (String str : optionsList)
                infoPanel.add(new JLabel(str));
            for (Component label : infoPanel.getComponents())
                label.setForeground(Color.LIGHT_GRAY);
            infoPanel.add(Box.createRigidArea(new Dimension(0,15)));
            statusLabel.setForeground(Color.WHITE);
            infoPanel.add(statusLabel);
            left.add(infoPanel, BorderLayout.NORTH);
            
            stopButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    terminate();
                }
            });
            left.add(stopButton, BorderLayout.SOUTH);
            add(left);
            graphPanel = new GraphPanel();
            graphPanel.setOpaque(true);
            graphPanel.setBackground(Color.BLACK);
            JPanel right = new JPanel();
            right.setBorder(new EmptyBorder(20, 10, 10, 10));
            right.setBackground(Color.BLACK);
            right.add(graphPanel);
            add(right, BorderLayout.CENTER);
            pack();
            // The graph uses fixed pixel sizes, so the window stays at its packed size.
            setResizable(false);
            setVisible(true);
            // The simulator is a thread started only after the window is visible. The timer below
            // watches its state.
            simulator.start();
            // Polls every 10 ms on the event thread. The finish time is recorded once, so the
            // reported time can be up to one tick late. The curveSet check hands the curve to the
            // graph only once, and the timer then stops.
            new Timer(10, new ActionListener() {

                Date startTime = new Date(), endTime;
                double elapsedTime;
                
                public void actionPerformed(ActionEvent event) {

                    if (simulator.getState() == Thread.State.TERMINATED) {
                        if (endTime == null) {
                            endTime = new Date();
                            elapsedTime = endTime.getTime() - startTime.getTime();
                        }
                        statusLabel.setText("Finished in " + elapsedTime / 1000.0 + "s");
                        setTitle("Simulation "+index+" (Finished)");
                        if (!graphPanel.curveSet())
                            graphPanel.setCurve(simulator.getCurve());
                        ((Timer) event.getSource()).stop();
                    }
                }

            }).start();

        }

        /**
         * Interrupts the simulator thread and waits for it on the calling thread; the run loop
         * checks the interrupt at every step, so the wait is short. If the wait fails, the program
         * exits with -1.
         */
        public void terminate() {
            System.out.println("Terminating simulation " + index);
            simulator.interrupt();
            try {
                simulator.join();
            }catch (Exception e) {
                System.exit(-1);
            }
        }

    }

}
