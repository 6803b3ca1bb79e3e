package com.motorola.jpos.service.scanner;

import jpos.services.ScannerService17;

/**
 * Adds no members; declares ScannerService17 over the inherited 1.6 behaviour.
 */
public class ScannerService17Impl extends ScannerService16Impl implements ScannerService17
{
}
