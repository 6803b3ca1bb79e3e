/*
 * Plain holder for a scanner's id, type and port strings, set by the constructor.
 */
package com.motorola.jpos.service.scanner;

public class ScannerData 
{
	public String scanId;
	public String scanType;
	public String port;
	
	public ScannerData(String scanId, String scanType, String port)
	{
		this.scanId = scanId;
		this.scanType = scanType;
		this.port = port;
	}
}
