/*
 * Implements a JavaPOS scale service on top of a native scanner bridge reached through
 * JCoreScanner.jcoreScanner. open reads the configuration entry, starts and opens the native
 * session, enumerates attached devices, and keeps the first one that reports the scale weight
 * attribute (findScale sets scaleIndex). It then registers for events and reads the weight mode to
 * set weightUnit. claim, release and setDeviceEnabled check the isOpen and claimed flags in that
 * order of use, and all requests share the inherited argStruct, which is cleared before each
 * build. close undoes open: it releases and disables, resets properties, unregisters events and
 * closes the native session.
 */
package com.motorola.jpos.service.scale;

import com.motorola.jpos.jni.ArgStruct;
import com.motorola.jpos.jni.JniXmlElement;
import com.motorola.jpos.jni.OpenArgStruct;
import com.motorola.jpos.jni.scale.JCoreScanner;
import com.motorola.jpos.service.SvcAbstractService;
import com.motorola.jpos.service.SvcDirectIO;
import com.motorola.jpos.service.SvcPnpEventHandle;
import com.motorola.jpos.service.log.JCoreLogger;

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
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;

/**
 * Service state such as isOpen, claimed, state, argStruct, openArgStruct and getScannerArgStruct
 * is inherited from SvcAbstractService; every public method here is synchronized on the instance,
 * so those shared structures are not rebuilt by two calls at once.
 */
public class ScaleServiceImpl extends SvcAbstractService
{
  //
  // Service properties 
  //
  protected static ScaleServiceImpl scale = null;


  /**
   * Capability flags keep their initial values; no method in this class assigns them.
   */
  protected boolean capDisplay    = false;
  protected String  capDisplayText= "";
  protected boolean capPriceCalculating = false;
  protected boolean capStatusUpdate = false;
  protected boolean capTareWeight = false;
  protected boolean capZeroScale = true;


  protected boolean asyncMode = false;
  protected int maxDisplayTextChars;
  protected int maximumWeight;

  protected Currency salesPrice;
  protected int scaleLiveWeight;
  protected int sameWeightError;
  protected int oldWeightData;
  protected int statusNotify;
  protected int tareWeight;
  protected Currency unitPrice;
  /**
   * Stays -1 until open parses a weight mode from the device, and stays unchanged if the device
   * returns no response.
   */
  protected int weightUnit =-1;
  protected boolean zeroValid = true;
  protected boolean firstWeightRead = true;
  /**
   * Index into getScannerArgStruct.scannerIDs of the chosen scale, set only by findScale; open and
   * setDeviceEnabled read it, so both depend on findScale having succeeded first.
   */
  protected int  scaleIndex = -1;
  private JposEntry.Prop jpeProp;
  //####################################################################
  //  Class Constructor
  //####################################################################
  public ScaleServiceImpl()
  {
    // Statistics are not offered, and the physical description stays empty until open reads
    // productDescription from the configuration.
    capStatisticsReporting = false;
    capUpdateStatistics = false;
    deviceServiceDescription = "UnifiedPOS Compatible Scale Driver, (C) 2016 Example Devices Inc. All rights reserved.";
    physicalDeviceDescription = ""; 
  }


  //####################################################################
  //  open 
  //  
  //####################################################################
  public synchronized void open(String logicalName, EventCallbacks callbacks)throws jpos.JposException
  {
    // A second open on the same instance is rejected before any configuration or native work is
    // done.
    if (isOpen)
    {
      JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_ILLEGAL: Service is already open");
      throw new JposException(JposConst.JPOS_E_ILLEGAL , "Service is already open");
    }

	/*
     * Get for the properties specific to this Jpos Device.
     */
    jposEntry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);

    // A logical name missing from the JavaPOS registry ends open here, before the native session
    // is touched.
    if (jposEntry == null)
    {
      JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_NOEXIST: Logical device could not be found");
      throw new JposException(JposConst.JPOS_E_NOEXIST, "Logical device could not be found");
    }
    // Set JCoreLogger jposEntry
    JCoreLogger.SetLogEntries(jposEntry);


