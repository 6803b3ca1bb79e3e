package com.motorola.jpos.jni.scanner;

import com.motorola.jpos.jni.ArgStruct;
import com.motorola.jpos.jni.EvtStruct;
import com.motorola.jpos.jni.GetScannerArgStruct;
import com.motorola.jpos.jni.ICSEvents;
import com.motorola.jpos.jni.OpenArgStruct;

public class JCoreScanner {

    public ICSEvents csevents;	// call back event interface.

    public JCoreScanner() {

    }

    public native int Initiate();

    public native int GetScanners(GetScannerArgStruct scannerArgs);

    public native int Open(OpenArgStruct openArgs);

    public native int Close(ArgStruct args);

    public native int ExecCommand(ArgStruct args);

    public native int ExecCommandAsync(ArgStruct args);

    public native void readEvents(EvtStruct evt);

    public native void readPNPEvents(EvtStruct evt);

    /**
     * Forwards decoded barcode data to the registered event listener.
     */
    public void EventCallback(int barcodeType, String barcodeData) {
        // Throws NullPointerException if no listener has been assigned to csevents before native
        // code delivers data.
        this.csevents.onDecodeDataEvent(barcodeType, barcodeData);
    }

    // Event subscription types.
    public static int SUBSCRIBE_BARCODE = 1;
    public static int SUBSCRIBE_IMAGE = 2;
    public static int SUBSCRIBE_VIDEO = 4;
    public static int SUBSCRIBE_RMD = 8;
    public static int SUBSCRIBE_PNP = 16;
    public static int SUBSCRIBE_OTHER = 32;

    public static JCoreScanner jcoreScanner = null;

    static {
        jcoreScanner = new JCoreScanner();

        // Any architecture other than x86, matched ignoring case, gets the 64-bit native library.
        if (System.getProperty("os.arch").equalsIgnoreCase("x86")) {
            System.loadLibrary("CSJPOSScanner");
        }
        else {
            System.loadLibrary("CSJPOSScanner64");
        }

    }

}
