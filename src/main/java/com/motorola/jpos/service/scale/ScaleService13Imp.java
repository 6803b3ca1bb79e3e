/*
 * Fills in the ScaleService13 members. A few capability getters require an open, connected device,
 * zeroScale sends a command to the native layer, and a long list of properties and methods reject
 * every call with JPOS_E_ILLEGAL. zeroScale uses the same argStruct sequence as readWeight: check
 * state, reset, build the scanner-ID XML, set the opcode, execute, then inspect the status. The
 * capability getters return either a constant false or an inherited field, so none of them queries
 * the device.
 */
package com.motorola.jpos.service.scale;

import com.motorola.jpos.jni.ArgStruct;
import com.motorola.jpos.jni.JniXmlElement;
import com.motorola.jpos.jni.scale.JCoreScanner;
import com.motorola.jpos.service.SvcAbstractService;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScaleService13;

public class ScaleService13Imp extends ScaleService12Impl implements ScaleService13
{

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getCapDisplayText()
	 */
	public boolean getCapDisplayText() throws JposException {
		// Open is checked before hardware here, the reverse of ScaleService12Impl.getCapDisplay,
		// so a closed and disconnected service reports JPOS_E_CLOSED.
		if (!isOpen) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
		}
	    if (SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE) {
		    throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");	    
	    }
		// Fixed false, matching getCapDisplay; displayText and getMaxDisplayTextChars below throw
		// in every state.
		return false;
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getCapPriceCalculating()
	 */
	public boolean getCapPriceCalculating() throws JposException {
		if (!isOpen) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
		}
	    if (SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE) {
		    throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");	    
	    }
		// Fixed false, and the unit price and sales price accessors below throw.
		return false;
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getCapPowerReporting()
	 */
	public int getCapPowerReporting() throws JposException {
			if(!isOpen)
		    {
		        throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		    }
	        if (SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE) {
	            throw new JposException(JposConst.JPOS_E_NOHARDWARE,
	                    "Device not connected");
	        }
	        else {
	            // Returns the inherited capPowerReporting field; the power properties below throw
	            // whatever value that field holds.
	            return capPowerReporting;
	        }
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getCapTareWeight()
	 */
	public boolean getCapTareWeight() throws JposException {
		if (!isOpen) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
		}
	    if (SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE) {
		    throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");	    
	    }
		// Fixed false; getTareWeight and setTareWeight below reject every call.
		return false;
	}
	
	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getCapZeroScale()
	 */
	public synchronized boolean getCapZeroScale() throws JposException {
		// Same open-then-hardware order as the other getters in this class.
		if(!isOpen)
	    {
	        throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
	    }
        if (SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE) {
            throw new JposException(JposConst.JPOS_E_NOHARDWARE,
                    "Device not connected");
        }
        // Inherited field returned as held, with no device query.
        return capZeroScale;
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getAsyncMode()
	 */
	public boolean getAsyncMode() throws JposException {
		if(!isOpen)
        {
            throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
        }        
        if (SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE)
        {
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
        }
		// Always false, and setAsyncMode below rejects changes, so readWeight only ever returns
		// its value directly.
		return false;
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#setAsyncMode(boolean)
	 */
	public void setAsyncMode(boolean asyncMode) throws JposException {
		// Rejected for either value and in any state, because no open check runs first.
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getAutoDisable()
	 */
	public boolean getAutoDisable() throws JposException {
		// Rejected in any state, like the other unsupported members in this class.
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#setAutoDisable(boolean)
	 */
	public void setAutoDisable(boolean autoDisable) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getDataCount()
	 */
	public int getDataCount() throws JposException {
		// readWeight hands its value back through the array rather than through data events, and
		// this count is rejected.
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getDataEventEnabled()
	 */
	public boolean getDataEventEnabled() throws JposException {
		// Data events can be neither read nor enabled; this getter and the setter below both throw
		// JPOS_E_ILLEGAL.
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#setDataEventEnabled(boolean)
	 */
	public void setDataEventEnabled(boolean dataEventEnabled)
			throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getMaxDisplayTextChars()
	 */
	public int getMaxDisplayTextChars() throws JposException {
		// Rejected, in line with getCapDisplayText returning false.
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getSalesPrice()
	 */
	public long getSalesPrice() throws JposException {
		// Rejected, in line with getCapPriceCalculating reporting false.
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getTareWeight()
	 */
	public int getTareWeight() throws JposException {
		// Tare reads and writes throw whatever value is passed, in line with getCapTareWeight.
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#setTareWeight(int)
	 */
	public void setTareWeight(int tareWeight) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getUnitPrice()
	 */
	public long getUnitPrice() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#setUnitPrice(long)
	 */
	public void setUnitPrice(long unitPrice) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getPowerNotify()
	 */
	public int getPowerNotify() throws JposException {
		// Power notification is rejected even though getCapPowerReporting returns a field value.
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#setPowerNotify(int)
	 */
	public void setPowerNotify(int powerNotify) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#getPowerState()
	 */
	public int getPowerState() throws JposException {
		// No power state is reported, whether the service is open or closed.
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#clearInput()
	 */
	public void clearInput() throws JposException {
		// Rejected even when closed, because no state checks come before it.
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#displayText(java.lang.String)
	 */
	public void displayText(String data) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService13#zeroScale()
	 */
	public synchronized void zeroScale() throws JposException {
		
		// The checks run closed, unclaimed, disconnected, disabled, in that order, so each failure
		// reports the first unmet condition.
		if (false == isOpen) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not Opened");
		}
		if (false == claimed) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED,"Device not Claimed");
		}
		if (SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE)
		{
			throw new JposException (JposConst.JPOS_E_NOHARDWARE, "Device not connected");
		}
		if (false == deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED,"Device not Enabled");
		}
		// Reset before reuse; because both this method and readWeight are synchronized, the two
		// cannot fill argStruct at the same time on one instance.
		argStruct.clearArgStruct();
		StringBuilder sb = new StringBuilder();
		sb.append(JniXmlElement.ELEMENT_INARGS);
		sb.append(JniXmlElement.ELEMENT_SCANNER_ID);
		// The input XML is the same as the one readWeight sends; only the opcode differs.
		sb.append(getScannerArgStruct.scannerIDs[scaleIndex]);
		sb.append(JniXmlElement.ELEMENT_SCANNER_ID_E);
		sb.append(JniXmlElement.ELEMENT_INARGS_E);
		argStruct.inXml = sb.toString();
		argStruct.opcode = ArgStruct.SCALE_ZERO_SCALE;
		// Without the status check below, a device-side failure to zero the scale
		// is not reported to the caller.
		JCoreScanner.jcoreScanner.ExecCommand(argStruct);		
		// Any nonzero status, positive or negative, becomes JPOS_E_FAILURE; zero means success,
		// and the method then returns without setting anything.
		if (0L != argStruct.status) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Error zeroing Scale");
		}
	}
}
