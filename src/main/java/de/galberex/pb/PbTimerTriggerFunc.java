package de.galberex.pb;

/**
 * A timer trigger callback used to define a timer callback.
 */
public interface PbTimerTriggerFunc {

	/**
	 * Trigger method.
	 */
	void execute();

}
