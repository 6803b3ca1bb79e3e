/*
 * Answers the three ScaleService19 capability queries with a fixed false once the device is
 * connected and the service is open. Firmware, live weight and status notification members are
 * rejected with JPOS_E_ILLEGAL in every state.
 */
package com.motorola.jpos.service.scale;

import com.motorola.jpos.service.SvcAbstractService;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScaleService19;

public class ScaleService19Imp extends ScaleService18Impl implements ScaleService19
{
	public boolean getCapCompareFirmwareVersion() throws JposException
	{
		// Missing hardware is checked before open state here, so a disconnected device reports
		// JPOS_E_NOHARDWARE even while closed; the ScaleService13Imp getters use the opposite
		// order.
		if(SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE)
		{
			throw new JposException (JposConst.JPOS_E_NOHARDWARE, "Device not connected");
		}
		if (!isOpen)
		{
			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not opened");			
		}

		// Fixed false, and compareFirmwareVersion below throws regardless.
		return false;
	}

	public boolean getCapStatusUpdate() throws JposException
	{
		if(SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE)
		{
			throw new JposException (JposConst.JPOS_E_NOHARDWARE, "Device not connected");
		}
		if (!isOpen)
		{
			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");			
		}

		// Fixed false, and StatusNotify below is rejected in both directions.
		return false;
	}

	public boolean getCapUpdateFirmware() throws JposException
	{
		if(SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE)
		{
			throw new JposException (JposConst.JPOS_E_NOHARDWARE, "Device not connected");
		}
		if (!isOpen)
		{
			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");			
		}

		// Fixed false, and updateFirmware below throws in every state.
		return false;
	}

	/**
	 * No live weight is offered; readWeight in ScaleService12Impl is the way to obtain a weight.
	 */
	public int getScaleLiveWeight() throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported yet.");
	}

	public int getStatusNotify() throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported yet.");
	}

	public void setStatusNotify(int value) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported yet.");
	}

	/**
	 * result is left untouched, and callers get only the exception.
	 */
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported yet.");
	}

	public void updateFirmware(String firmwareFileName) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported yet.");
	}
}
