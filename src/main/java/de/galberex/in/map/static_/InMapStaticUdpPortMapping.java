package de.galberex.in.map.static_;

import java.util.Objects;

import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Static mapping rule for InMap.
 */
public final class InMapStaticUdpPortMapping {
	/**
	 * Store address of {@link InUdpPortRange}.
	 */
	public static enum Stores implements PbStoreField {
		/**
		 * These address strings are the keys in stored data, so renaming one stops existing stores
		 * from restoring.
		 */
		PORT_RANGE("portRange");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.galberex.pb.PbStoreField#getAddress()
		 */
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Store addresses of values.
	 */
	public static enum Values implements PbStoreField {
		OFFSET("offset");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.galberex.pb.PbStoreField#getAddress()
		 */
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Create an instance using the given port range.
	 * 
	 * @param portRange
	 *            port range
	 * @return instance
	 */
	public static InMapStaticUdpPortMapping newInstance(final InUdpPortRange portRange) {
		return Builder.newInstance(portRange).build();
	}

	/**
	 * Restore the instance from PbStore.
	 * 
	 * @param store
	 *            data
	 * @return instance
	 * @throws PbRestorationException
	 *             if the address to store port range is missing
	 */
	public static InMapStaticUdpPortMapping restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final InUdpPortRange portRange;
	private final InMapStaticUdpPortMappingOffset offset;

	private InMapStaticUdpPortMapping(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.portRange = builder.portRange;
		this.offset = builder.offset;
	}

	/**
	 * Get the udp port range.
	 * 
	 * @return port range
	 */
	public InUdpPortRange getPortRange() {
		return this.portRange;
	}

	/**
	 * Get the offset for mapping.
	 * 
	 * @return offset
	 */
	public InMapStaticUdpPortMappingOffset getOffset() {
		return this.offset;
	}

	/**
	 * Map the given port by the offset.
	 * 
	 * @param port
	 *            udp port
	 * @return resulting port = port + offset; wrapped within 1..65535
	 */
	public int mapPort(final int port) {
		// Without an offset the port is returned as given, even outside 1..65535. Any set offset,
		// including 0, wraps the result, so 70000 with offset 0 gives 4465.
		if (this.offset == null) {
			return port;
		}
		// Shifting to 0-based before floorMod and back afterwards keeps the result in 1..65535 for
		// negative sums too. For example, 65535 with offset 1 gives 1, and 1 with offset -1 gives
		// 65535.
		return Math.floorMod(port - 1 + offset.intValue(), 65535) + 1;
	}

	/**
	 * Store the values of the current instance.
	 * 
	 * @return new {@link PbStore} with all values stored
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.PORT_RANGE.getAddress(), this.portRange.store());
		// An absent offset is left out of the store, and restore then leaves the offset null
		// again.
		if (this.offset != null) {
			storeBuilder.setValueInt(Values.OFFSET.getAddress(), this.offset.intValue());
		}
		return storeBuilder.build();
	}

	/**
	 * Create a creator with the values of this instance.
	 * 
	 * @return creator
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * 0 means "not yet computed". A hash that really is 0 is recomputed on every call, which is
	 * harmless because the fields are final.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.portRange.hashCode();
			// A null offset hashes as 0, matching Objects.equals in equals.
			result = prime * result + Objects.hashCode(this.offset);
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof InMapStaticUdpPortMapping)) {
			return false;
		}
		final InMapStaticUdpPortMapping other = (InMapStaticUdpPortMapping) obj;

		if (!this.portRange.equals(other.portRange)) {
			return false;
		} else if (!Objects.equals(this.offset, other.offset)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text form is the PbStore form, so changing stored fields changes this output too.
		return store().toString();
	}

	/**
	 * Creator to create an instance of {@link InMapStaticUdpPortMapping}.
	 */
	public static final class Builder {
		/**
		 * Create an instance using the given values.
		 * 
		 * @param portRange
		 *            port range
		 * @return instance
		 */
		public static Builder newInstance(final InUdpPortRange portRange) {
			return new Builder(portRange);
		}

