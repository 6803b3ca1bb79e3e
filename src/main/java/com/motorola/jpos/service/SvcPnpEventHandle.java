/*
 * The constructor starts a thread that loops forever, polling the scale package's native core for
 * plug-and-play events and pausing 100 ms between polls. Each result is recorded in the shared
 * SvcAbstractService.state: event type 0 sets it idle, type 1 sets the detached marker, and other
 * types leave it unchanged.
 */
package com.motorola.jpos.service;

import com.motorola.jpos.jni.EvtStruct;
import com.motorola.jpos.jni.scale.JCoreScanner;

import jpos.JposConst;

public class SvcPnpEventHandle implements Runnable
{
    Thread t;

    private EvtStruct argStruct = new EvtStruct();

    public SvcPnpEventHandle()
    {
        t = new Thread(this, "JposPnpEventHandle");
        t.start();
    }

    public void run()
    {
        synchronized (this)
        {
            while (true)
            {
                JCoreScanner.jcoreScanner.readPNPEvents(argStruct);
                switch (argStruct.type)
                {
                case 0: // device attached
                    SvcAbstractService.state = JposConst.JPOS_S_IDLE;
                    break;
                case 1: // device detached
                    SvcAbstractService.state = JposConst.JPOS_E_NOHARDWARE;
                    break;
                default:
                    break;
                }
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
