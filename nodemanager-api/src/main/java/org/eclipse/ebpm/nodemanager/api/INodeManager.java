/*
 * Contract for joining a named cluster under a node id, disconnecting, and registering listeners.
 */
package org.eclipse.ebpm.nodemanager.api;

public interface INodeManager {
	
	public void join(String clName, String nodeId);
	
	public void disconnet();
	
	public void registerListener(INodeManagerListener listener);
}
