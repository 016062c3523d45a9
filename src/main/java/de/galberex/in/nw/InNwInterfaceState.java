/*
 * Holds an immutable snapshot of one network interface's state: an end marker, a display name, a
 * status, flags, layer-2 addresses, MTU and receive/transmit speeds, and layer-3 unicast addresses
 * and networks. Instances are made only through the nested Builder, whose fields the private
 * constructor copies before it precomputes a per-version grouping of the unicast addresses.
 * store() writes the fields into a PbStore under keys from the Values enum (scalars) and the
 * Stores enum (nested stores), and Builder.restore reads those same keys back. Equality and
 * hashing cover every field except the derived grouping, and the hash is cached after its first
 * computation.
 */
package de.galberex.in.nw;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InAddressList;
import de.galberex.in.InAddressVersion;
import de.galberex.in.InNetworkList;
import de.galberex.base.Booleans;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;

public final class InNwInterfaceState {

	/**
	 * Built from a fresh Builder, so end is false, every optional is empty and every list is the
	 * empty instance.
	 */
	private static final InNwInterfaceState DEFAULT_INSTANCE = new InNwInterfaceState(Builder.newInstance());

	public static InNwInterfaceState getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Keys missing from the store keep the Builder defaults, so an empty store yields a state
	 * equal to the default instance.
	 */
	public static InNwInterfaceState restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final boolean end;
	private final PbOptional<String> displayName;
	private final PbOptional<InNwInterfaceStatus> status;
	private final PbFlagSet<InNwInterfaceFlag> flags;
	private final InNwAddressList layer2Addresses;
	private final PbOptional<PbLongUnsigned> layer2Mtu;
	private final PbOptional<PbLongUnsigned> layer2SpeedReceive;
	private final PbOptional<PbLongUnsigned> layer2SpeedTransmit;
	private final InAddressList layer3UnicastAddresses;
	/**
	 * Derived from layer3UnicastAddresses in the constructor, which is why it is not stored,
	 * hashed or compared.
	 */
	private final ImmutableMap<InAddressVersion, InAddressList> layer3UnicastAddressesByVersionMap;
	private final InNetworkList layer3Networks;

	/**
	 * Builder values are assigned by reference. Later setter calls on the builder reassign its
	 * fields and do not reach this instance.
	 */
	private InNwInterfaceState(final Builder builder) {
		checkNotNull(builder, "builder");

		this.end = builder.end;
		this.displayName = builder.displayName;
		this.status = builder.status;
		this.flags = builder.flags;
		this.layer2Addresses = builder.layer2Addresses;
		this.layer2Mtu = builder.layer2Mtu;
		this.layer2SpeedReceive = builder.layer2SpeedReceive;
		this.layer2SpeedTransmit = builder.layer2SpeedTransmit;
		this.layer3UnicastAddresses = builder.layer3UnicastAddresses;
		this.layer3Networks = builder.layer3Networks;

		// Group the unicast addresses by address version; every version gets an entry
		final EnumMap<InAddressVersion, InAddressList> layer3UnicastAddressesByVersionMapBuilder = new EnumMap<>(
				InAddressVersion.class);
		// Each version scans the whole address list, and the relative order is kept. For example,
		// [a (version X), b (version Y), c (version X)] gives X -> [a, c] and Y -> [b]. A version
		// with no addresses still gets an empty list.
		for (final InAddressVersion version : InAddressVersion.values()) {
			final List<InAddress> layer3UnicastAddressesByVersion = new ArrayList<>();
			for (final InAddress address : this.layer3UnicastAddresses) {
				if (address.version().equals(version)) {
					layer3UnicastAddressesByVersion.add(address);
				}
			}
			layer3UnicastAddressesByVersionMapBuilder.put(version,
					InAddressList.copyOf(layer3UnicastAddressesByVersion));
		}
		// The immutable enum map keeps its entries in enum declaration order and cannot be changed
		// after construction.
		this.layer3UnicastAddressesByVersionMap = Maps.immutableEnumMap(layer3UnicastAddressesByVersionMapBuilder);
	}

	public boolean isEnd() {
		return this.end;
	}

	public PbOptional<String> getDisplayName() {
		return this.displayName;
	}

