/*
 * Holds an immutable record of three optional parts, an AOR match, a list of tel addresses and a
 * list of matches, and converts it to and from a nested PbStore. Each part is saved as its own
 * sub-store under the addresses in Stores, and it is rebuilt by that part type's restore. Values
 * are set on the mutable Builder and frozen by build(). newBuilder copies a record back into a
 * Builder for edits. Equality, hashing and text depend only on the three field values.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatch;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchList;
import de.galberex.anfe_ipcx.xzwo.tel.AnfeIpcxTelAddressList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxUsrttelsipregRecord {

	/**
	 * Store keys for the three parts. store() and restore must use the same names, so changing one
	 * leaves data saved under the old key unread.
	 */
	private static enum Stores implements PbStoreField {
		AOR_MATCH("aorMatch"), //
		ADDRESSES("addresses"), //
		MATCHES("matches"), //
		;

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxUsrttelsipregRecord source) {
			return new Builder(source);
		}

		/**
		 * Reads each part as a nested store with getStore, and a missing key leaves that field
		 * empty. The part's own restore decides how its contents are read.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			PbOptional<PbStore> aorMatch = store.getStore(Stores.AOR_MATCH.getAddress());
			if (aorMatch.isPresent()) {
				builder.setAorMatch(AnfeIpcxTelMatch.restore(aorMatch.get()));
			}
			PbOptional<PbStore> addresses = store.getStore(Stores.ADDRESSES.getAddress());
			if (addresses.isPresent()) {
				builder.setAddresses(AnfeIpcxTelAddressList.restore(addresses.get()));
			}
			PbOptional<PbStore> matches = store.getStore(Stores.MATCHES.getAddress());
			if (matches.isPresent()) {
				builder.setMatches(AnfeIpcxTelMatchList.restore(matches.get()));
			}

			return builder;
		}

		/**
		 * All three fields start empty, and the optional setters refuse null. These fields are
		 * therefore never null when build(), store(), hashCode and equals use them.
		 */
		private PbOptional<AnfeIpcxTelMatch> aorMatch = PbOptional.empty();
		private PbOptional<AnfeIpcxTelAddressList> addresses = PbOptional.empty();
		private PbOptional<AnfeIpcxTelMatchList> matches = PbOptional.empty();

		private Builder() {
		}

		/**
		 * Starts from the source's current values. Setters on this builder replace its references
		 * and leave the source unchanged.
		 */
		private Builder(AnfeIpcxUsrttelsipregRecord source) {
			PbArguments.checkNotNull(source, "source");

			this.aorMatch = source.aorMatch;
			this.addresses = source.addresses;
			this.matches = source.matches;
		}

		public PbOptional<AnfeIpcxTelMatch> getAorMatch() {
			return aorMatch;
		}

		public Builder setAorMatch(PbOptional<AnfeIpcxTelMatch> aorMatch) {
			PbArguments.checkNotNull(aorMatch, "aorMatch");
			this.aorMatch = aorMatch;
			return this;
		}

		public Builder setAorMatch(AnfeIpcxTelMatch aorMatch) {
			return setAorMatch(PbOptional.of(aorMatch));
		}

		public PbOptional<AnfeIpcxTelAddressList> getAddresses() {
			return addresses;
		}

		public Builder setAddresses(PbOptional<AnfeIpcxTelAddressList> addresses) {
			PbArguments.checkNotNull(addresses, "addresses");
			this.addresses = addresses;
			return this;
		}

		public Builder setAddresses(AnfeIpcxTelAddressList addresses) {
			return setAddresses(PbOptional.of(addresses));
		}

		public PbOptional<AnfeIpcxTelMatchList> getMatches() {
			return matches;
		}

		public Builder setMatches(PbOptional<AnfeIpcxTelMatchList> matches) {
			PbArguments.checkNotNull(matches, "matches");
			this.matches = matches;
			return this;
		}

		public Builder setMatches(AnfeIpcxTelMatchList matches) {
			return setMatches(PbOptional.of(matches));
		}

		/**
		 * Each call makes a new record, and the builder can be changed and built again.
		 */
		public AnfeIpcxUsrttelsipregRecord build() {
			return new AnfeIpcxUsrttelsipregRecord(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a record on each call, so hash and equality follow the builder's current values
		 * and change after any setter.
		 */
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
			return (build().equals(other.build()));
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Record with all three parts empty, shared by every caller of getDefaultInstance.
	 */
	private static final AnfeIpcxUsrttelsipregRecord DEFAULT_INSTANCE = new AnfeIpcxUsrttelsipregRecord(
			Builder.newInstance());

	public static AnfeIpcxUsrttelsipregRecord getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxUsrttelsipregRecord restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<AnfeIpcxTelMatch> aorMatch;
	private final PbOptional<AnfeIpcxTelAddressList> addresses;
	private final PbOptional<AnfeIpcxTelMatchList> matches;

	/**
	 * Takes the builder's references as they are now, so later builder changes do not reach this
	 * record.
	 */
	public AnfeIpcxUsrttelsipregRecord(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.aorMatch = builder.aorMatch;
		this.addresses = builder.addresses;
		this.matches = builder.matches;
	}

	public PbOptional<AnfeIpcxTelMatch> getAorMatch() {
		return aorMatch;
	}

	public PbOptional<AnfeIpcxTelAddressList> getAddresses() {
		return addresses;
	}

	public PbOptional<AnfeIpcxTelMatchList> getMatches() {
		return matches;
	}

	/**
	 * Each present part is written as the sub-store returned by its own store(). An absent part
	 * leaves no key, which restore reads back as an empty field.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (aorMatch.isPresent()) {
			storeBuilder.setStore(Stores.AOR_MATCH.getAddress(), aorMatch.get().store());
		}
		if (addresses.isPresent()) {
			storeBuilder.setStore(Stores.ADDRESSES.getAddress(), addresses.get().store());
		}
		if (matches.isPresent()) {
			storeBuilder.setStore(Stores.MATCHES.getAddress(), matches.get().store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hashCode, where 0 means not yet computed.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		// A computed hash of 0 is not kept, so such a record recomputes on every call with the
		// same result. The three field hashes are combined in a fixed order, so swapping the
		// values of two parts changes the hash.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + aorMatch.hashCode();
			result = prime * result + addresses.hashCode();
			result = prime * result + matches.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxUsrttelsipregRecord)) {
			return false;
		}

		final AnfeIpcxUsrttelsipregRecord other = (AnfeIpcxUsrttelsipregRecord) obj;
		// Differing hashes end the check early only when both are cached. Otherwise the three
		// fields are compared one by one.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!aorMatch.equals(other.aorMatch))
			return false;
		if (!addresses.equals(other.addresses))
			return false;
		if (!matches.equals(other.matches))
			return false;
		return true;
	}

	/**
	 * Prints the nested store form, so the text matches what store() would save.
	 */
	@Override
	public String toString() {
		return store().toString();
	}
}
