/*
 * Declares ScaleService112 on top of ScaleService111Impl; every method is inherited unchanged.
 */
package com.motorola.jpos.service.scale;

import jpos.services.ScaleService112;

public class ScaleService112Impl extends ScaleService111Impl implements ScaleService112
{
}