	public PbOptional<InNwInterfaceStatus> getStatus() {
		return this.status;
	}

	public PbFlagSet<InNwInterfaceFlag> getFlags() {
		return this.flags;
	}

	public InNwAddressList getLayer2Addresses() {
		return this.layer2Addresses;
	}

	public PbOptional<PbLongUnsigned> getLayer2Mtu() {
		return this.layer2Mtu;
	}

	public PbOptional<PbLongUnsigned> getLayer2SpeedReceive() {
		return this.layer2SpeedReceive;
	}

	public PbOptional<PbLongUnsigned> getLayer2SpeedTransmit() {
		return this.layer2SpeedTransmit;
	}

	public InAddressList getLayer3UnicastAddresses() {
		return this.layer3UnicastAddresses;
	}

	/**
	 * Every enum constant has an entry, so a non-null version always yields a list, which may be
	 * empty, rather than a missing value.
	 */
	public InAddressList getLayer3UnicastAddressesByVersion(final InAddressVersion version) {
		return this.layer3UnicastAddressesByVersionMap.get(version);
	}

	public InNetworkList getLayer3Networks() {
		return this.layer3Networks;
	}

	/**
	 * Optional fields are written only when present, so restore leaves them empty. end, flags and
	 * the three nested lists are written every time.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.END.getAddress(), this.end);
		if (this.displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
		}
		if (this.status.isPresent()) {
			// The cast selects the Object overload of setValue. Restore reads the value back as a
			// string through InNwInterfaceStatus.fromString.
			storeBuilder.setValue(Values.STATUS.getAddress(), (Object) this.status.get());
		}
		// Flags are kept as their string form, and restore turns that string back into a set with
		// PbFlagSet.parse.
		storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.toString());
		storeBuilder.setStore(Stores.LAYER_2_ADDRESSES.getAddress(), this.layer2Addresses.store());
		if (this.layer2Mtu.isPresent()) {
			// The unsigned wrapper is stored as a raw long. Restore wraps it again with
			// PbLongUnsigned.fromLong.
			storeBuilder.setValueLong(Values.LAYER_2_MTU.getAddress(), this.layer2Mtu.get().longValue());
		}
		if (this.layer2SpeedReceive.isPresent()) {
			storeBuilder.setValueLong(Values.LAYER_2_SPEED_RECEIVE.getAddress(),
					this.layer2SpeedReceive.get().longValue());
		}
		if (this.layer2SpeedTransmit.isPresent()) {
			storeBuilder.setValueLong(Values.LAYER_2_SPEED_TRANSMIT.getAddress(),
					this.layer2SpeedTransmit.get().longValue());
		}
		storeBuilder.setStore(Stores.LAYER_3_UNICAST_ADDRESSES.getAddress(), this.layer3UnicastAddresses.store());
		storeBuilder.setStore(Stores.LAYER_3_NETWORKS.getAddress(), this.layer3Networks.store());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash. Zero means not yet computed, so a state whose real hash is zero
	 * recomputes it on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		// Mixes the fields with the usual multiply-by-31 scheme, in the same field order that
		// equals compares them.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(this.end);
			result = prime * result + this.displayName.hashCode();
			result = prime * result + this.status.hashCode();
			result = prime * result + this.flags.hashCode();
			result = prime * result + this.layer2Addresses.hashCode();
			result = prime * result + this.layer2Mtu.hashCode();
			result = prime * result + this.layer2SpeedReceive.hashCode();
			result = prime * result + this.layer2SpeedTransmit.hashCode();
			result = prime * result + this.layer3UnicastAddresses.hashCode();
			result = prime * result + this.layer3Networks.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InNwInterfaceState)) {
			return false;
		}
		// Compares the same fields hashCode mixes. The by-version map is skipped because it
		// follows from layer3UnicastAddresses.
		final InNwInterfaceState other = (InNwInterfaceState) obj;
		// Both hashes already computed and different: cannot be equal
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		// Compared in field order, and the first difference returns false.
		if (this.end != other.end) {
			return false;
		}
		if (!this.displayName.equals(other.displayName)) {
			return false;
		}
		if (!this.status.equals(other.status)) {
			return false;
		}
		if (!this.flags.equals(other.flags)) {
			return false;
		}
		if (!this.layer2Addresses.equals(other.layer2Addresses)) {
			return false;
		}
		if (!this.layer2Mtu.equals(other.layer2Mtu)) {
			return false;
		}
		if (!this.layer2SpeedReceive.equals(other.layer2SpeedReceive)) {
			return false;
		}
		if (!this.layer2SpeedTransmit.equals(other.layer2SpeedTransmit)) {
			return false;
		}
		if (!this.layer3UnicastAddresses.equals(other.layer3UnicastAddresses)) {
			return false;
		}
		if (!this.layer3Networks.equals(other.layer3Networks)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Builds a new store on each call, so the text shows the same keys that store() persists.
		return store().toString();
	}

	/**
	 * Keys for scalar values. The address strings set the persisted format, so renaming one means
	 * stores written under the old key no longer restore that field.
	 */
	private enum Values implements PbStoreField {

