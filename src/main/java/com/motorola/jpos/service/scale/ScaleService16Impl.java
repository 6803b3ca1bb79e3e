package com.motorola.jpos.service.scale;

import jpos.services.ScaleService16;

public class ScaleService16Impl extends ScaleService15Impl implements ScaleService16
{
}
