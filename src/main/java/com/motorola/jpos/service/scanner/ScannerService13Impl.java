/*
 * Adds the JPOS 1.3 power-reporting properties; the class is abstract, so only its subclasses are
 * instantiated.
 */
package com.motorola.jpos.service.scanner;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScannerService13;

public abstract class ScannerService13Impl extends ScannerService12Impl implements ScannerService13
{
	public int getCapPowerReporting() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _iCapPowerReporting;
	}

	public int getPowerNotify() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _iPowerNotify;
	}

	public void setPowerNotify(int iPowerNotify) throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");
		// PowerNotify may only change while the event queue is disabled.
		if(_seqEvents._fEnabled) throw new JposException(JposConst.JPOS_E_ILLEGAL,"Device is already enabled");
		// With no power-reporting capability only 0 is accepted, e.g. capability 0 and value 1
		// fails; otherwise any value is stored without a range check.
		if((_iCapPowerReporting == 0) && (iPowerNotify != 0))
			throw new JposException(JposConst.JPOS_E_ILLEGAL,"Service does not support power notifications");

		_iPowerNotify = iPowerNotify;
	}

	public int getPowerState() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _iPowerState;
	}
}
