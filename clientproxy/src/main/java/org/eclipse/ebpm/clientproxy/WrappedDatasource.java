/*
 * Forwards the content type and both streams to a wrapped DataSource, and lets the caller override
 * only the name it reports.
 */
package org.eclipse.ebpm.clientproxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Wrapper for DataSource implementation to keep file names
 */
public class WrappedDatasource implements DataSource {

	/**
	 * When non-null, this takes the place of the wrapped source's name.
	 */
	private String _name = null;
	private DataSource wrappedDatasource = null;

	public WrappedDatasource(DataSource wrappedDatasource) {
		this(null, wrappedDatasource);
	}

	public WrappedDatasource(String _name, DataSource wrappedDatasource) {
		super();
		this._name = _name;
		this.wrappedDatasource = wrappedDatasource;
	}

	@Override
	public String getContentType() {
		return wrappedDatasource.getContentType();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return wrappedDatasource.getInputStream();
	}

	@Override
	public String getName() {
		// With no override, the wrapped source's name is returned; with the name "a.pdf", that
		// value is returned whatever the wrapped source reports.
		return _name != null ? _name : wrappedDatasource.getName();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return wrappedDatasource.getOutputStream();
	}

}
