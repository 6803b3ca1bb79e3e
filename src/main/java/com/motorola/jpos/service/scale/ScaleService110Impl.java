/*
 * Declares ScaleService110 on top of ScaleService19Imp; every method is inherited unchanged.
 */
package com.motorola.jpos.service.scale;

import jpos.services.ScaleService110;

public class ScaleService110Impl extends ScaleService19Imp implements ScaleService110
{
}
