package de.galberex.anfe.anynode_config_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Status of the upload process transferred to the client.
 * <p/>
 * An instance of this class is immutable.
 */
public final class ConfigUploadStatus {

	/**
	 * Restoring a store that has neither field produces a status equal to this one: IDLE with
	 * empty text.
	 */
	private static final ConfigUploadStatus DEFAULT_INSTANCE = newInstance(ConfigUploadState.IDLE, "");

	/**
	 * Returns the default <code>ConfigUploadStatus</code> instance.
	 *
	 * @return The default <code>ConfigUploadStatus</code> instance.
	 */
	public static ConfigUploadStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Returns a new instance of <code>ConfigUploadStatus</code>.
	 *
	 * @param state The state of the config upload.
	 * @param displayText Optional text for additional information about the upload.
	 *
	 * @return A new instance of <code>ConfigUploadStatus</code>.
	 */
	public static ConfigUploadStatus newInstance(final ConfigUploadState state, final String displayText) {
		return new ConfigUploadStatus(state, displayText);
	}

	/**
	 * Restores an instance of <code>ConfigUploadStatus</code> from a stored representation.
	 *
	 * @param store The stored representation to restore from.
	 *
	 * @return A new instance of <code>ConfigUploadStatus</code>.
	 */
	public static ConfigUploadStatus restore(final PbStore store) {
		PbArguments.checkNotNull(store, "store");

		// A missing or unrecognised state falls back to IDLE instead of failing the restore.
		final ConfigUploadState state = ConfigUploadState.fromString(store.getValue(Values.STATE.getAddress())).orElse(ConfigUploadState.IDLE);
		final String displayText = store.getValue(Values.DISPLAY_TEXT.getAddress()).orElse("");

		return newInstance(state, displayText);
	}


	/**
	 * Constructs a new instance of <code>ConfigUploadStatus</code>.
	 *
	 * @param state The state of the upload.
	 * @param displayText The optional text with further information about the upload.
	 */
	private ConfigUploadStatus(final ConfigUploadState state, final String displayText) {
		PbArguments.checkNotNull(state, "state");
		PbArguments.checkNotNull(displayText, "displayText");

		this.state = state;
		this.displayText = displayText;
	}


	/** The state of the config upload. */
	private final ConfigUploadState state;
	/** The optional text with further information about the upload. */
	private final String displayText;

	/**
	 * Computed lazily by hashCode. A value of 0 means "not yet computed", so a status whose real
	 * hash is 0 recomputes it on every call and gets the same result each time.
	 */
	private int hash;


	/**
	 * Returns the state of the <code>ConfigUploadStatus</code> instance.
	 *
	 * @return The state of the <code>ConfigUploadStatus</code> instance.
	 */
	public ConfigUploadState getState() {
		return state;
	}

	/**
	 * Returns the optional text with further information about the upload.
	 *
	 * @return The optional text with further information about the upload.
	 */
	public String getDisplayText() {
		return displayText;
	}

	/**
	 * Returns a stored representation of the <code>ConfigUploadStatus</code> instance.
	 *
	 * @return A stored representation of the <code>ConfigUploadStatus</code> instance.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.STATE.getAddress(), state);
		storeBuilder.setValue(Values.DISPLAY_TEXT.getAddress(), displayText);
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// For an empty display text, whose hash is 0, the result is 31 * (31 +
			// state.hashCode()). Overflow wraps as usual int arithmetic.
			result = prime * result + state.hashCode();
			result = prime * result + displayText.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigUploadStatus)) {
			return false;
		}
		final ConfigUploadStatus other = (ConfigUploadStatus) obj;
		// Equal statuses always compute equal hashes, so two cached, differing hashes prove
		// inequality. A hash of 0 means not cached and skips this shortcut.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!state.equals(other.state)) {
			return false;
		}
		if (!displayText.equals(other.displayText)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Shows the stored form, so it changes whenever store() changes.
		return store().toString();
	}


	/**
	 * These strings are the keys written by store() and read by restore(). Renaming one means
	 * existing stored statuses lose that field and fall back to the defaults.
	 */
	private enum Values implements PbStoreField {

		STATE("state"),
		DISPLAY_TEXT("displayText");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
