/*
 * Opening and closing tag pairs that callers concatenate around values to build the inArgs XML
 * sent to the native core; each _E constant closes the tag of the same name, and the constants do
 * no escaping of the values placed between them.
 */
package com.motorola.jpos.jni;

/**
 * Tags of the input XML sent to the native core.
 */
public final class JniXmlElement
{
	public static final String ELEMENT_INARGS = "<inArgs>";
	public static final String ELEMENT_INARGS_E = "</inArgs>";
	public static final String ELEMENT_SCANNER_ID = "<scannerID>";
	public static final String ELEMENT_SCANNER_ID_E = "</scannerID>";
	public static final String ELEMENT_CMDARGS = "<cmdArgs>";
	public static final String ELEMENT_CMDARGS_E = "</cmdArgs>";
	public static final String ELEMENT_ARGXML = "<arg-xml>";
	public static final String ELEMENT_ARGXML_E = "</arg-xml>";
	public static final String ELEMENT_ARGINT = "<arg-int>";
	public static final String ELEMENT_ARGINT_E = "</arg-int>";
	public static final String ELEMENT_ATTR_LIST = "<attrib_list>";
	public static final String ELEMENT_ATTR_LIST_E = "</attrib_list>";
}
