package com.motorola.jpos.jni;

/**
 * Filled by readEvents and readPNPEvents: the event's type and XML.
 */
public final class EvtStruct
{
	/**
	 * Both stay at -1 and empty if the native read writes nothing.
	 */
	public int type = -1;
	public String outXml = "";
}
