package org.eclipse.ebpm.integration.api;

import org.eclipse.ebpm.messaging.api.Exchange;

/**
 * Executes given service implemented by this class with a given payload.
 * 
 * Payload is defined as {@link Exchange} instance.
 * Expected usage: execute synchronous subflows, 
 * execute messaging requests.
 */
public interface IServiceRunner extends IElementWithProperties{

    /**
     * Execute given service with passed {@link Exchange} parameter. Method may
     * block until service is executed (dependend on service runner
     * implementation, for messaging request implementation it will not)
     * 
     * @param serviceName
     *            service name as String instance
     * @param exchange
     *            exchange to be given to a service
     */
    public void run(String serviceName, Exchange exchange);    
}
