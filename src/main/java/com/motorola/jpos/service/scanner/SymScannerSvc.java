/*
 * Implements the base lifecycle and event delivery of a UnifiedPOS scanner service. open reads the
 * logical device's registry entry into a ScannerConfig and starts the ScanEventQueue, claim
 * retries opening a USBScannerWin32 device, setDeviceEnabled turns the device on and off, and
 * release and close undo these steps. open, claim, release, close and the enable and freeze
 * setters do their work under the queue object's monitor, and the setters and close call notify on
 * it. The queue calls back through ScanEventSink: ScanEventHandler copies scan bytes into the data
 * fields and forwards each event to the registered EventCallbacks, and ScanDataReceived applies
 * auto-disable. Calls are expected in the order open, claim, enable, and most getters and actions
 * throw JPOS_E_CLOSED before open.
 */
package com.motorola.jpos.service.scanner;

import com.motorola.jpos.jni.OpenArgStruct;
import com.motorola.jpos.service.SvcDirectIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

// ---------------------------------------------------------------------------------------------------------------------
public class SymScannerSvc implements
                                    JposConst,
                                    ScanEventSink
    {
    /**
     * Fixed value reported by getDeviceServiceVersion once the service is open.
     */
    protected static final int     _iServiceVer                    = 1012000;
	
    /**
     * Static, so one claim flag is shared by every instance in the JVM; setDeviceEnabled,
     * checkHealth and release use it to tell a device claimed by another instance (flag true, this
     * instance not owner) from an unclaimed one.
     */
    protected static boolean       _fClaimed                       = false;

    /**
     * Read by ScanDataReceived to disable the device after each scan; in this class it is only
     * ever set to false, by open.
     */
    protected        boolean       _fAutoDisable                   = false;
    protected        boolean       _fCapCompareFWVer               = false;
    protected        boolean       _fCapStatsReporting             = false;
    protected        boolean       _fCapUpdateFW                   = false;
    protected        boolean       _fCapUpdateStats                = false;
    /**
     * Chooses whether ScanEventHandler builds the label bytes and keeps the scan type, or leaves
     * the label empty and the type at 0.
     */
    protected        boolean       _fDecodeData                    = false;
    /**
     * True only for the instance whose claim succeeded; enabling, checkHealth and release all
     * demand it.
     */
    protected        boolean       _fDeviceOwner                   = false;
    protected        boolean       _fDeviceOwnerAvailable          = false;
    protected        boolean       _fOpened                        = false;
    
    /**
     * Stays empty until checkHealth succeeds; open resets it to empty.
     */
    protected        String        _strHealthText                  = "";
    protected String physicalDeviceDescription = null;
    protected String physicalDeviceName = null;
    protected        String        _strServiceDesc                 = 
                                                        "UnifiedPOS Compatible Serial/USB Scanner Service Driver"
                                                      + ", (C) 2016 Northwind Devices. All rights reserved.";

    /**
     * Replaced by a new array on each data event, never edited in place; both start empty so reads
     * before the first scan get zero-length arrays.
     */
    protected        byte[]        _abScanData                     = new byte[0];
    protected        byte[]        _abScanDataLabel                = new byte[0];
    
    /**
     * Only open (IDLE) and close (CLOSED) change this; claim and enable leave it unchanged.
     */
    protected        int           _iState                         = JPOS_S_CLOSED;
    protected        int           _iCapPowerReporting             = JPOS_PR_NONE;
    protected        int           _iPowerNotify                   = JPOS_PN_DISABLED;
    protected        int           _iPowerState                    = JPOS_PS_UNKNOWN;
    protected        int           _iScanDataType                  = 0;
    
    /**
     * Created once in the constructor and kept for the object's life; its monitor guards the state
     * changes, and its flags hold the enabled, data-event and freeze state.
     */
    protected ScanEventQueue _seqEvents                = null;

    protected JposEntry      _jpe                       = null;
    protected EventCallbacks _ecbs                      = null;

    /**
     * Set by a successful claim and not cleared by release, so directIO's null check only tells
     * whether a claim has ever succeeded.
     */
    protected ScannerDvc     _scnDvc                    = null;
    /**
     * Holds the constructor defaults until open overwrites the port, scanner type and claim level
     * and, for type 7, the serial and UPC settings.
     */
    protected ScannerConfig  _scnCfg                    = null;

    /**
     * Set by claim around its own call to release so that release skips disabling the device.
     */
    protected boolean _alreadyClaimed = false;
	
    // --- Lifetime Methods ------------------------------------------------------------------------------------------
    public SymScannerSvc()
        {
        // The queue gets this instance as its sink, so queued events come back through
        // ScanEventHandler and ScanDataReceived.
        _seqEvents = new ScanEventQueue(this);
        _scnCfg = new ScannerConfig("COM1:", 9600, 8, 1, 1);
        }
    
    // --- Implementation of JposBase methods (portion) --------------------------------------------------------------
    public String getCheckHealthText()          throws JposException {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open");
        }

        return _strHealthText;
        }
    
    public boolean getClaimed()                 throws JposException {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open");
        }

        return _fClaimed;
        }
    
    public boolean getDeviceEnabled()           throws JposException {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open");
        }
        
        // Enabled state is kept in the queue rather than in this class, so the queue reads it
        // directly.
        return _seqEvents._fEnabled;
        }
    
    public void setDeviceEnabled(boolean value) throws JposException {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open");
        }
        
        // Ownership is checked before the static claim flag: not owner with no claim anywhere
        // gives NOTCLAIMED, not owner while another instance holds the claim gives CLAIMED.
        if (!_fDeviceOwner) {
            if (!this._fClaimed) {
                throw new JposException(JPOS_E_NOTCLAIMED, "Device is not claimed");
            } else {
                throw new JposException(JPOS_E_CLAIMED, "Device is already claimed by another control instance");
            }
        }

        // Comparing first makes a repeated call with the same value a no-op that never reaches the
        // device.
        synchronized(this._seqEvents)   {
            // The flag is set before the device call, so if the device reports no scanners the
            // flag is left disabled when the exception is thrown.
            if (value != this._seqEvents._fEnabled) {
                this._seqEvents._fEnabled = value;
                // With no device object yet, only the flag changes and no error is raised.
                if (_scnDvc != null && !_scnDvc.setEnabled(value)) {
                    this._seqEvents._fEnabled = false;
                    throw new JposException(JPOS_E_ILLEGAL, "No scanners found");
                }
            }
        }
    }
    
    public String getDeviceServiceDescription() throws JposException
        {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open");
        }
        
        return _strServiceDesc;
        }
    
    public int getDeviceServiceVersion()        throws JposException
        {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open");
        }
        
        return _iServiceVer;
        }
    
    public boolean getFreezeEvents()            throws JposException
        {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open");
        }

        return _seqEvents._fFreezeEvents;
        }
    
    public void setFreezeEvents(boolean value)  throws JposException
        {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open");
        }

        synchronized(this._seqEvents)
            {
            // Only an actual change notifies, so repeating the current value wakes nothing.
            if (value != _seqEvents._fFreezeEvents)
                {
                _seqEvents._fFreezeEvents = value;
                // notify wakes one thread waiting on the queue's monitor, if any, so a change of
                // freeze state is seen without waiting for another wake-up.
                _seqEvents.notify();
                }
            }
        }
    
    public String getPhysicalDeviceDescription() throws JposException
        {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open"); }
        
        return physicalDeviceDescription;
        }
    
    public String getPhysicalDeviceName()       throws JposException
        {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open"); }

        return physicalDeviceName;
        }
    
    public int getState()                       throws JposException
        {
        // Unlike the other getters this answers even when closed, returning JPOS_S_CLOSED.
        return(_iState);
        }
    
    public void checkHealth(int level)          throws JposException {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open");
        }
        
        if (!_fDeviceOwner) {
            if (!this._fClaimed) {
                throw new JposException(JPOS_E_NOTCLAIMED, "Device is not claimed"); }
            else {
                throw new JposException(JPOS_E_CLAIMED, "Device is already claimed by another control instance"); }
            }

        if (!_seqEvents._fEnabled) {
            throw new JposException(JPOS_E_DISABLED, "Device is not enabled"); }
        
        // Only JPOS_CH_INTERNAL is accepted; the check does not touch the device and succeeds
        // whenever the state checks above pass.
        if (level != JPOS_CH_INTERNAL) {
            throw new JposException(JPOS_E_ILLEGAL, 
                                    "Device only supports internal health checks");
            }

        this._strHealthText = "Internal HCheck: Successful";
        }

    /**
     * Repeatedly builds and opens a new USBScannerWin32 until one opens or the timeout runs out.
     * If this instance already owns the claim it is released first; if another instance holds it,
     * release throws JPOS_E_CLAIMED out of claim.
     */
    public void claim(int timeout) throws JposException {
        boolean fClaimed = false;

	    // -1 means wait without limit; 0 and positive values are milliseconds.
	    if (timeout < -1) {
            throw new JposException(JPOS_E_ILLEGAL, "Invalid timeout value");
        }
        
        // Try to open the device every half second until the timeout is reached
		
        synchronized(this._seqEvents) {
			
            if (!this._fOpened) {
                throw new JposException(JPOS_E_CLOSED, "Service is not open");
            }

            _alreadyClaimed = false;
			if(_fClaimed) {
                // Release the current claim before claiming again
				_alreadyClaimed = true;
				// The monitor is reentrant, so release can take it again; with _alreadyClaimed
				// set, release skips disabling and only closes the device and clears the flags.
				release();
            }
			
            // Start time of the wait, used by the elapsed-time check at the end of each failed
            // attempt.
            long msTimeout = System.currentTimeMillis();
	       
            while(!fClaimed) {
                // Both operating-system branches build and open the same device class with the
                // same arguments.
                if(System.getProperty("os.name").toLowerCase().indexOf("windows")>= 0) {
			        USBScannerWin32 scnDvc = null;

			        // The device gets the config, the queue and the event source of the callbacks
			        // stored by open.
			        if(null != (scnDvc = new USBScannerWin32(_scnCfg,
			                                                 _seqEvents,
			                                                 this._ecbs.getEventSource())) && 
                       scnDvc.open()) {
				        _scnDvc = scnDvc;
				        _fClaimed = true;
                        _fDeviceOwner = true;
                        _fDeviceOwnerAvailable = true;
                        fClaimed = true;
				        break;
			        } 
                    else{
				        scnDvc = null;
			        }
		        } 
                else {
                    USBScannerWin32 scnDvc = null;
                    if(null != (scnDvc = new USBScannerWin32(_scnCfg,
                                                             _seqEvents,
                                                             this._ecbs.getEventSource())) && 
                       scnDvc.open()) {
                        _scnDvc = scnDvc;
                        _fClaimed = true;
                        _fDeviceOwner = true;
                        _fDeviceOwnerAvailable = true;
                        fClaimed = true;
                        break;
		            } 
                    else {
                        scnDvc = null;
		            }	        	     
	            }
				
                //Check to see if timeout has expired
                if(timeout < 0 || System.currentTimeMillis() - msTimeout <= timeout) {
                    try{
	      	    	    Thread.sleep(1000/2);
	      	        } 
                    catch (InterruptedException e) {}
                } 
                else {
	                break;
                }
            }
        }

        //If the device was not found then throw exception
        if(!fClaimed) {
            // Reached when the loop ends without an open device, which is when the timeout has
            // passed.
            throw new JposException(JPOS_E_TIMEOUT, "Device does not exist");
        }
	}
    
    /**
     * Tears down in order: flags the queue to stop and wakes it, disables the device, releases the
     * claim if owned, clears the queue and marks the service closed. Failures from disabling and
     * releasing are swallowed, so once past the open check close always ends closed.
     */
    public void close() throws JposException
        {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open"); }
        else 
            {
            synchronized(this._seqEvents)
                {
                _seqEvents._fStopThread = true;
                _seqEvents.notify();
                
                try
                    {
                    // Disabled before release so the device is turned off while this instance
                    // still owns it.
                    if (_seqEvents._fEnabled) {
                        try
                            {
                            setDeviceEnabled(false);
                            }
                        catch(JposException e)
                            {
                            }
                        }

                    if (_fDeviceOwner) {
                        release();
                        }
                    }
                catch(JposException e)
                    {
                    }
                
                _seqEvents.Clear();
                
                _fOpened = false;
                _iState  = JPOS_S_CLOSED;
                }
            }
        }
    
    /**
     * The device is checked before open and claim, so before any successful claim this throws
     * JPOS_E_ILLEGAL even on a closed service. Only the shared claim flag is checked, not
     * ownership by this instance, and the arguments go to SvcDirectIO unchanged.
     */
    public void directIO(int command, int[] data, Object object) throws JposException	{

        if(this._scnDvc!= null) {
            if (!this._fOpened) {
                throw new JposException(JPOS_E_CLOSED, "Service is not open"); }

            if (!this._fClaimed) {
                throw new JposException(JPOS_E_NOTCLAIMED, "Device is not claimed"); }

            SvcDirectIO.directIO(command, data, object, false);
        }
        else {
            throw new JposException(JPOS_E_ILLEGAL, "Direct IO error");
        }		
    }
    
    /**
     * Every exception, the JposExceptions thrown here included, is caught, printed and thrown on
     * as a JposException, so a failed open leaves the service closed.
     */
    public void open(String logicalName, EventCallbacks callbacks) throws JposException  {
        // The whole open runs under the queue monitor so it cannot interleave with claim, release
        // or close.
        synchronized(this._seqEvents)
            {
            try {
                if (this._fOpened) {
                    throw new JposException(JPOS_E_ILLEGAL, "Service is already open"); }

                // Looks up the logical name in the JavaPOS registry; a missing entry ends open
                // with JPOS_E_NOEXIST.
                this._jpe = JposServiceLoader.getManager().getEntryRegistry().
                            getJposEntry(logicalName);

                if (this._jpe ==  null) {
                    throw new JposException(JPOS_E_NOEXIST, "Logical device could not be found"); }

                // Stored before any property parsing; claim takes the event source from these
                // callbacks and ScanEventHandler fires events through them.
                this._ecbs = callbacks;

                // Each open starts from a disabled, unfrozen queue and cleared capabilities and
                // data, whatever an earlier session left.
                _seqEvents._fEnabled  = false;
                _seqEvents._fDataEventEnabled = false;
                _seqEvents._fFreezeEvents     = false;

                this._fAutoDisable = false;

                this._fCapCompareFWVer   = false;
                this._fCapStatsReporting = false;
                this._fCapUpdateFW       = false;
                this._fCapUpdateStats    = false;
                this._fDecodeData        = false;
                this._fDeviceOwner       = false;

                this._strHealthText      = "";
                this._abScanData         = new byte[0];
                this._abScanDataLabel    = new byte[0];
                

                this._iCapPowerReporting = JPOS_PR_NONE;
                this._iPowerNotify       = JPOS_PN_DISABLED;
                this._iPowerState        = JPOS_PS_UNKNOWN;
                this._iScanDataType      = 0;
                
                JposEntry.Prop     prop;
                
                this.physicalDeviceDescription = "";
				               
                prop  = _jpe.getProp("productDescription");
                if (prop != null) {
                    this.physicalDeviceDescription = prop.getValueAsString(); }
				  
                // A missing or empty productDescription falls back to a fixed text; productName
                // below works the same way.
                if ("".equals(this.physicalDeviceDescription)) {
                    this.physicalDeviceDescription = "Northwind Serial/USB Scanner"; }
                
                this.physicalDeviceName = "";
                
                prop  = _jpe.getProp("productName");
                if (prop != null) {
                    this.physicalDeviceName = prop.getValueAsString(); }
                
                if ("".equals(this.physicalDeviceName)) {
                    this.physicalDeviceName = "Northwind Scanner"; }
                
                // ScannerType defaults to 6 when absent; only the value 7 changes what happens
                // below.
                String strScannerType = "6";
                prop  = _jpe.getProp("ScannerType");
                if (prop != null) {
                    strScannerType = prop.getValueAsString(); }
                
                this._scnCfg._iExclusiveClaimLevel = 0;
                prop  = _jpe.getProp("ExclusiveClaimLevel");
                // Only the exact string 1 gives level 1; any other value or no property gives 0.
                if (prop != null && prop.getValueAsString().equals("1")) {
                    this._scnCfg._iExclusiveClaimLevel = 1; }
                    
                this._scnCfg._strPortName = "";
                
                String strPort = null;
                         
                prop  = _jpe.getProp("port");
                if (prop != null) {
                    this._scnCfg._strPortName = prop.getValueAsString();
                    strPort = prop.getValueAsString();}
                else {
                    // Without a port property the port is ALL, which matches none of the names
                    // below, so ScannerType decides.
                    this._scnCfg._strPortName = "ALL";
                    strPort = "ALL";				
                }
                
                //Set the device type
                if (strPort.equals("USBIBMTT")) {
                    _scnCfg._iScannerType = OpenArgStruct.SCANNER_TYPES_IBMUSBTT;
                } 
                else if (strPort.equals("USBIBMHID") || strPort.equals("USB")) {
                    _scnCfg._iScannerType = OpenArgStruct.SCANNER_TYPES_IBMHID;
                }
                else if (strPort.equals("SNAPI")) {
                    _scnCfg._iScannerType = OpenArgStruct.SCANNER_TYPES_SNAPI;
                }
                else if (strPort.equals("SSI")) {
                    _scnCfg._iScannerType = OpenArgStruct.SCANNER_TYPES_SSI;
                }
                // Otherwise a scanner type of 7 selects the serial port settings
                else if (strScannerType.equals("7")) {
                    //Set COM  values  
                    int iBaud = GetIntProp("baud", 9600);
                    // Only the five listed rates are kept; for example 4800 or a non-numeric value
                    // falls back to 9600.
                    switch (iBaud) {
                        case  9600: case 19200: case 38400:
                        case 57600: case 115200:
                            this._scnCfg._iBaudRate = iBaud;
                            break;
                        default: 
                            this._scnCfg._iBaudRate = 9600;
                            break;
                    }
                
                    // A missing property yields 7, but an out-of-range value such as 9 yields 8.
                    int iDataBits = GetIntProp("databits", 7);
                    switch(iDataBits) {
                        case 5: case 6: case 7: case 8:
                            this._scnCfg._iDataBits = iDataBits;
                            break;
                        default: 
                            this._scnCfg._iDataBits = 8;
                            break;
                    }
                    
                    // Maps the configured value to the config code: 1 gives 0, 2 gives 2, 3 gives
                    // 1, and missing or other values give 0.
                    int iStopBits = GetIntProp("stopbits", 0);
                    switch(iStopBits) {
                        case  1: this._scnCfg._iStopBits = 0; break;
                        case  2: this._scnCfg._iStopBits = 2; break;
                        case  3: this._scnCfg._iStopBits = 1; break;
                        default: this._scnCfg._iStopBits = 0; break;
                    }
                    
                    String strParity = "O";
                    prop  = this._jpe.getProp("parity");
                    if (prop != null) {
                        strParity = prop.getValueAsString(); }
                    
                    // Only the first character counts, so Even and e both give 2; an empty value
                    // makes charAt throw, which the catch turns into JPOS_E_FAILURE.
                    switch (strParity.charAt(0)) {
                        case 'E': case 'e': this._scnCfg._iParity = 2; break;
                        case 'N': case 'n': this._scnCfg._iParity = 0; break;
                        case 'O': case 'o': this._scnCfg._iParity = 1; break;
                        default:            this._scnCfg._iParity = 1; break;
                    }
                    
                    int iUPCALength = GetIntProp("UPCALength", 13);
                    // Values outside 10 to 14 become 13, e.g. 20 gives 13; UPCELength below keeps
                    // 6 to 9 with 7 as fallback.
                    if (iUPCALength < 10 || iUPCALength > 14) {
                        iUPCALength = 13; }
                    this._scnCfg._iUPCALength = iUPCALength;
                    
                    int iUPCELength = GetIntProp("UPCELength", 7);
                    if (iUPCELength < 6 || iUPCELength > 9) {
                        iUPCELength = 7; }
                
                    this._scnCfg._iUPCELength = iUPCELength;
                    this._scnCfg._iScannerType = 7;
                }
                // Otherwise use the default scanner type
                else {
                    // Any port other than the four named ones, with ScannerType not 7, gets type
                    // 1.
                    this._scnCfg._iScannerType = 1;
                }
           
                // The queue is started only after all settings are read, and the service is marked
                // open last, so a failure anywhere above leaves it closed.
                _seqEvents._fStopThread = false;
                _seqEvents.start();

                _fOpened = true;
                _iState = JPOS_S_IDLE;
		    } 
            catch (Exception e) {
                e.printStackTrace();
                throw e instanceof JposException ? (JposException) e : new JposException(JPOS_E_FAILURE, e.toString(), e);
            }
        } // end synchronized
    }
    
    /**
     * Disables the device unless claim is the caller, closes the device and clears ownership and
     * the shared claim flag. JposExceptions inside the block are swallowed, so the flags are
     * cleared even when disabling fails.
     */
    public void release() throws JposException
        {
        if (!this._fOpened) {
            throw new JposException(JPOS_E_CLOSED, "Service is not open"); }
        
        if(!_fDeviceOwner) {
            if (!this._fClaimed) {
                throw new JposException(JPOS_E_NOTCLAIMED, "Device is not claimed"); }
            else {
                throw new JposException(JPOS_E_CLAIMED, "Device is already claimed by another control instance"); }
            }
       
        synchronized(this._seqEvents) {
            try {
                if (!_alreadyClaimed && _seqEvents._fEnabled) {
                    setDeviceEnabled(false);
		        }

		        USBScannerWin32 scnDvc = null;
	            // The stored device is cast to USBScannerWin32, the only device class claim
	            // assigns.
	            if((scnDvc = (USBScannerWin32) _scnDvc)!= null){
			        scnDvc.close();
		        }
            }
            catch (JposException e) {
            }
                
            _fDeviceOwner = false;
            // Clearing the static flag frees the claim for every instance in the JVM.
            _fClaimed= false;
        }
    }
    
    /**
     * Does nothing and throws nothing.
     */
    public void deleteInstance() throws JposException {
        return;
    }
    
    // --- Implementation of ScanEventSink methods ++++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    public void ScanDataReceived()                    {
        // Sink callback from the queue; with auto-disable on, the device is turned off and a
        // refusal is ignored.
        if (_fAutoDisable) {
            try {
                 setDeviceEnabled(false); }
            catch (JposException e) {
                 }
            }
        }
    
    @Override
    public void ScanEventHandler(ScanEventQueueEntry seqe)  {
        // Read once into a local; with no callbacks registered yet, the event is dropped.
        EventCallbacks ecbs = this._ecbs;

        if (ecbs != null) {
            switch (seqe._iEventType) {
                // Scan fields are refreshed before the data event is fired, so a listener reading
                // them sees this scan.
                case 0: // data event
                    if (_fDecodeData) {
                        _iScanDataType = seqe._iScanType;
                        int iLen   = seqe._iDataLength;
                        int iIdx   = 0;
                        this._abScanData = new byte[0];

                        // A non-positive type length is a negated offset into the raw data: -3
                        // starts copying at index 3, and any positive value starts at 0.
                        int iStart = seqe._iTypeLength <= 0 ? -seqe._iTypeLength : 0;
                        // For scan type 0x68 with 10 data bytes the label is 13 long: three fixed
                        // bytes fill indices 0 to 2, then the loop copies 10 bytes from iStart
                        // into indices 3 to 12.
                        if (_iScanDataType == 0x68 && iLen == 0x000A) {
                            iLen += 3;
                            this._abScanDataLabel = new byte[iLen];
                            this._abScanDataLabel[iIdx++] = 0x39;
                            this._abScanDataLabel[iIdx++] = 0x37;
                            this._abScanDataLabel[iIdx++] = 0x38;
                        } 
                        else {
                            this._abScanDataLabel = new byte[iLen];
                        }
                        
                        // The raw data must hold as many bytes from iStart as the loop copies;
                        // otherwise the copy throws ArrayIndexOutOfBoundsException.
                        while (iIdx < iLen) {
                            this._abScanDataLabel[iIdx] = seqe._abScanData[iStart];

                            // In BCD data any byte below 0x20 is raised by 0x30, e.g. 0x05 becomes
                            // 0x35; bytes at or above 0x20 are kept.
                            if (seqe._fIsBCD && this._abScanDataLabel[iIdx] < 0x20) {
                                this._abScanDataLabel[iIdx] += 0x30; 
                                }
                            
                            iIdx++;
                            iStart++;
                        }
                        // The full raw data, bytes before iStart included, is copied again with
                        // the same BCD shift, independently of the label.
                        iLen = seqe._abScanData.length;
                        this._abScanData = new byte[iLen];
                        
                        for (iIdx = 0; iIdx < iLen; iIdx++) {
                            this._abScanData[iIdx] = seqe._abScanData[iIdx];
                            
                            if (seqe._fIsBCD && this._abScanData[iIdx] < 0x20) {
                                this._abScanData[iIdx] += 0x30; 
                                }
                        }
                    }
                    else {
                        // Without decoding, the label is empty and the type 0, while the raw bytes
                        // still get the BCD shift.
                        _iScanDataType = 0;
                        this._abScanDataLabel = new byte[0];

                        int iLen = seqe._abScanData.length;
                        this._abScanData = new byte[iLen];

                        for (int iIdx = 0; iIdx < iLen; iIdx++) {
                            this._abScanData[iIdx] = seqe._abScanData[iIdx];
                            if (seqe._fIsBCD && this._abScanData[iIdx] < 0x20) {
                                this._abScanData[iIdx] += 0x30;     
                                }
                            }
                    }
                    // The queued event object is cast to the type that matches its event code and
                    // handed on unchanged; codes other than 0 to 3 are ignored.
                    ecbs.fireDataEvent((DataEvent)seqe._jpe);
                break;
                    
                case 1: // direct IO event
                    ecbs.fireDirectIOEvent((DirectIOEvent)seqe._jpe);
                break;
                    
                case 2: // error event
                    ecbs.fireErrorEvent((ErrorEvent)seqe._jpe);
                break;
                    
                case 3: // status update event
                    ecbs.fireStatusUpdateEvent((StatusUpdateEvent)seqe._jpe);
                break;
          
                default:
                break;
            }
        }
    }
    // --- Private helper methods ----------------------------------------------------------------------------------------------------------
	private int GetIntProp(String strName, int iDefaultValue)
		{
		// Returns the default when the property is absent or its text does not parse as an int,
		// e.g. abc or a number with surrounding spaces.
		int iValue;

		JposEntry.Prop  prop  = this._jpe.getProp(strName);
		
		if (prop == null)
			{
			iValue = iDefaultValue;
			}
		else
			{
			try
				{
				iValue = Integer.parseInt(prop.getValueAsString());
				}
			catch (Exception e)
				{
				iValue = iDefaultValue;
				}
            }

        return iValue;
    	}
    }
