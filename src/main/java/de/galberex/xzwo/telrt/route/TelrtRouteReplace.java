package de.galberex.xzwo.telrt.route;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * TELRT route replace.
 */
public final class TelrtRouteReplace {

	/** Default instance of TelrtRouteReplace. */
	private static final TelrtRouteReplace DEFAULT_INSTANCE = new TelrtRouteReplace(Builder.newInstance());

	/**
	 * Returns the default instance of {@link TelrtRouteReplace}.
	 * 
	 * @return the default instance.
	 */
	public static TelrtRouteReplace getDefaultInstance() {
		// The default instance has type ACCEPT and no accept forwarder domain name, the builder
		// defaults.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores {@link TelrtRouteReplace} from the given {@link PbStore}.
	 * 
	 * @param store The store.
	 * @return The result.
	 * @throws NullPointerException when store is {@code null}.
	 */
	public static TelrtRouteReplace restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Restores unknown options from the given store.
	 * 
	 * @param store The store.
	 * @return {@link PbStore} containing unknown options.
	 */
	static public PbStore restoreUnknownOptions(PbStore store) {
		PbArguments.checkNotNull(store, "store");

		// Starts from a copy of the whole store and removes every known field, so only
		// unrecognised entries remain.
		PbStore.Builder builder = store.newBuilder();

		for (PbStoreField field : Values.values()) {
			builder.delValue(field.getAddress());
		}

		// Stores declares no constants, so this loop removes nothing.
		for (PbStoreField field : Stores.values()) {
			builder.delStore(field.getAddress());
		}

		return builder.build();
	}

	/**
	 * Creates a new instance of {@link TelrtRouteReplace}.
	 * 
	 * @param builder The builder to use.
	 * @throws NullPointerException when builder is {@code null}.
	 */
	private TelrtRouteReplace(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		// Both fields are read from the builder once, so later changes to the builder do not reach
		// this instance.
		type = builder.type;
		acceptForwarderDomainName = builder.acceptForwarderDomainName;
	}

	/** Type. */
	private final TelrtRouteReplaceType type;

	/**
	 * Returns the type.
	 * 
	 * @return Type.
	 */
	public TelrtRouteReplaceType getType() {
		return type;
	}

	/** Accept forwarder domain name. */
	private final PbOptional<CsObjectRecordName> acceptForwarderDomainName;

	/**
	 * Returns an optional instance of the accept forwarder domain name.
	 * 
	 * @return The accept forwarder domain name.
	 */
	public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {
		return acceptForwarderDomainName;
	}

	/**
	 * Stores the type and, if present, the accept forwarder domain name.
	 * 
	 * @return The store.
	 */
	public PbStore store() {
		PbStore.Builder builder = PbStore.Builder.newInstance();

		// The type is always written because it is mandatory and never null.
		builder.setValue(Values.TYPE.getAddress(), type);

		// An absent domain name writes nothing, so restoring it gives back an empty optional.
		if (acceptForwarderDomainName.isPresent()) {
			builder.setValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress(), acceptForwarderDomainName.get());
		}

		return builder.build();
	}

	/**
	 * Creates a new builder filled with the values of this instance.
	 * 
	 * @return The builder.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash code.
	 */
	private int hash;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// A zero hash means not yet computed; a value that really hashes to 0 is recomputed on
		// every call, which is harmless because the fields are final.
		if (hash != 0) {
			return hash;
		}

		final int prime = 31;
		int result = 1;

		result = prime * result + type.hashCode();
		result = prime * result + acceptForwarderDomainName.hashCode();

		hash = result;

