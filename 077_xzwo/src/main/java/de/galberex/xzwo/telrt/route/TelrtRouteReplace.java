/*
 * Holds an immutable pair: a route replace type and an optional accept forwarder domain name.
 * Values are made through the nested Builder and converted to and from a PbStore. The Builder
 * starts from type ACCEPT and an empty name, restore fills it from store values, and build hands
 * its fields to the private constructor. store always writes the type but writes the name only
 * when present, and toString prints that store. restoreUnknownOptions is the complement of
 * restore, keeping whatever a store holds beyond the known fields.
 */
package de.galberex.xzwo.telrt.route;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelrtRouteReplace {
	/**
	 * Shared instance built from a fresh Builder, so it carries type ACCEPT and no domain name.
	 */
	private static final TelrtRouteReplace DEFAULT_INSTANCE = new TelrtRouteReplace(Builder.newInstance());

	public static TelrtRouteReplace getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelrtRouteReplace restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Starts from a builder over the given store and deletes each address this class reads, so the
	 * result holds only the entries restore would ignore; Stores declares no constants, so its
	 * loop removes nothing.
	 */
	public static PbStore restoreUnknownOptions(final PbStore store) {
		checkNotNull(store, "store");
		final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		for (final PbStoreField field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		for (final PbStoreField field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}
		return unknownOptionsBuilder.build();
	}

	private final TelrtRouteReplaceType type;
	private final PbOptional<CsObjectRecordName> acceptForwarderDomainName;

	private TelrtRouteReplace(final Builder builder) {
		checkNotNull(builder, "builder");
		this.type = builder.type;
		this.acceptForwarderDomainName = builder.acceptForwarderDomainName;
	}

	public TelrtRouteReplaceType getType() {
		return this.type;
	}

	public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {
		return this.acceptForwarderDomainName;
	}

	/**
	 * A new store is built on each call; an empty domain name leaves its address unset rather than
	 * written empty, and restore reads a missing entry back as an empty optional.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
		if (this.acceptForwarderDomainName.isPresent()) {
			storeBuilder.setValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress(), this.acceptForwarderDomainName.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash where zero means not yet computed, so a value whose hash really is zero
	 * is recomputed on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.type.hashCode();
			result = prime * result + this.acceptForwarderDomainName.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelrtRouteReplace)) {
			return false;
		}
		final TelrtRouteReplace other = (TelrtRouteReplace) obj;
		// Cached hashes only short-cut the unequal case, and only when both sides have computed
		// theirs; otherwise the field comparison below decides.
		if (this.hash != 0) {
			if (other.hash != 0) {
				if (this.hash != other.hash) {
					return false;
				}
			}
		}
		if (!this.type.equals(other.type)) {
			return false;
		}
		if (!this.acceptForwarderDomainName.equals(other.acceptForwarderDomainName)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Keys under which store writes and restore reads the two fields; restoreUnknownOptions also
	 * walks this list, so a new field must be added here to be stripped there.
	 */
	public enum Values implements PbStoreField {
		TYPE("type"),
		ACCEPT_FORWARDER_DOMAIN_NAME("acceptForwarderDomainName");
		
		private final PbStoreAddress address;
		
		private Values(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address); }
		
		@Override public PbStoreAddress getAddress() { return this.address; }
	}
	
	private enum Stores implements PbStoreField {;
		
		private final PbStoreAddress address; 
		
		private Stores(final String address) { 
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address); }
		
		@Override public PbStoreAddress getAddress() { return this.address; }
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelrtRouteReplace source) {
			return new Builder(source);
		}

		/**
		 * Only fields whose stored value parses are set: a missing or unparsable type leaves the
		 * ACCEPT default, and a missing or unparsable name leaves the optional empty.
		 */
		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<TelrtRouteReplaceType> type = TelrtRouteReplaceType.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent()) {
				builder.setType(type.get());
			}

			final PbOptional<CsObjectRecordName> acceptForwarderDomainName = CsObjectRecordName.fromString(store.getValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress()));
			if (acceptForwarderDomainName.isPresent()) {
				builder.setAcceptForwarderDomainName(acceptForwarderDomainName);
			}
			return builder;
		}

		private TelrtRouteReplaceType type;
		private PbOptional<CsObjectRecordName> acceptForwarderDomainName;

		private Builder() {
			this.type = TelrtRouteReplaceType.ACCEPT;
			this.acceptForwarderDomainName = PbOptional.empty();
		}

		/**
		 * Copies the field references of an existing value, so newBuilder followed by build
		 * without changes yields an equal instance.
		 */
		private Builder(final TelrtRouteReplace source) {
			checkNotNull(source, "source");
			this.type = source.type;
			this.acceptForwarderDomainName = source.acceptForwarderDomainName;
		}

		public TelrtRouteReplaceType getType() {
			return this.type;
		}

		public Builder setType(final TelrtRouteReplaceType type) {
			checkNotNull(type, "type");
			this.type = type;
			return this;
		}

		public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {
			return this.acceptForwarderDomainName;
		}

		public Builder setAcceptForwarderDomainName(final PbOptional<CsObjectRecordName> acceptForwarderDomainName) {
			checkNotNull(acceptForwarderDomainName, "acceptForwarderDomainName");
			this.acceptForwarderDomainName = acceptForwarderDomainName;
			return this;
		}

		public Builder setAcceptForwarderDomainName(final CsObjectRecordName acceptForwarderDomainName) {
			return setAcceptForwarderDomainName(PbOptional.of(acceptForwarderDomainName));
		}

		/**
		 * The string first becomes a record name through CsObjectRecordName.newInstance and is
		 * then wrapped as a present optional.
		 */
		public Builder setAcceptForwarderDomainName(final String acceptForwarderDomainName) {
			return setAcceptForwarderDomainName(CsObjectRecordName.newInstance(acceptForwarderDomainName));
		}

		public TelrtRouteReplace build() {
			return new TelrtRouteReplace(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builders hash, compare and print by the value they would build at call time, so changing
		 * a builder afterwards changes its hash.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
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
}
