/*
 * Immutable status that pairs an upload state with a display text and converts to and from a
 * PbStore under the "state" and "displayText" addresses. restore fills absent or unrecognised
 * values with IDLE and an empty text, so it yields a status for any store. The hash is computed on
 * first use and cached, and equals uses the cached hashes to reject unequal pairs early.
 */
package de.galberex.anfe.certificate_private_key_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CertificatesPrivateKeyUploadStatus {

	/**
	 * IDLE with empty text is also what restore returns for a store that has neither address set.
	 */
	private static final CertificatesPrivateKeyUploadStatus DEFAULT_INSTANCE = newInstance(
			CertificatesPrivateKeyUploadState.IDLE, "");

	public static CertificatesPrivateKeyUploadStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static CertificatesPrivateKeyUploadStatus newInstance(CertificatesPrivateKeyUploadState state,
			String displayText) {
		return new CertificatesPrivateKeyUploadStatus(state, displayText);
	}

	/**
	 * An absent state, or one that fromString cannot map, becomes IDLE, and an absent display text
	 * becomes "", so this never fails on missing data.
	 */
	public static CertificatesPrivateKeyUploadStatus restore(PbStore store) {
		PbArguments.checkNotNull(store, "store");
		CertificatesPrivateKeyUploadState state = CertificatesPrivateKeyUploadState
				.fromString(store.getValue(Values.STATE.getAddress())).orElse(CertificatesPrivateKeyUploadState.IDLE);
		String displayText = store.getValue(Values.DISPLAY_TEXT.getAddress()).orElse("");
		return newInstance(state, displayText);
	}

	private final CertificatesPrivateKeyUploadState state;
	private final String displayText;
	/**
	 * Zero means the hash is not computed yet; a status whose real hash is 0 recomputes it on each
	 * call, which gives the same result.
	 */
	private int hash;

	private CertificatesPrivateKeyUploadStatus(CertificatesPrivateKeyUploadState state, String displayText) {
		PbArguments.checkNotNull(state, "state");
		PbArguments.checkNotNull(displayText, "displayText");
		this.state = state;
		this.displayText = displayText;
	}

	public CertificatesPrivateKeyUploadState getState() {
		return state;
	}

	public String getDisplayText() {
		return displayText;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The state is stored as its toString text, so a round trip through restore works only if
		// fromString accepts that same text.
		storeBuilder.setValue(Values.STATE.getAddress(), this.state.toString());
		storeBuilder.setValue(Values.DISPLAY_TEXT.getAddress(), this.displayText);
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int h = hash;
		if (h == 0) {
			final int prime = 31;
			h = 1;
			h = prime * h + state.hashCode();
			h = prime * h + displayText.hashCode();
			hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		// Test object identity.
		if (this == obj) {
			return true;
		}
		// Test the type of the other object.
		if (!(obj instanceof CertificatesPrivateKeyUploadStatus)) {
			return false;
		}
		CertificatesPrivateKeyUploadStatus other = (CertificatesPrivateKeyUploadStatus) obj;
		// Test the hash code for equality if both hash codes are nonzero.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		// Test the state attribute for equality.
		if (!state.equals(other.state)) {
			return false;
		}
		// Test the displayText attribute for equality.
		if (!displayText.equals(other.displayText)) {
			return false;
		}
		// The objects are equal if and only if all attributes are equal.
		return true;
	}

	/**
	 * Returns a string representation of this {@code CertificatesPrivateKeyUploadStatus} instance.
	 *
	 * @return A string representation of this {@code CertificatesPrivateKeyUploadStatus} instance.
	 */
	@Override
	public String toString() {
		// Each call builds a new store, so this is not cheap.
		return store().toString();
	}

	/**
	 * These addresses are shared by store and restore; renaming one changes the stored format, and
	 * older stores would then restore to the defaults.
	 */
	private enum Values implements PbStoreField {
		STATE("state"), //
		DISPLAY_TEXT("displayText");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

}
