/*
 * Drives one or more barcode scanners through the native JCoreScanner layer, sending each command
 * as a small XML string in an ArgStruct and reading scans back as event XML. open() starts and
 * opens the native layer, lists the scanners into AllScanners through idExtraction, registers for
 * barcode and other events, can claim each scanner, and starts USBEventThread. setEnabled walks
 * AllScanners and sends a scan-enable or scan-disable command per scanner. The thread polls
 * readEvents, matches the event's scanner ID against AllScanners, decodes the label and symbology
 * code, and appends a DataEvent entry to the shared ScanEventQueue. close() unregisters, releases
 * the scanners, closes the native handle and waits for the thread; most methods and the thread's
 * event handling lock on this instance.
 */
package com.motorola.jpos.service.scanner;

import com.motorola.jpos.jni.ArgStruct;
import com.motorola.jpos.jni.EvtStruct;
import com.motorola.jpos.jni.GetScannerArgStruct;
import com.motorola.jpos.jni.OpenArgStruct;
import com.motorola.jpos.jni.scanner.JCoreScanner;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jpos.events.DataEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class USBScannerWin32 implements ScannerDvc
{
    /**
     * Configuration given at construction; read for scanner type, port name, serial settings and
     * the exclusive claim level.
     */
    ScannerConfig _scnCfg;
    /**
     * Most recent ScannerData built by idExtraction; each one is also stored in AllScanners.
     */
    ScannerData  scannerdata;
    /**
     * Arguments for the native Open; the constructor fills ScannerTypes and lengthOfArray.
     */
    OpenArgStruct openArgStruct;
    /**
     * Passed to the native Close in close().
     */
    ArgStruct ArgStrcuObj;
    /**
     * Result of GetScanners in open(); claim() reuses its scannerIDs and scannerCount both to
     * claim and to release.
     */
    GetScannerArgStruct getScnArgStruct;
    /**
     * Polling thread started by open(); it runs until it sees _fClose set.
     */
    public USBEventThread _thdUSBEvt;
    /**
     * Queue that receives one entry per matched scan event; open() reads its _fEnabled to choose
     * the starting enable state.
     */
    private ScanEventQueue _seq;
    /**
     * Source object handed to every DataEvent the thread creates.
     */
    public Object _evtSrc;
    /**
     * True while closed: starts true, open() sets it false just before starting the thread,
     * close() sets it true, and the thread's loop ends when it reads true.
     */
    public boolean _fClose;
    /**
     * Set to the requested value only when at least one scanner command in setEnabled returned
     * status 0; close() clears it.
     */
    private boolean _fEnabled;
    /**
     * Set true by open() before the thread starts and false by the thread as run() ends; close()
     * polls it to know when the thread has stopped.
     */
    private boolean _fRunning;
    /**
     * 0 while the native layer is not open and 1 once Open succeeded; a nonzero value makes open()
     * return true at once and makes close() release and close.
     */
    private int _iDvcHandle;
    /**
     * Scanner count from GetScanners; open() goes on to register and start the thread only when it
     * is nonzero.
     */
    private int _ScannersAvailable;
    /**
     * Copy of the configured scanner type; the value 1 selects the first, simpler branch in both
     * halves of setEnabled.
     */
    private int _iScannerType;

    byte _bScanData[] = new byte[4096];
    int _bScanDataLength = 0;
    /**
     * Event class codes; open() and close() both send SUBSCRIBE_BARCODE and SUBSCRIBE_OTHER as the
     * list "1,32".
     */
    static int    SUBSCRIBE_BARCODE = 1;
    static int    SUBSCRIBE_RMD     = 8;
    static int    SUBSCRIBE_PNP     = 16;
    static int    SUBSCRIBE_OTHER   = 32;

    String	scannerId [][]  = new String[50][2];
    /**
     * Scanner ID taken from the last event XML; run() compares it with each AllScanners ID. An
     * event with no ID leaves the previous value here.
     */
    String  scannerEventId = null ;
    /**
     * One ScannerData per scanner element, stored at the index of that element in the GetScanners
     * XML; 50 slots.
     */
    Object	AllScanners[]   = new Object[50];
    /**
     * Number of scanner elements in the last GetScanners XML; bounds the loops in setEnabled and
     * run().
     */
    int		scannerCount	= 0 ;
    /**
     * Number of outArgs elements in the last event XML parsed.
     */
    int		scannerCountEvent	= 0 ;
    /**
     * Configured port name, trimmed; setEnabled compares it with the port of each NIXMODB scanner.
     */
    String  JPOSXMLPort     = "";
    int     scannerTypeVal = 0;
    /**
     * Serial settings copied from the configuration and sent, in the order baudrate, databit,
     * parityBit, stopbit, flowcontrol, with NIXMODB scanner commands.
     */
    int 	baudrate=0;
    int		parityBit=0;
    int		databit=0;
    int		stopbit=0;
    /**
     * Always 0; the constructor sets it and nothing changes it.
     */
    int		flowcontrol=0;
    int		SerialCount =0;


    /**
     * Scan data type codes reported in each queue entry's _iScanType; matchDataType translates
     * native codes into these, and EAN8 and JAN8 share 103 while EAN13 and JAN13 share 104.
     */
    final int	SCAN_SDT_UPCA 	= 101;
    final int	SCAN_SDT_UPCE	= 102;
    final int	SCAN_SDT_JAN8 	= 103;
    final int	SCAN_SDT_EAN8	= 103;
    final int	SCAN_SDT_JAN13 	= 104;
    final int	SCAN_SDT_EAN13	= 104;
    final int	SCAN_SDT_TF 	= 105;  // same as discrete 2 of 5
    final int	SCAN_SDT_ITF	= 106;  // same as interleaved 2 of 5
    final int	SCAN_SDT_Codabar= 107;
    final int	SCAN_SDT_Code39 	= 108;
    final int	SCAN_SDT_Code93  	= 109;
    final int	SCAN_SDT_Code128 	= 110;
    final int   SCAN_SDT_UPCA_S    = 111;
    final int   SCAN_SDT_UPCE_S    = 112;
    final int   SCAN_SDT_UPCD1     = 113;
    final int   SCAN_SDT_UPCD2     = 114;
    final int   SCAN_SDT_UPCD3     = 115;
    final int   SCAN_SDT_UPCD4     = 116;
    final int   SCAN_SDT_UPCD5     = 117;
    final int   SCAN_SDT_EAN8_S    = 118;
    final int   SCAN_SDT_EAN13_S   = 119;
    final int   SCAN_SDT_EAN128    = 120; // GS1-128
    final int   SCAN_SDT_OCRA      = 121;
    final int   SCAN_SDT_OCRB      = 122;


    final int   SCAN_SDT_RSS14     = 131; // GS1 Databar
    final int   SCAN_SDT_RSS_EXPANDED =132; // GS1 Databar

    final int	SCAN_SDT_CCA	  = 151;
    final int	SCAN_SDT_CCB	  = 152;
    final int	SCAN_SDT_CCC	  = 153;
    final int	SCAN_SDT_PDF417  	= 201;
    final int	SCAN_SDT_MAXICODE	= 202;
    final int	SCAN_SDT_DATAMATRIX		= 203;  // data matrix barcode
    final int	SCAN_SDT_QRCODE			= 204;
    final int   SCAN_SDT_UQRCODE        = 205;
    final int   SCAN_SDT_AZTEC          = 206; // aztec symbology
    final int   SCAN_SDT_UPDF417       = 207;


    /**
     * matchDataType returns this for the listed less common symbologies and for any code it does
     * not list.
     */
    final int	SCAN_SDT_OTHER   	= 501;  // unspecified type of barcode

    final int	SCAN_SDT_POSTNET_US		= 551;
    final int	SCAN_SDT_PLANET_CODE		= 552;
    final int	SCAN_SDT_JAPAN_POSTAL       = 553;
    final int	SCAN_SDT_AUS_POSTAL         = 554;
    final int	SCAN_SDT_DUTCH_POSTAL       = 555;
    final int 	SCAN_SDT_CANADIN_POSTAL   = 556;
    final int 	SCAN_SDT_UK_POSTAL        = 557;
    final int 	SCAN_SDT_USPS_4CB         = 558;

    final int	SCAN_SDT_UNKNOWN    = 0;


    /**
     * Native symbology codes as they arrive, in decimal text, in the datatype element of event
     * XML; for example "3" parses to ST_CODE_128 and maps to SCAN_SDT_Code128, 110.
     */
    final int ST_NOT_APP        = 0x00;
    final int ST_CODE_39        = 0x01;
    final int ST_CODABAR        = 0x02;
    final int ST_CODE_128       = 0x03;
    final int ST_D2OF5          = 0x04;
    final int ST_IATA           = 0x05;
    final int ST_I2OF5          = 0x06;
    final int ST_CODE93         = 0x07;
    final int ST_UPCA           = 0x08;
    final int ST_UPCE0          = 0x09;
    final int ST_EAN8           = 0x0A;
    final int ST_EAN13          = 0x0B;
    final int ST_CODE11         = 0x0C;
    final int ST_CODE49         = 0x0D;
    final int ST_MSI            = 0x0E;
    final int ST_EAN128         = 0x0F;
    final int ST_UPCE1          = 0x10;
    final int ST_PDF417         = 0x11;
    final int ST_CODE16K        = 0x12;
    final int ST_C39FULL        = 0x13;
    final int ST_UPCD           = 0x14;
    final int ST_TRIOPTIC       = 0x15;
    final int ST_BOOKLAND       = 0x16;
    final int ST_COUPON         = 0x17;
    final int ST_NW7            = 0x18;
    final int ST_ISBT128        = 0x19;
    final int ST_MICRO_PDF      = 0x1A;
    final int ST_DATAMATRIX     = 0x1B;
    final int ST_QR_CODE        = 0x1C;
    final int ST_MICRO_PDF_CCA  = 0x1D;
    final int ST_POSTNET_US     = 0x1E;
    final int ST_PLANET_CODE    = 0x1F;
    final int ST_CODE_32        = 0x20;
    final int ST_ISBT128_CON    = 0x21;
    final int ST_JAPAN_POSTAL   = 0x22;
    final int ST_AUS_POSTAL     = 0x23;
    final int ST_DUTCH_POSTAL   = 0x24;
    final int ST_MAXICODE       = 0x25;
    final int ST_CANADIN_POSTAL = 0x26;
    final int ST_UK_POSTAL      = 0x27;
    final int ST_MACRO_PDF      = 0x28;
    final int ST_RSS14          = 0x30;
    final int ST_RSS_LIMITET    = 0x31;
    final int ST_RSS_EXPANDED   = 0x32;
    final int ST_USPS_4CB       = 0x34;
    final int ST_SCANLET        = 0x37;

    /**
     * Variants with 2 or 5 in the name map to the supplemental types; for example 0x48, decimal
     * 72, maps to SCAN_SDT_UPCA_S, 111.
     */
    final int ST_UPCA_2         = 0x48;
    final int ST_UPCE0_2        = 0x49;
    final int ST_EAN8_2         = 0x4A;
    final int ST_EAN13_2        = 0x4B;
    final int ST_UPCE1_2        = 0x50;

    /**
     * Every CCA variant maps to SCAN_SDT_CCA, 151, whatever the base symbology.
     */
    final int ST_CCA_EAN128     = 0x51;
    final int ST_CCA_EAN13      = 0x52;
    final int ST_CCA_EAN8       = 0x53;
    final int ST_CCA_RSS_EXPANDED=0x54;
    final int ST_CCA_RSS_LIMITED= 0x55;
    final int ST_CCA_RSS14      = 0x56;
    final int ST_CCA_UPCA       = 0x57;
    final int ST_CCA_UPCE       = 0x58;

    final int ST_CCC_EAN128	= 0x59;
    final int ST_TLC39          = 0x5A;

    /**
     * Every CCB variant maps to SCAN_SDT_CCB, 152.
     */
    final int ST_CCB_EAN128     = 0x61;
    final int ST_CCB_EAN13      = 0x62;
    final int ST_CCB_EAN8       = 0x63;
    final int ST_CCB_RSS_EXPANDED=0x64;
    final int ST_CCB_RSS_LIMITED= 0x65;
    final int ST_CCB_RSS14      = 0x66;
    final int ST_CCB_UPCA       = 0x67;
    final int ST_CCB_UPCE       = 0x68;

    final int ST_SIGNATURE_CAPTURE = 0x69;

    final int ST_MATRIX2OF5     = 0x71;
    final int ST_CHINESE2OF5    = 0x72;

    final int ST_UPCA_5         = 0x88;
    final int ST_UPCE0_5        = 0x89;
    final int ST_EAN8_5         = 0x8A;
    final int ST_EAN13_5        = 0x8B;
    final int ST_UPCE1_5        = 0x90;

    /**
     * ST_MACRO_MICRO_PDF and ST_C25 have no case in matchDataType, so they map to SCAN_SDT_OTHER;
     * ST_AZTEC and ST_MICRO_QR_CODE have their own cases.
     */
    final int ST_MACRO_MICRO_PDF= 0x9A;
    final int ST_C25            = 0x39;
    final int ST_AZTEC          = 0x2D;
    final int ST_MICRO_QR_CODE  = 0x2C;


    /**
     * Only stores configuration and prepares the open arguments; no native call happens until
     * open(), and the device starts out closed with handle 0.
     */
    protected USBScannerWin32(ScannerConfig scnCfg, ScanEventQueue seq, Object evtSrc)
    {
        _scnCfg = scnCfg;
        _seq = seq;
        _evtSrc = evtSrc;
        _iDvcHandle = 0;
        _fClose = true;
        _fEnabled = false;
        openArgStruct   = new OpenArgStruct();
        ArgStrcuObj     = new ArgStruct();
        _ScannersAvailable = 0;
        _iScannerType = scnCfg._iScannerType;
        JPOSXMLPort = scnCfg._strPortName;
        JPOSXMLPort = JPOSXMLPort.trim();
        // Eight slots are allocated but only slot 0 is filled, and lengthOfArray is set to 1 to
        // match.
        openArgStruct.ScannerTypes = new short[8];
        openArgStruct.ScannerTypes[0] = (short)scnCfg._iScannerType;
        openArgStruct.lengthOfArray = 1;
        baudrate = scnCfg._iBaudRate;
        parityBit = scnCfg._iParity;
        databit = scnCfg._iDataBits;
        stopbit = scnCfg._iStopBits  ;
        flowcontrol = 0 ;
    }

    /**
     * Parses the GetScanners XML: scannerCount becomes the number of scanner elements, and each
     * element becomes a ScannerData of its trimmed scannerID text, its type attribute and its
     * trimmed port text, stored in AllScanners at the same index. A parse failure is caught and
     * printed before scannerCount is assigned, so the previous count and entries stay.
     */
    private void idExtraction(String Xml)throws Exception
    {

        try {
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE makes parse throw, so a document type declaration cannot bring in
            // external entities; the exception is caught below.
            fac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder docBuild = fac.newDocumentBuilder();
            // getBytes here uses the platform default charset.
            Document doc = docBuild.parse(new ByteArrayInputStream(Xml.getBytes()) );
            // Normalizing merges adjacent text nodes, so item(0) of each child list below holds
            // the whole ID or port text.
            doc.getDocumentElement().normalize();
            NodeList xmlRecords = doc.getElementsByTagName("scanner");
            int noOfScanner = xmlRecords.getLength();
            scannerCount = noOfScanner ;
            for (int count1 = 0; count1 < noOfScanner; count1++)
            {
                Node scanerNode = xmlRecords.item(count1);

                if (scanerNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element scanerElement = (Element)scanerNode;
                    // getAttribute gives an empty string, not null, when the type attribute is
                    // missing.
                    String scanType=scanerElement.getAttribute("type");
                    NodeList scannerIDList=scanerElement.getElementsByTagName("scannerID");
                    Element scannerIDElement = (Element)scannerIDList.item(0);
                    NodeList scannerID = scannerIDElement.getChildNodes();
                    Node id=scannerID.item(0);
                    String idval=id.getNodeValue();
                    idval = idval.trim();
                    String portnum1 = null;
                    NodeList scannerPort =  scanerElement.getElementsByTagName("port");
                    // With no port element the list is empty and item(0) is null, which leaves
                    // portnum1 null.
                    if(scannerPort != null){
                        Element eleScannerPort = (Element)scannerPort.item(0);
                        if(eleScannerPort != null){
                            NodeList Port = eleScannerPort.getChildNodes();
                            portnum1 = Port.item(0).getNodeValue();
                            portnum1 = portnum1.trim();
                        }
                    }
                    // idval and scanType are non-null by this point, so the branch taken depends
                    // on whether a port was found; without one the port is stored as "no port",
                    // which setEnabled then compares with the configured port name.
                    if((idval != null) && (scanType != null) && (portnum1 != null)){
                        scannerdata = new ScannerData(idval,scanType,portnum1);
                        AllScanners[count1]=scannerdata;
                    }
                    else{
                        portnum1 = "no port";
                        scannerdata = new ScannerData(idval,scanType,portnum1);
                        AllScanners[count1]=scannerdata;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses event XML to find which scanner sent it: scannerCountEvent becomes the number of
     * outArgs elements, and the trimmed scannerID text of each one is copied to scannerEventId, so
     * the last outArgs with an ID wins. Parse errors are caught and printed and leave
     * scannerEventId unchanged.
     */
    private void idExtractionforEventReceiveXML(String Xml)throws Exception
    {
        String scanType = null ;
        try {
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            fac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder docBuild = fac.newDocumentBuilder();
            Document doc = docBuild.parse(new ByteArrayInputStream(Xml.getBytes()) );
            doc.getDocumentElement().normalize();
            NodeList xmlRecords = doc.getElementsByTagName("outArgs");
            int noOfScanner = xmlRecords.getLength();
            String idval = null ;
            scannerCountEvent = noOfScanner ;
            for (int count1 = 0; count1 < noOfScanner; count1++)
            {
                Node scanerNode = xmlRecords.item(count1);

                if (scanerNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element scanerElement = (Element)scanerNode;
                    scanType=scanerElement.getAttribute("type");
                    NodeList scannerIDList=scanerElement.getElementsByTagName("scannerID");
                    Element scannerIDElement = (Element)scannerIDList.item(0);
                    NodeList scannerID = scannerIDElement.getChildNodes();
                    Node id=scannerID.item(0);
                    idval=id.getNodeValue();
                    idval = idval.trim();
                }
                // idval is declared outside the loop, so once an ID is found it stays non-null for
                // the rest of the elements.
                if ( idval != null){
                    scannerEventId = idval ;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at once if already open. Otherwise it starts and opens the native layer, lists
     * scanners, sets the starting enable state, registers for events, claims when configured to,
     * and starts the polling thread. A failure after the native Open, or any exception, ends in
     * close() and a false result.
     */
    public boolean open()
    {
        synchronized(this)
        {
            boolean fSucceeded = false;

            // A nonzero handle means a previous open() completed, so a second call neither
            // registers again nor starts a second thread.
            if (_iDvcHandle != 0)
                return true;

            try {
                int retval = JCoreScanner.jcoreScanner.Initiate();
                // A 0 from Initiate counts as failure; this return skips the close() at the end,
                // as nothing has been opened yet.
                if (retval == 0 ){
                    return (fSucceeded);
                }
                JCoreScanner.jcoreScanner.Open(openArgStruct);
                if(openArgStruct.status  != 0){
                    return (fSucceeded);
                }
                // From here on the handle is nonzero, so any close() also releases scanners and
                // calls the native Close.
                _iDvcHandle=1;
                getScnArgStruct =  new GetScannerArgStruct();
                JCoreScanner.jcoreScanner.GetScanners(getScnArgStruct);

                if (getScnArgStruct.status != 0){
                    close();
                    return (fSucceeded);
                }
                _ScannersAvailable = getScnArgStruct.scannerCount;
                // idExtraction catches its own parse errors, so this catch sees only what escapes
                // it.
                try{
                    idExtraction(getScnArgStruct.outXml);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // _iDvcHandle is always 1 here, so this test depends on the scanner count; with no
                // scanners fSucceeded stays false and the close() at the end runs.
                if(((_iDvcHandle != 0) && (_ScannersAvailable != 0)))
                {

                    // With the queue disabled, every listed scanner is sent a scan-disable before
                    // events are registered; this depends on AllScanners having just been filled
                    // by idExtraction.
                    if (_seq._fEnabled == false)
                    {
                        setEnabled(false);
                    }

                    // _fClose must be false before the thread starts, because run() leaves its
                    // loop as soon as it reads true.
                    _fClose   = false;
                    // Set here rather than in the thread, so a close() that runs before the thread
                    // gets going still waits for it.
                    _fRunning = true;
                    StringBuilder strcommand  = new StringBuilder("");
                    // Builds
                    // "<inArgs><cmdArgs><arg-int>2</arg-int><arg-int>1,32</arg-int></cmdArgs></inArgs>";
                    // the leading 2 matches the number of codes in the list that follows.
                    strcommand.append("<inArgs><cmdArgs><arg-int>2</arg-int><arg-int>");
                    strcommand.append(SUBSCRIBE_BARCODE);
                    strcommand.append(",");
                    strcommand.append(SUBSCRIBE_OTHER);
                    strcommand.append("</arg-int></cmdArgs></inArgs>");
                    ArgStruct ObjarremStruct = new ArgStruct();

                    ObjarremStruct.inXml = strcommand.toString();
                    ObjarremStruct.opcode = ArgStruct.REGISTER_FOR_EVENTS ;
                    JCoreScanner.jcoreScanner.ExecCommand(ObjarremStruct);
                    // The registration status is not acted upon; open() carries on either way.
                    if (ObjarremStruct.status != 0 )
                    {
                    }

                    // Claim level 1 claims every scanner listed by GetScanners, in list order.
                    if(_scnCfg._iExclusiveClaimLevel == 1)
                    {
                        if(!claim(getScnArgStruct,true))
                        {
                            fSucceeded =false;
                            // Returning here skips the close() at the end, so the handle, the
                            // registration and the claims made so far are undone here.
                            _fRunning = false;
                            close();
                            return fSucceeded;
                        }

                    }
                    // The thread keeps a reference to this instance and reads its fields and lock
                    // directly.
                    _thdUSBEvt = new USBEventThread(this);

                    _thdUSBEvt.start();
                    fSucceeded = true;
                }

            }
            catch (Exception e) {
            }
            if (fSucceeded == false)
                close();
            return fSucceeded;
        }

    }
    /**
     * Sends CLAIM_DEVICE when type is true and RELEASE_DEVICE otherwise, once per ID in the
     * GetScanners result, as "<inArgs><scannerID>id</scannerID></inArgs>". It stops at the first
     * nonzero status and returns false, leaving the scanners before it claimed or released; with
     * no scanners it returns true.
     */
    private boolean claim(GetScannerArgStruct getScnArgStruct, boolean type)
    {
        for (int count1=0;count1<getScnArgStruct.scannerCount;count1++)
        {
            StringBuilder strcommand  = new StringBuilder("");

            strcommand.append("<inArgs><scannerID>");
            strcommand.append(getScnArgStruct.scannerIDs[count1]);
            strcommand.append("</scannerID></inArgs>");
            ArgStruct obj = new ArgStruct();
            obj.inXml = strcommand.toString();
            if(type)
            {
                obj.opcode = ArgStruct.CLAIM_DEVICE;
            }
            else
            {
                obj.opcode = ArgStruct.RELEASE_DEVICE;
            }
            JCoreScanner.jcoreScanner.ExecCommand(obj);
            if(obj.status != 0)
            {
                return false;
            }

        }
        return true;
    }

    /**
     * Calls GetScanners with its own argument struct, so AllScanners, scannerCount and
     * _ScannersAvailable stay as they are; the result is true only for status 0 and a count above
     * zero, and any exception prints and gives false.
     */
    public boolean ScannersConnected()
    {
        // ScannersConnected() should return whether the scanners are connected 
        // or disconnected
        synchronized(this)
        {
            try {
                GetScannerArgStruct template1 =  new GetScannerArgStruct();
                JCoreScanner.jcoreScanner.GetScanners(template1);

                if (template1.status != 0){
                    return false;
                }
                if (template1.scannerCount <= 0)
                    return false;
                else
                    return true;

            }
            catch (Exception e) {
                System.out.println(e.toString());
                return false;
            }


        }

    }
    /**
     * Unregisters the same event codes open() registered, sets _fClose so the thread stops,
     * releases the scanners and closes the native layer if open, then waits outside the lock for
     * the thread to end. The unregister command is sent even when the device was never opened.
     */
    public void close()
    {
        synchronized(this)
        {

            StringBuilder strcommand  = new StringBuilder("");

            strcommand.append("<inArgs><cmdArgs><arg-int>2</arg-int><arg-int>");
            strcommand.append(SUBSCRIBE_BARCODE);
            strcommand.append(",");
            strcommand.append(SUBSCRIBE_OTHER);
            strcommand.append("</arg-int></cmdArgs></inArgs>");
            ArgStruct ObjarremStruct = new ArgStruct();
            ObjarremStruct.inXml = strcommand.toString();
            ObjarremStruct.opcode = ArgStruct.UNREGISTER_FOR_EVENTS ;
            JCoreScanner.jcoreScanner.ExecCommand(ObjarremStruct);
            if (ObjarremStruct.status != 0 )
            {
            }

            // Set under the lock, so once the thread next takes the lock it sees true and leaves
            // without queuing another event.
            _fClose = true;
            if (_iDvcHandle != 0)
            {
                // Releases every scanner whatever the claim level; the result of the release is
                // not checked.
                claim(getScnArgStruct,false);
                JCoreScanner.jcoreScanner.Close(ArgStrcuObj);
                _iDvcHandle = 0;
            }
        }
        // Waits outside the synchronized block because the thread must take this lock to finish
        // its current event and leave; the wait ends when the thread clears _fRunning or after 10
        // x 500 ms = 5 seconds.
        for (int count = 0; count < 10 && _fRunning; count++)
        {
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException ie) {
            }
        }

        synchronized(this)
        {
            // Cleared last, after the thread has stopped or the wait has run out.
            _fEnabled = false;
        }
    }

    /**
     * Read without the lock; it shows the result of the last setEnabled or close.
     */
    public boolean getEnabled()
    {
        return _fEnabled;
    }

    /**
     * Sends DEVICE_SCAN_ENABLE or DEVICE_SCAN_DISABLE to each scanner in AllScanners, up to
     * scannerCount, and returns true if any one command returned status 0; only then is _fEnabled
     * set to fEnable. With the handle at 0 nothing is sent and false is returned. A NIXMODB
     * command with baud 9600, 8 data bits, parity 0 and 1 stop bit reads
     * "<inArgs><scannerID>id</scannerID><cmdArgs><arg-int>5</arg-int><arg-int>9600,8,0,1,0</arg-int>\t</cmdArgs></inArgs>".
     */
    public boolean setEnabled(boolean fEnable)
    {
        synchronized(this)
        {
            String scanType = null;
            String ScannerID = null;
            boolean fRC = false;
            if (fEnable == true)
            {
                if (_iDvcHandle != 0)
                {
                    for(int count=0; count < scannerCount;count++)
                    {
                        ScannerID = null;
                        scanType = null;
                        // An empty slot or bad cast is printed and leaves ScannerID and scanType
                        // null; the second branch below treats that as the end of the list.
                        try{
                            ScannerID    = ((ScannerData) AllScanners[count]).scanId;
                            scanType     = ((ScannerData) AllScanners[count]).scanType;		          
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        // Scanner type 1 sends a command for every entry without checking the
                        // port, adding the serial arguments for NIXMODB scanners.
                        if(_iScannerType == 1)
                        {
                            StringBuilder strcommand  = new StringBuilder("");
                            strcommand.append("<inArgs>");
                            strcommand.append("<scannerID>"+ScannerID+"</scannerID>");
                            if(scanType.equals("NIXMODB")){
                                strcommand.append("<cmdArgs><arg-int>5</arg-int><arg-int>"+baudrate + "," +databit+","+parityBit+","+stopbit+","+flowcontrol+"</arg-int>\t</cmdArgs>");
                            }
                            strcommand.append("</inArgs>");
                            ArgStruct objArg = new ArgStruct();
                            objArg.inXml = strcommand.toString();
                            objArg.opcode = ArgStruct.DEVICE_SCAN_ENABLE;
                            try{
                                JCoreScanner.jcoreScanner.ExecCommand(objArg);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }

                            // One success is enough: with three scanners where only the second
                            // accepts the command, fRC is true and _fEnabled is set, and the other
                            // failures are not undone.
                            if (objArg.status == 0)
                            {
                                _fEnabled = fEnable;
                                fRC = true;
                            }
                        }
                        else
                        {
                            StringBuilder strcommand  = new StringBuilder("");
                            strcommand.append("<inArgs>");
                            // A null ID stops the loop, so scanners at later indexes get no
                            // command.
                            if(ScannerID == null)
                            {
                                break;
                            }
                            strcommand.append("<scannerID>"+ScannerID+"</scannerID>");
                            if(scanType != null)
                            {
                                if(scanType.equals("NIXMODB"))
                                {
                                    String JPOSXMLport = ((ScannerData) AllScanners[count]).port;
                                    String port = JPOSXMLPort.trim();
                                    // Both ports are trimmed and compared case-sensitively; an
                                    // entry stored as "no port" matches only a configured port of
                                    // that exact text.
                                    if(!JPOSXMLport.trim().equals(port))
                                    {
                                        // Skips this entry only; without continue the
                                        // scanners listed after a NIXMODB scanner on a different
                                        // port are never enabled.
                                        continue;
                                    }
                                        try{
                                                strcommand.append("<cmdArgs><arg-int>5</arg-int><arg-int>"+baudrate + "," +databit+","+parityBit+","+stopbit+","+flowcontrol+"</arg-int>\t</cmdArgs>");
                                        }
                                        catch(Exception e){
                                                e.printStackTrace();
                                        }

                                    strcommand.append("</inArgs>");
                                    ArgStruct objArg = new ArgStruct();
                                    objArg.inXml = strcommand.toString();
                                    objArg.opcode = ArgStruct.DEVICE_SCAN_ENABLE;
                                    try{
                                        JCoreScanner.jcoreScanner.ExecCommand(objArg);
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    // send the same arguments again as command 6101
                                    objArg.opcode = 6101 ;
                                    try{
                                        JCoreScanner.jcoreScanner.ExecCommand(objArg);
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    // objArg is reused for both calls, so this test sees the
                                    // status left by the second one.
                                    if (objArg.status == 0)
                                    {
                                        _fEnabled = fEnable;
                                        fRC = true;
                                    }
                                }
                                else
                                {
                                    // Scanners of other types get only the scanner ID, with no
                                    // serial arguments.
                                    strcommand.append("</inArgs>");
                                    ArgStruct objArg = new ArgStruct();
                                    objArg.inXml = strcommand.toString();
                                    objArg.opcode = ArgStruct.DEVICE_SCAN_ENABLE;

                                    try{
                                        JCoreScanner.jcoreScanner.ExecCommand(objArg);
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    if (objArg.status == 0)
                                    {
                                        _fEnabled = fEnable;
                                        fRC = true;
                                    }
                                }
                            }
                            else
                            {
                                // A null scanner type also ends the loop for the remaining
                                // scanners.
                                break;
                            }

                        }
                    }
                }
            }
            else
            {
                // Disabling follows the same shape as enabling, except that no command is sent
                // twice.
                if (_iDvcHandle != 0)
                {
                    for(int count=0; count < scannerCount;count++)
                    {
                        ScannerID = null;
                        scanType = null;
                        try{
                            ScannerID    = ((ScannerData) AllScanners[count]).scanId;
                            scanType     = ((ScannerData) AllScanners[count]).scanType;		          
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        // As when enabling, type 1 sends to every entry, with serial arguments for
                        // NIXMODB scanners.
                        if(_iScannerType == 1){
                            StringBuilder strcommand  = new StringBuilder("");
                            strcommand.append("<inArgs>");
                            strcommand.append("<scannerID>"+ScannerID+"</scannerID>");
                            if(scanType.equals("NIXMODB")){
                                strcommand.append("<cmdArgs><arg-int>5</arg-int><arg-int>"+baudrate + "," +databit+","+parityBit+","+stopbit+","+flowcontrol+"</arg-int>\t</cmdArgs>");
                            }
                            strcommand.append("</inArgs>");
                            ArgStruct objArg = new ArgStruct();
                            objArg.inXml = strcommand.toString();
                            objArg.opcode = ArgStruct.DEVICE_SCAN_DISABLE;
                            try{
                                JCoreScanner.jcoreScanner.ExecCommand(objArg);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                            if (objArg.status == 0)
                            {
                                _fEnabled = fEnable;
                                fRC = true;
                            }
                        }
                        else{
                            StringBuilder strcommand  = new StringBuilder("");
                            strcommand.append("<inArgs>");
                            // As when enabling, a null ID ends the loop.
                            if(ScannerID == null){
                                break;
                            }
                            strcommand.append("<scannerID>"+ScannerID+"</scannerID>");
                            if(scanType != null){
                                if(scanType.equals("NIXMODB")){
                                    String JPOSXMLport = ((ScannerData) AllScanners[count]).port;
                                    String port = JPOSXMLPort.trim();
                                    // When disabling, a NIXMODB scanner on a different port from
                                    // the configured one is still disabled, and the loop goes on
                                    // after this one attempt whatever its status. A scanner on the
                                    // matching port is disabled and the loop goes on.
                                    if(!JPOSXMLport.trim().equals(port)){
                                        try{
                                            strcommand.append("<cmdArgs><arg-int>5</arg-int><arg-int>"+baudrate + "," +databit+","+parityBit+","+stopbit+","+flowcontrol+"</arg-int>\t</cmdArgs>");
                                        }
                                        catch(Exception e){
                                            e.printStackTrace();
                                            System.out.println("Error in baudrate or data bit or parity bit or stop bit");
                                        }
                                        strcommand.append("</inArgs>");
                                        ArgStruct objArg = new ArgStruct();
                                        objArg.inXml = strcommand.toString();
                                        objArg.opcode = ArgStruct.DEVICE_SCAN_DISABLE;
                                        try{
                                            JCoreScanner.jcoreScanner.ExecCommand(objArg);
                                        }
                                        catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        if (objArg.status != 0){
                                            continue;
                                        }
                                        else{
                                            _fEnabled = fEnable;
                                            fRC = true;
                                            continue;
                                        }
                                    }
                                    else{

                                        // A scanner on the matching port gets the same disable
                                        // command with the serial arguments.
                                        try{
                                            strcommand.append("<cmdArgs><arg-int>5</arg-int><arg-int>"+baudrate + "," +databit+","+parityBit+","+stopbit+","+flowcontrol+"</arg-int>\t</cmdArgs>");
                                        }
                                        catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        strcommand.append("</inArgs>");
                                        ArgStruct objArg = new ArgStruct();
                                        objArg.inXml = strcommand.toString();
                                        objArg.opcode = ArgStruct.DEVICE_SCAN_DISABLE;
                                        try{
                                            JCoreScanner.jcoreScanner.ExecCommand(objArg);
                                        }
                                        catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        if (objArg.status == 0){
                                            _fEnabled = fEnable;
                                            fRC = true;
                                        }
                                    }
                                }
                                else{

                                    // Scanners of other types get the plain disable command with
                                    // only their ID.
                                    strcommand.append("</inArgs>");
                                    ArgStruct objArg = new ArgStruct();
                                    objArg.inXml = strcommand.toString();
                                    objArg.opcode = ArgStruct.DEVICE_SCAN_DISABLE;
                                    try{
                                        JCoreScanner.jcoreScanner.ExecCommand(objArg);
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    if (objArg.status == 0){
                                        _fEnabled = fEnable;
                                        fRC = true;
                                    }
                                }
                            }
                            else{
                                // A null scanner type ends the loop, as when enabling.
                                break;
                            }
                        }
                    }
                }
            }

            return(fRC);
        }
    }

    /**
     * Passes a caller-built ArgStruct straight to ExecCommand without taking this instance's lock;
     * results come back in the struct's own fields, and exceptions are printed, not rethrown.
     */
    public void SendRSMCommnad(ArgStruct ObjarremStruct)
    {
        try{
                JCoreScanner.jcoreScanner.ExecCommand(ObjarremStruct);
        }
        catch(Exception e){
                e.printStackTrace();
        }
    }

    /**
     * Polls the native layer for events while the scanner is open and turns matching scan events
     * into queue entries; as an inner class it reads scannerCount, AllScanners and scannerEventId
     * of the outer instance directly, which is the same object as _usbScanner since open() passes
     * this.
     */
    class USBEventThread extends Thread
    {
        private USBScannerWin32 _usbScanner;
        /**
         * One EvtStruct is reused for every readEvents call.
         */
        EvtStruct argStruct = new EvtStruct();

        /**
         * Translates a native symbology code into a SCAN_SDT value; for example ST_C39FULL, 0x13,
         * gives SCAN_SDT_Code39, 108, and ST_BOOKLAND, 0x16, gives SCAN_SDT_EAN13_S, 119. Any code
         * not listed gives SCAN_SDT_OTHER, 501.
         */
        public int matchDataType(int dataType)
        {
            switch(dataType){
                case ST_CODE_39:
                case ST_C39FULL:
                    return SCAN_SDT_Code39;

                case ST_CODABAR:
                    return SCAN_SDT_Codabar;

                case ST_CODE_128:
                    return SCAN_SDT_Code128;

                case ST_D2OF5:
                    return SCAN_SDT_TF;

                case ST_I2OF5:
                    return SCAN_SDT_ITF;

                case ST_CODE93:
                    return SCAN_SDT_Code93;

                case ST_UPCA:
                    return SCAN_SDT_UPCA;

                case ST_UPCE0:
                case ST_UPCE1:
                    return SCAN_SDT_UPCE;

                case ST_EAN8:
                    return SCAN_SDT_EAN8;

                case ST_EAN13:
                    return SCAN_SDT_EAN13;
                case ST_EAN128:
                    return SCAN_SDT_EAN128;
                case ST_PDF417:
                    return SCAN_SDT_PDF417;
                case ST_RSS14:
                    return SCAN_SDT_RSS14;
                case ST_RSS_EXPANDED:
                    return SCAN_SDT_RSS_EXPANDED;
                case ST_MICRO_PDF:
                    return SCAN_SDT_UPDF417;
                case ST_DATAMATRIX:
                    return SCAN_SDT_DATAMATRIX;
                case ST_QR_CODE:
                    return SCAN_SDT_QRCODE;	
                case ST_POSTNET_US:
                    return SCAN_SDT_POSTNET_US;
                case ST_PLANET_CODE:
                    return SCAN_SDT_PLANET_CODE; 
                case ST_JAPAN_POSTAL:
                    return SCAN_SDT_JAPAN_POSTAL;
                case ST_AUS_POSTAL:
                    return SCAN_SDT_AUS_POSTAL;
                case ST_DUTCH_POSTAL:
                    return SCAN_SDT_DUTCH_POSTAL;
                case ST_MAXICODE:
                    return SCAN_SDT_MAXICODE;
                case ST_CANADIN_POSTAL:
                    return SCAN_SDT_CANADIN_POSTAL;
                case ST_UK_POSTAL:
                    return SCAN_SDT_UK_POSTAL;
                case ST_USPS_4CB:
                    return SCAN_SDT_USPS_4CB;
                case ST_UPCA_2:
                case ST_UPCA_5:
                    return SCAN_SDT_UPCA_S;
                case ST_UPCE0_2:
                case ST_UPCE1_2:
                case ST_UPCE0_5:
                case ST_UPCE1_5:
                    return SCAN_SDT_UPCE_S;
                case ST_EAN8_2:
                case ST_EAN8_5:
                    return SCAN_SDT_EAN8_S;
                case ST_EAN13_2:
                case ST_EAN13_5:
                case ST_BOOKLAND:
                    return SCAN_SDT_EAN13_S;
                case ST_AZTEC:	
                    return SCAN_SDT_AZTEC;
                case ST_MICRO_QR_CODE:	
                    return SCAN_SDT_UQRCODE;

                case ST_CCA_EAN128:
                case ST_CCA_EAN13:
                case ST_CCA_EAN8:
                case  ST_CCA_RSS_EXPANDED:
                case  ST_CCA_RSS_LIMITED:
                case  ST_CCA_RSS14:
                case ST_CCA_UPCA:
                case ST_CCA_UPCE:
                    return SCAN_SDT_CCA;

                case ST_CCC_EAN128:
                    return SCAN_SDT_CCC;

                case  ST_CCB_EAN128:
                case  ST_CCB_EAN13:
                case  ST_CCB_EAN8:
                case  ST_CCB_RSS_EXPANDED :
                case  ST_CCB_RSS_LIMITED:
                case  ST_CCB_RSS14:
                case  ST_CCB_UPCA:
                case  ST_CCB_UPCE:
                    return SCAN_SDT_CCB ;


// The following dataTypes are reported as other
                case ST_SIGNATURE_CAPTURE:  // Signature
                case ST_IATA:           // IATA
                case ST_CODE11:         // Code 11
                case ST_CODE49:         // Code 49
                case ST_MSI:            // MSI
                case ST_CODE16K:        // Code 16k
                case ST_UPCD:           // UPC D
                case ST_TRIOPTIC:       // Trioptic
                case ST_COUPON:         // Coupon
                case ST_NW7:            // NW7
                case ST_ISBT128:        // ISBT128
                case ST_TLC39:
                    return SCAN_SDT_OTHER;

                default:
                    return SCAN_SDT_OTHER;
            }
        }

        protected USBEventThread(USBScannerWin32 usbScanner)
        {
            _usbScanner = usbScanner;
        }

        /**
         * Decodes a label of "0xHH" tokens into one character per token: each "0x" found has its
         * next two characters parsed as hex, and any text between tokens is skipped. For example
         * "0x31 0x32 0x33" gives "123"; a label with no "0x" gives an empty string.
         */
        public String GetDataString(String XMLdatalabelStr)
        {
            String returnStr = "";
            int hexPos = 0;
            
            do
            {
                // The loop ends only through this return, since hexPos is always positive after
                // adding 4.
                hexPos = XMLdatalabelStr.indexOf("0x",hexPos);
                if (hexPos < 0)
                {
                    return returnStr;
                }

                // A token cut short at the end of the label, or non-hex digits, throws here; the
                // exception reaches the catch in run() and that event is dropped.
                String nibStr = XMLdatalabelStr.substring(hexPos + 2 ,hexPos + 4);
                int nib = Integer.parseInt(nibStr,16);
                // Each value is 0 to 255, so every character fits in one ISO-8859-1 byte when the
                // label is turned back into bytes.
                returnStr += (char)nib;
                hexPos += 4;
            }while(hexPos > 0);
            return returnStr;
        }
        /**
         * Each pass resets the event text, calls readEvents, checks _fClose, then under the
         * scanner's lock parses the scanner ID, matches it against AllScanners, decodes label and
         * type and appends an entry to the queue. An empty result means a 200 ms sleep outside the
         * lock. An exception escaping the loop, such as an interrupt during the sleep, ends the
         * thread.
         */
        public void run()
        {

            boolean fSleep;
            try{
                while(!_usbScanner._fClose)
                {
                    fSleep = false; // sleep will occur below only if no events.

                    try
                    {
                        // Resetting first means a readEvents that throws or returns nothing leaves
                        // an empty string, so the previous event is not queued twice.
                        argStruct.outXml = new String(); 
                        JCoreScanner.jcoreScanner.readEvents(argStruct);
                    }
                    catch(Exception e)
                    {
                    }

                    // Checked once before waiting on the lock and again after taking it, as
                    // close() may set the flag in between.
                    if(_usbScanner._fClose == true)
                    {
                        break;
                    }

                    synchronized(_usbScanner)
                    {
                        if (_usbScanner._fClose == true)
                        {
                            break;
                        }
                        String type2 = null;
                        String label = null;
                        String displayStr = null;

                        if(!(argStruct.outXml.isEmpty()))
                        {
                                try
                                {
                                        // Sets scannerEventId, which the loop below compares with
                                        // each listed scanner ID.
                                        idExtractionforEventReceiveXML(argStruct.outXml);
                                }
                                catch(Exception e)
                                {

                                }
                                try
                                {
                                        boolean fScannerMatch = false;
                                        for(int j =0 ;j <scannerCount;j++)
                                        {
                                                String ScannerID = null;
                                                try
                                                {
                                                        ScannerID = ((ScannerData) AllScanners[j]).scanId;
                                                }
                                                catch(Exception e)
                                                {
                                                        e.printStackTrace();
                                                }
                                                // Events from scanner IDs not found in AllScanners are
                                                // dropped. An exception here or in the parsing below is
                                                // caught below, and only that event is dropped.
                                                if (ScannerID.equals(scannerEventId))
                                                {
                                                        fScannerMatch = true;
                                                        break;
                                                }
                                        }

                                        if (fScannerMatch == true)
                                        {
                                                // The event XML is parsed a second time, as UTF-8
                                                // here, to read the label and type; DOCTYPE
                                                // declarations are again refused.
                                                DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
                                                fac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                                                DocumentBuilder docBuild = fac.newDocumentBuilder();
                                                Document doc = docBuild.parse(new ByteArrayInputStream(argStruct.outXml.getBytes("UTF-8")) );
                                                Element dataEvent = doc.getDocumentElement();
                                                NodeList Ldatalabel =  dataEvent.getElementsByTagName("datalabel");
                                                NodeList LDataType = dataEvent.getElementsByTagName("datatype");

                                                // Only the first datalabel and datatype elements are read.
                                                // A missing one throws and drops the event.
                                                label = Ldatalabel.item(0).getChildNodes().item(0).getNodeValue();
                                                type2 = LDataType.item(0).getChildNodes().item(0).getNodeValue();

                                                type2 = type2.trim();

                                                // If the datatype text is not a decimal integer,
                                                // scanType stays 6000 and that value is reported as
                                                // the scan type.
                                                int scanType = 6000;
                                                try
                                                {
                                                        scanType = matchDataType(Integer.parseInt(type2));
                                                }
                                                catch(Exception e)
                                                {
                                                        e.printStackTrace();
                                                        System.out.println(e.toString());
                                                }

                                                type2 = scanType +"";
                                                // Both the DataEvent and the queue entry are built
                                                // with status 0.
                                                DataEvent cdeEvt = new DataEvent(_usbScanner._evtSrc, 0);
                                                ScanEventQueueEntry evt = new ScanEventQueueEntry(cdeEvt,0);
                                                displayStr = GetDataString(label);
                                                // This counts characters of displayStr. _abScanData comes
                                                // from getBytes with ISO-8859-1, since with the platform default charset
                                                // values above 0x7F need not give the same count.
                                                evt._iDataLength    = displayStr.length();
                                                // Type length and BCD flag take the same values for
                                                // every event.
                                                evt._iTypeLength    = 1;
                                                evt._fIsBCD = false;
                                                try
                                                {
                                                        evt._iScanType = Integer.parseInt(type2.trim());
                                                }
                                                catch(Exception e)
                                                {
                                                        evt._iScanType = 211;
                                                }

                                                evt._abScanData     = displayStr.getBytes("ISO-8859-1");
                                                // Appended while holding the scanner lock, so
                                                // entries go into the queue in the order readEvents
                                                // returned them.
                                                _usbScanner._seq.AddTail(evt);
                                        }
                                }
                                catch(Exception e)
                                {
                                        e.printStackTrace();
                                }
                        }

                        else
                        {
                            // No event was returned, so the thread sleeps below.
                            fSleep = true;                            
                        }
                    }  // end of synchronized(_usbScanner)

                    // Was no event returned which means we should now sleep ?
                    if(fSleep == true)
                    {
                        // The pause happens only when no event came back; after an event the loop
                        // polls again at once.
                        Thread.sleep(200);
                    }
                }
            }catch(Exception e){
            }
            // Reached whether the loop ended on _fClose or on an exception, which lets close()
            // stop waiting.
            _usbScanner._fRunning   = false;
        }
    }
}
