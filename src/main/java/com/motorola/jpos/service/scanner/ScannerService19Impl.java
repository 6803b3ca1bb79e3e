/*
 * Adds the JPOS 1.9 firmware members: the capability getters read the _fCap fields once the
 * service is open, and both firmware operations throw JPOS_E_ILLEGAL.
 */
package com.motorola.jpos.service.scanner;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScannerService19;

public class ScannerService19Impl extends ScannerService18Impl  implements ScannerService19
{
	
	public boolean getCapCompareFirmwareVersion() throws JposException
	{
		  if (!this._fOpened)
		      throw new JposException(JposConst.JPOS_E_CLOSED, "Service is not open"); 
		  return this._fCapCompareFWVer;
	}
	public boolean getCapUpdateFirmware() throws JposException
	{
		  if (!this._fOpened)
		      throw new JposException(JposConst.JPOS_E_CLOSED, "Service is not open");
		  return this._fCapUpdateFW;
	}
	/**
	 * No open check runs here, so a closed service also gets JPOS_E_ILLEGAL rather than
	 * JPOS_E_CLOSED.
	 */
	public void compareFirmwareVersion(String firmwareFileName, int[] result)
			throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Method is not supported by this service");
	}
	public void updateFirmware(String firmwareFileName) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Method is not supported by this service");
	}
}