		return result;
	}

	/**
	 * See {@link Object#equals(Object)}
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof TelrtRouteReplace)) {
			return false;
		}

		final TelrtRouteReplace other = (TelrtRouteReplace) obj;

		// Differing cached hashes prove inequality early; this check is skipped while either hash
		// is still zero.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!type.equals(other.type)) {
			return false;
		}

		if (!acceptForwarderDomainName.equals(other.acceptForwarderDomainName)) {
			return false;
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Builder for TelrtRouteReplace.
	 */
	static public final class Builder {

		/**
		 * Creates a new builder.
		 * 
		 * @return A new builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new builder filled with values of the given {@link TelrtRouteReplace}.
		 * 
		 * @param instance The {@link TelrtRouteReplace} to fill with.
		 * @return The builder with populated values.
		 * @throws NullPointerException when instance is {@code null}.
		 */
		static public Builder copyOf(TelrtRouteReplace instance) {
			return new Builder(instance);
		}

		/**
		 * Creates a new builder and restores all values from the given {@link PbStore}.
		 * 
		 * @param store The store.
		 * @return The builder with restored values.
		 * @throws NullPointerException when store is {@code null}.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// A missing or unrecognised type leaves the builder default ACCEPT instead of failing.
			PbOptional<TelrtRouteReplaceType> optType = TelrtRouteReplaceType.fromString(store.getValue(Values.TYPE.getAddress()));

			if (optType.isPresent()) {
				builder.setType(optType.get());
			}

			// A missing or unparsable domain name leaves the optional empty.
			PbOptional<CsObjectRecordName> optAcceptForwarderDomainName = CsObjectRecordName.fromString(store.getValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress()));

			if (optAcceptForwarderDomainName.isPresent()) {
				builder.setAcceptForwarderDomainName(optAcceptForwarderDomainName);
			}

			return builder;
		}

		/**
		 * Creates a new builder.
		 */
		private Builder() {
			// Nothing to do.
		}

		/**
		 * Creates a new builder filled with values of the given {@link TelrtRouteReplace}.
		 * 
		 * @param instance The {@link TelrtRouteReplace} to fill.
		 * @throws NullPointerException when instance is {@code null}.
		 */
		private Builder(TelrtRouteReplace instance) {
			PbArguments.checkNotNull(instance, "source");

			type = instance.type;
			acceptForwarderDomainName = instance.acceptForwarderDomainName;
		}

		/** Type. */
		private TelrtRouteReplaceType type = TelrtRouteReplaceType.ACCEPT;

		/**
		 * Returns the type.
		 * 
		 * @return Type.
		 */
		public TelrtRouteReplaceType getType() {
			return type;
		}

		/**
		 * Sets the type.
		 * 
		 * @param value Type to set.
		 * @return {@link Builder}.
		 * @throws NullPointerException when value is {@code null}.
		 */
		public Builder setType(TelrtRouteReplaceType value) {
			PbArguments.checkNotNull(value, "type");

			type = value;

			return this;
		}

		/** Accept forwarder domain name. */
		private PbOptional<CsObjectRecordName> acceptForwarderDomainName = PbOptional.empty();

		/**
		 * Returns an optional instance of the accept forwarder domain name.
		 * 
		 * @return The optional accept forwarder domain name.
		 */
		public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {
			return acceptForwarderDomainName;
		}

		/**
		 * Sets the accept forwarder domain name.
		 * 
		 * @param value Optional accept forwarder domain name to set.
		 * @return {@link Builder}.
		 * @throws NullPointerException when value is {@code null}.
		 */
		public Builder setAcceptForwarderDomainName(PbOptional<CsObjectRecordName> value) {
			PbArguments.checkNotNull(value, "acceptForwarderDomainName");

			acceptForwarderDomainName = value;

			return this;
		}

		/**
		 * Sets the given CS Object Record Name as accept forwarder domain name.<br/>
		 * <br/>
		 * <b>Hint:</b><br/>
		 * Use {@link #setAcceptForwarderDomainName(PbOptional)} to reset the accept forwarder domain name to <i>Empty</i>.<br/>
		 * <br/>
		 * 
		 * @param value Value to set.
		 * @return {@link Builder}.
		 * @throws NullPointerException when value is {@code null}.
		 */
		public Builder setAcceptForwarderDomainName(CsObjectRecordName value) {
			// PbOptional.of is expected to reject null, matching the documented
			// NullPointerException.
			return setAcceptForwarderDomainName(PbOptional.of(value));
		}

		/**
		 * Convenience method calling {@link CsObjectRecordName#newInstance(String)} and passing the result to {@link #setAcceptForwarderDomainName(CsObjectRecordName)}.
		 * 
		 * @param value Value to set.
		 * @return {@link Builder}.
		 * @throws NullPointerException when value is {@code null}.
		 * @throws IllegalArgumentException when value is not valid.
		 */
		public Builder setAcceptForwarderDomainName(String value) {
			// The string is parsed first, so an invalid name throws before the builder changes.
			return setAcceptForwarderDomainName(CsObjectRecordName.newInstance(value));
		}

		/**
		 * Builds a {@link TelrtRouteReplace} instance.
		 * 
		 * @return {@link TelrtRouteReplace} instance.
		 */
		public TelrtRouteReplace build() {
			return new TelrtRouteReplace(this);
		}

		/**
		 * Builds the instance and stores it.
		 * 
		 * @return The store.
		 */
		public PbStore store() {
			return build().store();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Hashing builds an instance, so equal builders hash alike, at the cost of an
			// allocation on every call.
			return build().hashCode();
		}

		/**
		 * See {@link Object#equals(Object)}
		 * 
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}

			TelrtRouteReplace.Builder other = (TelrtRouteReplace.Builder) obj;

			// Builders are equal exactly when the instances they would build are equal.
			return build().equals(other.build());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Values.
	 */
	static public enum Values implements PbStoreField {

		/**
		 * Type.
		 * 
		 * Mandatory.<br/>
		 */
		TYPE("type"),

		/**
		 * Accept forwarder domain name.
		 * 
		 * Optional.<br/>
		 */
		ACCEPT_FORWARDER_DOMAIN_NAME("acceptForwarderDomainName");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");

			// Addresses are created once per constant and reused by store, restore and
			// restoreUnknownOptions.
			this.address = PbStoreAddress.newInstance(address);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.galberex.pb.PbStoreField#getAddress()
		 */
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Stores.
	 */
	static private enum Stores implements PbStoreField {

		/**
		 * No store fields exist; the empty enum keeps restoreUnknownOptions uniform with types
		 * that have them.
		 */
		;

		private final PbStoreAddress address;

		Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.galberex.pb.PbStoreField#getAddress()
		 */
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
