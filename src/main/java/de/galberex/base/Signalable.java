/*
 * Callback type that Signal calls through signal() when it becomes asserted.
 */
package de.galberex.base;

public abstract class Signalable
{
	// -------------------------------------------------------------------------
	
	public abstract void signal();
}
