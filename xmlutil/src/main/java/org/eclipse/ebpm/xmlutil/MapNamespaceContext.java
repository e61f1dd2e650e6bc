package org.eclipse.ebpm.xmlutil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * This class implements the JavaX NamespaceContext backed by a map of prefixes to namespace URIs.
 *
 */
public class MapNamespaceContext implements NamespaceContext
{
	private Map<String,String> namespaceMap;
	
	public MapNamespaceContext()
	{
		namespaceMap = new HashMap<String,String>();
	}
	
	public MapNamespaceContext(Map<String,String> namespaceMap)
	{
		// The caller's map is kept by reference, so later changes to it show up in lookups here.
		this.namespaceMap = namespaceMap;
	}
	
	/**
	 * Returns the namespace corresponding to a prefix
	 * @param prefix the prefix to query
	 * @return The namespace URI for a namespace prefix, or an empty string if the prefix is unknown
	 */
	@Override
	public String getNamespaceURI(String prefix)
	{
		if (namespaceMap.containsKey(prefix))
			return namespaceMap.get(prefix);
		
		return "";
	}

	/**
	 * Returns the <code>String</code> prefix associated with a namespace URI
	 * @param namespace the namespace value to search
	 * @return the prefix contained in a namespace context
	 */
	@Override
	public String getPrefix(String namespace) {
       

        // If several prefixes map to the same URI, the one returned depends on HashMap iteration
        // order.
        if (namespaceMap.containsValue(namespace))
        {
        	for (Map.Entry<String, String> e:namespaceMap.entrySet())
        	{
        		if (e.getValue().equals(namespace))
        		{
        			return e.getKey();
        		}
        	}
        }
        
        return null;
	}

	/**
	 * Returns all known prefixes, regardless of the given namespace.
	 * @param namespace
	 * @return iterator over all prefixes
	 */
	@Override
	public Iterator<String> getPrefixes(String namespace) {
        // The iterator runs over the live key set, so removing through it also removes the prefix
        // from the map.
        return namespaceMap.keySet().iterator();
	}

}
