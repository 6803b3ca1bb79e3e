package com.motorola.jpos.service.scanner;

/*Record: Saving Scanner Id & Serial number of claimed Scanner
 * 
 */


public class ScannersInUse 
{
	/**
	 * Shared static record of the claimed scanner, one per JVM.
	 */
	public static String scannerId;  //like RS507, RSMId
	public static String serialNumber; //Serial num of the scanner.

}
