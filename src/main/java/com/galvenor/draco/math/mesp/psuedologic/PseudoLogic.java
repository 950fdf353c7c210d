package com.galvenor.draco.math.mesp.psuedologic;

import com.graphbuilder.math.FuncMap;

/**
 * This is a static method which appends a group of psuedo-logical
 * operators to the given function map.  These operations allow an equation 
 * parser to process logically.  The returned value from all of these 
 * functions is 1.0 if it is true and 0.0 if it is false.
 */
public class PseudoLogic {

    /**
     * The map passed in is the one modified and returned, so the call can be chained or its result
     * ignored.
     */
    public static FuncMap AddLogicFunctions(FuncMap functions) {
        //Add functions to the map
        functions.setFunction("if", new IfFunction());
        // The comparisons yield 1.0 or 0.0, which and, or, not and if then read as false or true
        // by testing for values above zero.
        functions.setFunction("gt", new GTFunction());
        functions.setFunction("lt", new LTFunction());
        functions.setFunction("ge", new GEFunction());
        functions.setFunction("le", new LEFunction());
        functions.setFunction("eq", new EQFunction());
        functions.setFunction("ne", new NEFunction());
        functions.setFunction("and", new AndFunction());
        functions.setFunction("or", new OrFunction());
        functions.setFunction("not", new NotFunction());
        
        return functions;
    }
}
