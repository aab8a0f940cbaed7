/*
 * Holds a titled set of named options of four kinds: integer, double, double range and discrete
 * choice. Each kind is kept in its own insertion-ordered map keyed by string. Options are added
 * with a default value, bounds and a description, then read and changed by key. The numeric
 * setters check the new value against the option's inclusive bounds and throw BadValueException,
 * with a message meant for the user, before storing anything. Every per-key getter and setter uses
 * the map lookup result directly, so an unknown key throws NullPointerException.
 */
package ode.solver;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Class representing a set of options of a certain method.
 * Each option have an unique key used to associate real parameters to the 
 * option and a short title used to refer to the option
 * 
 *
 */
public class Options implements Cloneable {
	private String title;
	/**
	 * Insertion order in each map sets the order of the key sets, which OptionPanel uses to lay
	 * out its rows.
	 */
	private LinkedHashMap<String, IntegerOption> intOptions = 
		new LinkedHashMap<String, IntegerOption>();
	private LinkedHashMap<String, RangeDoubleOption> rangeDoubleOptions = 
		new LinkedHashMap<String, RangeDoubleOption>();
	private LinkedHashMap<String, DoubleOption> doubleOptions = 
		new LinkedHashMap<String, DoubleOption>();
	private LinkedHashMap<String, DiscreteOption> discreteOptions = 
		new LinkedHashMap<String, DiscreteOption>();

	@SuppressWarnings("serial")
	public static class BadValueException extends Exception{
		/**
		 * The message becomes the dialog text in OptionPanel. The constructor is package-private,
		 * so only code in this package creates the exception.
		 */
		BadValueException(String text) {super(text);}
	};
	
	/**
	 * Record of one integer option, where min and max are inclusive bounds. The default given at
	 * creation is stored without being checked against them.
	 */
	private class IntegerOption implements Cloneable {
		String description;
		int value;
		int min,max;
		public IntegerOption clone() 
		{
			IntegerOption opt= new IntegerOption();
			opt.value=value;
			opt.min=min;
			opt.max=max;
			opt.description=description;
			return opt;
		}
	}
	private class DoubleOption implements Cloneable {
		String description;
		double value;
		double min,max;
		public DoubleOption clone() 
		{
			DoubleOption opt= new DoubleOption();
			opt.value=value;
			opt.min=min;
			opt.max=max;
			opt.description=description;
			return opt;
		}
	}
	/**
	 * Both ends of the range share one pair of bounds, and nothing here requires valueFrom to be
	 * at most valueTo.
	 */
	private class RangeDoubleOption implements Cloneable {
		String description;
		// RangeDoubleOption uses valueFrom and valueTo
		double valueFrom;
		double valueTo;
		double min,max;
		public RangeDoubleOption clone() 
		{
			RangeDoubleOption opt= new RangeDoubleOption();
			opt.valueFrom=valueFrom;
			opt.valueTo=valueTo;
			opt.min=min;
			opt.max=max;
			opt.description=description;
			return opt;
		}
	}
	private class DiscreteOption implements Cloneable {
		String description;
		String[] possibleValues;
		String value;
		/**
		 * def keeps the value given at creation, while value follows setDiscrete.
		 */
		String def;
		@Override
		public DiscreteOption clone() 
		{
			DiscreteOption opt= new DiscreteOption();
			opt.value = value;
			// The array of possible values is shared with the original rather than copied.
			opt.possibleValues = possibleValues;
			opt.def = def;
			opt.description = description;
			return opt;
		}
	}

