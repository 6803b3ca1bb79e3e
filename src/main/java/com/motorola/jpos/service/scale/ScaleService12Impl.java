/*
 * Answers three ScaleService12 property queries and performs a synchronous weight read. readWeight
 * checks that the service is open, claimed, connected and enabled, in that order. It then builds
 * input XML naming the selected scanner and runs the read-weight opcode through the shared
 * argStruct. Finally it parses the reply and walks its elements with AllElements to copy a weight
 * into the caller's array. searchDomTreeForScaleWeight is that recursive walk, and it puts the
 * walker back where it found it so the caller's sibling loop keeps working.
 */
package com.motorola.jpos.service.scale;

import com.motorola.jpos.jni.ArgStruct;
import com.motorola.jpos.jni.JniXmlElement;
import com.motorola.jpos.jni.scale.JCoreScanner;
import com.motorola.jpos.service.SvcAbstractService;

import java.io.StringReader;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScaleService12;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.TreeWalkerImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;

public class ScaleService12Impl extends ScaleServiceImpl implements ScaleService12
{

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService12#getCapDisplay()
	 */
	public boolean getCapDisplay() throws JposException {
	    // state is a static field of SvcAbstractService, so one disconnect flag is shared by every
	    // service instance; here it is checked before open, so a disconnected device reports
	    // JPOS_E_NOHARDWARE even while closed.
	    if (SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE) {
		    throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Device not connected");	    
	    }
		if (!isOpen) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
		}

		// No display is reported, and the display-text members in ScaleService13Imp likewise
		// answer false or throw.
		return false;
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService12#getMaximumWeight()
	 */
	public int getMaximumWeight() throws JposException 
	{
		// Throws JPOS_E_ILLEGAL in every state, even when closed, because no check comes before
		// it.
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not supported yet.");	
	}

	/**
	 * @throws JposException
	 * @see jpos.services.ScaleService12#getWeightUnit()
	 */
	public int  getWeightUnit() throws JposException
	{
		/* Here is the Check for the Opened State */
		if (!isOpen)
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device is closed.");

		// A negative weightUnit marks the unit as not yet known and gives JPOS_E_FAILURE; zero and
		// above are returned as they are.
		if (0 > weightUnit)
			throw new JposException(JposConst.JPOS_E_FAILURE, "Weight Units Not Set.");
		else
			return weightUnit;	 
	}


	
	
	/**
	 * Synchronized so that calls on one instance cannot interleave their use of the shared
	 * argStruct, which zeroScale also fills under the same lock. If the reply is empty or holds no
	 * weight element, weight[0] keeps whatever the caller put there.
	 */
	public synchronized void readWeight(int[] weight, int timeout)
			throws JposException 
	{
				
        if(false == isOpen)
        {
            throw new JposException(JposConst.JPOS_E_CLOSED, "Device not Opened");
        }
        
        if(false == claimed)
        {
            throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not Claimed");
        }
		if(SvcAbstractService.state == JposConst.JPOS_E_NOHARDWARE)
		{
			throw new JposException (JposConst.JPOS_E_NOHARDWARE, "Device not connected");
		}      	

        if(false == deviceEnabled)
        {
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not Enabled");
        }
        
       // Only negative values are refused; zero and any positive timeout pass this check.
       if(0 > timeout)
       {
           throw new JposException(JposConst.JPOS_E_ILLEGAL,"Invalid timeout");
       }

       // Reset before reuse, because the same argStruct carries the input and output of every
       // command.
       argStruct.clearArgStruct();
       StringBuilder sb = new StringBuilder();
       sb.append(JniXmlElement.ELEMENT_INARGS);
       sb.append(JniXmlElement.ELEMENT_SCANNER_ID);
       // scaleIndex selects this scale's entry in the scanner ID array; an index past its end
       // throws ArrayIndexOutOfBoundsException before any command is sent.
       sb.append(getScannerArgStruct.scannerIDs[scaleIndex]);
       sb.append(JniXmlElement.ELEMENT_SCANNER_ID_E);
       sb.append(JniXmlElement.ELEMENT_INARGS_E);
       argStruct.inXml = sb.toString();
       argStruct.opcode = ArgStruct.SCALE_READ_WEIGHT_ENGLISH;
       // The reply is read from argStruct.outXml as soon as this call returns.
       JCoreScanner.jcoreScanner.ExecCommand(argStruct);

       try {
           DOMParser parser = new DOMParser();
           parser.reset();
           // Do not resolve external entities or DTDs in the device response
           parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
           parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
           // An empty reply skips parsing altogether, so the method returns without an error and
           // without touching weight[0].
           if (!("".equals(argStruct.outXml))) {
               parser.parse(new InputSource(new StringReader(argStruct.outXml)));
               Document d = parser.getDocument();    
               // The cast gives access to createTreeWalker; if the document were another class,
               // the ClassCastException would reach the catch below.
               DocumentImpl documentImpl = (DocumentImpl)d;
               // The walk starts at the document's last child, which is the root element when
               // nothing follows it. SHOW_ELEMENT together with AllElements limits the walk to
               // elements, and true expands entity references.
               TreeWalkerImpl treewalker = (TreeWalkerImpl)documentImpl.createTreeWalker(documentImpl.getLastChild(), NodeFilter.SHOW_ELEMENT, new AllElements(), true);                
               searchDomTreeForScaleWeight(treewalker, weight);
           }
       } catch (Exception e) {    
           // Malformed XML, non-numeric weight text and a failed cast all end here, and the caller
           // receives only this fixed message.
           throw new JposException(JposConst.JPOS_E_ILLEGAL, "XML parsing error");
       }
      

       return;
	}

	/**
	 * Depth-first, pre-order walk from the walker's current node. Each element named weight
	 * overwrites weight[0], so when there are several matches the last one in document order wins.
	 */
	private static void searchDomTreeForScaleWeight(TreeWalkerImpl treewalker, int[] weight) {

	    Node current = treewalker.getCurrentNode();

	    if (current.getNodeName().equals("weight")) {
	        String strWeight = current.getTextContent();
	        // The decimal point is removed, not scaled: "1.25" becomes 125 and "1.5" becomes 15,
	        // so the result depends on how many decimals the device sends. Surrounding spaces or
	        // other characters make parseInt throw NumberFormatException.
	        weight[0] = Integer.parseInt(strWeight.replace(".", ""));                
	    }
	    // firstChild and nextSibling move the single shared walker, and each recursive call starts
	    // from the child that was just reached.
	    for (Node child = treewalker.firstChild(); child != null; child = treewalker.nextSibling()) {
	        searchDomTreeForScaleWeight(treewalker, weight);
	    }
	    // Restoring the starting node lets the caller's nextSibling step on from this node;
	    // without it the caller would continue from the deepest node visited.
	    treewalker.setCurrentNode(current);
	}
}
