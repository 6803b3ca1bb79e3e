package com.motorola.jpos.service.scanner;

import jpos.services.ScannerService14;

/**
 * Adds no members; declares ScannerService14 over the inherited 1.3 behaviour.
 */
public class ScannerService14Impl extends ScannerService13Impl implements ScannerService14
{
	
}
