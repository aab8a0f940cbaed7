/*
 * Builds an option panel from one single option and one range option, lays it out at 400 by 60
 * without a window, and checks that the range row's label sits in the same column as the single
 * one, on a lower row.
 */
package ode.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.Test;

import ode.solver.Options;

public class OptionPanelTest {

    @Test
    public void aRangeRowStartsInTheLabelColumn() {
        Options options = new Options("Mixed");
        options.addDoubleOption("d", "single", 1, 0, 10);
        options.addRangeDoubleOption("r", "range", 1, 2, 0, 10);
        OptionPanel panel = new OptionPanel(options);
        panel.setSize(400, 60);
        // setSize gives the layout a width, so doLayout can place the children without a window.
        panel.doLayout();
        Component single = label(panel, "single"), range = label(panel, "range");
        assertEquals(single.getX(), range.getX());
        assertTrue(range.getY() > single.getY());
    }

    private static Component label(OptionPanel panel, String text) {
        // Searches only the panel's direct children; get throws if no label has the text.
        return Arrays.stream(panel.getComponents())
                .filter(c -> c instanceof JLabel && text.equals(((JLabel) c).getText())).findFirst().get();
    }
}
