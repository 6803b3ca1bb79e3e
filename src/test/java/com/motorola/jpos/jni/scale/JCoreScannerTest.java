/*
 * Runs JCoreScanner.main with System.out redirected into a buffer, then checks that the printed
 * text starts as scanners XML listing a device with ID 1 and serial number TEST0042.
 */
package com.motorola.jpos.jni.scale;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JCoreScannerTest
{
    @Test
    public void mainPrintsTheAttachedDevices()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try
        {
            JCoreScanner.main();
        }
        finally
        {
            // Restored in finally so a failing main still leaves the real stdout for later tests.
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString()
            .matches("<scanners><scanner .*<scannerID>1</scannerID><serialnumber>TEST0042</serialnumber>.*"));
    }
}
