/*
 * Holds an immutable whitelist setting with two optional parts: a flag on whether RTP is allowed
 * only from negotiated peers, and a list of filter entries. It converts the setting to and from a
 * PbStore. Instances come from the nested Builder: restore reads a store into a builder and builds
 * it, and newBuilder copies an instance back into a builder for changes. store writes each part
 * under its own address only when that part is present, so an absent part stays absent after a
 * restore. The hash is computed lazily and cached, and toString goes through the store form.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxInFilterEntryList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxSipNodeWhitelistTemplate implements PbToStoreConvertible {
	/**
	 * Addresses for plain values; the boolean flag lives under the key
	 * "allowOnlyNegotiatedPeersForRtp".
	 */
	private enum Values implements PbStoreField {
		ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP("allowOnlyNegotiatedPeersForRtp");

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

	/**
	 * Built from an untouched builder, so both parts are empty and store writes nothing for it.
	 */
	private static final AnfeIpcxSipNodeWhitelistTemplate DEFAULT_INSTANCE =
		new AnfeIpcxSipNodeWhitelistTemplate((Builder.newInstance()));

	public static AnfeIpcxSipNodeWhitelistTemplate getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxSipNodeWhitelistTemplate restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtp;
	private final PbOptional<AnfeIpcxInFilterEntryList> entries;
	/**
	 * Zero means not yet computed; the first hashCode call sets it and later calls reuse it.
	 */
	private int hash;

	/**
	 * Takes the builder's optionals as they are, so later setter calls on the builder assign new
	 * references and leave this instance unchanged.
	 */
	public AnfeIpcxSipNodeWhitelistTemplate(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.allowOnlyNegotiatedPeersForRtp = builder.allowOnlyNegotiatedPeersForRtp;
		this.entries = builder.entries;
	}

	public PbOptional<Boolean> getAllowOnlyNegotiatedPeersForRtp() {
		return allowOnlyNegotiatedPeersForRtp;
	}

	public PbOptional<AnfeIpcxInFilterEntryList> getEntries() {
		return entries;
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// An empty part writes no key at all, which restore reads back as empty rather than as
		// false or an empty list.
		if (allowOnlyNegotiatedPeersForRtp.isPresent()) {
			storeBuilder.setValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress(), allowOnlyNegotiatedPeersForRtp.get());
		}
		if (entries.isPresent()) {
			// Entries go into a nested store under the "entries" address from the Stores enum,
			// with the same options passed down.
			storeBuilder.setStore(Stores.ENTRIES.getAddress(), entries.get().store(options));
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// If the combined value happens to be 0 it is recomputed on every call, because 0 also
		// marks the empty cache.
		if (hash == 0) {
			final int prime = 31;
			int result = 1;
			result = prime * result + allowOnlyNegotiatedPeersForRtp.hashCode();
			result = prime * result + entries.hashCode();
			hash = result;
		}
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof AnfeIpcxSipNodeWhitelistTemplate)) return false;
		AnfeIpcxSipNodeWhitelistTemplate other = (AnfeIpcxSipNodeWhitelistTemplate) obj;

		// Shortcut: when both hashes are already cached and differ, the objects cannot be equal,
		// so the field comparison is skipped.
		if (this.hash != 0 &&
			other.hash != 0 &&
			this.hash != other.hash) {
			return false;
		}

		if (!this.allowOnlyNegotiatedPeersForRtp.equals(other.allowOnlyNegotiatedPeersForRtp)) return false;
		if (!this.entries.equals(other.entries)) return false;
		return true;
	}

	@Override
	public String toString() {
		// Uses the store form with the to-string options, so the text shows only the parts that
		// are present.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxSipNodeWhitelistTemplate source) {
			return new Builder(source);
		}

		/**
		 * A part is set only if the store holds it, so missing keys keep the builder's empty
		 * defaults; entries are rebuilt through AnfeIpcxInFilterEntryList.restore.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();
			PbOptional<Boolean> allowOnlyNegotiatedPeersForRtp = store.getValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress());
			if (allowOnlyNegotiatedPeersForRtp.isPresent()) builder.setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtp.get());

			PbOptional<PbStore> storeEntries = store.getStore(Stores.ENTRIES.getAddress());
			if (storeEntries.isPresent()) builder.setEntries(AnfeIpcxInFilterEntryList.restore(storeEntries.get()));

			return builder;
		}

		private PbOptional<Boolean> allowOnlyNegotiatedPeersForRtp;
		private PbOptional<AnfeIpcxInFilterEntryList> entries;

		private Builder() {
			this.allowOnlyNegotiatedPeersForRtp = PbOptional.empty();
			this.entries = PbOptional.empty();
		}

		/**
		 * Shares the source's optional references; setters assign new ones, so changing the
		 * builder does not affect the source.
		 */
		private Builder(AnfeIpcxSipNodeWhitelistTemplate source) {
			PbArguments.checkNotNull(source, "source");
			this.allowOnlyNegotiatedPeersForRtp = source.allowOnlyNegotiatedPeersForRtp;
			this.entries = source.entries;
		}

		public PbOptional<Boolean> getAllowOnlyNegotiatedPeersForRtp() {
			return allowOnlyNegotiatedPeersForRtp;
		}

		/**
		 * Passing PbOptional.empty() clears the part, while a null optional is rejected by the
		 * check.
		 */
		public Builder setAllowOnlyNegotiatedPeersForRtp(PbOptional<Boolean> allowOnlyNegotiatedPeersForRtp) {
			PbArguments.checkNotNull(allowOnlyNegotiatedPeersForRtp, "allowOnlyNegotiatedPeersForRtp");
			this.allowOnlyNegotiatedPeersForRtp = allowOnlyNegotiatedPeersForRtp;
			return this;
		}

		public Builder setAllowOnlyNegotiatedPeersForRtp(Boolean allowOnlyNegotiatedPeersForRtp) {
			return setAllowOnlyNegotiatedPeersForRtp(PbOptional.of(allowOnlyNegotiatedPeersForRtp));
		}

		public PbOptional<AnfeIpcxInFilterEntryList> getEntries() {
			return entries;
		}

		public Builder setEntries(PbOptional<AnfeIpcxInFilterEntryList> entries) {
			PbArguments.checkNotNull(entries, "entries");
			this.entries = entries;
			return this;
		}

		public Builder setEntries(AnfeIpcxInFilterEntryList entries) {
			return setEntries(PbOptional.of(entries));
		}

		public AnfeIpcxSipNodeWhitelistTemplate build() {
			return new AnfeIpcxSipNodeWhitelistTemplate(this);
		}

		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * Builder hashing and equality build a temporary instance and compare by value, so two
		 * builders holding the same parts are equal.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			Builder other = (Builder) obj;

			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private enum Stores implements PbStoreField {
		ENTRIES("entries");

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
}
