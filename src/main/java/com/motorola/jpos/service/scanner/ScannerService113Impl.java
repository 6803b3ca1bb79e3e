/*
 * Adds no members; declares ScannerService113 over the inherited 1.12 behaviour.
 */
package com.motorola.jpos.service.scanner;

import jpos.services.ScannerService113;

public class ScannerService113Impl extends ScannerService112Impl implements ScannerService113  
{

}