    // Load Property variables from Configuration file.
    JposEntry.Prop prop   = null;

    // Optional entry; a missing value gives 0, while a non-numeric value makes Integer.valueOf
    // throw NumberFormatException, which is not a JposException and so leaves open without the
    // cleanup below.
    prop = jposEntry.getProp("ErrorOnSameWeight");
    if (prop != null)
      sameWeightError = Integer.valueOf(prop.getValueAsString()).intValue();
    else
      sameWeightError = 0;


	// Initiate reporting 0 is treated as failure to start the native layer.
	if (0 == JCoreScanner.jcoreScanner.Initiate()) {		
	  JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_S_ERROR: Error opening Scale");           
	  throw new JposException(JposConst.JPOS_S_ERROR, "Error opening Scale");
	}
           
	// The array has room for eight types, but lengthOfArray limits the request to the first entry,
	// which asks for all device types.
	openArgStruct.ScannerTypes = new short[8];
	openArgStruct.lengthOfArray = 1;  
	openArgStruct.ScannerTypes[0] = OpenArgStruct.SCANNER_TYPES_ALL;
	JCoreScanner.jcoreScanner.Open(openArgStruct);
	if (0L != openArgStruct.status) {
	  JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_S_ERROR: Error opening Scale");           
	  throw new JposException(JposConst.JPOS_S_ERROR, "Error opening Scale");
	}
           
