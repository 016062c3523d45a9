/*
 * Holds one immutable set of settings: an optional identifier, an optional backend stack name,
 * three sets of counter limits, one set of rate limits, and a store of entries it does not
 * recognise. It converts these settings to and from a PbStore. The Values and Stores enums give
 * the address of each known entry. restore parses those addresses into typed fields and keeps
 * everything else as unknownOptions, and store() writes the known fields back and then merges the
 * leftovers. Instances are created only through Builder, and newBuilder() turns an instance back
 * into a builder. Equality and the lazily cached hash cover every field, unknown options included.
 */
package de.galberex.xzwo.tel;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.counter.CsCounterLimits;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.rate.CsRateLimits;

/**
 * An immutable representation of TEL options configuration.
 */
public final class TelOptions {

	/**
	 * {@code TelOptions.Values} static inner type stores the
	 * values of TEL options in the same manner as PbStore does.
	 */
	public static enum Values implements PbStoreField {

		/*
		 * Storable values of TEL options.
		 */
		IDENTIFIER("identifier"),
		/**
		 * Each constant is one scalar entry, written with setValue and read with getValue.
		 */
		BACKEND_STACK_NAME("backendStackName");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// This string is the key used by both store() and restore(). Renaming it changes the
			// stored format, and an entry written under the old key would no longer be parsed or
			// deleted, so it would end up in unknownOptions.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * {@code TelOptions.Stores} static inner type stores the
	 * stores of TEL options in the same manner as PbStore does.
	 */
	public static enum Stores implements PbStoreField {

		/*
		 * Storable stores of TEL options.
		 */
		SESSIONS_COUNTER_LIMITS("sessionsCounterLimits"),
		SESSIONS_INCOMING_COUNTER_LIMITS("sessionsIncomingCounterLimits"),
		SESSIONS_OUTGOING_COUNTER_LIMITS("sessionsOutgoingCounterLimits"),
		/**
		 * These constants name nested stores rather than scalar values. They are written with
		 * setStore and read back through getStore plus the nested type's own restore.
		 */
		SESSIONS_RATE_LIMITS("sessionsRateLimits");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Built from a fresh builder, so both optionals are empty, all four limits hold their types'
	 * default instances, and unknownOptions is the empty store.
	 */
	private static final TelOptions DEFAULT_INSTANCE = new TelOptions(TelOptions.Builder.newInstance());

	/**
	 * Returns the default instance.
	 * 
	 * @return the default instance.
	 */
	public static TelOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Returns restored instance of {@code TelOptions} type.
	 * 
	 * @param store the store.
	 * @return restored instance of {@code TelOptions} type.
	 */
	public static TelOptions restore(final PbStore store) {
		// Any entry missing from the store keeps the builder default, so an empty store restores
		// an instance equal to the default one.
		return TelOptions.Builder.restore(store).build();
	}

	private final PbOptional<PbIdentifier> identifier;
	private final PbOptional<CsObjectRecordName> backendStackName;
	private final CsCounterLimits sessionsCounterLimits;
	private final CsCounterLimits sessionsIncomingCounterLimits;
	private final CsCounterLimits sessionsOutgoingCounterLimits;
	private final CsRateLimits sessionsRateLimits;
	/**
	 * Entries from a restored store whose addresses match no Values or Stores constant, kept so
	 * that store() can write them back unchanged.
	 */
	private final PbStore unknownOptions;
	/**
	 * Zero means the hash has not been computed yet. If the real hash is zero, it is recomputed on
	 * every call.
	 */
	private int hash;

	/**
	 * Only field references are copied. Later setter calls on the builder reassign the builder's
	 * own fields, so this instance does not change.
	 */
	private TelOptions(final TelOptions.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		identifier = builder.identifier;
		backendStackName = builder.backendStackName;
		sessionsCounterLimits = builder.sessionsCounterLimits;
		sessionsIncomingCounterLimits = builder.sessionsIncomingCounterLimits;
		sessionsOutgoingCounterLimits = builder.sessionsOutgoingCounterLimits;
		sessionsRateLimits = builder.sessionsRateLimits;
		unknownOptions = builder.unknownOptions;
	}

	public PbOptional<PbIdentifier> getIdentifier() {
		return identifier;
	}

	public PbOptional<CsObjectRecordName> getBackendStackName() {
		return backendStackName;
	}

	public CsCounterLimits getSessionsCounterLimits() {
		return sessionsCounterLimits;
	}

