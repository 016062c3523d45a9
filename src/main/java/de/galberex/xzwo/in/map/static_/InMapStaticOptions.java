package de.galberex.xzwo.in.map.static_;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable configuration of an {@link InMapStaticStack} object.
 */
public final class InMapStaticOptions {

	/**
	 * Default instance.
	 */
	private static final InMapStaticOptions DEFAULT_INSTANCE =
			new InMapStaticOptions(Builder.newInstance());

	/**
	 * Restorable fields of {@link InMapStaticOptions}.
	 */
	private static enum Values implements PbStoreField {

		/** Host */
		HOST("host")
		;

		/** Value address of this field. */
		private final PbStoreAddress address;

		/**
		 * Constructor.
		 */
		private Values(String address) {
			// Every enum constant must pass a non-null address; the constructor stops class
			// initialisation otherwise.
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/** {@inheritDoc} */
		@Override
		public final PbStoreAddress getAddress() {
			// The address is built once per constant, so the same instance is returned on every
			// call.
			return address;
		}

	}

	/**
	 * Restorable substore fields of {@link InMapStaticOptions}.
	 */
	private static enum Stores implements PbStoreField {

		/** TCP port mappings */
		TCP_PORT_MAPPINGS("tcpPortMappings"),

		/** UDP port mappings */
		UDP_PORT_MAPPINGS("udpPortMappings")
		;

		/** Store address of this field. */
		private final PbStoreAddress address;

