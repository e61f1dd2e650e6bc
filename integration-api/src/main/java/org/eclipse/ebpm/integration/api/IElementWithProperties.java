package org.eclipse.ebpm.integration.api;

import java.util.Map;

/**
 * Defines contract for engine element which has internal state represented as
 * custom properties.
 */
public interface IElementWithProperties {

    /**
     * Sets internal properties for this element
     * 
     * @param properties properties to set
     */
    public void setProperties(Map<String, String> properties);

    /**
     * 
     * @return this engine's element properties
     */
    public Map<String, String> getProperties();
}
