package de.galberex.xzwo.in.map.static_;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import java.util.Objects;

/**
 * Immutable inbound TCP port mapping.
 */
public final class InMapStaticTcpPortMapping {

	/**
	 * Restorable value fields of {@link InMapStaticTcpPortMapping}.
	 */
	public static enum Values implements PbStoreField {

		/** Offset of inbound TCP port mappings */
		OFFSET("offset")
		;

		/** Value address of this field. */
		private final PbStoreAddress address;

		/**
		 * Constructor.
		 */
		private Values(String address) {
			// Every enum constant must pass a non-null address.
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
	 * Restorable substore fields of {@link InMapStaticTcpPortMapping}.
	 */
	public static enum Stores implements PbStoreField {

		/** Matching TCP port range */
		PORT_RANGE("portRange")
		;

		/** Store address of this field. */
		private final PbStoreAddress address;

		/**
		 * Constructor.
		 */
		private Stores(String address) {
			// Every substore constant must pass a non-null address.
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
	 * Returns a new {@link InMapStaticTcpPortMapping} object for {@code portRange}.
	 * @param portRange
	 * Matching TCP port range.
	 * @throws PbPreconditionViolationException
	 * If {@code portRange == null}.
	 * @return
	 * The new {@link InMapStaticTcpPortMapping} object for {@code portRange}.
	 */
	public static InMapStaticTcpPortMapping newInstance(InTcpPortRange portRange) {
		// The offset is left as whatever the builder holds, unless setOffset is called.
		return Builder.newInstance(portRange).build();
	}

	/**
	 * Attempts to restore an {@link InMapStaticTcpPortMapping} object from a {@link PbStore} object.
	 * This method is not lenient.
	 * @param store
	 * {@link PbStore} object from which the new {@link InMapStaticTcpPortMapping} object shall be restored.
	 * @throws PbPreconditionViolationException
	 * If {@code store == null}.
	 * @throws PbRestorationException
	 * If {@code store} does not represent a valid {@link InMapStaticTcpPortMapping} object.
	 * @return
	 * The new {@link InMapStaticTcpPortMapping} object.
	 */
	public static InMapStaticTcpPortMapping restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	/** Matching TCP port range */
	private final InTcpPortRange portRange;

	/** Offset of inbound port mappings */
	private final InMapStaticTcpPortMappingOffset offset;

	/** Hash value. */
	private int hash;

	/**
	 * Constructor.
	 * @param builder
	 * {@link Builder} object with which this new object shall be initialized.
	 */
	private InMapStaticTcpPortMapping(Builder builder) {
		/* Preconditions: */
		PbArguments.checkNotNull(builder, "builder");

		/* Initialization: */
		this.portRange = builder.portRange;
		// Fields are copied by reference; both hold immutable values.
		this.offset = builder.offset;
	}

	/**
	 * Returns the matching TCP port range.
	 * @return The matching TCP port range.
	 */
	public InTcpPortRange getPortRange() {
		return portRange;
	}

	/**
	 * Returns the offset that is added to matching port numbers.
	 * @return The offset that is added to matching port numbers.
	 */
	public InMapStaticTcpPortMappingOffset getOffset() {
		return offset;
	}

	/**
	 * Maps an incoming TCP port to an outgoing TCP port.
	 * @param port
	 * The incoming port number, which will be treated modulo {@code 65535}.
	 * @return The mapped / outgoing port number.
	 */
	public int mapPort(int port) {
		// Ports are treated as 1 to 65535: shift to 0-based, add the offset, wrap at 65535, shift
		// back. Example: port 100 with offset 10 gives 110; port 65535 with offset 1 wraps to 1.
		if ( offset == null ) return port;
		return (((port-1)+offset.intValue()) % 65535)+1;
	}

	/**
	 * Stores the configuration of this object to a new {@link PbStore} object.
	 * This new {@link PbStore} object together with the applicable {@link PbSort} object
	 * can then be used to seamlessly restore a copy of this object at a later time - e.g.
	 * after serialization and deserialization of said {@link PbStore} object.
	 * @return The new {@link PbStore} object.
	 */
	public PbStore store() {
		final PbStore.Builder configBuilder = PbStore.Builder.newInstance();

		configBuilder.setStore(Stores.PORT_RANGE.getAddress(), portRange.store());
		// The offset, when set, is stored as a plain int value next to the port range substore.
		if ( offset != null ) configBuilder.setValueInt(Values.OFFSET.getAddress(), offset.intValue());

		return configBuilder.build();
	}

	/**
	 * Returns a new {@link Builder} object initialized with the configuration of this object.
	 * It can be used to alter the configuration of this object and to create a new object with
	 * the {@link Builder#build} method.
	 * @return The new {@link Builder} object.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		// A cached value of 0 means "not yet computed", so a real hash of 0 is recomputed on every
		// call.
		int result = hash;

		if ( result == 0 ) {
			final int prime = 31;

			result = 1;

			result = (prime * result) + portRange.hashCode();
			result = (prime * result) + Objects.hashCode(offset);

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

		if ( !(obj instanceof InMapStaticTcpPortMapping) ) return false;

		final InMapStaticTcpPortMapping other = (InMapStaticTcpPortMapping)obj;

		if ( !this.portRange.equals(other.portRange) ) return false;

		if ( !Objects.equals(this.offset, other.offset) ) return false;

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Builder for {@link InMapStaticTcpPortMapping} objects.
	 */
	public static final class Builder {

		/**
		 * Returns a new {@link Builder} object for {@code portRange}.
		 * @param portRange
		 * Matching TCP port range.
		 * @throws PbPreconditionViolationException
		 * If {@code portRange == null}.
		 * @return The new {@link Builder} object.
		 */
		public static Builder newInstance(InTcpPortRange portRange) {
			return new Builder(portRange);
		}

		/**
		 * Returns a new {@link Builder} object initialized with the configuration of {@code source}.
		 * @param source
		 * The {@link InMapStaticTcpPortMapping} object from which the new {@link Builder} object
		 * shall be initialized.
		 * @throws PbPreconditionViolationException
		 * If {@code source == null}.
		 * @return The new {@link Builder} object.
		 */
		public static Builder copyOf(InMapStaticTcpPortMapping source) {
			return new Builder(source);
		}

		/**
		 * Returns a new {@link Builder} object initialized with the configuration restored from {@code store}.
		 * This method is not lenient.
		 * @param store
		 * {@link PbStore} representing the configuration from which the new {@link Builder} object
		 * shall be restored.
		 * @throws PbPreconditionViolationException
		 * If {@code store == null}.
		 * @throws PbRestorationException
		 * If {@code store} does not represent valid configuration options.
		 * @return The new {@link Builder} object.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			/* Preconditions: */
			PbArguments.checkNotNull(store, "store");

			final PbOptional<PbStore> portRangeStore = store.getStore(Stores.PORT_RANGE.getAddress());
			if ( !portRangeStore.isPresent() ) {
				// The port range is required. A store without it fails restoration instead of
				// falling back to a default.
				throw PbRestorationException.newMissingAddressInstance(Stores.PORT_RANGE.getAddress());
			}

			// Port range restore errors propagate as PbRestorationException.
			final Builder builder = newInstance(InTcpPortRange.restore(portRangeStore.get()));

			// An offset missing from the store, or rejected by fromInt, leaves the builder's
			// offset unchanged.
			final PbOptional<InMapStaticTcpPortMappingOffset> offset =
					InMapStaticTcpPortMappingOffset.fromInt(store.getValueInt(Values.OFFSET.getAddress()));
			if ( offset.isPresent() ) { builder.setOffset(offset.get()); }

			return builder;
		}

		/** Matching TCP port range */
		private InTcpPortRange portRange;

		/** Offset of inbound TCP port mappings */
		private InMapStaticTcpPortMappingOffset offset;

		/**
		 * Constructor.
		 * @param portRange
		 * Matching TCP port range.
		 * @throws PbPreconditionViolationException
		 * If {@code portRange == null}.
		 */
		private Builder(InTcpPortRange portRange) {
			// Goes through the setter so the null check applies to the constructor too.
			setPortRange(portRange);
		}

		/**
		 * Constructor.
		 * @param source
		 * The {@link InMapStaticTcpPortMapping} object from which the new {@link Builder} object shall
		 * be initialized.
		 */
		private Builder(InMapStaticTcpPortMapping source) {
			/* Preconditions: */
			PbArguments.checkNotNull(source, "source");

			// Copies references from an existing mapping; both fields are immutable.
			this.portRange = source.portRange;
			this.offset = source.offset;
		}

		/**
		 * Returns the matching TCP port range.
		 * @return The matching TCP port range.
		 */
		public InTcpPortRange getPortRange() {
			return portRange;
		}

		/**
		 * Sets the matching TCP port range.
		 * @param portRange
		 * New matching TCP port range.
		 * @throws PbPreconditionViolationException
		 * If {@code portRange == null}.
		 * @return Reference to this {@link Builder} object.
		 */
		public Builder setPortRange(InTcpPortRange portRange) {
			/* Preconditions: */
			PbArguments.checkNotNull(portRange, "portRange");

			this.portRange = portRange;

			return this;
		}

		/**
		 * Returns the offset that is added to matching port numbers.
		 * @return The offset that is added to matching port numbers.
		 */
		public InMapStaticTcpPortMappingOffset getOffset() {
			return offset;
		}

		/**
		 * Sets the offset that is added to matching port numbers.
		 * @param offset
		 * Offset that is added to matching port numbers.
		 * @throws PbPreconditionViolationException
		 * If {@code offset == null}.
		 * @return Reference to this {@link Builder} object.
		 */
		public Builder setOffset(InMapStaticTcpPortMappingOffset offset) {
			/* Preconditions: */
			PbArguments.checkNotNull(offset, "offset");

			this.offset = offset;

			return this;
		}

		/**
		 * Sets the offset that is added to matching port numbers.
		 * @param offset
		 * Offset that is added to matching port numbers.
		 * @return Reference to this {@link Builder} object.
		 */
		public Builder setOffset(int offset) {
			// The int is validated by the offset type's own newInstance.
			return setOffset(InMapStaticTcpPortMappingOffset.newInstance(offset));
		}

		/**
		 * Creates a new {@link InMapStaticTcpPortMapping} object.
		 * @return The new {@link InMapStaticTcpPortMapping} object.
		 */
		public InMapStaticTcpPortMapping build() {
			return new InMapStaticTcpPortMapping(this);
		}

		/**
		 * Stores the configuration of this {@link Builder} object to a new {@link PbStore} object.
		 * This new {@link PbStore} object together with the applicable {@link PbSort} object can
		 * then be used to seamlessly restore a copy of this object at a later time - e.g. after
		 * serialization and deserialization of said {@link PbStore} object.
		 * @return The new {@link PbStore} object.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final int hashCode() {
			// Each call builds a new object, so this hash is never cached.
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

			// Two builders are equal exactly when the mappings they would build are equal.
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
