/*
 * Loads per-barcode-type parameter definitions from an XML file into the static paramGroups map
 * and looks them up by type. LoadSettings reads the file, parses it, and for each child element of
 * every RsmConfigEntries node builds a map from parameter name to a ScannerSettings entry.
 * GetParamGroup then returns the map stored for a type. The map is static and shared, so a reload
 * replaces what every caller sees.
 */
package com.motorola.jpos.service.scanner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*Class for config scanner settings class
 * 
 */

public class ScannerSettings 
{
	/**
	 * Keys are upper-cased barcode type names; values map parameter name to ScannerSettings.
	 */
	public static Map paramGroups = new HashMap();   //map of all barcode types.
	public static final String SCANNER_ATTRIB_DEF_FILE = "rsm-id.xml";
	
	public String propName;
	public String propVal;
	public String propType;
	public String propDesc;
	public int propID;
	public String defaultValue;
	
	/**
	 * Returns null for an unknown type; the lookup is case-sensitive while stored keys are upper
	 * case, so a lower-case name finds nothing.
	 */
	public static Map GetParamGroup(String strBarcodeType){
		Map barcodeParams = null;
		if(paramGroups.containsKey(strBarcodeType))
			barcodeParams = (Map) paramGroups.get(strBarcodeType);
		
			return barcodeParams;
	}
	
		
	
	public static void LoadSettings(String filePath) throws Exception{
		String strLine = "";
		DataInputStream ins = null;
		try{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			ins = new DataInputStream(new FileInputStream(filePath));
			StringBuffer data = new StringBuffer();
			// readLine strips line ends, so each line is put back with one; otherwise text spanning
			// lines gets glued together.
			while((strLine = ins.readLine()) != null){
				data.append(strLine);
				data.append('\n');
			}
			// DataInputStream.readLine turns each byte into one char, so encoding with ISO-8859-1
			// gives back the original bytes, with line ends made \n.
			Document doc = dBuilder.parse(new ByteArrayInputStream(data.toString().getBytes("ISO-8859-1")));
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("RsmConfigEntries");
			// Clearing only after the parse leaves the old groups in place if reading or parsing
			// fails; a failure later in the loop leaves them partly rebuilt.
			paramGroups.clear();
			for(int i = 0; i < nList.getLength(); i++){   //Config Groups
				Node configlNode = nList.item(i);
				NodeList clist = configlNode.getChildNodes();
				for(int j = 0; j < clist.getLength(); j++){  //Barcode Types
					Node gNode = clist.item(j);
					if(gNode.getNodeType() == Node.ELEMENT_NODE){
						// A comma-separated name gives several types; e.g. name="UPC-A,UPC-E"
						// stores the same parameters under UPC-A and UPC-E, each in its own map.
						String pTypes[] = ((Element)gNode).getAttribute("name").split(",");
						for (int k = 0; k < pTypes.length; k++) {
							Map props = new HashMap();
							NodeList propList = gNode.getChildNodes();
							for (int n = 0; n< propList.getLength(); n++){
								Node pNode = propList.item(n);
								if(pNode.getNodeType() == Node.ELEMENT_NODE){
									ScannerSettings entry = new ScannerSettings();
									Element eElement = (Element) pNode;
									entry.propName = eElement.getAttribute("name");
									entry.propType = eElement.getAttribute("type");
									// A missing or non-numeric id makes parseInt throw, which the
									// outer catch prints, ending the load at that point.
									entry.propID = Integer.parseInt(eElement.getAttribute("id"));
									entry.defaultValue = eElement.getAttribute("default_value");
									// propVal and propDesc stay null; a repeated parameter name
									// keeps the last entry.
									props.put(entry.propName, entry);
								}
							}
							// A type listed again in a later element replaces the earlier map.
							paramGroups.put(pTypes[k].toUpperCase(),props);
						}							
					}
				}
			}
		}	
		catch(Exception ex){
			// Errors are printed, not rethrown, so callers see no exception from parsing.
			System.out.println(ex.toString());
		}finally{
			if(ins!=null)
				ins.close();
		}
	}

}
