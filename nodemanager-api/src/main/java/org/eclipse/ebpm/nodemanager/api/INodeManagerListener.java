/*
 * Single-method callback contract that is handed a list of hostname strings.
 */
package org.eclipse.ebpm.nodemanager.api;

import java.util.List;

public interface INodeManagerListener {
	public void onClusterChange(List<String> hostnames);
}