		END("end"),
		DISPLAY_NAME("displayName"),
		STATUS("status"),
		FLAGS("flags"),
		LAYER_2_MTU("layer2Mtu"),
		LAYER_2_SPEED_RECEIVE("layer2SpeedReceive"),
		LAYER_2_SPEED_TRANSMIT("layer2SpeedTransmit");

		private final PbStoreAddress address;

		private Values(final String address) {
			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	/**
	 * Keys for nested stores, each filled by the matching list's own store() and read back by its
	 * restore().
	 */
	private enum Stores implements PbStoreField {

		LAYER_2_ADDRESSES("layer2Addresses"),
		LAYER_3_UNICAST_ADDRESSES("layer3UnicastAddresses"),
		LAYER_3_NETWORKS("layer3Networks");

		private final PbStoreAddress address;

		private Stores(final String address) {
			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	/**
	 * Mutable builder whose setters reassign fields and return this for chaining. Setters that
	 * take a wrapper or list reject null, and the single-value overloads wrap their argument in
	 * PbOptional.of.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final InNwInterfaceState source) {
			return new Builder(source);
		}

		/**
		 * Starts from the defaults and overrides only the fields whose key is present, so partial
		 * stores restore with defaults for everything else.
		 */
		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");

			final Builder builder = newInstance();
			final PbOptional<Boolean> end = store.getValueBool(Values.END.getAddress());
			if (end.isPresent()) {
				builder.setEnd(end.get());
			}
			final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName);
			}
			// fromString is given the optional string directly. An empty result leaves the default
			// empty status in place.
			final PbOptional<InNwInterfaceStatus> status = InNwInterfaceStatus
					.fromString(store.getValue(Values.STATUS.getAddress()));
			if (status.isPresent()) {
				builder.setStatus(status);
			}
			final PbOptional<String> flagsStr = store.getValue(Values.FLAGS.getAddress());
			if (flagsStr.isPresent()) {
				builder.setFlags(
						PbFlagSet.parse(flagsStr.get(), InNwInterfaceFlag.values(), InNwInterfaceFlag.class));
			}
			final PbOptional<PbStore> layer2AddressesStore = store.getStore(Stores.LAYER_2_ADDRESSES.getAddress());
			if (layer2AddressesStore.isPresent()) {
				builder.setLayer2Addresses(InNwAddressList.restore(layer2AddressesStore.get()));
			}
			// fromLong takes the optional long from the store, so a missing key gives an empty
			// result and the default is kept.
			final PbOptional<PbLongUnsigned> layer2Mtu = PbLongUnsigned
					.fromLong(store.getValueLong(Values.LAYER_2_MTU.getAddress()));
			if (layer2Mtu.isPresent()) {
				builder.setLayer2Mtu(layer2Mtu);
			}
			final PbOptional<PbLongUnsigned> layer2SpeedReceive = PbLongUnsigned
					.fromLong(store.getValueLong(Values.LAYER_2_SPEED_RECEIVE.getAddress()));
			if (layer2SpeedReceive.isPresent()) {
				builder.setLayer2SpeedReceive(layer2SpeedReceive);
			}
			final PbOptional<PbLongUnsigned> layer2SpeedTransmit = PbLongUnsigned
					.fromLong(store.getValueLong(Values.LAYER_2_SPEED_TRANSMIT.getAddress()));
			if (layer2SpeedTransmit.isPresent()) {
				builder.setLayer2SpeedTransmit(layer2SpeedTransmit);
			}
			final PbOptional<PbStore> layer3UnicastAddressesStore = store
					.getStore(Stores.LAYER_3_UNICAST_ADDRESSES.getAddress());
			if (layer3UnicastAddressesStore.isPresent()) {
				builder.setLayer3UnicastAddresses(InAddressList.restore(layer3UnicastAddressesStore.get()));
			}
			final PbOptional<PbStore> layer3NetworksStore = store.getStore(Stores.LAYER_3_NETWORKS.getAddress());
			if (layer3NetworksStore.isPresent()) {
				builder.setLayer3Networks(InNetworkList.restore(layer3NetworksStore.get()));
			}
			return builder;
		}

