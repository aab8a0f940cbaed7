/*
 * Registers Integrable subclasses under string keys, in insertion order, and builds new instances
 * of them by reflection through their no-argument constructors. create picks a class by key and
 * getDefault picks the first one registered. Both return null when nothing matches or the
 * instantiation throws.
 */
package ode.solver;

import java.util.LinkedHashMap;

public class Factory {
	protected LinkedHashMap<String, Class<? extends Integrable>> products=new LinkedHashMap<String, Class<? extends Integrable>>();
	public void register(String key, Class<? extends Integrable> prod){
			// Registering an existing key again replaces its class but keeps the key's original
			// position.
			products.put(key, prod);
	}
	public Integrable create(String key){
		Class<? extends Integrable> toInstantiate = products.get(key);
		if (toInstantiate != null)
			try {
				return toInstantiate.newInstance();
			} catch (Exception e) { 
			}
		return null;
	}
	public Integrable getDefault() {
		String[] keys = products.keySet().toArray(new String[products.size()]);
		if (keys.length == 0)
			return null;
		String key = keys[0];
		Class<? extends Integrable> toInstantiate = products.get(key);

		if (toInstantiate != null)
			try {
				return toInstantiate.newInstance();
			} catch (Exception e) { 
			}
		return null;
	}
	public String[] getRegisteredObjects(){
		return products.keySet().toArray(new String[products.size()]);
	}
}
