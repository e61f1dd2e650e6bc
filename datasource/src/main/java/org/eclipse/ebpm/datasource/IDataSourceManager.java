package org.eclipse.ebpm.datasource;

import java.util.Set;

import javax.sql.DataSource;

/**
 * This manager provides access to OSGI declared DataSource services.
 *
 */
public interface IDataSourceManager {

	public final static String OSGI_PREFIX = "osgi/";
	
	/**
	 * Declares a checked Exception, so every caller must catch or rethrow it.
	 */
	public DataSource getDataSource(String id) throws Exception;
	
	public Set<String> getRegisteredDatasourcesIDs();
	
}
