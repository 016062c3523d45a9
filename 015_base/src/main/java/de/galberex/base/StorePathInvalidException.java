package de.galberex.base;

public final class StorePathInvalidException extends ConversionException {
	public static StorePathInvalidException newInstance(final String value) {
		return new StorePathInvalidException(value);
	}

	private final String value;

	/**
	 * Keeps the rejected raw path text for callers. A null value is rejected before the message is
	 * built.
	 */
	private StorePathInvalidException(final String value) {
		super(Strings.format("The store path is invalid. Value: %s",
				Arguments.checkNotNull(value, "value")));
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
