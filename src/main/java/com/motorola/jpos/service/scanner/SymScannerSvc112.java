package com.motorola.jpos.service.scanner;

import jpos.services.ScannerService112;

// ---------------------------------------------------------------------------------------------------------------------
//    Scanner service for the ScannerService112 interface, built on ScannerService111Impl.
public class SymScannerSvc112 extends ScannerService111Impl 
                              implements ScannerService112
    {
    public SymScannerSvc112()
        {
        super();
        }
    }