		private boolean end;
		private PbOptional<String> displayName;
		private PbOptional<InNwInterfaceStatus> status;
		private PbFlagSet<InNwInterfaceFlag> flags;
		private InNwAddressList layer2Addresses;
		private PbOptional<PbLongUnsigned> layer2Mtu;
		private PbOptional<PbLongUnsigned> layer2SpeedReceive;
		private PbOptional<PbLongUnsigned> layer2SpeedTransmit;
		private InAddressList layer3UnicastAddresses;
		private InNetworkList layer3Networks;

		/**
		 * These defaults define the default instance and every field that restore finds missing.
		 */
		private Builder() {
			this.end = false;
			this.displayName = PbOptional.empty();
			this.status = PbOptional.empty();
			this.flags = PbFlagSet.getEmptyInstance();
			this.layer2Addresses = InNwAddressList.getEmptyInstance();
			this.layer2Mtu = PbOptional.empty();
			this.layer2SpeedReceive = PbOptional.empty();
			this.layer2SpeedTransmit = PbOptional.empty();
			this.layer3UnicastAddresses = InAddressList.getEmptyInstance();
			this.layer3Networks = InNetworkList.getEmptyInstance();
		}

		/**
		 * Used by newBuilder(). It starts from the source's current field references, so a built
		 * copy equals the source until a setter is called.
		 */
		private Builder(final InNwInterfaceState source) {
			checkNotNull(source, "source");

			this.end = source.end;
			this.displayName = source.displayName;
			this.status = source.status;
			this.flags = source.flags;
			this.layer2Addresses = source.layer2Addresses;
			this.layer2Mtu = source.layer2Mtu;
			this.layer2SpeedReceive = source.layer2SpeedReceive;
			this.layer2SpeedTransmit = source.layer2SpeedTransmit;
			this.layer3UnicastAddresses = source.layer3UnicastAddresses;
			this.layer3Networks = source.layer3Networks;
		}

		public boolean isEnd() {
			return this.end;
		}

		public Builder setEnd(final boolean end) {
			this.end = end;
			return this;
		}

		public PbOptional<String> getDisplayName() {
			return this.displayName;
		}

		public Builder setDisplayName(final PbOptional<String> displayName) {
			checkNotNull(displayName, "displayName");

			this.displayName = displayName;
			return this;
		}

		public Builder setDisplayName(final String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}

		public PbOptional<InNwInterfaceStatus> getStatus() {
			return this.status;
		}

		public Builder setStatus(final PbOptional<InNwInterfaceStatus> status) {
			checkNotNull(status, "status");

			this.status = status;
			return this;
		}

		public Builder setStatus(final InNwInterfaceStatus status) {
			return setStatus(PbOptional.of(status));
		}

		public PbFlagSet<InNwInterfaceFlag> getFlags() {
			return this.flags;
		}

		public Builder setFlags(final PbFlagSet<InNwInterfaceFlag> flags) {
			checkNotNull(flags, "flags");

			this.flags = flags;
			return this;
		}

