/*
 * A Plugin of the analysis type that serves the MinimalAnalysis calls by delegating perform to
 * execute and getResults to the base class.
 */
package com.galvenor.draco.application.plugin;

import com.galvenor.draco.analysis.MinimalAnalysis;

public class AnalysisPlugin extends Plugin implements MinimalAnalysis
{

    public AnalysisPlugin(String name, String filename, String entry)
    {
        super(name, PluginType.analysis, entry, filename);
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
	public AnalysisPlugin createInstance() {
		// Arguments follow this class's constructor order, script file before entry class.
		return new AnalysisPlugin(this.getName(), this.getScriptRequire(), this.getScriptClass());
	}

}
