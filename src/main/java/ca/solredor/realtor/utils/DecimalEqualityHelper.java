package ca.solredor.realtor.utils;

/**
 * The tolerance is absolute, not relative. NaN is never equal, even to itself.
 */
public class DecimalEqualityHelper {
	//Defines acceptable decimal difference
	private static final double PRESICION = 0.000001;
	/* Various methods to compare float and double with PRESICION.
	 */
		
	public static boolean isFloatEqual(float a, float b)
	{		
		return Math.abs(a - b) < PRESICION;
	}
	
	public static boolean isDoubleEqual(double a, double b)
	{		
		return Math.abs(a - b) < PRESICION;
	}
	
}
