package ode.solver;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

/**
 * Class representing an abstract problem to integrate
 * 
 *
 */
public abstract class Integrable {
	private LinkedHashMap<String, Double> parameters;
	private int size;
	
	/**
	 * Constructs an abstract integrable object given the size of its
	 * dimension
	 * @param s the number of variable for each derivative
	 */
	public Integrable(int s)
	{
		parameters = new LinkedHashMap<String, Double>();
		size=s;
	}
	/**
	 * Returns the number of variables for each derivative
	 * @return size
	 */
	public int size()
	{
		return size;
	}
	/**
	 * Adds a parameter to the current problem
	 * @param key is a descriptor of the parameter
	 * @param value is the value in the current problem
	 */
	public void addParameter(String key, double value)
	{
		parameters.put(key, value);
	}
	/**
	 *  Returns the value of the given parameter
	 */
	public double getParameterValue(String key)
	{
		// For an unknown key get returns null, and unboxing that null throws NullPointerException.
		return parameters.get(key);
	}
	public LinkedHashMap<String, Double> getParameters(){
		// This is the live map, so changes made through it change this problem's parameters.
		return parameters;
	}
	public void setParameters(Options c) {
		Iterator<Entry<String, Double>>i = parameters.entrySet().iterator();
		// Replacing values of existing keys is not a structural change, so putting while iterating
		// is allowed; every key must exist as a double option in c.
		while(i.hasNext()){
			Entry<String, Double> e = i.next();
			parameters.put(e.getKey(), c.getDouble(e.getKey()));
		}
	}
	/**
	 * Evaluate f(x) given an array of initial conditions[n][]. 
	 * The order of calculus is specified by n
	 * @return f(x)
	 */
	abstract public double [] f(int n, double[][] x);
}
