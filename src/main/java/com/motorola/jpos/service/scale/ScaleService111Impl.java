/*
 * Declares ScaleService111 on top of ScaleService110Impl; every method is inherited unchanged.
 */
package com.motorola.jpos.service.scale;

import jpos.services.ScaleService111;

public class ScaleService111Impl extends ScaleService110Impl implements ScaleService111
{
}
