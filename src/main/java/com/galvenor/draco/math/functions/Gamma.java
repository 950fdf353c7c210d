package com.galvenor.draco.math.functions;

/*
 * This is support for the gamma function.  There are several methods
 * available for calculation.
 */
public class Gamma {
    
    /** Use a 5th-order Ramanujan approximation for Gamma function. */
    public static final int RAMANUJAN5 = 0;

    /** Use a Wehmeier 4th-order approximation for Gamma function */
    public static final int WEHMEIER4 = 1;

    /** Use a Gosper 3rd-order approximation for Gamma function */
    public static final int GOSPER3 = 2;
    
    /** Use JTEMLib Implementation (Recommended) */
    public static final int JTEM_LIB = 3;
    
    /**
     * These settings are static, so the setters change the method for every caller. An unknown
     * code makes Gamma return 0.
     */
    private static int gamma_technique = JTEM_LIB;
    private static int incomplete_gamma_technique = JTEM_LIB;
    
    /** Sets the method for calculating Gamma function */
    public static void SetGammaTechnique(int method) {
        gamma_technique = method;
    }
    
    /** Sets the method for calculating incomplete Gamma function */
    public static void SetIncompleteGammaTechnique(int method) {
        incomplete_gamma_technique = method;
    }
    
    /** Calculates real Gamma function for any single value 
     * @param x the value to operate on
     * @return the gamma function value */
    public static double Gamma(double x) {
        double result;
        
        // The approximations give x! = Gamma(x+1), so Gamma(x) = x!/x
        switch(gamma_technique) {
            case RAMANUJAN5:
                // x = 0 divides by zero here.
                result = ramanujan5(x) / x;
                break;
            case WEHMEIER4:
                result = wehmeier4(x) / x;
                break;
            case GOSPER3:
                result = gosper3(x) / x;
                break;
            case JTEM_LIB:
                result = JTEMGamma.gamma(x);
                break;
            default:
                result = 0;
        }
        
        return result;
    }
    
    /** Calculates real incomplete Gamma function for any single value 
     * @param x the x value to operate on
     * @param a the a value to operate on
     * @return the incomplete gamma function value */
    public static double IncompleteGamma(double x, double a) {
        double result;
        
        // Only JTEM_LIB is handled; any other setting returns 0.
        switch(incomplete_gamma_technique) {
            case JTEM_LIB:
                // Also calls Gamma(x), so the result depends on gamma_technique as well.
                result = JTEMGamma.gamma(x,a,Gamma(x));
                break;
            default:
                result = 0;
        }
        
        return result;
    }
    
    /** Ramanujan approximation */
    private static double ramanujan5(double x) {
        return kern2(x)*Math.pow(
                1+(1/(2*x))*
                (1+(1/(4*x))*
                (1+(1/(30*x))*
                (1-((1/(8*x))*
                (11-(79/(14*x)))))))
                ,1./6.);
    }

    /** Wehmeier approximation */
    private static double wehmeier4(double x) {
        return kern1(x)*Math.sqrt(
                x+ 1./6. + 1./72./x - 0.004783950617283951/(x*x) - 0.000893775720164609/(x*x*x)
                );    
    }
            
    /** Gosper approximation */
    private static double gosper3(double x) {
        return kern1(x)*Math.sqrt(x + 1./6.)*(1+1./144./(x*x) - 0.0035493827160493828/(x*x*x) );    
    }
    
    /** Used by approximations */
    private static double kern1(double x) {
        // Computes sqrt(2*pi) * x^x * e^-x as exp(x*(ln x - 1)). This needs x > 0; otherwise the
        // log is NaN.
        return Math.sqrt(2.0*Math.PI)*Math.exp(x*(Math.log(x)-1.0));
    }
    
    /** Used by approximations */
    private static double kern2(double x) {
        // sqrt(2*pi*x) * (x/e)^x, which is Stirling's formula for x!.
        return (kern1(x)*Math.sqrt(x));
    }
}
