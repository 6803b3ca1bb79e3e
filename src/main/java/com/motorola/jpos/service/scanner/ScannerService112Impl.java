/*
 * Adds no members; declares ScannerService112 over the inherited 1.11 behaviour.
 */
package com.motorola.jpos.service.scanner;

import jpos.services.ScannerService112;

public class ScannerService112Impl extends ScannerService111Impl implements ScannerService112  
{

}
