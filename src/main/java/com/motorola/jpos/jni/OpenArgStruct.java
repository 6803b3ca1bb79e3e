package com.motorola.jpos.jni;

/**
 * Argument block passed to Open; the native side reads the scanner type filter and writes the
 * status back into this object.
 */
public final class OpenArgStruct
{
	  public static short SCANNER_TYPES_ALL ///< No filter
	  = 1;

	  public static short SCANNER_TYPES_SNAPI ///< SNAPI devices
	  = 2;

	  public static short SCANNER_TYPES_SSI ///< The SSI Low level protocol scanner types
	  = 3;

	  public static short SCANNER_TYPES_RSM ///< RSM devices
	  = 4;

	  public static short SCANNER_TYPES_IMAGING ///< Imaging devices
	  = 5;

	  public static short SCANNER_TYPES_IBMHID ///< IBM HID devices
	  = 6;

	  public static short SCANNER_TYPES_NIXMODB ///< Nixmodb devices
	  = 7;

	  public static short SCANNER_TYPES_HIDKB ///< HID keyboard devices
	  = 8;

	  public static short SCANNER_TYPES_IBMUSBTT ///< IBM USB TT devices
	  = 9;

	/**
	 * Number of entries in ScannerTypes the native side should read; keep it equal to the array
	 * length.
	 */
	public int lengthOfArray = 0;
	public short[] ScannerTypes = null;
	/**
	 * Starts at -1 so an unchanged value shows the native call did not set it.
	 */
	public long status = -1; /**< Status will be updated after execution */

}