		/**
		 * Constructor.
		 */
		private Stores(String address) {
			// Same rule as for value fields: each substore constant needs a non-null address.
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/** {@inheritDoc} */
		@Override
		public final PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Returns the default instance.
	 * @return The default instance.
	 */
	public static InMapStaticOptions getDefaultInstance() {
		// One shared instance built from an untouched builder: no host, empty TCP and UDP lists,
		// empty unknown options.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores an {@link InMapStaticOptions} object from a
	 * {@link PbStore} object.
	 * @param store
	 * {@link PbStore} object which may represent an {@link InMapStaticOptions} object.
	 * @return
	 * The {@link InMapStaticOptions} object restored from {@code store}.
	 */
	public static InMapStaticOptions restore(PbStore store) {
		// Restoring never fails on unknown keys; they end up in the unknown options rather than
		// raising an error.
		return Builder.restore(store).build();
	}

	/** Host */
	private final PbOptional<InMapStaticOptionsHost> host;

	/** TCP port mappings */
	private final InMapStaticTcpPortMappingList tcpPortMappings;

	/** UDP port mappings */
	private final InMapStaticUdpPortMappingList udpPortMappings;

	/** Unknown/optional options */
	private final PbStore unknownOptions;

	/** Hash value. */
	private int hash;

	/**
	 * Constructor.
	 * @param builder
	 * {@link Builder} object with which this new object shall be initialized.
	 */
	private InMapStaticOptions(Builder builder) {
		/* Preconditions: */
		PbArguments.checkNotNull(builder, "builder");

		/* Initialization: */
		host = builder.host;
		// Fields are copied by reference from the builder; later builder changes do not reach this
		// object because the setters replace references rather than mutating them.
		tcpPortMappings = builder.tcpPortMappings;
		udpPortMappings = builder.udpPortMappings;
		unknownOptions = builder.unknownOptions;
	}

	/**
	 * Returns the configured host (if any).
	 * @return The configured host (if any).
	 */
	public PbOptional<InMapStaticOptionsHost> getHost() {
		return host;
	}

	/**
	 * Returns a reference to the <em>TCP port mappings</em> list.
	 * @return
	 * A reference to the <em>TCP port mappings</em> list.
	 */
	public InMapStaticTcpPortMappingList getTcpPortMappings() {
		return tcpPortMappings;
	}

	/**
	 * Returns a reference to the <em>UDP port mappings</em> list.
	 * @return
	 * A reference to the <em>UDP port mappings</em> list.
	 */
	public InMapStaticUdpPortMappingList getUdpPortMappings() {
		return udpPortMappings;
	}

	/**
	 * Returns a reference to the list of unknown/optional options.
	 * @return A reference to the list of unknown/optional options.
	 */
	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Stores the options of this object to a new {@link PbStore} object.
	 * This new {@link PbStore} object together with the applicable {@link PbSort} object can then be used
	 * to seamlessly restore a copy of this object at a later time - e.g. after serialization and
	 * deserialization of said {@link PbStore} object.
	 * @return The new {@link PbStore} object.
	 */
	public PbStore store() {
		/* Store value options: */
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// An absent host writes no key at all, so a restored store also leaves the host empty.
		if ( host.isPresent() ) {
			storeBuilder.setValue(Values.HOST.getAddress(), host.get());
		}

		/* Store sub stores: */
		storeBuilder.setStore(Stores.TCP_PORT_MAPPINGS.getAddress(), tcpPortMappings.store());
		// Both port mapping substores are always written, even when empty, so the stored form has
		// a stable shape.
		storeBuilder.setStore(Stores.UDP_PORT_MAPPINGS.getAddress(), udpPortMappings.store());

		// Unknown options are merged after the known fields. The shown restore strips known
		// addresses from them, so on a round trip they do not overlap the fields written above.
		storeBuilder.merge(unknownOptions, true);

		return storeBuilder.build();
	}

	/**
	 * Returns a new {@link Builder} object initialized with the options of this object.
	 * It can be used to alter the options of this object and to create a new object with the
	 * {@link Builder#build} method.
	 * @return The new {@link Builder} object.
	 */
	public Builder newBuilder() {
		// Copies field references only; the new builder starts with exactly this object's options.
		return Builder.copyOf(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		// A cached value of 0 means "not yet computed". An object whose real hash is 0 recomputes
		// it on every call, with the same result.
		int result = hash;

		if ( result == 0 ) {
			final int prime = 31;

			result = 1;

			// Field order matters for the value: the same fields in another order give a different
			// hash.
			result = (prime * result) + host.hashCode();
			result = (prime * result) + tcpPortMappings.hashCode();
			result = (prime * result) + udpPortMappings.hashCode();
			result = (prime * result) + unknownOptions.hashCode();

			hash = result;
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean equals(Object obj) {
		if ( this == obj ) return true;

		if ( !(obj instanceof InMapStaticOptions) ) return false;

		final InMapStaticOptions other = (InMapStaticOptions)obj;

		// Shortcut applies only when both hashes are already cached and differ. Unequal objects
		// can still share a hash, so the field checks below decide equality.
		if ( (this.hash != 0) && (other.hash != 0) &&
			 (this.hash != other.hash) ) return false;

		if ( !this.host.equals(other.host) ) return false;
		if ( !this.tcpPortMappings.equals(other.tcpPortMappings) ) return false;
		if ( !this.udpPortMappings.equals(other.udpPortMappings) ) return false;
		if ( !this.unknownOptions.equals(other.unknownOptions) ) return false;

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// The text form is the stored form, so two equal objects print the same.
		return store().toString();
	}

	/**
	 * Builder for {@link InMapStaticOptions} objects.
	 */
	public static final class Builder {

		/**
		 * Returns a new {@link Builder} object with default options.
		 * @return The new {@link Builder} object.
		 */
		public static Builder newInstance() {
			// Fields start at the defaults declared below, not null.
			return new Builder();
		}

		/**
		 * Returns a new {@link Builder} object initialized with the options of {@code source}.
		 * @param source
		 * The {@link InMapStaticOptions} object from which the new {@link Builder} object shall be initialized.
		 * @throws PbPreconditionViolationException
		 * If {@code source == null}.
		 * @return The new {@link Builder} object.
		 */
		public static Builder copyOf(InMapStaticOptions source) {
			// A null source is rejected in the private constructor.
			return new Builder(source);
		}

		/**
		 * Returns a new {@link Builder} object initialized with the options restored from
		 * {@code store}.
		 * @param store
		 * {@link PbStore} representing options from which the new {@link Builder} object shall
		 * be restored.
		 * @throws PbPreconditionViolationException
		 * If {@code store == null}.
		 * @return The new {@link Builder} object.
		 */
		public static Builder restore(PbStore store) {
			/* Preconditions: */
			PbArguments.checkNotNull(store, "store");

			// Starts from defaults; each field below overrides them only when the store holds it.
			final Builder builder = newInstance();

			// Unknown options are the whole input store with every known value and substore
			// address removed. Any field added to the enums is therefore kept out of them
			// automatically.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			for ( final Values field : Values.values() ) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			for ( final Stores field : Stores.values() ) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// A host string that fails isOk gives an empty optional. The builder then keeps its
			// empty default instead of throwing.
			final PbOptional<InMapStaticOptionsHost> host =
					InMapStaticOptionsHost.fromString(store.getValue(Values.HOST.getAddress()));
			if ( host.isPresent() ) { builder.setHost(host); }

			// A missing TCP substore leaves the empty list; a present one is restored in full.
			final PbOptional<PbStore> tcpPortMappingsStore = store.getStore(Stores.TCP_PORT_MAPPINGS.getAddress());
			if ( tcpPortMappingsStore.isPresent() ) {
				builder.setTcpPortMappings(InMapStaticTcpPortMappingList.restore(tcpPortMappingsStore.get()));
			}

			// A missing UDP substore leaves the empty list; a present one is restored in full.
			final PbOptional<PbStore> udpPortMappingsStore = store.getStore(Stores.UDP_PORT_MAPPINGS.getAddress());
			if ( udpPortMappingsStore.isPresent() ) {
				builder.setUdpPortMappings(InMapStaticUdpPortMappingList.restore(udpPortMappingsStore.get()));
			}

			// Set last, after all known fields have been removed from the copy above.
			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		/** Host */
		private PbOptional<InMapStaticOptionsHost> host = PbOptional.empty();

		/** TCP port mappings */
		private InMapStaticTcpPortMappingList tcpPortMappings = InMapStaticTcpPortMappingList.getEmptyInstance();

		/** UDP port mappings */
		private InMapStaticUdpPortMappingList udpPortMappings = InMapStaticUdpPortMappingList.getEmptyInstance();

		/** Unknown/optional options */
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		/**
		 * Constructor.
		 * The new {@link Builder} object uses default options.
		 */
		private Builder() {
			// EMPTY
		}

		/**
		 * Constructor.
		 * @param source
		 * The {@link InMapStaticOptions} object from which the new {@link Builder} object
		 * shall be initialized.
		 */
		private Builder(InMapStaticOptions source) {
			/* Preconditions: */
			PbArguments.checkNotNull(source, "source");

			// Field references are shared with the source; this works because every field holds an
			// immutable value.
			this.host = source.host;
			this.tcpPortMappings = source.tcpPortMappings;
			this.udpPortMappings = source.udpPortMappings;
			this.unknownOptions = source.unknownOptions;
		}

		/**
		 * Returns the currently configured host (if any).
		 * @return The currently configured host (if any).
		 */
		public PbOptional<InMapStaticOptionsHost> getHost() {
			return host;
		}

		/**
		 * Sets the host.
		 * @param host
		 * New host (if any).
		 * @throws PbPreconditionViolationException
		 * If {@code host == null}.
		 * @return Reference to this {@link Builder} object.
		 */
		public Builder setHost(PbOptional<InMapStaticOptionsHost> host) {
			// Clear the host with an empty optional; null is not accepted.
			PbArguments.checkNotNull(host, "host");

			this.host = host;

			return this;
		}

		/**
		 * Sets the host.
		 * @param host
		 * New host.
		 * @return Reference to this {@link Builder} object.
		 */
		public Builder setHost(InMapStaticOptionsHost host) {
			// Wraps the value as present.
			return setHost(PbOptional.of(host));
		}

		/**
		 * Sets the host.
		 * @param host
		 * New host name or address.
		 * @throws IllegalArgumentException
		 * If {@code host} is not a valid host name or address.
		 * @return Reference to this {@link Builder} object.
		 */
		public Builder setHost(String host) {
			// An invalid string throws IllegalArgumentException from the host constructor, not a
			// precondition exception.
			return setHost(InMapStaticOptionsHost.newInstance(host));
		}

		/**
		 * Returns the <em>TCP port mappings</em> list.
		 * @return The <em>TCP port mappings</em> list.
		 */
		public InMapStaticTcpPortMappingList getTcpPortMappings() {
			return tcpPortMappings;
		}

		/**
		 * Sets a new <em>TCP port mappings</em> list.
		 * @param tcpPortMappings
		 * New <em>TCP port mappings</em> list.
		 * @throws PbPreconditionViolationException
		 * If {@code tcpPortMappings == null}.
		 * @return Reference to this {@link Builder} object.
		 */
		public Builder setTcpPortMappings(InMapStaticTcpPortMappingList tcpPortMappings) {
			/* Preconditions: */
			PbArguments.checkNotNull(tcpPortMappings, "tcpPortMappings");

			this.tcpPortMappings = tcpPortMappings;

			return this;
		}

		/**
		 * Returns the <em>UDP port mappings</em> list.
		 * @return The <em>UDP port mappings</em> list.
		 */
		public InMapStaticUdpPortMappingList getUdpPortMappings() {
			return udpPortMappings;
		}

		/**
		 * Sets a new <em>UDP port mappings</em> list.
		 * @param udpPortMappings
		 * New <em>UDP port mappings</em> list.
		 * @throws PbPreconditionViolationException
		 * If {@code udpPortMappings == null}.
		 * @return Reference to this {@link Builder} object.
		 */
		public Builder setUdpPortMappings(InMapStaticUdpPortMappingList udpPortMappings) {
			/* Preconditions: */
			PbArguments.checkNotNull(udpPortMappings, "udpPortMappings");

			this.udpPortMappings = udpPortMappings;

			return this;
		}

		/**
		 * Returns the currently configured list of unknown/optional options.
		 * @return The currently configured list of unknown/optional options.
		 */
		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		/**
		 * Sets a new list of unknown/optional options.
		 * @param unknownOptions
		 * New list of unknown/optional options.
		 * @throws PbPreconditionViolationException
		 * If {@code unknownOptions == null}.
		 * @return Reference to this {@link Builder} object.
		 */
		public Builder setUnknownOptions(PbStore unknownOptions) {
			/* Preconditions: */
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;

			return this;
		}

		/**
		 * Creates a new {@link InMapStaticOptions} object.
		 * @return The new {@link InMapStaticOptions} object
		 */
		public InMapStaticOptions build() {
			// Each call makes a new object, so the hash cache is not shared between builds.
			return new InMapStaticOptions(this);
		}

		/**
		 * Stores the options of this {@link Builder} object to a new {@link PbStore} object.
		 * This new {@link PbStore} object together with the applicable {@link PbSort} object can
		 * then be used to seamlessly restore a copy of this object at a later time - e.g. after
		 * serialization and deserialization of said {@link PbStore} object.
		 * @return The new {@link PbStore} object.
		 */
		public PbStore store() {
			// Goes through build(), so builder and built object produce identical stores.
			return build().store();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final int hashCode() {
			// Consistent with equals below: both compare the built objects.
			return build().hashCode();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final boolean equals(Object obj) {
			if ( this == obj ) return true;

			if ( !(obj instanceof Builder) ) return false;

			final Builder other = (Builder)obj;

			// Two builders are equal exactly when the objects they would build are equal.
			return ( build().equals(other.build()) );
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return build().toString();
		}

	}

}