	public CsCounterLimits getSessionsIncomingCounterLimits() {
		return sessionsIncomingCounterLimits;
	}

	public CsCounterLimits getSessionsOutgoingCounterLimits() {
		return sessionsOutgoingCounterLimits;
	}

	public CsRateLimits getSessionsRateLimits() {
		return sessionsRateLimits;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Returns store, which stores configuration of this instance.
	 * 
	 * @return store, which stores configuration of this instance.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Absent optionals are left out of the store entirely, which makes restore leave them
		// empty again.
		if (identifier.isPresent()) {
			storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.get());
		}
		if (backendStackName.isPresent()) {
			storeBuilder.setValue(Values.BACKEND_STACK_NAME.getAddress(), backendStackName.get());
		}
		// The four limit stores are always written, even when they hold defaults, so the output
		// always contains these nested stores.
		storeBuilder.setStore(Stores.SESSIONS_COUNTER_LIMITS.getAddress(), sessionsCounterLimits.store());
		storeBuilder.setStore(Stores.SESSIONS_INCOMING_COUNTER_LIMITS.getAddress(), sessionsIncomingCounterLimits.store());
		storeBuilder.setStore(Stores.SESSIONS_OUTGOING_COUNTER_LIMITS.getAddress(), sessionsOutgoingCounterLimits.store());
		storeBuilder.setStore(Stores.SESSIONS_RATE_LIMITS.getAddress(), sessionsRateLimits.store());
		// Unknown entries are merged after the known fields. In a restore-then-store round trip,
		// restore has already removed the known addresses from them.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * Creates a new builder by using this instance as the template.
	 * 
	 * @return the new {@code TelOptions.Builder} instance.
	 */
	public TelOptions.Builder newBuilder() {
		return TelOptions.Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		// Lazy caching: the hash is computed on the first call and then reused. This works only
		// because every field is final.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Standard 31-based combination over all seven fields in a fixed order. For example,
			// starting from 1, the identifier step gives 31 + h, where h is the identifier's hash.
			result = prime * result + identifier.hashCode();
			result = prime * result + backendStackName.hashCode();
			result = prime * result + sessionsCounterLimits.hashCode();
			result = prime * result + sessionsIncomingCounterLimits.hashCode();
			result = prime * result + sessionsOutgoingCounterLimits.hashCode();
			result = prime * result + sessionsRateLimits.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelOptions)) {
			return false;
		}
		final TelOptions other = (TelOptions) obj;
		// Shortcut that uses cached hashes only. It returns false early only when both hashes have
		// already been computed and they differ. Equal or uncomputed hashes fall through to the
		// field-by-field checks.
		if (hash != 0) {
			if (other.hash != 0) {
				if (hash != other.hash) {
					return false;
				}
			}
		}
		if (!identifier.equals(other.identifier)) {
			return false;
		}
		if (!backendStackName.equals(other.backendStackName)) {
			return false;
		}
		if (!sessionsCounterLimits.equals(other.sessionsCounterLimits)) {
			return false;
		}
		if (!sessionsIncomingCounterLimits.equals(other.sessionsIncomingCounterLimits)) {
			return false;
		}
		if (!sessionsOutgoingCounterLimits.equals(other.sessionsOutgoingCounterLimits)) {
			return false;
		}
		if (!sessionsRateLimits.equals(other.sessionsRateLimits)) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the stored form, so the text includes default limits and unknown options but
		// omits absent optionals.
		return store().toString();
	}

	/**
	 * {@code TelOptions.Builder} is a builder of {@code TelOptions} objects.
	 */
	public static final class Builder {

		/**
		 * Returns a new mutable instance of this type.
		 * 
		 * @return a new mutable instance of this type.
		 */
		public static TelOptions.Builder newInstance() {
			return new TelOptions.Builder();
		}

		/**
		 * Returns a new mutable instance of this type with the same options as in the {@code source}.
		 * 
		 * @param source the source of options.
		 * @return a new mutable instance of this type with the same options as in the {@code source}.
		 */
		public static TelOptions.Builder copyOf(final TelOptions source) {
			return new TelOptions.Builder(source);
		}

