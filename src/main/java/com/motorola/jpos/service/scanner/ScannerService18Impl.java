/*
 * Adds the JPOS 1.8 statistics members: the two capability getters read fields once the service is
 * open, while the three statistics operations are not supported.
 */
package com.motorola.jpos.service.scanner;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScannerService18;

public class ScannerService18Impl extends ScannerService17Impl implements ScannerService18
{
	public boolean getCapStatisticsReporting() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _fCapStatsReporting;
	}

	public boolean getCapUpdateStatistics() throws JposException
	{
		if(!_fOpened) throw new JposException(JposConst.JPOS_E_CLOSED,"Service is not open");

		return _fCapUpdateStats;
	}

	/**
	 * No open check runs first, so a closed service also gets JPOS_E_ILLEGAL rather than
	 * JPOS_E_CLOSED.
	 */
	public void resetStatistics(String strStatisticsBuffer) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Method is not supported by this service");
	}

	public void retrieveStatistics(String[] astrStatistics) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Method is not supported by this service");
	}

	public void updateStatistics(String strStatisticsBuffer) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Method is not supported by this service");
	}
}
