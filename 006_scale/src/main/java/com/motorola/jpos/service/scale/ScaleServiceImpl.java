package com.motorola.jpos.service.scale;

import com.motorola.jpos.jni.ArgStruct;
import com.motorola.jpos.jni.JniXmlElement;
import com.motorola.jpos.jni.OpenArgStruct;
import com.motorola.jpos.jni.scale.JCoreScanner;
import com.motorola.jpos.service.SvcAbstractService;
import com.motorola.jpos.service.SvcDirectIO;
import com.motorola.jpos.service.SvcPnpEventHandle;

import java.io.StringReader;
import java.util.Currency;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.TreeWalkerImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;

/**
 * JavaPOS scale service over the JCoreScanner native layer. open() picks the first attached device
 * reporting a positive scale-weight attribute and stores its position in scaleIndex; every later
 * per-device command addresses getScannerArgStruct.scannerIDs[scaleIndex], so scaleIndex is valid
 * only after a successful open.
 */
public class ScaleServiceImpl extends SvcAbstractService {
	
	public ScaleServiceImpl() {
        this.capStatisticsReporting = false;
        this.capUpdateStatistics = false;
        this.deviceServiceDescription = "UnifiedPOS Compatible Scale Driver, (C) 2013 Acme Scale Works";
        this.physicalDeviceDescription = "";
 
	}
 