		/**
		 * Rejects a null store. Known entries are parsed into typed builder fields, and every
		 * other entry becomes unknownOptions.
		 */
		public static TelOptions.Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final TelOptions.Builder builder = TelOptions.Builder.newInstance();
			// The unknown options start as a builder over the whole input store, and the known
			// addresses are deleted from it next.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// Removing storable values from unknownOptionsBuilder.
			for (PbStoreField field: TelOptions.Values.values()) {
				// Loops over values(), so any constant added to either enum is automatically kept
				// out of unknownOptions.
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			// Removing storable stores from unknownOptionsBuilder.
			for (PbStoreField field: TelOptions.Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// Restoring identifier.
			final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(TelOptions.Values.IDENTIFIER.getAddress()));
			// The setter is called only when a value is present; otherwise the builder keeps its
			// empty default.
			if (identifier.isPresent()) {
				builder.setIdentifier(identifier);
			}

			// Restoring backendStackName.
			final PbOptional<CsObjectRecordName> backendStackName = CsObjectRecordName.fromString(store.getValue(TelOptions.Values.BACKEND_STACK_NAME.getAddress()));
			if (backendStackName.isPresent()) {
				builder.setBackendStackName(backendStackName);
			}

			// Restoring sessionsCounterLimits.
			final PbOptional<PbStore> sessionsCounterLimitsStore = store.getStore(TelOptions.Stores.SESSIONS_COUNTER_LIMITS.getAddress());
			// A missing nested store leaves the default counter limits in place. A present one is
			// rebuilt by CsCounterLimits.restore.
			if (sessionsCounterLimitsStore.isPresent()) {
				builder.setSessionsCounterLimits(CsCounterLimits.restore(sessionsCounterLimitsStore.get()));
			}

			// Restoring sessionsIncomingCounterLimits.
			final PbOptional<PbStore> sessionsIncomingCounterLimitsStore = store.getStore(TelOptions.Stores.SESSIONS_INCOMING_COUNTER_LIMITS.getAddress());
			if (sessionsIncomingCounterLimitsStore.isPresent()) {
				builder.setSessionsIncomingCounterLimits(CsCounterLimits.restore(sessionsIncomingCounterLimitsStore.get()));
			}

			// Restoring sessionsOutgoingCounterLimits.
			final PbOptional<PbStore> sessionsOutgoingCounterLimitsStore = store.getStore(TelOptions.Stores.SESSIONS_OUTGOING_COUNTER_LIMITS.getAddress());
			if (sessionsOutgoingCounterLimitsStore.isPresent()) {
				builder.setSessionsOutgoingCounterLimits(CsCounterLimits.restore(sessionsOutgoingCounterLimitsStore.get()));
			}

			// Restoring sessionsRateLimits.
			final PbOptional<PbStore> sessionsRateLimitsStore = store.getStore(TelOptions.Stores.SESSIONS_RATE_LIMITS.getAddress());
			if (sessionsRateLimitsStore.isPresent()) {
				builder.setSessionsRateLimits(CsRateLimits.restore(sessionsRateLimitsStore.get()));
			}

			// Restoring unknownOptions.
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			// Returns the builder rather than an instance, so callers can adjust it before
			// building. TelOptions.restore builds it immediately.
			return builder;
		}

		/**
		 * Mutable mirror of the TelOptions fields, one to one. Every setter rejects null, so
		 * build() never receives a null field.
		 */
		private PbOptional<PbIdentifier> identifier;
		private PbOptional<CsObjectRecordName> backendStackName;
		private CsCounterLimits sessionsCounterLimits;
		private CsCounterLimits sessionsIncomingCounterLimits;
		private CsCounterLimits sessionsOutgoingCounterLimits;
		private CsRateLimits sessionsRateLimits;
		private PbStore unknownOptions;

