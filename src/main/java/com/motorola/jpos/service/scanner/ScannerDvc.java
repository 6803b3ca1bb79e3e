/*
 * Device operations: open, close, enable state, and whether scanners are connected.
 */
package com.motorola.jpos.service.scanner;

public interface ScannerDvc 
{
	public boolean open();

	public void close();

	public boolean setEnabled(boolean fEnable);

	public boolean getEnabled();

	public boolean ScannersConnected();
}
