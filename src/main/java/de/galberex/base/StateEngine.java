package de.galberex.base;

/**
 * Base for an engine that is driven by repeated process() calls.
 */
public abstract class StateEngine {

	public abstract void process();

	/**
	 * Hook for freeing resources; the default holds nothing, so it does nothing.
	 */
	public void release() {
		// Nothing to do.
	}
}
