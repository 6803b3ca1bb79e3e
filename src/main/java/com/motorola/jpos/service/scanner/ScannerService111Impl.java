/*
 * Adds no members; declares ScannerService111 over the inherited 1.10 behaviour.
 */
package com.motorola.jpos.service.scanner;

import jpos.services.ScannerService111;

public class ScannerService111Impl extends ScannerService110Impl  implements ScannerService111
{
}
