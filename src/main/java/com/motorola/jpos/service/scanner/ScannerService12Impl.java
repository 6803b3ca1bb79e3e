/*
 * Implements the JPOS 1.2 scanner properties and clearInput over the state held by SymScannerSvc.
 * Every method first rejects a closed service with JPOS_E_CLOSED. The data-event members act on
 * the shared _seqEvents queue, whose dispatch thread sets _fDataEventEnabled back to false after
 * each data event it hands on.
 */
package com.motorola.jpos.service.scanner;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScannerService12;

public class ScannerService12Impl extends SymScannerSvc implements ScannerService12
{
	public boolean getAutoDisable() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _fAutoDisable;
	}

	public void setAutoDisable(boolean fAutoDisable) throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		_fAutoDisable = fAutoDisable;
	}

	/**
	 * Counts only queued data events; the queue tallies error events separately.
	 */
	public int getDataCount() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _seqEvents._iDataEvents;
	}

	public boolean getDataEventEnabled() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _seqEvents._fDataEventEnabled;
	}

	public void setDataEventEnabled(boolean fDataEventEnabled) throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		// Both the flag change and notify run under the queue's monitor, the same one its dispatch
		// thread holds around its wait loop; notify needs that monitor held.
		synchronized(_seqEvents)
		{
			if(fDataEventEnabled != _seqEvents._fDataEventEnabled)
			{
				_seqEvents._fDataEventEnabled = fDataEventEnabled;
				// The thread is woken only when turning on, not frozen, and data is waiting; e.g.
				// with two data events at the head, one is delivered, the flag drops to false, and
				// the second waits for the next enable.
				if(fDataEventEnabled && !_seqEvents._fFreezeEvents && (_seqEvents._iDataEvents > 0))
					_seqEvents.notify();
			}
		}
	}

	public boolean getDecodeData() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _fDecodeData;
	}

	public void setDecodeData(boolean fDecodeData) throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		_fDecodeData = fDecodeData;
	}

	public byte[] getScanData() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _abScanData;
	}

	public byte[] getScanDataLabel() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _abScanDataLabel;
	}

	public int getScanDataType() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _iScanDataType;
	}

	public void clearInput() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");
		// Only the owning instance may purge; a non-owner gets JPOS_E_NOTCLAIMED if the device is
		// unclaimed, else JPOS_E_CLAIMED.
		if(!_fDeviceOwner)
		{
			if(!_fClaimed) throw new JposException(JposConst.JPOS_E_NOTCLAIMED,"Device is not claimed");
			else throw new JposException(JposConst.JPOS_E_CLAIMED,"Device is already claimed by another control instance");
		}

		// Clear removes every queued entry of any event type, so the event counters fall to zero
		// too.
		_seqEvents.Clear();
	}
}
