package ode.graphics;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import ode.solver.Options;

/**
 * Builds one form row per option from an Options object and writes edited values back into that
 * same object, not into a copy.
 */
public class OptionPanel extends JPanel{
	Options options;
	Vector<JTextField> fields = new Vector<JTextField>();
	
	/**
	 * Constructs an Option panel of a certain object given a set of options, 
	 * all the objects extending from a method must have a set of parameters
	 * controlling its performance.
	 * @param op set of options
	 */
	public OptionPanel(Options op) {
		options = op;
		int rows = op.numberOfOptions();
		// Each row is a label followed by its input component; the range loop below switches to
		// four cells per row, and fillRow pads the shorter rows to match.
		setLayout(new GridLayout(rows,2));
		setBorder(BorderFactory.createTitledBorder(op.getTitle()));		
		
		HashMap<String, ButtonGroup> discreteOptButtons = 
			new HashMap<String, ButtonGroup>();
		
		// Display discrete options (as radio buttons)
		for (String key : op.getDiscreteKeys()) {
			
			// One group per key keeps at most one of that key's buttons selected at a time.
			discreteOptButtons.put(key, new ButtonGroup());
			String[] possibleValues = op.getPossibleDiscreteValues(key);
			JPanel panel = new JPanel();
			
			for (String value : possibleValues) {
				
				JRadioButton b = new JRadioButton(value);
				b.setActionCommand(value);
				// A button starts selected only if its value equals the key's default; if no value
				// matches, none is selected.
				if(op.isValueDefault(key, value)) 
					b.setSelected(true);
				else
					b.setSelected(false);
				
				discreteOptButtons.get(key).add(b);
				panel.add(b);
				
				// Radio choices are stored in the options as soon as they are clicked, while text
				// fields are only stored on Enter or through readState.
				b.addActionListener(new DiscreteButtonListener(key, value));
				
			}
			add(new JLabel(op.getDiscreteDescription(key)));
			add(panel);
			fillRow();
		}
		
		// Display integer options (as text fields)
		for(String key : op.getIntegerKeys()){
			
			JTextField fieldInt = new JTextField(""+op.getInteger(key));
			fieldInt.setHorizontalAlignment(SwingConstants.RIGHT);
			fieldInt.addActionListener(new IntListener(key, fieldInt));
			// Collected so readState can replay every text field; the order is integer fields,
			// double fields, then each range's From and To.
			fields.add(fieldInt);
			add(new JLabel(op.getIntegerDescription(key)));
			add(fieldInt);		
			fillRow();
			
		}
		
		// Display double options (as text fields)
		for(String key : op.getDoubleKeys()){
			
			JTextField fieldDb = new JTextField(""+op.getDouble(key));
			fieldDb.setHorizontalAlignment(SwingConstants.RIGHT);
			fieldDb.addActionListener(new DoubleListener(key, fieldDb));
			fields.add(fieldDb);
			add(new JLabel(op.getDoubleDescription(key)));
			add(fieldDb);
			fillRow();
			
		}
		
		// Display rangeDouble options (as two text fields)
		for(String key : op.getRangeDoubleKeys()){
			// A range row is the label, the From field, a centered "to" label and the To field.
			// rows leaves the ranges out, so the row count is taken from the cells instead.
			setLayout(new GridLayout(0,4));
			JTextField fieldDbFrom = 
				new JTextField(""+op.getRangeDouble(key, "FROM"));
			JTextField fieldDbTo = 
				new JTextField(""+op.getRangeDouble(key, "TO"));
			fieldDbFrom.setHorizontalAlignment(SwingConstants.LEFT);
			fieldDbTo.setHorizontalAlignment(SwingConstants.RIGHT);
			fieldDbFrom.addActionListener(
					new RangeDoubleListener(key, fieldDbFrom, "FROM"));
			fieldDbTo.addActionListener(
					new RangeDoubleListener(key, fieldDbTo, "TO"));
			fields.add(fieldDbFrom);
			fields.add(fieldDbTo);
			add(new JLabel(op.getRangeDoubleDescription(key)));
			add(fieldDbFrom);
			JLabel toLabel = new JLabel("to");
			toLabel.setHorizontalAlignment(SwingConstants.CENTER);
			add(toLabel);
			add(fieldDbTo);
		}
		setVisible(true);
	}
	@SuppressWarnings("unused")
	private OptionPanel(){}
	