	// isOpen is set before the device checks, so a later JPOS_E_NOHARDWARE or registration failure
	// is caught below, which clears it and closes the native session again.
	isOpen = true;
	try {
		// Check to see if there are any scales.. if so register with the server.
		JCoreScanner.jcoreScanner.GetScanners(getScannerArgStruct);
		// scannerCount comes from the GetScanners call just above; zero or a negative count means
		// nothing is attached.
		if (getScannerArgStruct.scannerCount <= 0) {
		  JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_NOHARDWARE: No Device Detected");
		  throw new JposException(JposConst.JPOS_E_NOHARDWARE, "No Device Detected");
		}

		// findScale both tests for a scale and records scaleIndex, which the unit query below
		// needs.
		if (true == findScale()) {
		  // Server Registration
		  // Clear out the argstruct
		  argStruct.clearArgStruct();
           
		  // Build xml opcode.
		  StringBuilder inXml = new StringBuilder();
		  // The first integer element gives the number of event types, 2, and the second lists
		  // them separated by a comma; close sends the same shape with a count of 1.
		  inXml.append(JniXmlElement.ELEMENT_INARGS);
		  inXml.append(JniXmlElement.ELEMENT_CMDARGS);
		  inXml.append(JniXmlElement.ELEMENT_ARGINT);
		  inXml.append("2");
		  inXml.append(JniXmlElement.ELEMENT_ARGINT_E);
		  inXml.append(JniXmlElement.ELEMENT_ARGINT);
		  inXml.append(JCoreScanner.SUBSCRIBE_PNP);
		  inXml.append(",");
	       inXml.append(JCoreScanner.SUBSCRIBE_OTHER);

		  inXml.append(JniXmlElement.ELEMENT_ARGINT_E);
		  inXml.append(JniXmlElement.ELEMENT_CMDARGS_E);
		  inXml.append(JniXmlElement.ELEMENT_INARGS_E);
		  argStruct.inXml = inXml.toString();
		  argStruct.opcode = ArgStruct.REGISTER_FOR_EVENTS;
           
		  // Excute for CoreScanner Server.
		  JCoreScanner.jcoreScanner.ExecCommand(argStruct);
		  // A nonzero status from the registration command fails open, and the outer catch then
		  // closes the native session.
		  if (0L != argStruct.status) {
	          // could not register event.. throw exception.
			JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_S_ERROR: Error Registering for Events");           
			throw new JposException(JposConst.JPOS_S_ERROR, "Error Registering for Events");
	       }

		  // Get and set custom properties.
	       JposEntry.Prop prop1 =null;

		  // Both description properties are optional; when absent, the physical description stays
		  // empty from the constructor and the name keeps its current value.
		  prop1 = jposEntry.getProp("productDescription");
		  if (prop1 != null)
			physicalDeviceDescription =prop1.getValueAsString();

		  prop1 = jposEntry.getProp("productName");
		  if (prop1 != null)
			physicalDeviceName = prop1.getValueAsString();

		  // Instantiate the PnP event handler.
		  new SvcPnpEventHandle();

		  capPowerReporting = jpos.JposConst.JPOS_PR_NONE;

		  // The service is marked idle only after event registration has succeeded.
		  state = jpos.JposConst.JPOS_S_IDLE;

		  // Read scale for units.
		  argStruct.clearArgStruct();

		  StringBuilder inXml2 = new StringBuilder();
		  inXml2.append(JniXmlElement.ELEMENT_INARGS);
		  inXml2.append(JniXmlElement.ELEMENT_SCANNER_ID);
		  // Addresses the query to the device found by findScale, for example scannerIDs[1] when
		  // the second device reported the scale attribute.
		  inXml2.append(getScannerArgStruct.scannerIDs[scaleIndex]);
		  inXml2.append(JniXmlElement.ELEMENT_SCANNER_ID_E);
		  inXml2.append(JniXmlElement.ELEMENT_INARGS_E);
		  argStruct.inXml = inXml2.toString();
		  // The reply to this command is searched for the weight mode element, not for a weight
		  // value.
		  argStruct.opcode = ArgStruct.SCALE_READ_WEIGHT_ENGLISH;
		  JCoreScanner.jcoreScanner.ExecCommand(argStruct);
           
		  try {
		    DOMParser parser = new DOMParser();
		    parser.reset();
		    // External entities and external DTD loading are turned off, so parsing uses only the
		    // text returned by the native call.
		    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
              
		    // With no reply text, unit detection is skipped and weightUnit keeps its value, -1 on
		    // a new instance, yet open still succeeds.
		    if ((null != argStruct.outXml) && !"".equals(argStruct.outXml)) {
	            parser.parse(new InputSource(new StringReader(argStruct.outXml)));
	            Document weightDoc = parser.getDocument();
            
	            // Search the dom tree.
	            DocumentImpl docImpl = (DocumentImpl)weightDoc;
            
	            // Create a tree walker to walk the tree starting at the root.
	            TreeWalkerImpl walker = (TreeWalkerImpl) docImpl.createTreeWalker(docImpl.getLastChild(), NodeFilter.SHOW_ELEMENT, new AllElements(), true);            
	            String symbology = searchDomTreeForScaleWeightUnits(walker);
            
	            // Validate the return.
	            if (symbology.length() == 0) {
	              // A reply that parses but has no weight_mode element fails open, because
	              // searchDomTreeForScaleWeightUnits returns an empty string in that case.
	              JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_FAILURE: No Weight Units Detected");
	              throw new JposException(JposConst.JPOS_E_FAILURE, "No Weight Units Detected");                
	            }

	            // Setup for weight units.
	            setWeightUnits(symbology);
		    }
		  }
		  catch (JposException e) {
		    // Rethrown as is, so the failure code above is not replaced by the generic parsing
		    // error below.
		    throw e;
		  }
		  catch (Exception e) { 
		    // Any other failure, such as malformed XML or a document that is not the Xerces
		    // DocumentImpl the cast expects, is reported as a parsing error.
		    JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_ILLEGAL: XML parsing error");
			throw new JposException(JposConst.JPOS_E_ILLEGAL , "XML parsing error");           
		  }
          
		  JCoreLogger.Log(JCoreLogger.JCL_INFO, "-","-","Open Sucessful.");
		  return;          
		}
		else {
		  // throw No Device Connected error.
		  JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_NOHARDWARE: No Scale Detected");			
		  throw new JposException(JposConst.JPOS_E_NOHARDWARE, "No Scale Detected");
		}
	}
	catch (JposException e) {
	  // Every JposException thrown after isOpen was set ends here: the flag is cleared and the
	  // native session closed, so a later open starts over.
	  isOpen = false;
	  JCoreScanner.jcoreScanner.Close(new ArgStruct());
	  throw e;
	}
  }


  //####################################################################
  //  close 
  //  
  //####################################################################
  public synchronized void close()throws jpos.JposException
  {
	//Cleanup.
	if (true == claimed) {
		// Releasing first runs while isOpen is still true, because release rejects a closed
		// service.
		release();
	}
           
	// Closing a service that is not open fails, but only after any claim has been released.
	if (false == isOpen) {
		JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_CLOSED: Device not opened");			
		throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
	}

	//Disable the Device
	setDeviceEnabled(false);


	// Set PreCondition Properties.
	checkHealthText = "";
	// Properties return to their closed-state values before the native unregistration, so they are
	// reset even if that command reports an error.
	claimed = false;
	deviceEnabled = false;
	deviceServiceDescription = "UnifiedPOS Compatible Scale Service Driver, (C) 2016 Example Devices Inc. All rights reserved.";
	freezeEvents  = false;
	physicalDeviceDescription = "";
	physicalDeviceName = "";
	state = jpos.JposConst.JPOS_S_CLOSED;
	isOpen = false;

	//Remove services
	eventCallBacks = null;

	// Server Unregistration
	// Clear out the argstruct
	argStruct.clearArgStruct();

	// Build xml
	StringBuilder inXml = new StringBuilder();
	// Unregisters with a count of 1 and only the SUBSCRIBE_OTHER type, in the same layout that
	// open uses for registration.
	inXml.append(JniXmlElement.ELEMENT_INARGS);
	inXml.append(JniXmlElement.ELEMENT_CMDARGS);
	inXml.append(JniXmlElement.ELEMENT_ARGINT);
	inXml.append("1");
	inXml.append(JniXmlElement.ELEMENT_ARGINT_E);
	inXml.append(JniXmlElement.ELEMENT_ARGINT);
	inXml.append(JCoreScanner.SUBSCRIBE_OTHER);
	inXml.append(JniXmlElement.ELEMENT_ARGINT_E);
	inXml.append(JniXmlElement.ELEMENT_CMDARGS_E);
	inXml.append(JniXmlElement.ELEMENT_INARGS_E);
	argStruct.inXml = inXml.toString();
	argStruct.opcode = ArgStruct.UNREGISTER_FOR_EVENTS;
           
	// Excute for CoreScanner Server.
	JCoreScanner.jcoreScanner.ExecCommand(argStruct);
	// The native session is closed before the status check, so it closes even when unregistration
	// failed; Close receives a fresh ArgStruct, so the status tested next is still the
	// unregistration result.
	JCoreScanner.jcoreScanner.Close(new ArgStruct());
	if (0L != argStruct.status) {
          // could not unregister event.. throw exception.
		JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_S_ERROR: Error Unregistering for Events");           
		throw new JposException(JposConst.JPOS_S_ERROR, "Error Registering for Events");
	}
           
	JCoreLogger.Log(JCoreLogger.JCL_INFO, "-","-","Close Sucessful.");
  }


  //####################################################################
  //  claim 
  //  
  //####################################################################
  public synchronized void claim(int timeout)throws jpos.JposException
  {

  	//Perform claim based on the current State
	if (false  == isOpen) {
		// Claiming requires an open service.
		JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_CLOSED: Error Device not Opened");			
		throw new JposException(JposConst.JPOS_E_CLOSED, "Device not Opened");
	}
	
	if (state == JposConst.JPOS_E_NOHARDWARE) {
		JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_NOHARDWARE: Device not connected");
		throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
	}

	// Only one claim is allowed at a time; a second claim fails instead of being counted.
	if (true == claimed) {
		JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_CLAIMED: Device Already Claimed");
		throw new JposException(JposConst.JPOS_E_CLAIMED, "Device Already Claimed");
	}

	// Negative timeouts are rejected; zero and positive values are accepted, and the value is not
	// used after this check.
	if (0 > timeout) {
		JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_ILLEGAL: Invalid timeout");
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid timeout");
	}
           
	// Uses the device count recorded by open; claim itself sends no command to the device.
	if (getScannerArgStruct.scannerCount > 0) {
		claimed = true;
		JCoreLogger.Log(JCoreLogger.JCL_INFO, "-","-","Claim Sucessful.");
       } else {
           JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_NOHARDWARE: Device not connected");
           throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
       }
  }


  //####################################################################
  //  release 
  //  
  //####################################################################
  public synchronized void release()throws jpos.JposException
  {
	//Perform Release based on the current State
	if (false  == isOpen) {
		// Release requires an open service and an existing claim, checked in that order.
		JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_CLOSED: Device not Opened");			
		throw new JposException(JposConst.JPOS_E_CLOSED, "Device not Opened");
	}

	if (false == claimed) {
		JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_NOTCLAIMED: Device Not Claimed");
		throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device Not Claimed");
	}
           
	if (state == JposConst.JPOS_E_NOHARDWARE) {
		JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_NOHARDWARE: Device not connected");
		throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
	}

	//Disable the Device
	setDeviceEnabled(false);


	// The claim is dropped only after the device has been disabled, because
	// setDeviceEnabled(false) is the step that can still fail.
	claimed = false;
	JCoreLogger.Log(JCoreLogger.JCL_INFO, "-","-","Release Sucessful.");
  }


  //####################################################################
  //  setDeviceEnabled 
  //####################################################################
  public synchronized void setDeviceEnabled(boolean enable)throws jpos.JposException
  {
	// Both enabling and disabling require an open service.
	if (false == isOpen) {
		JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_CLOSED: Device not opened");
		throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
	}

	if (state == JposConst.JPOS_E_NOHARDWARE) {
		JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_NOHARDWARE: Device not connected");		
		throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");
	}
           
	//Perform the Enabling or Disabling based on the current State
       argStruct.clearArgStruct();

	if (enable)
	{
      // Only enabling needs a claim, so close and release can disable a device that is open but
      // unclaimed.
      if (false == claimed)
      {
      	 JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_NOTCLAIMED: Device not claimed");
       	throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
        }

	  // The scan enable and disable opcodes differ only in direction; both use the same scanner-ID
	  // input built below.
	  argStruct.opcode = ArgStruct.DEVICE_SCAN_ENABLE;
	} else {
	  argStruct.opcode = ArgStruct.DEVICE_SCAN_DISABLE;
	}

	// Set input XML for the selected scale.
	StringBuilder inXml = new StringBuilder();
	// The input names the scale chosen at open through scaleIndex.
	inXml.append(JniXmlElement.ELEMENT_INARGS);
	inXml.append(JniXmlElement.ELEMENT_SCANNER_ID);
	inXml.append(getScannerArgStruct.scannerIDs[scaleIndex]);
	inXml.append(JniXmlElement.ELEMENT_SCANNER_ID_E);
	inXml.append(JniXmlElement.ELEMENT_INARGS_E);
	argStruct.inXml = inXml.toString();

	// The flag follows the requested value once the checks pass.
	deviceEnabled = enable;
  }

  //####################################################################
  //  checkHealth 
  //	   
  //####################################################################
  public synchronized void checkHealth(int level)throws jpos.JposException
  {
      // Health checks at any level end in JPOS_E_ILLEGAL.
      JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_ILLEGAL: Not supported yet.");
      throw new JposException(JposConst.JPOS_E_ILLEGAL , "Not supported yet.");     
  }
  
  //####################################################################
  //  directIO 
  //  
  //####################################################################
  public synchronized void directIO(int command, int[] data, Object object)throws jpos.JposException
  {
    // Direct I/O needs only an open service, not a claim or an enabled device.
    if (false == isOpen) {
      JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_CLOSED: Device not Opened");
      throw new JposException(JposConst.JPOS_E_CLOSED, "Device not Opened");
    }

    //Perform DirectIO
    SvcDirectIO.directIO(command, data, object, true);
  }	 


  //####################################################################
  //  setFreezeEvents 
  //####################################################################
  public synchronized void setFreezeEvents(boolean freeze)throws jpos.JposException
  {
        // Freezing and unfreezing events both end in JPOS_E_ILLEGAL, so freezeEvents changes only
        // when close resets it.
        JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_ILLEGAL: Not supported yet.");
        throw new JposException(JposConst.JPOS_E_ILLEGAL , "Not supported yet.");
  }


  //####################################################################
  //  findScale  
  //  
  //####################################################################
  private boolean findScale() throws JposException
  {
    // Devices are tried in enumeration order and the first match wins: with three devices where
    // the first reports 0 and the second reports 5, scaleIndex becomes 1 and the third is never
    // queried.
    for (int i = 0; i < getScannerArgStruct.scannerCount; i++)
    {
      StringBuilder inXml;
      // Receives the space-separated numbers of the attribute value; six slots are allocated for
      // them.
      int[] retVal = new int[6];       
      
      // clear out Arg struct to prepare for server call.
      argStruct.clearArgStruct();

      // Build Xml to send to server.
      inXml = new StringBuilder();
      inXml.append(JniXmlElement.ELEMENT_INARGS);
      inXml.append(JniXmlElement.ELEMENT_SCANNER_ID);
      inXml.append(getScannerArgStruct.scannerIDs[i]);
      inXml.append(JniXmlElement.ELEMENT_SCANNER_ID_E);
      inXml.append(JniXmlElement.ELEMENT_CMDARGS);

      inXml.append(JniXmlElement.ELEMENT_ARGXML);
      inXml.append(JniXmlElement.ELEMENT_ATTR_LIST);
      // Requests only the scale weight attribute of device i.
      inXml.append(ArgStruct.RSM_SCALE_READ_WEIGHT);// Attribute ID
      inXml.append(JniXmlElement.ELEMENT_ATTR_LIST_E);
      inXml.append(JniXmlElement.ELEMENT_ARGXML_E);

      inXml.append(JniXmlElement.ELEMENT_CMDARGS_E);
      inXml.append(JniXmlElement.ELEMENT_INARGS_E);
      
      // Store Xml into ArgStruct
      argStruct.inXml = inXml.toString();
      argStruct.opcode = ArgStruct.RSM_ATTR_GET;

      // Execute Command       
      JCoreScanner.jcoreScanner.ExecCommand(argStruct);
           
      try
      {
        DOMParser parser = new DOMParser();
        parser.reset();
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
              
        // A device that returns no text is skipped, and the loop moves on to the next index.
        if ((null != argStruct.outXml) && !"".equals(argStruct.outXml))
        {
          parser.parse(new InputSource(new StringReader(argStruct.outXml)));
          Document scaleWeightDoc = parser.getDocument();
            
          // Search the dom tree.
          DocumentImpl docImpl = (DocumentImpl)scaleWeightDoc;
            
          // Create a tree walker to walk the tree starting at the root.
          TreeWalkerImpl walker = (TreeWalkerImpl) docImpl.createTreeWalker(docImpl.getLastChild(), NodeFilter.SHOW_ELEMENT, new AllElements(), true);
          searchDomTreeForScaleAttribute(walker, retVal);            

          // Only the first decoded number is tested: a positive value marks the device as the
          // scale.
          if (retVal[0] > 0)
          {
            scaleIndex = i;
            return true;
          }            
        }
      } catch (Exception e) { 
        JCoreLogger.Log(JCoreLogger.JCL_ERROR, "-","-","JPOS_E_ILLEGAL: XML parsing error.");
        e.printStackTrace();
		throw new JposException(JposConst.JPOS_E_ILLEGAL , "XML parsing error");           
      }
    }
    
    return false;                 
  }
  
  /**
   * Recursive depth-first search. When it reaches an id element holding the scale weight attribute
   * number, it walks forward in document order to the next value element and decodes its numbers
   * into retVal.
   */
  private static void  searchDomTreeForScaleAttribute(TreeWalkerImpl walker, int [] retVal)
  {
    // The starting node is saved so it can be restored for the caller's sibling iteration once
    // this subtree is done.
    Node insertNode = walker.getCurrentNode();

    // Evaluate current node for AttributeID.
    if (insertNode.getNodeName().equals("id") && (ArgStruct.RSM_SCALE_READ_WEIGHT == Integer.parseInt(insertNode.getTextContent())))
    {
      for (Node node = walker.nextNode(); node != null; node = walker.nextNode())
      {
        if ("value".equals(node.getNodeName())) {
          // Values are split on single spaces and decoded with Integer.decode, so hex and octal
          // forms are accepted: "0x1 0" gives retVal[0] = 1 and retVal[1] = 0.
          String [] parts = node.getTextContent().split(" ");

          for (int i = 0; i < parts.length; i++)
            retVal[i] = Integer.decode(parts[i]).intValue();
              
          return;
        }
      }
      // An id match with no value element after it leaves retVal untouched, so findScale sees 0
      // and treats the device as not a scale.
      return;
    }

    // Each recursive call works on the child the walker currently points to, and nextSibling then
    // steps from wherever that call left the walker.
    for (Node node = walker.firstChild(); node != null; node = walker.nextSibling()) {
      searchDomTreeForScaleAttribute (walker, retVal);
    }

    // Restoring the saved node keeps the walker on this node when the call returns, so the
    // parent's nextSibling steps from here rather than from deep inside the subtree.
    walker.setCurrentNode(insertNode);
  }

  //####################################################################
  //  searchDomTreeForScaleWeightUnits
  //	searches the dom tree for the weight mode.
  //####################################################################
  private String searchDomTreeForScaleWeightUnits(TreeWalkerImpl walker)
  {
    // The empty default is what open checks to detect a missing weight mode.
    String weightUnits = "";
    Node insertNode = walker.getCurrentNode();
    
    // Linear walk in document order from the walker's start node; the first element named
    // weight_mode, in any letter case, ends the search and its text content is returned.
    while (insertNode != null)
    {
      // Evaluate.
      if (insertNode.getNodeName().equalsIgnoreCase("weight_mode"))
      {
        weightUnits = insertNode.getTextContent();
        break;
      }
      
      // Next node.
      insertNode = walker.nextNode();
    }
    
    return weightUnits;
  }  
  

  //####################################################################
  //  setWeightUnits
  //	Sets the weight units.
  //####################################################################  
  private boolean setWeightUnits(String units)
  {
    // "Metric" selects kilograms, anything else pounds.
    if (null != units)
    {
      // The comparison ignores case, so "metric" and "METRIC" both match; any other non-null text,
      // including an empty string, takes the else branch.
      if (units.equalsIgnoreCase("Metric"))
      {
        weightUnit = 2;
      }
      else
      {
        weightUnit = 4;
      }
    }
    
    // Always reports success, and open ignores the result; a null argument leaves weightUnit
    // unchanged.
    return true;
  }    
  }
