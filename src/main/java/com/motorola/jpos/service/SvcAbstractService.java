/*
 * Abstract base for JavaPOS device services that holds the common property values and gates their
 * getters on device presence, then open status, then claim status. The constructor gives each
 * instance its own native argument structs and calls Initiate on the scale package's scanner core.
 * Presence lives in the static state field, which every instance shares and the plug-and-play
 * polling thread rewrites. The isOpen and claimed flags belong to each instance.
 */
package com.motorola.jpos.service;

import com.motorola.jpos.jni.ArgStruct;
import com.motorola.jpos.jni.GetScannerArgStruct;
import com.motorola.jpos.jni.OpenArgStruct;
import com.motorola.jpos.jni.scale.JCoreScanner;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

public abstract class SvcAbstractService implements BaseService, JposServiceInstance
{
    protected boolean capCompareFirmwareVersion = false;

    protected int outputID;

    protected String checkHealthText = "";

    protected boolean claimed = false;

    protected int dataCount;

    protected int deviceControlVersion;

    protected String deviceControlDescription = "";

    /**
     * Uses the JavaPOS version encoding major*1000000 + minor*1000 + build, so 1013000 reads as
     * 1.13.0.
     */
    protected int deviceServiceVersion = 1013000;

    protected String deviceServiceDescription = "";

    protected String physicalDeviceDescription = "";

    protected String physicalDeviceName = "";

    /**
     * Static, so one attach/detach status serves every service instance. Besides JposConst state
     * values it can hold JPOS_E_NOHARDWARE as the detached marker. Volatile makes writes from the
     * polling thread visible to getters on other threads.
     */
    public static volatile int state = JposConst.JPOS_S_CLOSED;

    /**
     * Kept for each instance; the constructor clears it, and every guarded getter throws
     * JPOS_E_CLOSED while it is false.
     */
    public volatile boolean isOpen;

    protected EventCallbacks eventCallBacks = null;

    protected boolean autoDisable = false;

    protected boolean dataEventEnabled = false;

    protected boolean deviceEnabled = false;

    protected boolean freezeEvents = false;

    protected int powerNotify;

    protected int powerState;

    protected boolean capStatisticsReporting = false;

    protected boolean capUpdateFirmware = false;

    protected boolean capUpdateStatistics = false;

    protected int capPowerReporting;

    protected JposEntry jposEntry = null;

    /**
     * Each instance gets its own struct of each kind, allocated in the constructor.
     */
    protected OpenArgStruct openArgStruct = null;

    protected ArgStruct argStruct = null;

    protected GetScannerArgStruct getScannerArgStruct = null;

    /**
     * Allocates the argument structs and calls Initiate on the native scanner core for each new
     * instance, then marks the device idle but not open, unless it is detached.
     */
    public SvcAbstractService()
    {
        if (this.openArgStruct == null)
        {
            this.openArgStruct = new OpenArgStruct();
        }
        if (this.argStruct == null)
        {
            this.argStruct = new ArgStruct();
        }
        if (this.getScannerArgStruct == null)
        {
            this.getScannerArgStruct = new GetScannerArgStruct();
        }

        JCoreScanner.jcoreScanner.Initiate();
        isOpen = false;
        // Because state is static, a detach already recorded by the polling thread survives
        // construction of a new instance instead of being reset to idle.
        if (state != JposConst.JPOS_E_NOHARDWARE)
            state = JposConst.JPOS_S_IDLE;
    }

    /**
     * Like the getters after it, this checks presence before open status, so a device that is both
     * detached and closed reports JPOS_E_NOHARDWARE, not JPOS_E_CLOSED.
     */
    public String getCheckHealthText() throws JposException
    {

        if (state == JposConst.JPOS_E_NOHARDWARE)
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
        if (isOpen == false)
            throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
        return checkHealthText;
    }

    public boolean getClaimed() throws JposException
    {

        if (state == JposConst.JPOS_E_NOHARDWARE)
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
        if (isOpen == false)
            throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
        return claimed;
    }

    /**
     * Adds a third check: even when the device is present and open, this throws JPOS_E_NOTCLAIMED
     * until claimed is true.
     */
    public boolean getDeviceEnabled() throws JposException {

        if (state == JposConst.JPOS_E_NOHARDWARE)
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
        if (isOpen == false)
            throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
        if (claimed == false)
            throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
        return deviceEnabled;
    }

    public String getDeviceServiceDescription() throws JposException {

        if (state == JposConst.JPOS_E_NOHARDWARE)
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
        if (isOpen == false)
            throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
        return deviceServiceDescription;
    }

    public int getDeviceServiceVersion() throws JposException {

        if (state == JposConst.JPOS_E_NOHARDWARE)
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
        if (isOpen == false)
            throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
        return deviceServiceVersion;
    }

    public boolean getFreezeEvents() throws JposException {

        if (state == JposConst.JPOS_E_NOHARDWARE)
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
        if (isOpen == false)
            throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
        return freezeEvents;
    }

    public String getPhysicalDeviceDescription() throws JposException {

        if (state == JposConst.JPOS_E_NOHARDWARE)
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
        if (isOpen == false)
            throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
        return physicalDeviceDescription;
    }

    public String getPhysicalDeviceName() throws JposException {

        if (state == JposConst.JPOS_E_NOHARDWARE)
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
        if (isOpen == false)
            throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
        return physicalDeviceName;
    }

    /**
     * Has no guards, so it can return JPOS_E_NOHARDWARE, which is an error code rather than one of
     * the JPOS_S_ state values.
     */
    public int getState() throws JposException {
        
        return state;
    }

    public void deleteInstance() throws JposException {
    }

    /**
     * Package-private, so only classes in this package can attach or read the configuration entry.
     */
    void setJposEntry(JposEntry jposEntry)
    {
        this.jposEntry = jposEntry;
    }

    JposEntry getJposEntry()
    {
        return this.jposEntry;
    }

    /**
     * Resets the struct allocated in the constructor through ArgStruct's own clear method.
     */
    protected void clearArgStruct()
    {
        argStruct.clearArgStruct();
    }
}
