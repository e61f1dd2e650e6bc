package org.eclipse.ebpm.messaging.api;

/**
 * Message exchange carrying a service's input or output between a workflow context and a service.
 */
public interface Exchange {

}
