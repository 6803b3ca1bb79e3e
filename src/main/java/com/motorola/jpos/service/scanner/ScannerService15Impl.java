package com.motorola.jpos.service.scanner;

import jpos.services.ScannerService15;

/**
 * Adds no members; declares ScannerService15 over the inherited 1.4 behaviour.
 */
public class ScannerService15Impl extends ScannerService14Impl implements ScannerService15
{
}
