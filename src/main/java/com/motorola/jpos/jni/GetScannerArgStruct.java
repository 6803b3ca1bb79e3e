package com.motorola.jpos.jni;

/**
 * Filled by GetScanners: the attached devices' XML, their count and their IDs.
 */
public final class GetScannerArgStruct
{
	public String outXml = "";
	public long status = -1;
	/**
	 * findScale loops up to scannerCount, not scannerIDs.length, and indexes scannerIDs with it.
	 */
	public int scannerCount = 0;
	public int[] scannerIDs = new int[0];
}