	/**
	 * Constructs an options set with a short title
	 * @param t short title, used for display
	 */
	public Options(String t) {
		title=t;
	}
	/**
	 * @return Short title of a set of options, used for display
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Adding under a key that already exists replaces that option while keeping its place in the
	 * order.
	 */
	public void addIntegerOption(String key, String desc, int def, 
			int min, int max) {

		IntegerOption opt = new IntegerOption();
		opt.value = def;
		opt.min = min;
		opt.max = max;
		opt.description = desc;
		intOptions.put(key, opt);
	}
	public void addDoubleOption(String key, String desc, double def, 
			double min, double max) {

		DoubleOption opt = new DoubleOption();
		opt.value = def;
		opt.min = min;
		opt.max = max;
		opt.description = desc;
		doubleOptions.put(key, opt);
	}
	/**
	 * Turns each map entry into a double option whose key also serves as its description, with
	 * bounds of -1E20 to 1E20. For example, the entry k=2.0 becomes option k with value 2.0.
	 * Integrable.getParameters returns a map of this shape.
	 */
	public void addDoubleOption(LinkedHashMap<String, Double> m) {

		Iterator<Entry<String, Double>>i = m.entrySet().iterator();
		while(i.hasNext()){
			Entry<String, Double> e = i.next();
			addDoubleOption(e.getKey(), e.getKey(), e.getValue(), -1E20,1E20);
		}
	}
	public void addRangeDoubleOption(String key, String desc, 
			double defFrom,  double defTo, double min, double max) {

		RangeDoubleOption opt = new RangeDoubleOption();
		opt.valueFrom = defFrom;
		opt.valueTo = defTo;
		opt.min = min;
		opt.max = max;
		opt.description = desc;
		rangeDoubleOptions.put(key, opt);
	}
	public void addDiscreteOption(String key, String desc, 
			String def, String[] possibleValues) {

		DiscreteOption opt = new DiscreteOption();
		// The default also becomes the starting current value.
		opt.value = def;
		opt.def = def;
		opt.possibleValues = possibleValues;
		opt.description = desc;
		discreteOptions.put(key, opt);
	}

	public int getInteger(String key) {
		return intOptions.get(key).value;
	}
	public double getDouble(String key) {
		return doubleOptions.get(key).value;
	}
	public double getRangeDouble(String key, String type) {
		// The type is compared by reference against the literals "FROM" and "TO", which is what
		// OptionPanel passes. Any other type prints a message and ends the process, so the final
		// return 0 exists only because the compiler requires a return.
		if(type == "FROM") return rangeDoubleOptions.get(key).valueFrom;
		else if(type == "TO") return rangeDoubleOptions.get(key).valueTo;
		else{
			System.out.println("Invalid option in getRangeDouble()");
			System.exit(-1);
		}
		return 0;
	}
	public String getDiscrete(String key) {
		return discreteOptions.get(key).value;
	}
	
	/**
	 * Bounds are inclusive: with min 1 and max 10, the value 10 is stored, while 11 throws and
	 * leaves the old value in place.
	 */
	public void setInteger(String key, int value) throws BadValueException{
		int min = intOptions.get(key).min;
		int max = intOptions.get(key).max;
		if (value < min || value > max){
			throw new BadValueException("Please insert an integer between "
					+min+" and "+max+" in the field \""+
					intOptions.get(key).description+"\"");
		}
		intOptions.get(key).value = value;
	}
	public void setDouble(String key, double value) throws BadValueException{
		double min = doubleOptions.get(key).min;
		double max = doubleOptions.get(key).max;
		if (value < min || value > max){
			throw new BadValueException("Please insert a number between "
					+min+" and "+max+" in the field \""+
					doubleOptions.get(key).description+"\"");
		}
		doubleOptions.get(key).value = value;
	}
	/**
	 * Both ends are checked before either is written, so a failure on either end leaves the whole
	 * range unchanged.
	 */
	public void setRangeDouble(String key, double valueFrom, double valueTo) 
	throws BadValueException{
		double min = rangeDoubleOptions.get(key).min;
		double max = rangeDoubleOptions.get(key).max;
		if (valueFrom < min || valueFrom > max){
			throw new BadValueException("Please insert a number between "
					+min+" and "+max+" in the field \""+
					rangeDoubleOptions.get(key).description+"\"");
		}
		if (valueTo < min || valueTo > max){
			throw new BadValueException("Please insert a number between "
					+min+" and "+max+" in the field \""+
					rangeDoubleOptions.get(key).description+"\"");
		}
		rangeDoubleOptions.get(key).valueFrom = valueFrom;
		rangeDoubleOptions.get(key).valueTo = valueTo;
	}
	/**
	 * Changes only the start of the range; the start is not compared with the current end.
	 */
	public void setRangeDoubleFrom(String key, double valueFrom) 
	throws BadValueException{
		double min = rangeDoubleOptions.get(key).min;
		double max = rangeDoubleOptions.get(key).max;
		if (valueFrom < min || valueFrom > max){
			throw new BadValueException("Please insert a number between "
					+min+" and "+max+" in the field \""+
					rangeDoubleOptions.get(key).description+"\"");
		}
		rangeDoubleOptions.get(key).valueFrom = valueFrom;
	}
	public void setRangeDoubleTo(String key, double valueTo) 
	throws BadValueException{
		double min = rangeDoubleOptions.get(key).min;
		double max = rangeDoubleOptions.get(key).max;
		if (valueTo < min || valueTo > max){
			throw new BadValueException("Please insert a number between "
					+min+" and "+max+" in the field \""+
					rangeDoubleOptions.get(key).description+"\"");
		}
		rangeDoubleOptions.get(key).valueTo = valueTo;
	}
	/**
	 * Stores the value without checking it against the possible values, unlike the numeric
	 * setters.
	 */
	public void setDiscrete(String key, String value){
		discreteOptions.get(key).value = value;
	}
	
