/*
 * Adds the JPOS 1.10 clearInputProperties call on top of the 1.9 service.
 */
package com.motorola.jpos.service.scanner;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScannerService110;

public class ScannerService110Impl extends ScannerService19Impl  implements ScannerService110
{
	/**
	 * Resets the current scan to empty arrays, not null, and type 0; queued events stay in the
	 * queue.
	 */
	public void clearInputProperties() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		_abScanData = new byte[0];
		_abScanDataLabel = new byte[0];
		_iScanDataType = 0;
	}

}
