package org.eclipse.ebpm.integration.api;

import org.eclipse.ebpm.messaging.api.Exchange;

/**
 * Defines class for updating an workflow context a {@link Exchange}.
 */
public interface IWorkflowContextUpdater extends IWorkflowContextWorker{

    /**
     * Update workflow context with an exchagne instance.
     * 
     * @param context workflow context instance, this instance may be modified
     * @param exchange instance, should be not modified
     */
    public void updateWorkflowContext(Object context, Exchange exchange);

}
