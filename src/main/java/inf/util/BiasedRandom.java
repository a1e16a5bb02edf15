/*
 * Supplies pseudo-random values in [0, 1] skewed toward 0. Each constant transforms one draw from
 * a shared static Random, and nextInt scales the result by n and truncates.
 */
package inf.util;

import java.util.Random;

public abstract class BiasedRandom {

    public abstract double nextDouble();
    
    public int nextInt(int n) {
        return (int) (n * nextDouble());
    }
    
    /**
     * Squaring pulls draws toward 0: 0.5 gives 0.25, and POLY2_0, POLY4_0 and POLY8_0 give 0.0625,
     * 0.5^8 and 0.5^16.
     */
    public static final BiasedRandom LINEAR_0 = new BiasedRandom() {
	public double nextDouble() {
	    double rv = r.nextDouble();
	    return rv * rv;
	}
    };
    public static final BiasedRandom POLY2_0 = new BiasedRandom() {
	public double nextDouble() {
	    double rv = r.nextDouble();
	    rv *= rv;
	    return rv * rv;
	}
    };
    public static final BiasedRandom POLY4_0 = new BiasedRandom() {
	public double nextDouble() {
	    double rv = r.nextDouble();
	    rv *= rv;
	    rv *= rv;
	    return rv * rv;
	}
    };
    public static final BiasedRandom POLY8_0 = new BiasedRandom() {
	public double nextDouble() {
	    double rv = r.nextDouble();
	    rv *= rv;
	    rv *= rv;
	    rv *= rv;
	    return rv * rv;
	}
    };
    public static final BiasedRandom EXP10_0 = new BiasedRandom() {
	public double nextDouble() {
	    double rv = r.nextDouble();
	    // Gives 1.0 at a draw of 0 and 0.1 at 0.5, falling toward 0 as the draw nears 1.
	    return 1.0 / (Math.pow(10.0, 1.0 / (1.0 - rv)) / 10.0);
	}
    };
    
    /**
     * Read only when nextDouble is called, so the constants built above it are safe once class
     * initialization has finished.
     */
    private static Random r = new Random();
}
