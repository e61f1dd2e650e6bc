package org.eclipse.ebpm.integration.api;

import org.eclipse.ebpm.messaging.api.Exchange;

/**
 * Definition of classes for retrieving an {@link Exchange} from an workflow context.
 */
public interface IExchangeProvider extends IWorkflowContextWorker{

    /**
     * Return exchange to be sent to a service.
     * 
     * Given workflow context is not modified during this operation.
     * 
     * @param workflowContext workflow context instance with reference to workflow variables
     * @return Exchange containing service input parameters
     */
    public Exchange createExchangeFromWorkflowContext(Object workflowContext);

}