		/**
		 * These defaults are exactly the state that DEFAULT_INSTANCE is built from.
		 */
		private Builder() {
			identifier = PbOptional.empty();
			backendStackName = PbOptional.empty();
			sessionsCounterLimits = CsCounterLimits.getDefaultInstance();
			sessionsIncomingCounterLimits = CsCounterLimits.getDefaultInstance();
			sessionsOutgoingCounterLimits = CsCounterLimits.getDefaultInstance();
			sessionsRateLimits = CsRateLimits.getDefaultInstance();
			unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Takes the source's field references. Because the TelOptions fields are final, later
		 * changes to this builder never reach the source.
		 */
		private Builder(final TelOptions source) {
			PbArguments.checkNotNull(source, "source");
			identifier = source.identifier;
			backendStackName = source.backendStackName;
			sessionsCounterLimits = source.sessionsCounterLimits;
			sessionsIncomingCounterLimits = source.sessionsIncomingCounterLimits;
			sessionsOutgoingCounterLimits = source.sessionsOutgoingCounterLimits;
			sessionsRateLimits = source.sessionsRateLimits;
			unknownOptions = source.unknownOptions;
		}

		public PbOptional<PbIdentifier> getIdentifier() {
			return identifier;
		}

		public TelOptions.Builder setIdentifier(final PbOptional<PbIdentifier> identifier) {
			PbArguments.checkNotNull(identifier, "identifier");
			this.identifier = identifier;
			return this;
		}

		public TelOptions.Builder setIdentifier(final PbIdentifier identifier) {
			// Wraps the value in a present optional. Passing an empty PbOptional to the other
			// overload is the only way to clear the field again.
			return setIdentifier(PbOptional.of(identifier));
		}

		public TelOptions.Builder setIdentifier(final String identifier) {
			// Chains string, then PbIdentifier, then PbOptional, then the null-checked setter.
			return setIdentifier(PbIdentifier.newInstance(identifier));
		}

		public PbOptional<CsObjectRecordName> getBackendStackName() {
			return backendStackName;
		}

		public TelOptions.Builder setBackendStackName(final PbOptional<CsObjectRecordName> backendStackName) {
			PbArguments.checkNotNull(backendStackName, "backendStackName");
			this.backendStackName = backendStackName;
			return this;
		}

		public TelOptions.Builder setBackendStackName(final CsObjectRecordName backendStackName) {
			return setBackendStackName(PbOptional.of(backendStackName));
		}

		public TelOptions.Builder setBackendStackName(final String backendStackName) {
			// Same chain as the identifier: string, then CsObjectRecordName, then a present
			// optional.
			return setBackendStackName(CsObjectRecordName.newInstance(backendStackName));
		}

		public CsCounterLimits getSessionsCounterLimits() {
			return sessionsCounterLimits;
		}

		public TelOptions.Builder setSessionsCounterLimits(final CsCounterLimits sessionsCounterLimits) {
			PbArguments.checkNotNull(sessionsCounterLimits, "sessionsCounterLimits");
			this.sessionsCounterLimits = sessionsCounterLimits;
			return this;
		}

		public CsCounterLimits getSessionsIncomingCounterLimits() {
			return sessionsIncomingCounterLimits;
		}

		public TelOptions.Builder setSessionsIncomingCounterLimits(final CsCounterLimits sessionsIncomingCounterLimits) {
			PbArguments.checkNotNull(sessionsIncomingCounterLimits, "sessionsIncomingCounterLimits");
			this.sessionsIncomingCounterLimits = sessionsIncomingCounterLimits;
			return this;
		}

		public CsCounterLimits getSessionsOutgoingCounterLimits() {
			return sessionsOutgoingCounterLimits;
		}

		public TelOptions.Builder setSessionsOutgoingCounterLimits(final CsCounterLimits sessionsOutgoingCounterLimits) {
			PbArguments.checkNotNull(sessionsOutgoingCounterLimits, "sessionsOutgoingCounterLimits");
			this.sessionsOutgoingCounterLimits = sessionsOutgoingCounterLimits;
			return this;
		}

		public CsRateLimits getSessionsRateLimits() {
			return sessionsRateLimits;
		}

		public TelOptions.Builder setSessionsRateLimits(final CsRateLimits sessionsRateLimits) {
			PbArguments.checkNotNull(sessionsRateLimits, "sessionsRateLimits");
			this.sessionsRateLimits = sessionsRateLimits;
			return this;
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		/**
		 * Accepts any non-null store. store() merges it after writing the known fields.
		 */
		public TelOptions.Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Creates new instance of {@code TelOptions} object with the given options.
		 * 
		 * @return new {@code TelOptions} instance with the given options.
		 */
		public TelOptions build() {
			// Does not reset the builder. Each call creates a new instance from the current field
			// values.
			return new TelOptions(this);
		}

		/**
		 * Returns PbStore representation of the builder's configuration.
		 * 
		 * @return PbStore representation of the builder's configuration.
		 */
		public PbStore store() {
			// Builds a temporary instance on every call.
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builders hash and compare by content through a freshly built instance. Because they
			// are mutable, the hash changes after setter calls, so a builder must not be changed
			// while it sits in a hash-based collection.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object object) {
			if (this == object) {
				return true;
			}
			if (object instanceof TelOptions.Builder == false) {
				return false;
			}
			final TelOptions.Builder other = (TelOptions.Builder) object;
			// Both instances are freshly built, so their cached hash is zero, the hash shortcut
			// never applies, and every field is compared.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
