/*
 * Holds an immutable address made of an optional SipsnIri and an optional display name, and
 * converts it to and from a PbStore under the keys "iri" and "displayName". The IRI is written as
 * its toString text and read back by passing that text to SipsnIri.fromString; the display name is
 * kept as plain text. Instances come from the nested Builder, which can start empty, copy an
 * existing instance or restore from a store. The builder's equality, hash and text each build a
 * temporary instance and delegate to it.
 */
package de.galberex.anfe_ipcx.xzwo;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.sipsn.SipsnIri;

public class AnfeIpcxSipbnAddress implements PbToStoreConvertible {

	/**
	 * Shared instance with both fields empty, returned by getDefaultInstance on every call.
	 */
	private static final AnfeIpcxSipbnAddress DEFAULT_INSTANCE = new AnfeIpcxSipbnAddress(Builder.newInstance());

	private final PbOptional<SipsnIri> iri;
	private final PbOptional<String> displayName;

	/**
	 * Cached hash code, where 0 means not yet computed.
	 */
	private int hash;

	public static AnfeIpcxSipbnAddress getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxSipbnAddress restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public AnfeIpcxSipbnAddress(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		iri = builder.iri;
		displayName = builder.displayName;
	}

	public PbOptional<SipsnIri> getIri() {
		return iri;
	}

	public PbOptional<String> getDisplayName() {
		return displayName;
	}

	/**
	 * The options argument is not read, so every caller, toString included, gets the same keys and
	 * values.
	 */
	@Override
	public PbStore store(PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Only present fields are written, so an address with both fields empty stores nothing.
		if (iri.isPresent()) {
			storeBuilder.setValue(Values.IRI.getAddress(), iri.get().toString());
		}

		if (displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computed once as 31 * (31 * 1 + iri hash) + displayName hash and then cached; a result
		// of exactly 0 is recomputed on every call.
		int result = hash;

		if (result == 0) {

			final int prime = 31;
			result = 1;

			result = prime * result + iri.hashCode();
			result = prime * result + displayName.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnfeIpcxSipbnAddress)) {
			return false;
		}

		final AnfeIpcxSipbnAddress other = (AnfeIpcxSipbnAddress) obj;

		// Differing cached hashes prove the addresses unequal; if either side has not cached a
		// hash yet, the fields decide.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!iri.equals(other.iri)) {
			return false;
		}

		if (!displayName.equals(other.displayName)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders the store built with the to-string options; because store does not read its
		// options, this text matches what any other store call holds.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxSipbnAddress source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// The stored text, which may be absent, goes to SipsnIri.fromString, and only a
			// present result sets the IRI, so a missing key leaves the IRI empty.
			PbOptional<SipsnIri> iri = SipsnIri.fromString(store.getValue(Values.IRI.getAddress()));
			if (iri.isPresent()) {
				builder.setIri(iri.get());
			}

			PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}

			return builder;
		}

		private PbOptional<SipsnIri> iri;
		private PbOptional<String> displayName;

		private Builder() {
			iri = PbOptional.empty();
			displayName = PbOptional.empty();
		}

		/**
		 * Starts from the source's current optionals, so setters here produce a changed copy
		 * without touching the source instance.
		 */
		private Builder(AnfeIpcxSipbnAddress source) {
			PbArguments.checkNotNull(source, "source");

			iri = source.iri;
			displayName = source.displayName;
		}

		public PbOptional<SipsnIri> getIri() {
			return iri;
		}

		/**
		 * Passing an empty optional clears the IRI; null is rejected.
		 */
		public Builder setIri(PbOptional<SipsnIri> iri) {
			PbArguments.checkNotNull(iri, "iri");

			this.iri = iri;
			return this;
		}

		public Builder setIri(SipsnIri iri) {
			return setIri(PbOptional.of(iri));
		}

		public PbOptional<String> getDisplayName() {
			return displayName;
		}

		public Builder setDisplayName(PbOptional<String> displayName) {
			PbArguments.checkNotNull(displayName, "displayName");

			this.displayName = displayName;
			return this;
		}

		public Builder setDisplayName(String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}

		public AnfeIpcxSipbnAddress build() {
			return new AnfeIpcxSipbnAddress(this);
		}

		/**
		 * Delegates through a fresh build, as do hashCode, equals and toString below.
		 */
		public PbStore store(PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Store keys for both fields, shared by store and restore so that writing and reading use the
	 * same names.
	 */
	private static enum Values implements PbStoreField {

		IRI("iri"),
		DISPLAY_NAME("displayName");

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