		/**
		 * Create an instance with the values of the given instance.
		 * 
		 * @param source
		 *            source
		 * @return instance
		 */
		public static Builder copyOf(final InMapStaticUdpPortMapping source) {
			return new Builder(source);
		}

		/**
		 * Restore the instance from PbStore.
		 * 
		 * @param store
		 *            data
		 * @return instance
		 * @throws PbRestorationException
		 *             if the address to store port range is missing
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// The port range is mandatory. Its absence throws, and the list restore catches this
			// and drops the whole element.
			final PbOptional<PbStore> portRangeStore = store.getStore(Stores.PORT_RANGE.getAddress());
			if (!portRangeStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.PORT_RANGE.getAddress());
			}
			final Builder builder = newInstance(InUdpPortRange.restore(portRangeStore.get()));

			// restore offset only if it is present and valid
			final PbOptional<InMapStaticUdpPortMappingOffset> offset = InMapStaticUdpPortMappingOffset
					.fromInt(store.getValueInt(Values.OFFSET.getAddress()));
			// An offset that is missing or out of range leaves the builder without one, so the
			// restored mapping passes ports through unchanged instead of failing.
			if (offset.isPresent()) {
				builder.setOffset(offset.get());
			}

			return builder;
		}

		private InUdpPortRange portRange;
		private InMapStaticUdpPortMappingOffset offset;

		private Builder(final InUdpPortRange portRange) {
			super();

			setPortRange(portRange);
		}

		/**
		 * Copying fields directly skips the null check, since a built instance always holds a
		 * non-null port range.
		 */
		private Builder(final InMapStaticUdpPortMapping source) {
			super();
			PbArguments.checkNotNull(source, "source");

			this.portRange = source.portRange;
			this.offset = source.offset;
		}

		/**
		 * Get the udp port range.
		 * 
		 * @return port range
		 */
		public InUdpPortRange getPortRange() {
			return this.portRange;
		}

		/**
		 * Set the udp port range.
		 * 
		 * @param portRange
		 *            port range
		 * @return current instance
		 */
		public Builder setPortRange(final InUdpPortRange portRange) {
			PbArguments.checkNotNull(portRange, "portRange");

			this.portRange = portRange;
			return this;
		}

		/**
		 * Get the offset for mapping.
		 * 
		 * @return offset
		 */
		public InMapStaticUdpPortMappingOffset getOffset() {
			return this.offset;
		}

		/**
		 * Set the offset for mapping.
		 * 
		 * @param offset
		 *            offset
		 * @return current instance
		 */
		public Builder setOffset(final InMapStaticUdpPortMappingOffset offset) {
			// Null is rejected, so this builder can't clear an offset once it is set. Start from
			// newInstance for a mapping without one.
			PbArguments.checkNotNull(offset, "offset");

			this.offset = offset;
			return this;
		}

		/**
		 * Set the offset for mapping.
		 * 
		 * @param offset
		 *            offset
		 * @return current instance
		 */
		public Builder setOffset(final int offset) {
			// Throws IllegalArgumentException for an out-of-range value, unlike the lenient
			// fromInt used by restore.
			return setOffset(InMapStaticUdpPortMappingOffset.newInstance(offset));
		}

		/**
		 * Create a new immutable {@link InMapStaticUdpPortMapping} with the set values.
		 * 
		 * @return new {@link InMapStaticUdpPortMapping}
		 */
		public InMapStaticUdpPortMapping build() {
			return new InMapStaticUdpPortMapping(this);
		}

		/**
		 * Store the values of the current instance.
		 * 
		 * @return new {@link PbStore} with all values stored
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// The hash follows the current builder fields, so it changes when a setter is called.
			// Don't keep a builder in a hashed collection while changing it.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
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
