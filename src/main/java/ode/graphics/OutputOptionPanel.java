package ode.graphics;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Keeps the name shown in the text field and the file in outputFile, which stays null until browse
 * is approved or the field fires.
 */
public class OutputOptionPanel extends JPanel implements ActionListener{
	JButton browseOut;
	JFileChooser chooser;
	String outFileName;
	JTextField outFile;
	File outputFile;
	
	public OutputOptionPanel(){
		super();
		browseOut = new JButton("browse...");
		chooser = new JFileChooser();
		outFileName = "out.data";
		outFile = new JTextField(outFileName);
		String title = "Output file";
		
		outFile.setHorizontalAlignment(SwingConstants.LEFT);
		outFile.addActionListener(this);
		browseOut.addActionListener(this);
		setBorder(BorderFactory.createTitledBorder(title));
		
		setLayout(new GridLayout(1,1));
		add(new JLabel("output: "));
		add(outFile);
		add(browseOut);
		setVisible(true);
	}
	public void readState() {
		outFile.postActionEvent();
	}
	public String getOutFileName() {
		return outFileName;
	}
	public File getOutputFile(){
		return outputFile;
	}
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == browseOut){
			int returnVal = chooser.showOpenDialog(getParent());
			if(returnVal == JFileChooser.APPROVE_OPTION){
				outputFile = chooser.getSelectedFile();
				outFileName = chooser.getSelectedFile().getName();	
			}
			// Also runs on cancel, resetting the field to the last stored name and dropping typed
			// text that was not yet sent.
			outFile.setText(outFileName);
		}
		else if(event.getSource() == outFile){
			outFileName = outFile.getText();
			// An absolute name is taken as it is.
			if(outputFile == null || new File(outFileName).isAbsolute())
				outputFile = new File(outFileName);
			else{
				// keep the directory of the previous file, replace the name
				String[] tmp = outputFile.getAbsolutePath().split(Pattern.quote(File.separator));
				String currPath = "";
				for(int i = 0; i < tmp.length-1; ++i)
					currPath += tmp[i] + File.separator;
				currPath += outFileName;
				outputFile = new File(currPath);
			}
		}
	}

}
