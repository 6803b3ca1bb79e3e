/*
 * Holds the serial port settings and scanner options; the constructor takes the port values and
 * gives the rest defaults.
 */
package com.motorola.jpos.service.scanner;

class ScannerConfig 
{
	protected String _strPortName;
	protected int
		_iBaudRate, _iDataBits, _iStopBits, _iParity,
		_iUPCALength, _iUPCELength,
		_iScannerType,
		_iExclusiveClaimLevel;

	public static final int
		SCANNER_TYPE_ANY       = 0,
		SCANNER_TYPE_TABLETOP  = 0x4A00,
		SCANNER_TYPE_HANDHELD  = 0x4B00;

	/**
	 * UPC-A and UPC-E lengths default to 13 and 7, the scanner type to SCANNER_TYPE_ANY, and
	 * _iExclusiveClaimLevel stays 0.
	 */
	protected ScannerConfig(String strPortName, int iBaudRate, int iDataBits, int iStopBits, int iParity)
	{
		_strPortName = strPortName;
		_iBaudRate = iBaudRate;
		_iDataBits = iDataBits;
		_iStopBits = iStopBits;
		_iParity   = iParity;
		_iUPCALength = 13;
		_iUPCELength = 7;
		_iScannerType = SCANNER_TYPE_ANY;
	}
}
