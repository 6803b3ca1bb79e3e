package com.motorola.jpos.jni.scale;

import com.motorola.jpos.jni.ArgStruct;
import com.motorola.jpos.jni.EvtStruct;
import com.motorola.jpos.jni.GetScannerArgStruct;
import com.motorola.jpos.jni.OpenArgStruct;

/**
 * JNI entry points for the CSJPOSScale native library; each native method resolves only after the
 * static block has loaded it.
 */
public class JCoreScanner {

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
     * Values are distinct powers of two, so several subscriptions can be combined with bitwise OR
     * into one mask.
     */
    public static int SUBSCRIBE_BARCODE = 1;
    public static int SUBSCRIBE_IMAGE = 2;
    public static int SUBSCRIBE_VIDEO = 4;
    public static int SUBSCRIBE_RMD = 8;
    public static int SUBSCRIBE_PNP = 16;
    public static int SUBSCRIBE_OTHER = 32;

    public static JCoreScanner jcoreScanner = null;

    static {
        jcoreScanner = new JCoreScanner();

        // The check is case-sensitive, so an arch reported as "X86" loads the 64-bit library.
        if (System.getProperty("os.arch").equals("x86")) {
            System.loadLibrary("CSJPOSScale");
        }
        else {
            System.loadLibrary("CSJPOSScale64");
        }
    }

    // Lists the attached scanners and prints the returned XML.
    public static void main() {
        // Initiate runs before GetScanners, which fills outXml in the passed struct rather than
        // returning it.
        jcoreScanner.Initiate();
        GetScannerArgStruct scannerArgs = new GetScannerArgStruct();
        jcoreScanner.GetScanners(scannerArgs);
        System.out.print(scannerArgs.outXml);
    }

}
