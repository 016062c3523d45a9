package de.galberex.config_status.options_provider;

/**
 * A configurable options provider.
 *
 * @param <OPTIONS>
 *            the type of the options
 */
public interface OptionsProvider<OPTIONS> extends ReadOnlyOptionsProvider<OPTIONS> {

	/**
	 * New value callback. If this callback returns a new value it will be set as actual value.
	 * Otherwise the current value will be kept.
	 */
	public interface NewValueCallback<OPTIONS> {

		/**
		 * Retrieve the options to set based on the given current options.
		 *
		 * @param curValue
		 *            the current options
		 * @return the new options or {@code curValue} if the options should stay unchanged.
		 */
		public OPTIONS newValue(OPTIONS curValue);
	}

	/**
	 * Updates the options with the provided value.
	 * 
	 * @param newValueCallback
	 *            the new value callback
	 */
	public void setValue(NewValueCallback<OPTIONS> newValueCallback);

	/**
	 * Atomically sets the value to the given updated value if the current value equals the expected value.
	 * 
	 * @param expectedValue
	 *            the expected value
	 * @param value
	 *            the new value
	 * @return {@code true} if successful. False return indicates that the actual value was not equal to the expected
	 *         value.
	 */
	public boolean compareAndSet(OPTIONS expectedValue, OPTIONS value);
}
