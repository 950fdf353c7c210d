package com.galvenor.draco.fit.functions;

/**
 * A generic interface to all likelihood-based functions.
 */ 
public interface LikelihoodFunction {

    /**
     * Initialize the parameters with some semi-sane values.
     * @param responses The dependent (response) variables
     * @param predictors The independent (predictor) variables
     * @return beta_0..beta_n values
     */
    public double[] initializeParameters(double[] responses, double[][] predictors);


    /**
     * Evaluate the underlying function (ie: f(z) where z = Xi * Beta_i)
     * @param parameters The Beta_i terms
     * @param observation The Xi terms
     * @return f(z)
     */
    public double evaluateFunction(double[] parameters, double[] observation);

    
    /**
     * Evaluate the underlying likelihood function
     * @param parameters The Beta_i terms
     * @param predictors The Xi terms (ie: X1i, X2i, .... Xni)
     * @param responses All Yi values
     * @return the likelihood function value
     */
    public double evaluateLikelihood(double[] parameters, double[][] predictors, double[] responses);

    /**
     * Evaluate the underlying likelihood derivative wrt each beta_i term
     * @param parameters The Beta_i terms
     * @param predictors The Xi values
     * @param responses All Yi values
     * @return the likelihood derivative ( likelihood wrt Beta_j ) for each beta
     * term.  Score is output in order of Beta_0, Beta_1, ..., Beta_i, etc
     */
    public double[] evaluateLikelihoodDerivative(double[] parameters, double[][] predictors, double[] responses);


    /**
     * Get the likelihood type ("Logit", "Probit", etc)
     * @return the likelihood function name
     */
    public String getLikelihoodType();


    /**
     * Get the Hessian matrix for a particular set of parameters and a data set
     * @param parameters The Beta_i terms
     * @param predictors The Xi values
     * @param responses All Yi values
     * @return A Hessian matrix in the form [Beta_i][Beta_j]
     */
    public double[][] getHessian(double[] parameters, double[][] predictors, double[] responses);
}
