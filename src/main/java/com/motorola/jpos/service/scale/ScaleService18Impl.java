/*
 * Adds the statistics members. The two capability getters return inherited flags once the service
 * is open and the device is connected. All three statistics operations throw JPOS_E_ILLEGAL in
 * every state.
 */
package com.motorola.jpos.service.scale;

import com.motorola.jpos.service.SvcAbstractService;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScaleService18;

public class ScaleService18Impl extends ScaleService17Impl implements ScaleService18
{

	/**
	 * Returns whether statistics reporting is supported. 
	 */
	public synchronized boolean getCapStatisticsReporting() throws JposException
	{
		// Closed takes precedence over disconnected, so a closed service reports JPOS_E_CLOSED.
		if (!isOpen)
		{
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");			
		}
		if(SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE)
		{
			throw new JposException (JposConst.JPOS_E_NOHARDWARE, "Device not connected");
		}
		// Inherited flag returned as held; the statistics operations below reject calls whatever
		// it says.
		return capStatisticsReporting;
	}

	/**
	 * Returns whether updating of device statistics is supported by the device.
	 */
	public synchronized boolean getCapUpdateStatistics() throws JposException
	{
		if (!isOpen)
		{
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");			
		}
		if(SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE)
		{
			throw new JposException (JposConst.JPOS_E_NOHARDWARE, "Device not connected");
		}
		// Inherited flag returned as held; updateStatistics below throws even when this reports
		// true.
		return capUpdateStatistics;
	}

	/**
	 * Not supported.
	 */
	public synchronized void resetStatistics(String statisticsBuffer) throws JposException
	{
		// Rejected before any check, so closed or unclaimed services also get JPOS_E_ILLEGAL.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported yet.");
	}

	/**
	 * Not supported.
	 */
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException
	{
		// statisticsBuffer is left untouched, and the exception is the only result.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported yet.");
	}

	/**
	 * Not supported.
	 */
	public void updateStatistics(String statisticsBuffer) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported yet.");
	}
}
