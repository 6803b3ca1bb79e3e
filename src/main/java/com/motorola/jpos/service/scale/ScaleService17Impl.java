package com.motorola.jpos.service.scale;

import jpos.services.ScaleService17;

public class ScaleService17Impl extends ScaleService16Impl implements ScaleService17
{
}
