/*
 * Starts the simulator. It registers each model class with a Factory under a name, then builds the
 * window on the Swing event thread. There, an ODEPanel fills its model dropdown from the
 * registered names and creates each run's system from the selected name.
 */
package ode;

import java.awt.EventQueue;
import java.awt.Point;

import javax.swing.JFrame;

import ode.graphics.ODEPanel;
import ode.solver.Factory;
import ode.systems.AutoRepression;
import ode.systems.Brusselator;
import ode.systems.Diffusion;
import ode.systems.MichaelisMenten;
import ode.systems.MyFunction;
import ode.systems.Repressilator;
import ode.systems.SimpleEnzymatic;
import ode.systems.Switch;
import ode.systems.TwoStateReaction;

public class ODE {
    public static void main(String[] args) {
        Factory factory = new Factory();
        factory.register("autoRepression", AutoRepression.class);
        factory.register("bistableSwitch", Switch.class);
        factory.register("repressilator", Repressilator.class);
        factory.register("brusselator", Brusselator.class);
        factory.register("SimpleEnzymatic", SimpleEnzymatic.class);
        factory.register("MichaelisMenten", MichaelisMenten.class);
        factory.register("TwoStateReaction", TwoStateReaction.class);
        factory.register("Diffusion", Diffusion.class);
        factory.register("MyFunction", MyFunction.class);

        // Swing components are built on the event dispatch thread rather than on the main thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI(factory);
            }
        });
    }


    private static void createAndShowGUI(Factory factory) {
        JFrame frame = new JFrame("ODE Simulator");
        ODEPanel mainArea = new ODEPanel(frame, factory);
        frame.setLocation(new Point(200, 200));

        // Closing this main window ends the whole program, including any open simulation windows.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(mainArea);
        frame.setVisible(true);
        frame.pack();

    }
}