		/**
		 * Requires at least one flag through flag0. For example, setFlags(a, b) stores the set {a,
		 * b}, while an empty set has to go through the PbFlagSet overload.
		 */
		public Builder setFlags(final InNwInterfaceFlag flag0, final InNwInterfaceFlag... otherFlags) {
			checkNotNull(flag0, "flag0");
			checkNotNull(otherFlags, "otherFlags");

			return setFlags(PbFlagSet.of(flag0, otherFlags));
		}

		public InNwAddressList getLayer2Addresses() {
			return this.layer2Addresses;
		}

		public Builder setLayer2Addresses(final InNwAddressList layer2Addresses) {
			checkNotNull(layer2Addresses, "layer2Addresses");

			this.layer2Addresses = layer2Addresses;
			return this;
		}

		public PbOptional<PbLongUnsigned> getLayer2Mtu() {
			return this.layer2Mtu;
		}

		public Builder setLayer2Mtu(final PbOptional<PbLongUnsigned> layer2Mtu) {
			checkNotNull(layer2Mtu, "layer2Mtu");

			this.layer2Mtu = layer2Mtu;
			return this;
		}

		public Builder setLayer2Mtu(final PbLongUnsigned layer2Mtu) {
			return setLayer2Mtu(PbOptional.of(layer2Mtu));
		}

		/**
		 * Converts through PbLongUnsigned.valueOf, so a raw long reaches the same optional field
		 * as the wrapper overloads.
		 */
		public Builder setLayer2Mtu(final long layer2Mtu) {
			return setLayer2Mtu(PbLongUnsigned.valueOf(layer2Mtu));
		}

		public PbOptional<PbLongUnsigned> getLayer2SpeedReceive() {
			return this.layer2SpeedReceive;
		}

		public Builder setLayer2SpeedReceive(final PbOptional<PbLongUnsigned> layer2SpeedReceive) {
			checkNotNull(layer2SpeedReceive, "layer2SpeedReceive");

			this.layer2SpeedReceive = layer2SpeedReceive;
			return this;
		}

		public Builder setLayer2SpeedReceive(final PbLongUnsigned layer2SpeedReceive) {
			return setLayer2SpeedReceive(PbOptional.of(layer2SpeedReceive));
		}

		public Builder setLayer2SpeedReceive(final long layer2SpeedReceive) {
			return setLayer2SpeedReceive(PbLongUnsigned.valueOf(layer2SpeedReceive));
		}

		public PbOptional<PbLongUnsigned> getLayer2SpeedTransmit() {
			return this.layer2SpeedTransmit;
		}

		public Builder setLayer2SpeedTransmit(final PbOptional<PbLongUnsigned> layer2SpeedTransmit) {
			checkNotNull(layer2SpeedTransmit, "layer2SpeedTransmit");

			this.layer2SpeedTransmit = layer2SpeedTransmit;
			return this;
		}

		public Builder setLayer2SpeedTransmit(final PbLongUnsigned layer2SpeedTransmit) {
			return setLayer2SpeedTransmit(PbOptional.of(layer2SpeedTransmit));
		}

		public Builder setLayer2SpeedTransmit(final long layer2SpeedTransmit) {
			return setLayer2SpeedTransmit(PbLongUnsigned.valueOf(layer2SpeedTransmit));
		}

		public InAddressList getLayer3UnicastAddresses() {
			return this.layer3UnicastAddresses;
		}

		public Builder setLayer3UnicastAddresses(final InAddressList layer3UnicastAddresses) {
			checkNotNull(layer3UnicastAddresses, "layer3UnicastAddresses");

			this.layer3UnicastAddresses = layer3UnicastAddresses;
			return this;
		}

		public InNetworkList getLayer3Networks() {
			return this.layer3Networks;
		}

		public Builder setLayer3Networks(final InNetworkList layer3Networks) {
			checkNotNull(layer3Networks, "layer3Networks");

			this.layer3Networks = layer3Networks;
			return this;
		}

		/**
		 * Each call makes a new state and regroups the unicast addresses. The builder stays
		 * usable, and later changes do not affect states already built.
		 */
		public InNwInterfaceState build() {
			return new InNwInterfaceState(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a full state on each call, so the value changes as setters run. A builder used as
		 * a hash key must not be changed while stored.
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
			// Two builders are equal exactly when the states they would build are equal, which
			// ignores builder identity.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
