/*
 * Creates the scanner service for the JavaPOS loader by loading SymScannerSvc112 by name and
 * calling its no-argument constructor through reflection. The logical name and registry entry are
 * not used, and each of the three reflection failures is reported as JPOS_E_NOSERVICE with the
 * cause attached.
 */
package com.motorola.jpos.service.scanner;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

// ---------------------------------------------------------------------------------------------------------------------
public class SymScannerSvc112Factory implements JposServiceInstanceFactory
    {
    public JposServiceInstance  createInstance(String logicalName, JposEntry entry)
                        throws JposException
        {
    	JposServiceInstance jsi = null;
    	try
            {
            // The class is looked up at run time, so its absence shows up as JPOS_E_NOSERVICE; the
            // cast expects it to implement JposServiceInstance.
            jsi = (JposServiceInstance)(Class.forName("com.motorola.jpos.service.scanner.SymScannerSvc112")).newInstance();
            }
        catch (ClassNotFoundException ce)
            {
            throw new JposException(JposConst.JPOS_E_NOSERVICE,"SymScannerSvc112 does not exist!", ce);
            }
        catch (InstantiationException ie)
            {
            throw new JposException(JposConst.JPOS_E_NOSERVICE,"SymScannerSvc112 could not be instantiated!", ie);
            }
        catch (IllegalAccessException ae)
            {
            throw new JposException(JposConst.JPOS_E_NOSERVICE,"SymScannerSvc112 creation failed!", ae);
            }
        return jsi;
        }
    }
