/*
 * Immutable network address made of an address type and an optional MAC value, created through its
 * Builder and converted to and from a PbStore. store writes the type under "type" and the MAC,
 * when present, under "mac"; Builder.restore reads the same two addresses and dispatches on the
 * type to decide which value to parse. The Builder's equals, hashCode and toString each build a
 * fresh instance and delegate to it, so they always reflect the builder's current fields.
 */
package de.galberex.in.nw;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;

public final class InNwAddress implements Comparable<InNwAddress> {

	/**
	 * Shared instance with type MAC and an empty MAC value.
	 */
	private static final InNwAddress DEFAULT_MAC_INSTANCE = new InNwAddress(Builder.newInstance(InNwAddressType.MAC));

	public static InNwAddress getDefaultMacInstance() {
		return DEFAULT_MAC_INSTANCE;
	}

	public static InNwAddress restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	public static final class Builder {

		public static Builder newMacInstance() {
			return newInstance(InNwAddressType.MAC);
		}

		public static Builder newInstance(InNwAddressType type) {
			return new Builder(type);
		}

		public static Builder copyOf(InNwAddress source) {
			return new Builder(source);
		}

		/**
		 * A missing or unrecognised type fails the restore, but a MAC value that is absent or does
		 * not parse is dropped silently and leaves the builder's MAC empty.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			final PbOptional<InNwAddressType> type = InNwAddressType.fromString(store.getValue(Values.TYPE.getAddress()));
			if (!type.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
			}

			final Builder builder = newInstance(type.get());

			switch (type.get()) {
				case MAC:
					final PbOptional<GenericInNwAddress> mac = GenericInNwAddress.fromString(store.getValue(Values.MAC.getAddress()));
					if (mac.isPresent() && mac.get() instanceof InNwMacAddress) {
						builder.setMac((InNwMacAddress) mac.get());
					}
					break;

				// Any type constant added to InNwAddressType without a case here fails at restore
				// time with this error.
				default:
					throw new UnimplementedEnumError(type.get());
			}

			return builder;
		}

		private InNwAddressType type;
		private PbOptional<InNwMacAddress> mac = PbOptional.empty();

		/**
		 * Going through setType applies its null check, so a builder's type is never null.
		 */
		private Builder(InNwAddressType type) {
			setType(type);
		}

		/**
		 * Shares the source's PbOptional rather than copying it; later setMac calls replace the
		 * reference, so the source is not affected.
		 */
		private Builder(InNwAddress source) {
			PbArguments.checkNotNull(source, "source");
			this.type = source.type;
			this.mac = source.mac;
		}

		public InNwAddressType getType() {
			return type;
		}

		public Builder setType(InNwAddressType type) {
			PbArguments.checkNotNull(type, "type");
			this.type = type;
			return this;
		}

		public PbOptional<InNwMacAddress> getMac() {
			return mac;
		}

		public Builder setMac(PbOptional<InNwMacAddress> mac) {
			PbArguments.checkNotNull(mac, "mac");
			this.mac = mac;
			return this;
		}

		public Builder setMac(InNwMacAddress mac) {
			return setMac(PbOptional.of(mac));
		}

		public InNwAddress build() {
			return new InNwAddress(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * The hash follows the current fields, so a builder mutated after being put in a
		 * hash-based collection can no longer be found there.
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

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	private static enum Values implements PbStoreField {
		TYPE("type"),
		MAC("mac");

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

	private final InNwAddressType type;
	private final PbOptional<InNwMacAddress> mac;

	/**
	 * Lazily cached hash; 0 means not yet computed, so an object whose hash really is 0 recomputes
	 * it on every call.
	 */
	private int hash;

	private InNwAddress(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.type = builder.type;
		this.mac = builder.mac;
	}

	public InNwAddressType getType() {
		return type;
	}

	public PbOptional<InNwMacAddress> getMac() {
		return mac;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The type is always written, while the MAC is written only when present; restore treats a
		// missing MAC as empty, so the round trip keeps the value.
		storeBuilder.setValue(Values.TYPE.getAddress(), type);
		if (mac.isPresent()) {
			storeBuilder.setValue(Values.MAC.getAddress(), mac.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + type.hashCode();
			result = prime * result + mac.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InNwAddress)) {
			return false;
		}
		final InNwAddress other = (InNwAddress) obj;
		// Compares cached hashes only when both sides have computed them; differing hashes prove
		// inequality, but equal ones still fall through to the field checks.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!type.equals(other.type)) {
			return false;
		}
		if (!mac.equals(other.mac)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	public int compareTo(InNwAddress o) {
		// Orders by type first and only then by MAC value, using PbOptional.compare to rank empty
		// against present values.
		int result = type.compareTo(o.type);
		if (result == 0) {
			result = PbOptional.compare(mac, o.mac);
		}
		return result;
	}

}
