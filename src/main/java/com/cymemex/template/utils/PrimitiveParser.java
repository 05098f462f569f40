/*
 * Converts loosely typed values to int, String, float or double, and turns null into 0 or null.
 */
package com.cymemex.template.utils;

public class PrimitiveParser {
	
	public static int parseInt(Object o) {
		// Types other than the four checked, such as Long, give 0. Float and Double values are cut
		// toward zero, so 2.9 becomes 2. Text like "1.5" makes Integer.parseInt throw
		// NumberFormatException.
		int i = 0;
		if(o != null) {
			if(o instanceof Integer) {
				i = (Integer)o;
			}else if(o instanceof String){
				i = Integer.parseInt((String)o);
			}else if(o instanceof Float) {
				i = ((Float)o).intValue();
			}else if(o instanceof Double) {
				i = ((Double)o).intValue();
			}
		}
		
		return i;
	}
	
	public static String parseString(Object o) {
		// Only String, Integer, Float and Double are converted; any other type gives null.
		return o == null ? null : o instanceof String ? (String)o : o instanceof Integer ? "" + o : o instanceof Float ? "" + o : o instanceof Double ? "" + o : null; 
	}
	
	public static float parseFloat(Object o) {
		return o == null ? 0f : o instanceof Number ? ((Number)o).floatValue() : Float.parseFloat((String)o);
	}
	
	public static double parseDouble(Object o) {
		return o == null ? 0 : o instanceof Number ? ((Number)o).doubleValue() : Double.parseDouble((String)o);
	}
}
