/*
 * Drives the Scale service through the jpos.Scale control and directly, changing device state with
 * lines written through ScannerServiceTest.device. The first test walks open, claim, enable, read,
 * zero, detach and reattach; the second checks the error codes returned for calls made out of
 * order or with bad arguments.
 */
package com.motorola.jpos.service.scale;

import static com.motorola.jpos.service.scanner.ScannerServiceTest.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import jpos.JposConst;
import jpos.JposException;
import jpos.Scale;
import jpos.ScaleConst;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * The Scale service through the JavaPOS control, on the device stand-in.
 */
public class ScaleServiceTest
{
    @Test
    public void readsZeroesAndLosesTheDevice() throws Exception
    {
        Scale scale = new Scale();
        scale.open("Scale");
        // The unit is readable right after open, before any claim.
        assertEquals(ScaleConst.SCAL_WU_KILOGRAM, scale.getWeightUnit());
        scale.claim(1000);
        scale.setDeviceEnabled(true);

        device("weight 1.250");
        int[] weight = new int[1];
        scale.readWeight(weight, 1000);
        // readWeight reports the weight scaled by 1000: the device's 1.250 becomes 1250.
        assertEquals(1250, weight[0]);

        scale.zeroScale();
        scale.readWeight(weight, 1000);
        assertEquals(0, weight[0]);

        device("detach");
        // Gives the service time to notice the detach before the next read.
        Thread.sleep(500);
        try
        {
            scale.readWeight(weight, 1000);
            fail();
        }
        catch (JposException e)
        {
            assertEquals("Device not connected", e.getMessage());
        }
        device("attach");
        Thread.sleep(500);
        scale.readWeight(weight, 1000);
        scale.release();
        scale.close();
    }

    @Test
    public void serviceChecksOpenClaimAndTimeout() throws Exception
    {
        ScaleService113Impl service = new ScaleService113Impl();
        // claim before open fails with JPOS_E_CLOSED, and open while detached fails with
        // JPOS_E_NOHARDWARE.
        assertError(JposConst.JPOS_E_CLOSED, () -> service.claim(1000));
        device("detach");
        assertError(JposConst.JPOS_E_NOHARDWARE, () -> service.open("Scale", null));
        device("attach");
        Thread.sleep(500);
        service.open("Scale", null);
        assertError(JposConst.JPOS_E_NOTCLAIMED, () -> service.setDeviceEnabled(true));
        assertError(JposConst.JPOS_E_ILLEGAL, () -> service.claim(-1));
        service.close();
        // A second open after close must succeed on the same instance.
        service.open("Scale", null);
        service.close();
    }

    /**
     * Passes only if the call throws a JposException carrying exactly this error code;
     * ScannerServiceTest uses it too.
     */
    public static void assertError(int code, ThrowingRunnable call)
    {
        assertEquals(code, assertThrows(JposException.class, call).getErrorCode());
    }
}
