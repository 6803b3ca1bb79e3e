package com.motorola.jpos.service.scanner;

import jpos.services.ScannerService16;

/**
 * Adds no members; declares ScannerService16 over the inherited 1.5 behaviour.
 */
public class ScannerService16Impl extends ScannerService15Impl implements ScannerService16
{
}
