/*
 * The regression-type counterpart of AnalysisPlugin, delegating the MinimalAnalysis calls to the
 * shared Plugin code.
 */
package com.galvenor.draco.application.plugin;

import com.galvenor.draco.analysis.MinimalAnalysis;

public class RegressionPlugin extends Plugin implements MinimalAnalysis
{

    public RegressionPlugin(String name, String filename, String entry)
    {
        super(name, PluginType.regression, entry, filename);
    }

    public String getResults()
    {
        return super.getResults();
    }

    public void perform()
    {
        super.execute();
    }

	@Override
	public RegressionPlugin createInstance() {
		// Arguments follow this class's constructor order, script file before entry class.
		return new RegressionPlugin(this.getName(), this.getScriptRequire(), this.getScriptClass());
	}

}
