package com.motorola.jpos.service.scale;

import jpos.services.ScaleService14;

public class ScaleService14Impl extends ScaleService13Imp implements ScaleService14
{
}
