package com.motorola.jpos.service.scanner;

import jpos.events.JposEvent;

/**
 * Doubly linked queue node carrying one event and, for data events, the scanned bytes.
 */
class ScanEventQueueEntry 
{
	protected ScanEventQueueEntry _seqeNext, _seqePrev;

	protected JposEvent _jpe;  // pointer to a JposEvent object to be queued for execution

	protected byte[] _abScanData, _abScanDataLabel;

	protected int
		_iEventType,  // type of event queued. Valid values are EVENT_TYPE_DATA, EVENT_TYPE_DIRECT_IO, EVENT_TYPE_ERROR or EVENT_TYPE_STATUS
		_iDataLength, // length of the data pointed to by _abScanData
		_iTypeLength, // length of the data pointed to by _abScanDataLabel. If type is unknown -1
		_iScanType;   // encoding of the barcode type

	protected boolean _fIsBCD; // flag - is the scandata in BCD format?

	public static final int
		EVENT_TYPE_DATA      = 0,
		EVENT_TYPE_DIRECT_IO = 1,
		EVENT_TYPE_ERROR     = 2,
		EVENT_TYPE_STATUS    = 3;

	protected ScanEventQueueEntry(JposEvent jpe, int iEventType)
	{
		_seqeNext = _seqePrev = null;
		_abScanData = _abScanDataLabel = null;
		_iDataLength = 0;
		// -1 marks an unknown label type length.
		_iTypeLength = -1;
		_fIsBCD = false;
		_jpe = jpe;
		_iEventType = iEventType;
		_iScanType = 0;
	}
}
