package com.motorola.jpos.jni;

/**
 * Receives decoded barcode data from JCoreScanner.EventCallback.
 */
public interface ICSEvents
{
	/**
	 * barcodeType and barcodeData arrive unchanged from the native callback through
	 * JCoreScanner.EventCallback.
	 */
	void onDecodeDataEvent(int barcodeType, String barcodeData);
}
