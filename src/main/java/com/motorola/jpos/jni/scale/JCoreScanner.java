package com.motorola.jpos.jni.scale;

import com.motorola.jpos.jni.ArgStruct;
import com.motorola.jpos.jni.EvtStruct;
import com.motorola.jpos.jni.GetScannerArgStruct;
import com.motorola.jpos.jni.OpenArgStruct;

/**
*
* This is the interface class to the 'C' APIs. The static block loads the
* CSJPOSScale library which implements the native JNI methods. The caller should
* have all the native related library files added in the path.
*
*/

public class JCoreScanner
{
   /**
    * Creates the instance before loading the library, so jcoreScanner is set even if loadLibrary
    * throws.
    */
   static
   {         
      jcoreScanner = new JCoreScanner();
      // Exact, case-sensitive match; any other os.arch value, including "X86", loads the 64-bit
      // library.
      if(System.getProperty("os.arch").equals("x86"))
      {
         System.loadLibrary("CSJPOSScale");
      }
      else
      {
         // Also chosen for non-Intel architectures, since every value other than "x86" lands here.
         System.loadLibrary("CSJPOSScale64");
      }
   } // static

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

   /**
    *
    * Call the native method to initialize the Class object with contextual
    * information
    *
    */
   native public int Initiate();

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
  native public void  readEvents(EvtStruct evtinfo);

  /**
  *
  * Calls the native function to read USB PnP event
  *
  * @param evtinfo
  *
  */
  native public void  readPNPEvents(EvtStruct evtinfo);

  /**
   * Takes no String[] argument, so the JVM cannot use it as a program entry point; it must be
   * called directly.
   */
  public static void main()
   {
      // Initiate runs before GetScanners so the native side has its context set up before the
      // scanner query.
      jcoreScanner.Initiate();
      GetScannerArgStruct inobj = new GetScannerArgStruct();
      jcoreScanner.GetScanners(inobj);
      // Prints whatever outXml holds after the call, which may be null if the native side did not
      // fill it.
      System.out.print(inobj.outXml);
   }
}
