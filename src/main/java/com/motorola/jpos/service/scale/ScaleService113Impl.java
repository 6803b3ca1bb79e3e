/*
 * Adds the ZeroValid property to the scale service chain. Reading it returns the inherited
 * zeroValid flag once the service is open and the device is connected, and writing it is always
 * rejected.
 */
package com.motorola.jpos.service.scale;

import com.motorola.jpos.service.SvcAbstractService;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScaleService113;

public class ScaleService113Impl extends ScaleService112Impl implements ScaleService113
{
	/**
	 * Returns the ZeroValid property.
	 */
	public synchronized boolean getZeroValid() throws JposException
	{
		// Closed is checked before missing hardware, so a closed service reports JPOS_E_CLOSED
		// even when the device is gone.
		if (!isOpen)
		{
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if(SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE)
		{
			throw new JposException (JposConst.JPOS_E_NOHARDWARE, "Device not connected");
		}	
		// Returned as held; no device command is sent to refresh it.
		return zeroValid;
	}

	/**
	 * Not supported.
	 */
	public synchronized void setZeroValid(boolean zeroValid) throws JposException
	{
		// Throws JPOS_E_ILLEGAL in every state, even when closed, because no checks come before
		// it.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported yet.");
	}
}
