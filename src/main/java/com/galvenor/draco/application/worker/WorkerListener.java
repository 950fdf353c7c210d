/*
 * Listener contract for receiving WorkerEvent objects that carry an analysis.
 */
package com.galvenor.draco.application.worker;

import java.util.EventListener;

public interface WorkerListener extends EventListener {

	public void workerRequest(WorkerEvent event);
	
}