	public Set<String> getIntegerKeys(){
		// Returns the map's live key view, not a copy, so it reflects options added later.
		return intOptions.keySet();
	}
	public Set<String> getDoubleKeys(){
		return doubleOptions.keySet();
	}
	public Set<String> getRangeDoubleKeys(){
		return rangeDoubleOptions.keySet();
	}
	public Set<String> getDiscreteKeys(){
		return discreteOptions.keySet();
	}
	
	public int getIntegerMin(String key){
		return intOptions.get(key).min;
	}
	public int getIntegerMax(String key){
		return intOptions.get(key).max;
	}
	public double getDoubleMin(String key){
		return doubleOptions.get(key).min;
	}
	public double getDoubleMax(String key){
		return doubleOptions.get(key).max;
	}
	public String[] getPossibleDiscreteValues(String key){
		return discreteOptions.get(key).possibleValues;
	}
	
	public String getIntegerDescription(String key){
		return intOptions.get(key).description;
	}
	public String getDoubleDescription(String key){
		return doubleOptions.get(key).description;
	}
	public String getRangeDoubleDescription(String key){
		return rangeDoubleOptions.get(key).description;
	}
	public String getDiscreteDescription(String key){
		return discreteOptions.get(key).description;
	}
	
	public boolean isValueDefault(String key, String value){
		// Compares against the default given at creation, not the current choice, so the default
		// radio button stays marked as the default after the choice changes.
		return (discreteOptions.get(key).def.equals(value)); 
	}
	
	/**
	 * Counts the discrete, integer and double options in the set
	 * @return number of those options in the set
	 */
	public int numberOfOptions(){
		// Range options are left out. OptionPanel uses this count as its grid row count and
		// switches to a layout driven by cell count once range options exist.
		return (discreteOptions.size() + intOptions.size() +
				doubleOptions.size());
	}
	
	/**
	 * Creates a string with values of the options 
	 * @return string with the value of the options
	 */
	public String getOptionsAsString(boolean comment) {
		// Lines come grouped as discrete, double, range, then integer, whatever order the options
		// were added in. When comment is true, each line is prefixed with "# ". For example, a
		// range option t from 0 to 5 prints as "# t: 0.0 to 5.0".
		StringBuffer s = new StringBuffer("");
		for(String key: getDiscreteKeys()){
			if(comment)s.append("# ");
			s.append(key + ": " + discreteOptions.get(key).value + "\n");
		}
		for(String key: getDoubleKeys()){
			if(comment)s.append("# ");
			s.append(key + ": " + doubleOptions.get(key).value + "\n");
		}
		for(String key: getRangeDoubleKeys()){
			if(comment)s.append("# ");
			s.append(key + ": " + rangeDoubleOptions.get(key).valueFrom+ 
					" to " + rangeDoubleOptions.get(key).valueTo + "\n");
		}
		for(String key: getIntegerKeys()){
			if(comment)s.append("# ");
			s.append(key + ": " + intOptions.get(key).value + "\n");
		}
		return s.toString();
	}		

	public Options clone()
	{
		// Builds a fresh Options and fills it with a copy of each option record, so the setters on
		// the clone leave this object's values unchanged.
		Options cl=new Options(title);
		for(String s: getIntegerKeys())
			cl.intOptions.put(s, intOptions.get(s).clone());
		for(String s: getDoubleKeys())
			cl.doubleOptions.put(s, doubleOptions.get(s).clone());
		for(String s: getDiscreteKeys())
			cl.discreteOptions.put(s, discreteOptions.get(s).clone());
		for(String s: getRangeDoubleKeys())
			cl.rangeDoubleOptions.put(s, rangeDoubleOptions.get(s).clone());
		return cl;
	}
		
}