	@Override
	public synchronized void open(String logicalName, EventCallbacks cb)
			throws JposException {
		// Code 106 is JPOS_E_ILLEGAL; a second open without close is refused before any registry
		// or native call is made.
		if (true == this.isOpen) {
            throw new JposException(106, "Service is already open");
        }

        // Get JposEntry from Registry
        this.jposEntry = JposServiceLoader.getManager().getEntryRegistry()
                .getJposEntry(logicalName);
        if (null == this.jposEntry) {
            throw new JposException(JposConst.JPOS_E_NOEXIST,
                    "Logical device could not be found");
        }
        
        
        JposEntry.Prop jposEntryProp = this.jposEntry
                .getProp("ErrorOnSameWeight");
        
        if (null != jposEntryProp) {
        	// A non-numeric ErrorOnSameWeight value makes Integer.valueOf throw
        	// NumberFormatException, which escapes open() as an unchecked exception rather than a
        	// JposException.
        	sameWeightError = Integer.valueOf(jposEntryProp
                    .getValueAsString());
        }
        else {
        	sameWeightError = 0;
        }
        
        // Eight slots are allocated but lengthOfArray limits the request to the first entry, which
        // asks for all scanner types.
        this.openArgStruct.ScannerTypes = new short[8];
		this.openArgStruct.lengthOfArray = 1;
		this.openArgStruct.ScannerTypes[0] = OpenArgStruct.SCANNER_TYPES_ALL;
		
        JCoreScanner.jcoreScanner.Open(this.openArgStruct);
        
        if (0L != this.openArgStruct.status) {
        	 throw new JposException(4,
                     "Error opening Scale");
        }
        
        // isOpen is set before the device search, so any exception thrown below leaves the service
        // marked open with the native layer open; a retry of open() then fails with "Service is
        // already open".
        this.isOpen = true;
        
        // Get Scanner
		JCoreScanner.jcoreScanner.GetScanners(this.getScannerArgStruct);
		
		// Is the scale tethered? 
		if (this.getScannerArgStruct.scannerCount > 0) {
			
			// Find the scale and populate the outXML
			if (true == findScale()) {
				
				// Register for events
				this.argStruct.clearArgStruct();
				
				StringBuilder inXml = new StringBuilder();
				inXml.append(JniXmlElement.ELEMENT_INARGS);
				inXml.append(JniXmlElement.ELEMENT_CMDARGS);
				inXml.append(JniXmlElement.ELEMENT_ARGINT);
				// Both argument lists follow the same layout: a leading count of 1, then the
				// subscription value. Here PnP and other events are subscribed together as one
				// comma-joined value.
				inXml.append(1);
				inXml.append(JniXmlElement.ELEMENT_ARGINT_E);
				inXml.append(JniXmlElement.ELEMENT_ARGINT);
				inXml.append(JCoreScanner.SUBSCRIBE_PNP + "," + JCoreScanner.SUBSCRIBE_OTHER);
				inXml.append(JniXmlElement.ELEMENT_ARGINT_E);
				inXml.append(JniXmlElement.ELEMENT_CMDARGS_E);
				inXml.append(JniXmlElement.ELEMENT_INARGS_E);
				this.argStruct.inXml = inXml.toString();
				this.argStruct.opcode = ArgStruct.REGISTER_FOR_EVENTS;
		
				JCoreScanner.jcoreScanner.ExecCommand(this.argStruct);
		
				if (0L != this.argStruct.status) {
					throw new JposException(4,
		                    "Error Registering for Events");
				}
		
				// Get the product description
				this.jpeProp = this.jposEntry
		                .getProp("productDescription");
				if (null != jpeProp) {
					this.physicalDeviceDescription = jpeProp.getValueAsString();
				}
		        
				// Get the Product Name
				this.jpeProp = this.jposEntry
		                .getProp("productName");
				if (null != jpeProp) {
					this.physicalDeviceName = jpeProp.getValueAsString();
				}
				
				@SuppressWarnings("unused")
				SvcPnpEventHandle svcPnpEventHandle = new SvcPnpEventHandle();
				
				// Set the state
				this.capPowerReporting = JposConst.JPOS_PR_NONE;
				// state is static on SvcAbstractService, so this write is seen by every service
				// instance in the process.
				SvcAbstractService.state = JposConst.JPOS_S_IDLE;				
				
				// Get Scale Units
				this.argStruct.clearArgStruct();
				this.argStruct.clearArgStruct();
						
				inXml = new StringBuilder();
				inXml.append(JniXmlElement.ELEMENT_INARGS);
				inXml.append(JniXmlElement.ELEMENT_SCANNER_ID);
				inXml.append(this.getScannerArgStruct.scannerIDs[this.scaleIndex]);
				inXml.append(JniXmlElement.ELEMENT_SCANNER_ID_E);
				inXml.append(JniXmlElement.ELEMENT_INARGS_E);
				this.argStruct.inXml = inXml.toString();
				// The English weight read is issued only to learn the scale's weight mode; its
				// status is not checked, and an empty reply leaves weightUnit at -1.
				this.argStruct.opcode = ArgStruct.SCALE_READ_WEIGHT_ENGLISH;
		
				JCoreScanner.jcoreScanner.ExecCommand(this.argStruct);
				
				try {
					DOMParser parser = new DOMParser();
					parser.reset();
			
					// A null outXml would throw NullPointerException here, which the catch below
					// turns into the generic parsing error.
					if (false == "".equals(this.argStruct.outXml)) {
						parser.parse(new InputSource(new StringReader(this.argStruct.outXml)));
		
						DocumentImpl document = (DocumentImpl)parser.getDocument();
						TreeWalkerImpl tw = (TreeWalkerImpl)document.createTreeWalker(document.getLastChild(), 
								NodeFilter.SHOW_ELEMENT, new AllElements(), true);
						
						String result = searchDomTreeForScaleWeightUnits(tw);
						
						// Did we get no units?
						if (0 == result.length()) {
							throw new JposException(JposConst.JPOS_E_FAILURE,
					                    "No Weight Units Detected");
						}
						else {
							setWeightUnits(result);
						}
					}
				}
				catch (Exception e) {
					// This catch also swallows the "No Weight Units Detected" JposException thrown
					// above, so callers always see JPOS_E_ILLEGAL with "XML parsing error" in that
					// case.
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
			                    "XML parsing error");
				}				
			}
			else {
				throw new JposException(JposConst.JPOS_E_NOHARDWARE,
	                    "No Scale Detected");
			}
		}
		else {
			throw new JposException(JposConst.JPOS_E_NOHARDWARE,
                    "No Device Detected");
		}
	}
	
	@Override
	public synchronized void close() throws JposException {
		
		// Are we claimed?
		if (true == this.claimed) {
			
			// Release the scale
			release();
		}
		
		// Are we not open?
		if (false == isOpen) {
				
			// Throw an error
			throw new JposException(JposConst.JPOS_E_CLOSED,
			    "Device not opened");
		}
		
		// Disable the Scale
		setDeviceEnabled(false);
		
		// Clear the error string
		this.checkHealthText = "";
		
		// Clear the claimed bit
		this.claimed = false;
		
		// Clear the device enabled bit
		this.deviceEnabled = false;
		
		// Reset the Device Description
		this.deviceServiceDescription = "UnifiedPOS Compatible Scale Service Driver, (C) 2013 Acme Scale Works.";

		// Clear the freeze events bit
		this.freezeEvents = false;
		
		// Clear out descriptions and names
		this.physicalDeviceDescription = "";
		this.physicalDeviceName = "";
			
		// Set the State
		SvcAbstractService.state = JposConst.JPOS_S_CLOSED;
		
		// Clear out the event call backs
		this.eventCallBacks = null;
		
		// Only the "other" subscription is removed; open() also subscribed PnP events, and that
		// subscription is left in place.
		this.argStruct.clearArgStruct();
				
		StringBuilder inXml = new StringBuilder();
		inXml.append(JniXmlElement.ELEMENT_INARGS);
		inXml.append(JniXmlElement.ELEMENT_CMDARGS);
		inXml.append(JniXmlElement.ELEMENT_ARGINT);
		inXml.append(1);
		inXml.append(JniXmlElement.ELEMENT_ARGINT_E);
		inXml.append(JniXmlElement.ELEMENT_ARGINT);
		inXml.append(JCoreScanner.SUBSCRIBE_OTHER);
		inXml.append(JniXmlElement.ELEMENT_ARGINT_E);
		inXml.append(JniXmlElement.ELEMENT_CMDARGS_E);
		inXml.append(JniXmlElement.ELEMENT_INARGS_E);
		this.argStruct.inXml = inXml.toString();
		this.argStruct.opcode = ArgStruct.UNREGISTER_FOR_EVENTS;
		
		JCoreScanner.jcoreScanner.ExecCommand(this.argStruct);
		
		if (0L != this.argStruct.status) {
			// The message repeats the register wording although the failing command is the
			// unregister.
			throw new JposException(4,
                    "Error Registering for Events");
		}
	}
	
	@Override
	public synchronized void claim(int timeout) throws JposException {
		// Are we closed?
		if (false == this.isOpen) {
			
			// Throw an error stating the device is not open
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not Opened");
		}
		
        // state holds JposConst.JPOS_S_* values, and this check compares it against an error code;
        // the same comparison guards release() and setDeviceEnabled().
        if (this.state == JposConst.JPOS_E_NOHARDWARE) {
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
        }
        
        // Are we already claimed?
		if (true == this.claimed) {
			
			// Throw an error stating the device is already claimed
			throw new JposException(JposConst.JPOS_E_CLAIMED, "Device Already Claimed");
		}
		
		// Is the timeout greater than or equal to 0?
		if (0 > timeout) {
			
			// Throw an error for an invalid timeout
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid timeout");
		}
		
		// The count comes from the GetScanners call made during open, not from a fresh query.
		if (0 < getScannerArgStruct.scannerCount) {
			// Set the claimed flag
			this.claimed = true;
		}
		else {
			throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
		}
	}
 
	@Override
	public synchronized void release() throws JposException {
		 // Are we closed?
		if (false == this.isOpen) {
			 
			// Throw an error Illegal, Only claim when open
			 throw new JposException(JposConst.JPOS_E_CLOSED, "Device not Opened");
		}
		 
		// Are we not claimed?
	 	if (false == this.claimed) {
			 
	 		// Throw an error stating the device must be claimed
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device Not Claimed");
	 	}
	 	
        if (this.state == JposConst.JPOS_E_NOHARDWARE) {
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
        }	    
 
		// Disable the device
	 	setDeviceEnabled(false);
	 	
		 // Clear the claimed flag
	 	this.claimed = false;	
	}
 
	@Override
	public synchronized void setDeviceEnabled(boolean deviceEnabled)
			throws JposException {
		// Are we closed?
		if (false == this.isOpen) {
			 
			// We need to be open
			 throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
			 
	    if (this.state == JposConst.JPOS_E_NOHARDWARE) {
	        throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
	    }		
		
		// Cleared first so no inXml or status from an earlier command remains when the opcode is
		// set below.
		this.argStruct.clearArgStruct();
		
	 	// Are we trying to enable the device?
	 	if (true == deviceEnabled) {
	 		
	 		// We can only enable the device if claimed
	 		if (false == this.claimed) {
	 			
	 			// Throw an error illegal
	 			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
	 		}
	 		
	 		this.argStruct.opcode = ArgStruct.DEVICE_SCAN_ENABLE;
	 	}
	 	// We are trying to disable the device!
	 	else {
	 		// Disable the device
	 		this.argStruct.opcode = ArgStruct.DEVICE_SCAN_DISABLE;			 	
	 	}
		
		StringBuilder inXml = new StringBuilder();
		inXml.append(JniXmlElement.ELEMENT_INARGS);
		inXml.append(JniXmlElement.ELEMENT_SCANNER_ID);
		inXml.append(this.getScannerArgStruct.scannerIDs[this.scaleIndex]);
		inXml.append(JniXmlElement.ELEMENT_SCANNER_ID_E);
		inXml.append(JniXmlElement.ELEMENT_INARGS_E);
		this.argStruct.inXml = inXml.toString();
		
		// The command is prepared but not sent to the device
	 	
		// Save the internal copy of the device enabled
		this.deviceEnabled = deviceEnabled;
	}
 
	@Override
	public synchronized void checkHealth(int level) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported yet.");
	}

 
	@Override
	public synchronized void directIO(int command, int[] data, Object object)
			throws JposException {
		// Are we closed?
		if (false == this.isOpen) {
			
			// We need to be open
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not Opened");
		}		
        // The trailing true is passed straight to SvcDirectIO; this service adds only the open
        // check.
        SvcDirectIO.directIO(command, data, object,true);		
	}


	@Override
	public synchronized void setFreezeEvents(boolean freezeEvents) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported yet.");
	}
	
	private boolean findScale() throws JposException {
		
		// Six ints hold the space-separated values of the weight attribute; index 0 decides
		// whether a device is a scale. The buffer is shared across loop iterations, so values from
		// one device remain for the next unless overwritten.
		int[] databuffer = new int[6];
		
		for (int i = 0; i < this.getScannerArgStruct.scannerCount; i++) {
			
			// Get the RSM_SCALE_READ_WEIGHT
			this.argStruct.clearArgStruct();
			
			StringBuilder inXml = new StringBuilder();
			inXml.append(JniXmlElement.ELEMENT_INARGS);
			inXml.append(JniXmlElement.ELEMENT_SCANNER_ID);
			inXml.append(this.getScannerArgStruct.scannerIDs[i]);
			inXml.append(JniXmlElement.ELEMENT_SCANNER_ID_E);
			inXml.append(JniXmlElement.ELEMENT_CMDARGS);
			inXml.append(JniXmlElement.ELEMENT_ARGXML);
			inXml.append(JniXmlElement.ELEMENT_ATTR_LIST);
			inXml.append(ArgStruct.RSM_SCALE_READ_WEIGHT);
			inXml.append(JniXmlElement.ELEMENT_ATTR_LIST_E);
			inXml.append(JniXmlElement.ELEMENT_ARGXML_E);
			inXml.append(JniXmlElement.ELEMENT_CMDARGS_E);
			inXml.append(JniXmlElement.ELEMENT_INARGS_E);
			this.argStruct.inXml = inXml.toString();
			this.argStruct.opcode = ArgStruct.RSM_ATTR_GET;
	
			JCoreScanner.jcoreScanner.ExecCommand(this.argStruct);
	
			try {
				DOMParser parser = new DOMParser();
				parser.reset();
				
				if ((null != this.argStruct.outXml) && !"".equals(this.argStruct.outXml)) {
					parser.parse(new InputSource(new StringReader(this.argStruct.outXml)));
					
					DocumentImpl document = (DocumentImpl)parser.getDocument();
					TreeWalkerImpl tw = (TreeWalkerImpl)document.createTreeWalker(document.getLastChild(), NodeFilter.SHOW_ELEMENT, new AllElements(), true);
					
					searchDomTreeForScaleAttribute(tw, databuffer);
					
					// A reading of zero or less, or a reply without the attribute, means the
					// device is not treated as a scale and the next device is tried.
					if (0 < databuffer[0]) {
						
						this.scaleIndex = i;
						
						return true;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				
				// One malformed reply ends the whole search instead of skipping that device.
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
		                    "XML parsing error");
			}
		}
		
		return false;
	}
	
	/**
	 * Depth-first search for an "id" element whose text equals RSM_SCALE_READ_WEIGHT, then the
	 * first following "value" element in document order. Its text is split on single spaces and
	 * each token is read with Integer.decode, so "0x1A 5" gives {26, 5}. More than six tokens
	 * overflow databuffer and throw ArrayIndexOutOfBoundsException; non-numeric text throws
	 * NumberFormatException.
	 */
	private static void searchDomTreeForScaleAttribute(TreeWalkerImpl tw, int[] databuffer) {
        Node n, temp;

        temp = tw.getCurrentNode();
        // Is this the correct attribute ID?
        if ((n = temp).getNodeName().equals("id") && 
        	ArgStruct.RSM_SCALE_READ_WEIGHT == Integer.parseInt(n.getTextContent())) {
	        for (n = tw.nextNode(); null != n; n = tw.nextNode()) {
	        	// Get the value of the attribute
	           	if ("value".equals(n.getNodeName())) {
	        		
	           		String[] attrValues = n.getTextContent().split(" ");
	           		
	           		// Parsing the values of the attributes
	           		for (int i = 0; i < attrValues.length; i++) {
	           			databuffer[i] = Integer.decode(attrValues[i]);
	           		}
	           		return;
	           	}
	        }
        }
        else {
	        for (n = tw.firstChild(); n != null; n = tw.nextSibling()){
	        	searchDomTreeForScaleAttribute(tw, databuffer);
	        }	
	        // The walker is reset after visiting the children so the caller's sibling iteration
	        // resumes from the right node.
	        tw.setCurrentNode(temp);
        }
    }
	
	private String searchDomTreeForScaleWeightUnits(TreeWalkerImpl tw) {
		
		String result = "";
		Node n = null;
		
        // The search runs in document order from the walker's current node and returns the text of
        // the first weight_mode element, matched without regard to case. An empty string means
        // none was found.
        for (n = tw.getCurrentNode(); n != null; n = tw.nextNode()){
        	if (n.getNodeName().equalsIgnoreCase("weight_mode")) {
        		result = n.getTextContent();
        		break;
        	}
        }

        return result;	
	}
	
	private boolean setWeightUnits(String units) {
		
		if (null != units) {
			
			// Are we metric?
			if (true == units.equalsIgnoreCase("Metric")) {
				
				// "Metric" in any case maps to 2; any other non-null text, including an unknown
				// mode, maps to 4. A null value leaves weightUnit unchanged, and the method always
				// returns true.
				this.weightUnit = 2;
			}
			else {
				this.weightUnit = 4;
			}
		}
		
		return true;
	}
	
	protected static ScaleServiceImpl scale = null;
	protected boolean capDisplay = false;	// Unsupported
	protected String capDisplayText = ""; // Unsupported
	protected boolean capPriceCalculating = false;	// Unsupported
	protected boolean capStatusUpdate = false;	// Unsupported
	protected boolean capTareWeight = false;
	protected boolean capZeroScale = true;
	protected boolean asyncMode = false;	// Unsupported
	protected int maxDisplayTextChars;
	protected int maximumWeight;
	protected Currency salesPrice;
	protected int scaleLiveWeight;
    protected int sameWeightError;
	protected int oldWeightData;
	protected int statusNotify;	// Unsupported
	protected int tareWeight;
	protected Currency unitPrice;	// Unsupported
	protected int weightUnit = -1;
	protected boolean zeroValid = true;	// Unsupported
    protected boolean firstWeightRead = true;
    protected int scaleIndex = -1;

	/** Jpos Entry Property */
	private JposEntry.Prop jpeProp;

}
