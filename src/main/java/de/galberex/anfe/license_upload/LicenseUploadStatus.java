/*
 * Pairs an upload state with a display text in a value object whose fields never change. store()
 * writes them under "state" and "displayText", and restore() reads them back. In restore(), a
 * missing or unrecognised state falls back to IDLE and missing text falls back to "", the same as
 * the default instance.
 */
package de.galberex.anfe.license_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable class describing the status of a license upload.
 */
public final class LicenseUploadStatus {

	private static final LicenseUploadStatus DEFAULT_INSTANCE = new LicenseUploadStatus(LicenseUploadState.IDLE, "");

	private final LicenseUploadState state;
	private final String displayText;

	/**
	 * Lazily cached hash code, where 0 means "not computed yet". A status whose real hash is 0 is
	 * therefore recomputed on each hashCode call.
	 */
	private int hash;

	public static LicenseUploadStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static LicenseUploadStatus newInstance(LicenseUploadState state, String displayText) {
		return new LicenseUploadStatus(state, displayText);
	}

	/**
	 * For example, a store with state "ERROR" but no displayText restores as ERROR with empty
	 * text, while an unknown state string restores as IDLE.
	 */
	public static LicenseUploadStatus restore(PbStore store) {
		PbArguments.checkNotNull(store, "store");
		LicenseUploadState state = LicenseUploadState.fromString(store.getValue(Values.STATE.getAddress()))
				.orElse(LicenseUploadState.IDLE);
		String displayText = store.getValue(Values.DISPLAY_TEXT.getAddress()).orElse("");
		return newInstance(state, displayText);
	}

	private LicenseUploadStatus(LicenseUploadState state, String displayText) {
		PbArguments.checkNotNull(state, "state");
		PbArguments.checkNotNull(displayText, "displayText");
		this.state = state;
		this.displayText = displayText;
	}

	public LicenseUploadState getState() {
		return this.state;
	}

	public String getDisplayText() {
		return this.displayText;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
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
			// Uses the standard 31-multiplier scheme: starting from 1, the state's hash and then
			// the text's hash are folded in.
			result = prime * result + state.hashCode();
			result = prime * result + displayText.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof LicenseUploadStatus))
			return false;

		final LicenseUploadStatus other = (LicenseUploadStatus)obj;

		// Cached hashes are compared only when both have been computed, as a fast way to rule out
		// equality. Otherwise the field comparison below decides.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		if (!state.equals(other.state))
			return false;

		if (!displayText.equals(other.displayText))
			return false;

		return true;
	}

	@Override
	public String toString() {
		// Renders the status as its store form, so the text shows the same keys that store()
		// writes.
		return store().toString();
	}

	private enum Values implements PbStoreField {

		STATE("state"),
		DISPLAY_TEXT("displayText");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
