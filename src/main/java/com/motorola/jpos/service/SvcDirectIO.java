/*
 * Routes JavaPOS directIO requests to one of two native scanner cores, chosen by isDefaultScanner,
 * and copies results into a holder object the caller supplies. GET_SCANNERS fills a
 * DirectIODeviceData with the scanner count, IDs, raw XML and status. The RSM attribute opcodes
 * wrap a scanner ID and the caller's XML in an inArgs envelope and run it through ExecCommand.
 * They return either the attrib_list fragment (get-style opcodes) or the raw reply (set and store)
 * in a DirectIOData. Failures surface as JposException, whether from a wrapped native or XML
 * error, a nonzero native status, or a wrong holder type or opcode.
 */
package com.motorola.jpos.service;

import com.motorola.jpos.jni.ArgStruct;
import com.motorola.jpos.jni.GetScannerArgStruct;
import com.motorola.jpos.jni.JniXmlElement;
import com.motorola.jpos.jni.scale.JCoreScanner;
import com.motorola.jpos.service.directio.DirectIOCommand;
import com.motorola.jpos.service.directio.DirectIOData;
import com.motorola.jpos.service.directio.DirectIODeviceData;
import com.motorola.jpos.service.directio.DirectIOStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jpos.JposConst;
import jpos.JposException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SvcDirectIO
{
    /**
     * The holder type must match the opcode: DirectIODeviceData for GET_SCANNERS and DirectIOData
     * for RSM opcodes. For RSM opcodes, data[0] must hold the target scanner ID.
     */
    public static void directIO(int command, int[] data, Object object, boolean isDefaultScanner)
        throws JposException
    {
        ArgStruct argStruct = new ArgStruct();
        argStruct.status = DirectIOStatus.STATUS_SUCCESS;
        if (command == DirectIOCommand.GET_SCANNERS)
        {
            GetScannerArgStruct oGetScannerArgStruct = new GetScannerArgStruct();
            if (object instanceof DirectIODeviceData)
            {
                try
                {
                    DirectIODeviceData directIODeviceData = (DirectIODeviceData) object;
                    // True selects the core in the scale package and false the one in the scanner
                    // package; both are called the same way here.
                    if (isDefaultScanner)
                    {
                        JCoreScanner.jcoreScanner.GetScanners(oGetScannerArgStruct);
                    }
                    else
                    {
                        com.motorola.jpos.jni.scanner.JCoreScanner.jcoreScanner
                            .GetScanners(oGetScannerArgStruct);
                    }
                    directIODeviceData.outXml = oGetScannerArgStruct.outXml;
                    directIODeviceData.status = oGetScannerArgStruct.status;
                    directIODeviceData.scannerCount = oGetScannerArgStruct.scannerCount;
                    // Sized by the reported count, so the native scannerIDs must hold at least
                    // that many entries. A count of 0 gives an empty array, and a negative count
                    // throws inside the try and becomes JPOS_E_ILLEGAL.
                    directIODeviceData.scannerIDs = new int[oGetScannerArgStruct.scannerCount];
                    for (int i = 0; i < oGetScannerArgStruct.scannerCount; i++)
                    {
                        directIODeviceData.scannerIDs[i] = oGetScannerArgStruct.scannerIDs[i];
                    }
                }
                catch (Exception e)
                {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Direct IO error : "
                        + e.getMessage());
                }

                // These checks sit outside the try so their own codes are kept. A zero count is
                // reported as JPOS_E_NOHARDWARE even when status is also nonzero, because count is
                // checked first. The holder is already filled by then.
                if (oGetScannerArgStruct.scannerCount <= 0)
                {
                    throw new JposException(JposConst.JPOS_E_NOHARDWARE, "No devices detected");
                }
                if (oGetScannerArgStruct.status != DirectIOStatus.STATUS_SUCCESS)
                {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "Direct IO GetScanners failed. Error code : " + oGetScannerArgStruct.status);
                }
            }
            else
            {
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "Incorrect parameter type, required DirectIODeviceData object");
            }
        }
        else if (command == DirectIOCommand.RSM_ATTR_GETALL
            || command == DirectIOCommand.RSM_ATTR_GET
            || command == DirectIOCommand.RSM_ATTR_GETNEXT
            || command == DirectIOCommand.RSM_ATTR_SET
            || command == DirectIOCommand.RSM_ATTR_STORE)
        {
            Document document = null;
            if (object instanceof DirectIOData)
            {
                try
                {
                    DirectIOData directIOData = (DirectIOData) object;
                    // An empty or null data array throws inside the try and is reported as
                    // JPOS_E_ILLEGAL.
                    int scannerID = data[0];
                    StringBuffer inXML = new StringBuffer();
                    inXML.append(JniXmlElement.ELEMENT_INARGS);
                    inXML.append(JniXmlElement.ELEMENT_SCANNER_ID + scannerID
                        + JniXmlElement.ELEMENT_SCANNER_ID_E);
                    // GETALL sends only the scanner ID. Every other RSM opcode also carries the
                    // caller's inXML, inserted verbatim inside the cmdArgs and arg-xml elements.
                    if (command != DirectIOCommand.RSM_ATTR_GETALL)
                    {
                        inXML.append(JniXmlElement.ELEMENT_CMDARGS);
                        inXML.append(JniXmlElement.ELEMENT_ARGXML);
                        inXML.append(directIOData.inXML);
                        inXML.append(JniXmlElement.ELEMENT_ARGXML_E);
                        inXML.append(JniXmlElement.ELEMENT_CMDARGS_E);
                    }
                    inXML.append(JniXmlElement.ELEMENT_INARGS_E);
                    argStruct.inXml = inXML.toString();
                    // The directIO command number is used unchanged as the native opcode.
                    argStruct.opcode = command;
                    if (isDefaultScanner)
                    {
                        JCoreScanner.jcoreScanner.ExecCommand(argStruct);
                    }
                    else
                    {
                        com.motorola.jpos.jni.scanner.JCoreScanner.jcoreScanner
                            .ExecCommand(argStruct);
                    }
                    // Get-style replies are trimmed to the attrib_list element, while SET and
                    // STORE replies are returned as received.
                    if (command == DirectIOCommand.RSM_ATTR_GETALL
                        || command == DirectIOCommand.RSM_ATTR_GET
                        || command == DirectIOCommand.RSM_ATTR_GETNEXT)
                    {
                        // The response echoes caller-supplied XML, so external entities are not resolved
                        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                        documentBuilderFactory.setFeature(
                            "http://xml.org/sax/features/external-general-entities", false);
                        documentBuilderFactory.setFeature(
                            "http://xml.org/sax/features/external-parameter-entities", false);
                        documentBuilderFactory.setExpandEntityReferences(false);
                        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        InputStream inputSteam = new ByteArrayInputStream(argStruct.outXml
                            .getBytes("UTF-8"));
                        // An empty reply is passed through as-is rather than parsed, because
                        // parsing an empty document fails.
                        if (argStruct.outXml.equals("") || argStruct.outXml == null)
                        {
                            directIOData.outXml = argStruct.outXml;
                        }
                        else
                        {
                            // Takes the first outArgs, then its first arg-xml, response and
                            // attrib_list. If any of the first three is missing, the next lookup
                            // dereferences null, and the catch below reports JPOS_E_ILLEGAL.
                            document = documentBuilder.parse(inputSteam);
                            Element rootNode = (Element) document
                                .getElementsByTagName("outArgs").item(0);
                            Element argNode = (Element) (rootNode
                                .getElementsByTagName("arg-xml").item(0));
                            Element response = (Element) (argNode
                                .getElementsByTagName("response").item(0));
                            Node nodeAttribList = response
                                .getElementsByTagName("attrib_list").item(0);
                            StringBuffer outXml = new StringBuffer();
                            // Serializes only the attrib_list subtree, indented and without an XML
                            // declaration, so the caller gets a bare fragment.
                            Transformer transformer = TransformerFactory.newInstance()
                                .newTransformer();
                            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                            StringWriter writer = new StringWriter();
                            StreamResult result = new StreamResult(writer);
                            DOMSource source = new DOMSource(nodeAttribList);
                            transformer.transform(source, result);
                            outXml.append(writer.toString());
                            directIOData.outXml = outXml.toString();
                            writer.close();
                        }
                        inputSteam.close();
                    }
                    else
                    {
                        directIOData.outXml = argStruct.outXml;
                    }
                    // Copied before the status check below, so the caller's holder carries the
                    // native error code even when the method then throws.
                    directIOData.status = argStruct.status;
                }
                catch (Exception e)
                {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Direct IO error : "
                        + e.getMessage());
                }
                // Outside the try, so the native error code appears in its own message rather than
                // as a generic Direct IO error.
                if (argStruct.status != DirectIOStatus.STATUS_SUCCESS)
                {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "Direct IO command failed. Error code : " + argStruct.status);
                }
            }
            else
            {
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "Incorrect parameter type, required DirectIOData object");
            }
        }
        else
        {
            // Any opcode other than the six in DirectIOCommand is rejected without calling either
            // native core.
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "OpCode not supported over Direct IO");
        }
    }
}
