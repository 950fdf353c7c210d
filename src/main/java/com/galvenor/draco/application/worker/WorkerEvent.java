/*
 * An event that carries an LSFit analysis from its source to WorkerListener implementations.
 */
package com.galvenor.draco.application.worker;

import com.galvenor.draco.fit.LSFit;

import java.util.EventObject;

public class WorkerEvent extends EventObject {

	private LSFit analysis = null;
	
	public WorkerEvent(Object source, LSFit analysis) {
		super(source);
		this.analysis = analysis;
	}
	
	public LSFit getAnalysis()
	{
		return analysis;
	}

}
