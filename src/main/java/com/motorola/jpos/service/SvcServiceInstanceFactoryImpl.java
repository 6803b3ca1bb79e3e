/*
 * Creates service instances for the JavaPOS loader by loading the class named in the entry's
 * serviceClass property and calling its public no-argument constructor reflectively.
 */
package com.motorola.jpos.service;

import java.lang.reflect.Constructor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class SvcServiceInstanceFactoryImpl implements JposServiceInstanceFactory
{
    public JposServiceInstance createInstance(String logicalName, JposEntry entry)
        throws JposException
    {
        if (!entry.hasPropertyWithName("serviceClass"))
        {
            throw new JposException(JposConst.JPOS_E_NOSERVICE,
                "The JposEntry does not contain the 'serviceClass' property");
        }

        JposServiceInstance jposServiceInstance = null;
        Class jposServiceInstanceClass = null;

        try
        {
            String serviceInstanceName = (String) entry.getPropertyValue("serviceClass");
            jposServiceInstanceClass = Class.forName(serviceInstanceName);
            Class aparam[] = new Class[0];
            Constructor constructor = jposServiceInstanceClass.getConstructor(aparam);
            Object parameters[] = new Object[0];
            jposServiceInstance = (JposServiceInstance) constructor.newInstance(parameters);
        }
        catch (Exception e)
        {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the service instance!", e);
        }

        return jposServiceInstance;
    }
}
