/*
 * Callbacks from the event queue: ScanDataReceived on accepting data, ScanEventHandler on
 * dispatch.
 */
package com.motorola.jpos.service.scanner;

interface ScanEventSink 
{
	public abstract void ScanEventHandler(ScanEventQueueEntry seqe);
	public abstract void ScanDataReceived();
}
