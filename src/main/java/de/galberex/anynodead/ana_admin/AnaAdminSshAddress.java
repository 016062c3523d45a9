package de.galberex.anynodead.ana_admin;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Immutable SSH endpoint; address and port are each optional and are stored only when present.
 */
public final class AnaAdminSshAddress {
	private static final AnaAdminSshAddress DEFAULT_INSTANCE = new AnaAdminSshAddress(Builder.newInstance());

	/**
	 * @return the default instance of this class.
	 */
	public static AnaAdminSshAddress getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * @param store the {@link PbStore} to restore the values from.
	 * @return parses the given {@link PbStore} and returns the parsed {@link AnaAdminSshAddress}.
	 */
	public static AnaAdminSshAddress restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<InAddress> address;

	private final PbOptional<TcpPort> port;

	/**
	 * Lazily cached hash, see hashCode.
	 */
	private int hash;

	private AnaAdminSshAddress(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		address = builder.address;
		port = builder.port;
	}

	/**
	 * @return the SSH address.
	 */
	public PbOptional<InAddress> getAddress() {
		return address;
	}

	/**
	 * @return the SSH port.
	 */
	public PbOptional<TcpPort> getPort() {
		return port;
	}

	/**
	 * @return the corresponding {@link PbStore}.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Absent values are left out of the store, not written as empty, so restore sees a missing
		// key and keeps the default empty optional.
		if (address.isPresent()) {
			storeBuilder.setValue(Values.ADDRESS.getAddress(), address.get());
		}

		if (port.isPresent()) {
			// The port is stored as a plain int and turned back into a TcpPort through
			// TcpPort.fromInt on restore.
			storeBuilder.setValueInt(Values.PORT.getAddress(), port.get().intValue());
		}

		return storeBuilder.build();
	}

	/**
	 * @return a {@link Builder} with the values as the current instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		// A computed hash of 0 is simply recalculated each time.
		if (result == 0) { // 0 means not calculated, although this may happen...
			final int prime = 31;

			result = 1;
			result = prime * result + address.hashCode();
			result = prime * result + port.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnaAdminSshAddress)) {
			return false;
		}
		AnaAdminSshAddress other = (AnaAdminSshAddress) obj;
		// Only cached hashes are compared, and only to reject quickly; equality is still decided
		// field by field.
		if ((hash != 0) && (other.hash != 0) && hash != other.hash) { // Attempt further optimization, if hash codes are
																		// already calculated and different...
			return false;
		}
		if (!address.equals(other.address)) {
			return false;
		}
		if (!port.equals(other.port)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Builder class for easy modification of this class.
	 */
	public static final class Builder {
		/**
		 * @return a new {@link Builder} with default values.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * @return a new {@link Builder} using the values from the given instance.
		 */
		public static Builder copyOf(AnaAdminSshAddress source) {
			return new Builder(source);
		}

		/**
		 * @return a new {@link Builder} initialized from the given {@link PbStore}.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// A missing or unparsable address yields empty, which leaves the default untouched.
			PbOptional<InAddress> address = InAddress.fromString(store.getValue(Values.ADDRESS.getAddress()));

			if (address.isPresent()) {
				builder.setAddress(address);
			}

			// TcpPort.fromInt decides which ints count as valid; an empty result keeps the port
			// unset.
			PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));

			if (port.isPresent()) {
				builder.setPort(port);
			}

			return builder;
		}

		private PbOptional<InAddress> address = PbOptional.empty();

		private PbOptional<TcpPort> port = PbOptional.empty();

		private Builder() { // Only accessible by static method newInstance().
		}

		private Builder(AnaAdminSshAddress source) { // Only accessible by static method copyOf().
			PbArguments.checkNotNull(source, "source");

			address = source.address;
			port = source.port;
		}

		/**
		 * @return the currently set SSH address.
		 */
		public PbOptional<InAddress> getAddress() {
			return address;
		}

		/**
		 * <p>
		 * Sets the SSH address.
		 * </p>
		 *
		 * <p>
		 * Modifies the values of this builder.
		 * </p>
		 *
		 * <p>
		 * By default this is set to {@link PbOptional#empty()}.
		 * </p>
		 *
		 * @param address the SSH address.
		 * @return this builder instance
		 */
		public Builder setAddress(PbOptional<InAddress> address) {
			PbArguments.checkNotNull(address, "address");

			this.address = address;

			return this;
		}

		/**
		 * This is a shortcut method for setAddress(PbOptional.of(address)).
		 *
		 * @return this.setAddress(PbOptional.of(address)).
		 */
		public Builder setAddress(InAddress address) {
			return setAddress(PbOptional.of(address));
		}

		/**
		 * This is a shortcut method for setAddress(InAddress.newInstance(address)).
		 *
		 * @return this.setAddress(InAddress.newInstance(address)).
		 */
		public Builder setAddress(String address) {
			// Convenience overload; parsing is done by InAddress.newInstance, so bad text fails
			// there.
			return setAddress(InAddress.newInstance(address));
		}

		/**
		 * @return the currently set SSH port.
		 */
		public PbOptional<TcpPort> getPort() {
			return port;
		}

		/**
		 * <p>
		 * Sets the SSH port.
		 * </p>
		 *
		 * <p>
		 * Modifies the values of this builder.
		 * </p>
		 *
		 * <p>
		 * By default this is set to {@link PbOptional#empty()}.
		 * </p>
		 *
		 * @param port the SSH port.
		 * @return this builder instance
		 */
		public Builder setPort(PbOptional<TcpPort> port) {
			PbArguments.checkNotNull(port, "port");

			this.port = port;

			return this;
		}

		/**
		 * This is a shortcut method for setPort(PbOptional.of(port)).
		 *
		 * @return this.setPort(PbOptional.of(port)).
		 */
		public Builder setPort(TcpPort port) {
			return setPort(PbOptional.of(port));
		}

		/**
		 * This is a shortcut method for setPort(TcpPort.newInstance(port)).
		 *
		 * @return this.setPort(TcpPort.newInstance(port)).
		 */
		public Builder setPort(int port) {
			// Range checking is left to TcpPort.newInstance.
			return setPort(TcpPort.newInstance(port));
		}

		/**
		 * @return a newly created {@link AnaAdminSshAddress} with the values of this builder.
		 */
		public AnaAdminSshAddress build() {
			return new AnaAdminSshAddress(this);
		}

		/**
		 * The same as calling build().store().
		 *
		 * @return the corresponding {@link PbStore}.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Value-based on the current contents through a fresh build; a builder used as a map key
		 * must not be changed afterwards.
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
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private enum Values implements PbStoreField {
		ADDRESS("address"),
		PORT("port");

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
