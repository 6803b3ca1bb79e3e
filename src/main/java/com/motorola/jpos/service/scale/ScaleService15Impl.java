package com.motorola.jpos.service.scale;

import jpos.services.ScaleService15;

public class ScaleService15Impl extends ScaleService14Impl implements ScaleService15
{
}
