package com.motorola.jpos.jni.scanner;

import com.motorola.jpos.jni.ArgStruct;
import com.motorola.jpos.jni.EvtStruct;
import com.motorola.jpos.jni.GetScannerArgStruct;
import com.motorola.jpos.jni.ICSEvents;
import com.motorola.jpos.jni.OpenArgStruct;

/**
*
* This is the interface class to the 'C' APIs. The static block loads the
* CSJPOSScanner library which implements the native JNI methods. The caller should
* have all the native related library files added in the path.
*/
public class JCoreScanner
{
   /**
    * Sets up the shared instance and loads the scanner library once, when the class is first used.
    */
   static
   {
      // Assigned before loadLibrary, so the instance exists even if loading fails.
      jcoreScanner = new JCoreScanner();
      // Case-insensitive match, unlike the scale class; any other architecture selects the 64-bit
      // library.
      if(System.getProperty("os.arch").equalsIgnoreCase("x86"))
      {
         System.loadLibrary("CSJPOSScanner");
      }
      else
      {
         System.loadLibrary("CSJPOSScanner64");
      }
   }

   /**
    *
    * Subscribe Bar code event
    *
    */
   static public int SUBSCRIBE_BARCODE = 1;
   /**
    *
    * Subscribe Image event
    *
    */
   static public int SUBSCRIBE_IMAGE = 2;
   /**
    *
    * Subscribe Video event
    *
    */
   static public int SUBSCRIBE_VIDEO = 4;
   /**
    *
    * Subscribe RMD event
    *
    */
   static public int SUBSCRIBE_RMD = 8;
   /**
    *
    * Subscribe PnP event
    *
    */
   static public int SUBSCRIBE_PNP = 16;
   /**
    *
    * Subscribe other Scanner event
    *
    */
   static public int SUBSCRIBE_OTHER = 32;

   // Assigned in the static block above; no initializer here so it is not reset
   public static JCoreScanner jcoreScanner;

   public ICSEvents csevents;	// call back event interface.

   /**
    *
    * Call the native method to initialize the Class object with contextual
    * information
    *
    */   native public int Initiate();

   /**
    *
    * Calls the native function to fetch Scanner IDs of the scanners connected
    * to the host device
    *
    * @param getScannerArgStruct
    *
    */   
   native public int GetScanners(GetScannerArgStruct getScannerArgStruct);

   /**
    *
    * Calls the native function to open the Scanner
    *
    * @param openArgStruct
    *
    */   
   native public int Open(OpenArgStruct openArgStruct);

   /**
   *
   * Calls the native function to close the Scanner
   *
   * @param argStruct
   *
   */
   native public int Close(ArgStruct argStruct);

   /**
   *
   * Calls the native function to exec the input command
   *
   * @param argStruct
   *
   */
   native public int ExecCommand(ArgStruct argStruct);

   /**
   *
   * Calls the native function to exec the asynchronous command
   *
   * @param argStruct
   *
   */
   native public int ExecCommandAsync(ArgStruct argStruct);

   /**
   *
   * Calls the native function to read event from the scanner
   *
   * @param evtinfo
   *
   */
   native public void readEvents(EvtStruct evtinfo);

   /**
   *
   * Calls the native function to read USB PnP event
   *
   * @param evtinfo
   *
   */
   native public void readPNPEvents(EvtStruct evtinfo);

   /**
    * Forwards decoded barcode data to the registered event listener.
    */
   public void EventCallback(int barcodeType, String barcodeData) {
       // Throws NullPointerException if no listener has been assigned to csevents before native
       // code delivers data.
       this.csevents.onDecodeDataEvent(barcodeType, barcodeData);
   }
}