	/**
	 * With range options present every row has four cells, so a label and its input get two
	 * empty cells after them.
	 */
	private void fillRow() {
		if (!options.getRangeDoubleKeys().isEmpty()) {
			add(new JLabel());
			add(new JLabel());
		}
	}
	
	/**
	 * For each field in the panel the post actionListener is called in order
	 * to store the values read in the field in the corresponding option
	 */
	public void readState() {
		// Each field with bad input shows its own dialog and is cleared, and its option keeps the
		// value it had before.
		for(JTextField field: fields)
			field.postActionEvent();
	}
	
	//*********************** private classes *****************************
	private class IntListener implements ActionListener{
		String key, description;
		JTextField source;
		IntListener(String key, JTextField source) {
			this.key = key;
			this.source = source;
		}
		public void actionPerformed(ActionEvent event) {
			int value;
			try {
				// Surrounding spaces are ignored, so " 12 " stores 12.
				value = Integer.parseInt(source.getText().trim()); 
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(getParent(), 
						"Please insert an integer in the field \""
						+options.getIntegerDescription(key)+"\"");
				// Cleared text fails parsing again on the next readState, so the dialog repeats
				// until a valid number is entered.
				source.setText("");
				return;
			}
			try {
				options.setInteger(key, value);
			} catch (Options.BadValueException e) {
				// The message from Options already names the allowed bounds and the field's
				// description.
				JOptionPane.showMessageDialog(getParent(), e.getMessage());
				source.setText("");
			}
		}
	}
	private class DoubleListener implements ActionListener{
		String key;
		JTextField source;
		DoubleListener(String key, JTextField source) {
			this.key = key;
			this.source = source;
		}
		public void actionPerformed(ActionEvent event) {
			double value;
			try {
				value = Double.parseDouble(source.getText().trim()); 
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(getParent(), 
						"Please insert a number in the field \""
						+options.getDoubleDescription(key)+"\"");
				source.setText("");
				return;
			}
			try {
				options.setDouble(key, value);
			} catch (Options.BadValueException e) {
				JOptionPane.showMessageDialog(getParent(), e.getMessage());
				source.setText("");
			}
		}
	}
	private class RangeDoubleListener implements ActionListener{
		String key;
		String type;
		JTextField source;
		RangeDoubleListener(String key, JTextField source, String type) {
			this.key = key;
			this.source = source;
			this.type = type;
		}
		public void actionPerformed(ActionEvent event) {
			double value;
			try {
				value = Double.parseDouble(source.getText().trim()); 
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(getParent(), 
						"Please insert a number in the field \""
						+options.getRangeDoubleDescription(key)+"\"");
				source.setText("");
				return;
			}
			try {
				// type is one of the "FROM" or "TO" literals given at construction.
				if(type == "FROM")
					options.setRangeDoubleFrom(key, value);
				else if(type == "TO")
					options.setRangeDoubleTo(key, value);
				else{
					System.out.println("Invalid option");
					System.exit(-1);
				}	
			} catch (Options.BadValueException e) {
				JOptionPane.showMessageDialog(getParent(), e.getMessage());
				source.setText("");
			}
		}
	}
	private class DiscreteButtonListener implements ActionListener{
		String key, value;
		DiscreteButtonListener(String key, String value) {
			this.key = key;
			this.value = value;
		}
		public void actionPerformed(ActionEvent event) {
			options.setDiscrete(key, value);
		}
	}
}
