package org.eclipse.ebpm.integration.api;

/**
 * Base contract for classes working on a workflow context.
 */
public interface IWorkflowContextWorker extends IElementWithProperties{

    /**
     * Returns xml representation of a workflow context instance.
     * Workflow context is is not modified durnig this operation.
     * @param workflowContext workflow context instance to retrieve data from
     * @return serialized context as xml string
     */
    public String getXMLMessage(Object workflowContext);
    
    /**
     * This contract fixes no default for this flag.
     */
    public boolean isWorkingOnParts();
    public void setWorkingOnParts(boolean isWorkingOnParts);
    
    public String getVariableName();
    public void setVariableName(String variableName);
    
    /**
     * Unlike getVariableName, this takes the workflow context, so the name can be derived from it;
     * the context is an untyped Object, as elsewhere in this contract.
     */
    public String resolveVariableName(Object workflowContext);
    
    public String getCurrentIndexVariableName();
    public void setCurrentIndexVariableName(String variableName);
    
}
