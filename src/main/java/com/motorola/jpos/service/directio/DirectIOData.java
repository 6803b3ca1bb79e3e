/*
 * Holder for RSM commands: the caller sets inXML, and directIO fills outXml and status.
 */
package com.motorola.jpos.service.directio;

public class DirectIOData
{
     public String inXML;
     
     public long status;

     public String outXml;
}
