/*
 * Holds an immutable snapshot of one network interface's status and converts it to and from a
 * PbStore. Values are set on the nested Builder and frozen by build(); newBuilder() copies a
 * snapshot back into a fresh Builder for edits. store() writes each field under a fixed key from
 * the Values and Stores enums. Builder.restore reads the same keys, and a key that is absent keeps
 * the Builder's default. Enum-like fields are turned into portable forms: the interface state
 * becomes a boolean, and the IP version filter becomes one of three tag strings.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressAndPrefixList;
import de.galberex.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.UdpPort;

/**
 * The class is final, and every field except the hash cache is final. The builder fills all the
 * values, so an instance never changes after construction apart from caching its hash.
 */
public final class NetworkInterfaceStatus {

	/**
	 * Built from an untouched Builder, so it carries every Builder default. It equals any status
	 * built without setting a field.
	 */
	private static final NetworkInterfaceStatus DEFAULT_INSTANCE
		= new NetworkInterfaceStatus(Builder.newInstance());

	private final String networkComment;
	private final PbOptional<CsObjectRecordName> networkObjectRecordName;
	private final String networkSystemIdentifier;
	private final String networkSystemDisplayName;
	/**
	 * Empty means the up/down state is unknown. store() then writes no networkUp key at all,
	 * rather than writing false.
	 */
	private final PbOptional<InNwInterfaceStatus> networkState;
	private final PbLongUnsigned networkTxLinkSpeed;
	private final PbLongUnsigned networkRxLinkSpeed;
	/**
	 * Never null. Its default is UNKNOWN, and it is stored unconditionally, unlike the PbOptional
	 * fields.
	 */
	private final NetworkDuplexState networkDuplexState;
	private final InAddressVersionFilter networkIpVersion;
	private final PbOptional<InAddress> networkIpAddress;
	private final InAddressAndPrefixList networkIpAddresses;
	private final PbOptional<Boolean> networkIpAddressMatch;
	private final PbOptional<TcpPort> networkTcpPortFirst;
	private final PbIntUnsigned networkTcpPortCount;
	private final PbOptional<UdpPort> networkUdpPortFirst;
	private final PbIntUnsigned networkUdpPortCount;
	/**
	 * Lazily filled by hashCode(); 0 means "not yet computed". The field is not final or volatile,
	 * but a thread that sees 0 only recomputes the same value from the final fields.
	 */
	private int hash;

	/**
	 * Returns the shared default instance instead of building a new one, which is possible because
	 * instances are immutable.
	 */
	public static NetworkInterfaceStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore(store).build(). Missing or unconvertible keys in the store fall
	 * back to the Builder defaults, so no field of the result is null.
	 */
	public static NetworkInterfaceStatus restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Private so that the Builder is the only way in. The builder's setters have already checked
	 * each value for null, so the fields are copied as references without further checks.
	 */
	private NetworkInterfaceStatus(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.networkComment = builder.networkComment;
		this.networkObjectRecordName = builder.networkObjectRecordName;
		this.networkSystemIdentifier = builder.networkSystemIdentifier;
		this.networkSystemDisplayName = builder.networkSystemDisplayName;
		this.networkState = builder.networkState;
		this.networkTxLinkSpeed = builder.networkTxLinkSpeed;
		this.networkRxLinkSpeed = builder.networkRxLinkSpeed;
		this.networkDuplexState = builder.networkDuplexState;
		this.networkIpVersion = builder.networkIpVersion;
		this.networkIpAddress = builder.networkIpAddress;
		this.networkIpAddresses = builder.networkIpAddresses;
		this.networkIpAddressMatch = builder.networkIpAddressMatch;
		this.networkTcpPortFirst = builder.networkTcpPortFirst;
		this.networkTcpPortCount = builder.networkTcpPortCount;
		this.networkUdpPortFirst = builder.networkUdpPortFirst;
		this.networkUdpPortCount = builder.networkUdpPortCount;
	}

	public String getNetworkComment() {
		return this.networkComment;
	}

	public PbOptional<CsObjectRecordName> getNetworkObjectRecordName() {
		return this.networkObjectRecordName;
	}

	public String getNetworkSystemIdentifier() {
		return this.networkSystemIdentifier;
	}

	public String getNetworkSystemDisplayName() {
		return this.networkSystemDisplayName;
	}

	public PbOptional<InNwInterfaceStatus> getNetworkState() {
		return this.networkState;
	}

	public PbLongUnsigned getNetworkTxLinkSpeed() {
		return this.networkTxLinkSpeed;
	}

	public PbLongUnsigned getNetworkRxLinkSpeed() {
		return this.networkRxLinkSpeed;
	}

	public NetworkDuplexState getNetworkDuplexState() {
		return this.networkDuplexState;
	}

	public InAddressVersionFilter getNetworkIpVersion() {
		return this.networkIpVersion;
	}

	public PbOptional<InAddress> getNetworkIpAddress() {
		return this.networkIpAddress;
	}

	public InAddressAndPrefixList getNetworkIpAddresses() {
		return this.networkIpAddresses;
	}

	public PbOptional<Boolean> getNetworkIpAddressMatch() {
		return this.networkIpAddressMatch;
	}

	public PbOptional<TcpPort> getNetworkTcpPortFirst() {
		return this.networkTcpPortFirst;
	}

	public PbIntUnsigned getNetworkTcpPortCount() {
		return this.networkTcpPortCount;
	}

	public PbOptional<UdpPort> getNetworkUdpPortFirst() {
		return this.networkUdpPortFirst;
	}

	public PbIntUnsigned getNetworkUdpPortCount() {
		return this.networkUdpPortCount;
	}

	/**
	 * Serialises every field into a new PbStore. Plain, numeric and enum-valued fields are always
	 * written, even when they hold defaults such as "" or 0. A PbOptional field is written only
	 * when present, so an empty optional appears as a missing key and restore leaves its default
	 * untouched.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.NETWORK_COMMENT.getAddress(), this.networkComment);
		// An empty record name writes no key, and restore then keeps PbOptional.empty().
		if (this.networkObjectRecordName.isPresent()) {
			storeBuilder.setValue(
				Values.NETWORK_OBJECT_RECORD_NAME.getAddress(),
				this.networkObjectRecordName.get()
			);
		}
		storeBuilder.setValue(Values.NETWORK_SYSTEM_IDENTIFIER.getAddress(), this.networkSystemIdentifier);
		storeBuilder.setValue(Values.NETWORK_SYSTEM_DISPLAY_NAME.getAddress(), this.networkSystemDisplayName);
		// The state is reduced to one boolean: UP writes networkUp=true and DOWN writes false.
		// Builder.restore reverses this mapping, so a DOWN status round-trips to a store holding
		// false and back to DOWN.
		if (this.networkState.isPresent()) {
			switch (this.networkState.get()) {
			case UP:
				storeBuilder.setValueBool(Values.NETWORK_UP.getAddress(), true);
				break;
			case DOWN:
				storeBuilder.setValueBool(Values.NETWORK_UP.getAddress(), false);
				break;
			// Any other InNwInterfaceStatus constant has no boolean form here, so storing it
			// throws UnimplementedEnumError instead of silently losing the value.
			default:
				throw new UnimplementedEnumError(this.networkState.get());
			}
		}
		storeBuilder.setValueLong(
			Values.NETWORK_TX_LINK_SPEED.getAddress(),
			this.networkTxLinkSpeed.longValue()
		);
		storeBuilder.setValueLong(
			Values.NETWORK_RX_LINK_SPEED.getAddress(),
			this.networkRxLinkSpeed.longValue()
		);
		storeBuilder.setValue(Values.NETWORK_DUPLEX_STATE.getAddress(), this.networkDuplexState);
		// The version filter is written as a tag string. The any-version filter becomes "ipAny",
		// and a specific version becomes "ipV4" or "ipV6". These exact tags must match the cases
		// in Builder.restore, or the version falls back to any on reload.
		if (this.networkIpVersion.isAnyAddressVersion()) {
			storeBuilder.setValue(Values.NETWORK_IP_VERSION.getAddress(), "ipAny");
		} else {
			// This is reached only for a filter limited to one version. Any version other than V4
			// or V6 throws UnimplementedEnumError.
			switch (this.networkIpVersion.get()) {
			case V4:
				storeBuilder.setValue(Values.NETWORK_IP_VERSION.getAddress(), "ipV4");
				break;
			case V6:
				storeBuilder.setValue(Values.NETWORK_IP_VERSION.getAddress(), "ipV6");
				break;
			default:
				throw new UnimplementedEnumError(this.networkIpVersion.get());
			}
		}
		if (this.networkIpAddress.isPresent()) {
			storeBuilder.setValue(
				Values.NETWORK_IP_ADDRESS.getAddress(),
				this.networkIpAddress.get()
			);
		}
		// The address list goes into a nested store under the Stores key, not a value key. It is
		// always written, even when the list is empty.
		storeBuilder.setStore(
			Stores.NETWORK_IP_ADDRESSES.getAddress(),
			this.networkIpAddresses.store(false)
		);
		// Writes the tri-state match flag only when present, so "unknown" and "false" stay
		// distinguishable after a round trip.
		if (this.networkIpAddressMatch.isPresent()) {
			storeBuilder.setValueBool(
				Values.NETWORK_IP_ADDRESS_MATCH.getAddress(),
				this.networkIpAddressMatch.get()
			);
		}
		// Port numbers are stored as plain ints via intValue(). Restore rebuilds them with
		// TcpPort.fromInt and UdpPort.fromInt.
		if (this.networkTcpPortFirst.isPresent()) {
			storeBuilder.setValueInt(
				Values.NETWORK_TCP_PORT_FIRST.getAddress(),
				this.networkTcpPortFirst.get().intValue()
			);
		}
		// Counts are written unconditionally, so a zero count is stored explicitly as 0.
		storeBuilder.setValueInt(
			Values.NETWORK_TCP_PORT_COUNT.getAddress(),
			this.networkTcpPortCount.intValue()
		);
		if (this.networkUdpPortFirst.isPresent()) {
			storeBuilder.setValueInt(
				Values.NETWORK_UDP_PORT_FIRST.getAddress(),
				this.networkUdpPortFirst.get().intValue()
			);
		}
		storeBuilder.setValueInt(
			Values.NETWORK_UDP_PORT_COUNT.getAddress(),
			this.networkUdpPortCount.intValue()
		);

		return storeBuilder.build();
	}

	/**
	 * Returns a Builder pre-filled with this instance's field references. Changing the builder
	 * does not affect this instance, because every setter replaces a reference rather than
	 * mutating the shared object.
	 */
	public NetworkInterfaceStatus.Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Computes the hash with the usual 31-multiplier fold over all sixteen fields in declaration
	 * order, starting from 1. For example, if the first two field hashes were 5 and 7, the fold
	 * gives 31*1+5 = 36 and then 31*36+7 = 1123.
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		// 0 is the "not cached" marker. A status whose real hash is 0 therefore recomputes it on
		// every call, which costs time but gives the same result.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.networkComment.hashCode();
			result = prime * result + this.networkObjectRecordName.hashCode();
			result = prime * result + this.networkSystemIdentifier.hashCode();
			result = prime * result + this.networkSystemDisplayName.hashCode();
			result = prime * result + this.networkState.hashCode();
			result = prime * result + this.networkTxLinkSpeed.hashCode();
			result = prime * result + this.networkRxLinkSpeed.hashCode();
			result = prime * result + this.networkDuplexState.hashCode();
			result = prime * result + this.networkIpVersion.hashCode();
			result = prime * result + this.networkIpAddress.hashCode();
			result = prime * result + this.networkIpAddresses.hashCode();
			result = prime * result + this.networkIpAddressMatch.hashCode();
			result = prime * result + this.networkTcpPortFirst.hashCode();
			result = prime * result + this.networkTcpPortCount.hashCode();
			result = prime * result + this.networkUdpPortFirst.hashCode();
			result = prime * result + this.networkUdpPortCount.hashCode();
			// Caches the result. This is safe because every field feeding the hash is final.
			this.hash = result;
		}
		return result;
	}

	/**
	 * Compares all sixteen fields with equals, in the same order that hashCode folds them, so
	 * equal instances always produce equal hashes.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NetworkInterfaceStatus)) {
			return false;
		}

		final NetworkInterfaceStatus other = (NetworkInterfaceStatus) obj;
		// Fast reject: the objects cannot be equal if both hashes are already cached and differ. A
		// zero hash means "not computed", so the check is skipped unless both sides are non-zero.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.networkComment.equals(other.networkComment)) {
			return false;
		}
		if (!this.networkObjectRecordName.equals(other.networkObjectRecordName)) {
			return false;
		}
		if (!this.networkSystemIdentifier.equals(other.networkSystemIdentifier)) {
			return false;
		}
		if (!this.networkSystemDisplayName.equals(other.networkSystemDisplayName)) {
			return false;
		}
		if (!this.networkState.equals(other.networkState)) {
			return false;
		}
		if (!this.networkTxLinkSpeed.equals(other.networkTxLinkSpeed)) {
			return false;
		}
		if (!this.networkRxLinkSpeed.equals(other.networkRxLinkSpeed)) {
			return false;
		}
		if (!this.networkDuplexState.equals(other.networkDuplexState)) {
			return false;
		}
		if (!this.networkIpVersion.equals(other.networkIpVersion)) {
			return false;
		}
		if (!this.networkIpAddress.equals(other.networkIpAddress)) {
			return false;
		}
		if (!this.networkIpAddresses.equals(other.networkIpAddresses)) {
			return false;
		}
		if (!this.networkIpAddressMatch.equals(other.networkIpAddressMatch)) {
			return false;
		}
		if (!this.networkTcpPortFirst.equals(other.networkTcpPortFirst)) {
			return false;
		}
		if (!this.networkTcpPortCount.equals(other.networkTcpPortCount)) {
			return false;
		}
		if (!this.networkUdpPortFirst.equals(other.networkUdpPortFirst)) {
			return false;
		}
		if (!this.networkUdpPortCount.equals(other.networkUdpPortCount)) {
			return false;
		}

		return true;
	}

	/**
	 * Renders the stored form, so the text shows the same keys and encodings that store() writes,
	 * with empty optionals missing.
	 */
	@Override
	public String toString() {
		return this.store().toString();
	}

	/**
	 * Mutable counterpart of NetworkInterfaceStatus with one field per status field. Its setters
	 * check each value for null and return this for chaining. build() may be called repeatedly,
	 * and each call snapshots the current values into a new immutable instance.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Starts from an existing status. This is the same as calling source.newBuilder().
		 */
		public static Builder copyOf(final NetworkInterfaceStatus source) {
			return new Builder(source);
		}

		/**
		 * Reverses NetworkInterfaceStatus.store(). Each field is read in its own block from the
		 * same key that store() writes, and converted back to its typed form. A key that is
		 * absent, or a value the converter turns into an empty optional, leaves the Builder
		 * default in place. An incomplete store therefore still yields a complete status.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Begins from the defaults, so any field not found below keeps the same value as in
			// getDefaultInstance().
			final Builder builder = newInstance();

			{
				final PbOptional<String> networkComment = store.getValue(
					Values.NETWORK_COMMENT.getAddress()
				);
				if (networkComment.isPresent()) {
					builder.setNetworkComment(networkComment.get());
				}
			}
			{
				// The optional string is passed straight to CsObjectRecordName.fromString, which
				// returns an optional record name; only a present result replaces the default.
				final PbOptional<CsObjectRecordName> networkObjectRecordName = CsObjectRecordName.fromString(
					store.getValue(Values.NETWORK_OBJECT_RECORD_NAME.getAddress())
				);
				if (networkObjectRecordName.isPresent()) {
					builder.setNetworkObjectRecordName(networkObjectRecordName);
				}
			}
			{
				final PbOptional<String> networkSystemIdentifier = store.getValue(
					Values.NETWORK_SYSTEM_IDENTIFIER.getAddress()
				);
				if (networkSystemIdentifier.isPresent()) {
					builder.setNetworkSystemIdentifier(networkSystemIdentifier.get());
				}
			}
			{
				final PbOptional<String> networkSystemDisplayName = store.getValue(
					Values.NETWORK_SYSTEM_DISPLAY_NAME.getAddress()
				);
				if (networkSystemDisplayName.isPresent()) {
					builder.setNetworkSystemDisplayName(networkSystemDisplayName.get());
				}
			}
			{
				// Inverse of the UP/DOWN encoding in store(): true sets UP and false sets DOWN. A
				// missing key leaves the state empty, which means unknown.
				final PbOptional<Boolean> networkState = store.getValueBool(
					Values.NETWORK_UP.getAddress()
				);
				if (networkState.isPresent()) {
					if (networkState.get()) {
						builder.setNetworkState(InNwInterfaceStatus.UP);
					} else {
						builder.setNetworkState(InNwInterfaceStatus.DOWN);
					}
				}
			}
			{
				// The optional long is wrapped by PbLongUnsigned.fromLong. If no speed key is
				// present, the default 0 stays.
				final PbOptional<PbLongUnsigned> networkTxLinkSpeed = PbLongUnsigned.fromLong(
					store.getValueLong(Values.NETWORK_TX_LINK_SPEED.getAddress())
				);
				if (networkTxLinkSpeed.isPresent()) {
					builder.setNetworkTxLinkSpeed(networkTxLinkSpeed.get());
				}
			}
			{
				final PbOptional<PbLongUnsigned> networkRxLinkSpeed = PbLongUnsigned.fromLong(
					store.getValueLong(Values.NETWORK_RX_LINK_SPEED.getAddress())
				);
				if (networkRxLinkSpeed.isPresent()) {
					builder.setNetworkRxLinkSpeed(networkRxLinkSpeed.get());
				}
			}
			{
				// The duplex state is parsed from its stored string. If it is missing or not
				// recognised by fromString, UNKNOWN stays.
				final PbOptional<NetworkDuplexState> networkDuplexState = NetworkDuplexState.fromString(
					store.getValue(Values.NETWORK_DUPLEX_STATE.getAddress())
				);
				if (networkDuplexState.isPresent()) {
					builder.setNetworkDuplexState(networkDuplexState.get());
				}
			}
			{
				// Matches the three tags written by store(). An unrecognised tag has no case here
				// and is ignored, so the filter stays at the any-version default. For example,
				// "ipV6" becomes InAddressVersionFilter.newInstance(V6), while a misspelt "ipv6"
				// becomes any.
				final PbOptional<String> networkIpVersionStr = store.getValue(
					Values.NETWORK_IP_VERSION.getAddress()
				);
				if (networkIpVersionStr.isPresent()) {
					switch (networkIpVersionStr.get()) {
					case "ipAny":
						builder.setNetworkIpVersion(InAddressVersionFilter.getAnyVersionInstance());
						break;
					case "ipV4":
						builder.setNetworkIpVersion(InAddressVersionFilter.newInstance(InAddressVersion.V4));
						break;
					case "ipV6":
						builder.setNetworkIpVersion(InAddressVersionFilter.newInstance(InAddressVersion.V6));
						break;
					}
				}
			}
			{
				// The address text is parsed by InAddress.fromString. Only a present result is
				// set; otherwise the address stays empty.
				final PbOptional<InAddress> networkIpAddress = InAddress.fromString(
					store.getValue(Values.NETWORK_IP_ADDRESS.getAddress())
				);
				if (networkIpAddress.isPresent()) {
					builder.setNetworkIpAddress(networkIpAddress);
				}
			}
			{
				// Reads the nested store written under the Stores key. store() writes it with the
				// flag false, and this call restores it with the flag true. If there is no nested
				// store, the list stays empty.
				final PbOptional<PbStore> networkIpAddressesStore = store.getStore(
					Stores.NETWORK_IP_ADDRESSES.getAddress()
				);
				if (networkIpAddressesStore.isPresent()) {
					builder.setNetworkIpAddresses(
						InAddressAndPrefixList.restore(networkIpAddressesStore.get(), true)
					);
				}
			}
			{
				final PbOptional<Boolean> networkIpAddressMatch = store.getValueBool(
					Values.NETWORK_IP_ADDRESS_MATCH.getAddress()
				);
				if (networkIpAddressMatch.isPresent()) {
					builder.setNetworkIpAddressMatch(networkIpAddressMatch);
				}
			}
			{
				// The first port of each range is optional and is rebuilt by TcpPort.fromInt from
				// the optional int; the UDP block below does the same with UdpPort.
				final PbOptional<TcpPort> networkTcpPortFirst = TcpPort.fromInt(
					store.getValueInt(Values.NETWORK_TCP_PORT_FIRST.getAddress())
				);
				if (networkTcpPortFirst.isPresent()) {
					builder.setNetworkTcpPortFirst(networkTcpPortFirst);
				}
			}
			{
				// Counts are read as optional ints and wrapped by PbIntUnsigned.fromInt. A missing
				// count stays 0.
				final PbOptional<PbIntUnsigned> networkTcpPortCount = PbIntUnsigned.fromInt(
					store.getValueInt(Values.NETWORK_TCP_PORT_COUNT.getAddress())
				);
				if (networkTcpPortCount.isPresent()) {
					builder.setNetworkTcpPortCount(networkTcpPortCount.get());
				}
			}
			{
				final PbOptional<UdpPort> networkUdpPortFirst = UdpPort.fromInt(
					store.getValueInt(Values.NETWORK_UDP_PORT_FIRST.getAddress())
				);
				if (networkUdpPortFirst.isPresent()) {
					builder.setNetworkUdpPortFirst(networkUdpPortFirst);
				}
			}
			{
				final PbOptional<PbIntUnsigned> networkUdpPortCount = PbIntUnsigned.fromInt(
					store.getValueInt(Values.NETWORK_UDP_PORT_COUNT.getAddress())
				);
				if (networkUdpPortCount.isPresent()) {
					builder.setNetworkUdpPortCount(networkUdpPortCount.get());
				}
			}

			// The builder is returned unbuilt, so callers may adjust fields before calling
			// build(); NetworkInterfaceStatus.restore builds it immediately.
			return builder;
		}

		/**
		 * These fields mirror the status fields one to one and are never null after construction.
		 * The only setter without a null check is the PbOptional overload of
		 * setNetworkIpAddressMatch.
		 */
		private String networkComment;
		private PbOptional<CsObjectRecordName> networkObjectRecordName;
		private String networkSystemIdentifier;
		private String networkSystemDisplayName;
		private PbOptional<InNwInterfaceStatus> networkState;
		private PbLongUnsigned networkTxLinkSpeed;
		private PbLongUnsigned networkRxLinkSpeed;
		private NetworkDuplexState networkDuplexState;
		private InAddressVersionFilter networkIpVersion;
		private PbOptional<InAddress> networkIpAddress;
		private InAddressAndPrefixList networkIpAddresses;
		private PbOptional<Boolean> networkIpAddressMatch;
		private PbOptional<TcpPort> networkTcpPortFirst;
		private PbIntUnsigned networkTcpPortCount;
		private PbOptional<UdpPort> networkUdpPortFirst;
		private PbIntUnsigned networkUdpPortCount;

		/**
		 * Sets the defaults that every unset field keeps: empty strings, empty optionals, zero
		 * speeds and counts, UNKNOWN duplex, the any-version filter and the empty address list.
		 */
		private Builder() {
			this.networkComment = "";
			this.networkObjectRecordName = PbOptional.empty();
			this.networkSystemIdentifier = "";
			this.networkSystemDisplayName = "";
			this.networkState = PbOptional.empty();
			this.networkTxLinkSpeed = PbLongUnsigned.valueOf(0L);
			this.networkRxLinkSpeed = PbLongUnsigned.valueOf(0L);
			this.networkDuplexState = NetworkDuplexState.UNKNOWN;
			this.networkIpVersion = InAddressVersionFilter.getAnyVersionInstance();
			this.networkIpAddress = PbOptional.empty();
			this.networkIpAddresses = InAddressAndPrefixList.getEmptyInstance();
			this.networkIpAddressMatch = PbOptional.empty();
			this.networkTcpPortFirst = PbOptional.empty();
			this.networkTcpPortCount = PbIntUnsigned.valueOf(0);
			this.networkUdpPortFirst = PbOptional.empty();
			this.networkUdpPortCount = PbIntUnsigned.valueOf(0);
		}

		/**
		 * Copies references from an immutable source. Replacing a field here never alters the
		 * source.
		 */
		private Builder(final NetworkInterfaceStatus source) {
			PbArguments.checkNotNull(source, "source");

			this.networkComment = source.networkComment;
			this.networkObjectRecordName = source.networkObjectRecordName;
			this.networkSystemIdentifier = source.networkSystemIdentifier;
			this.networkSystemDisplayName = source.networkSystemDisplayName;
			this.networkState = source.networkState;
			this.networkTxLinkSpeed = source.networkTxLinkSpeed;
			this.networkRxLinkSpeed = source.networkRxLinkSpeed;
			this.networkDuplexState = source.networkDuplexState;
			this.networkIpVersion = source.networkIpVersion;
			this.networkIpAddress = source.networkIpAddress;
			this.networkIpAddresses = source.networkIpAddresses;
			this.networkIpAddressMatch = source.networkIpAddressMatch;
			this.networkTcpPortFirst = source.networkTcpPortFirst;
			this.networkTcpPortCount = source.networkTcpPortCount;
			this.networkUdpPortFirst = source.networkUdpPortFirst;
			this.networkUdpPortCount = source.networkUdpPortCount;
		}

		public String getNetworkComment() {
			return this.networkComment;
		}

		public Builder setNetworkComment(final String networkComment) {
			PbArguments.checkNotNull(networkComment, "networkComment");
			this.networkComment = networkComment;
			return this;
		}

		public PbOptional<CsObjectRecordName> getNetworkObjectRecordName() {
			return this.networkObjectRecordName;
		}

		/**
		 * Base setter for the record name. The CsObjectRecordName and String overloads below wrap
		 * their argument and delegate here, so the null check happens in one place.
		 */
		public Builder setNetworkObjectRecordName(
			final PbOptional<CsObjectRecordName> networkObjectRecordName
		) {
			PbArguments.checkNotNull(networkObjectRecordName, "networkObjectRecordName");
			this.networkObjectRecordName = networkObjectRecordName;
			return this;
		}

		/**
		 * Wraps a single name with PbOptional.of. Pass PbOptional.empty() to the other overload to
		 * clear the name.
		 */
		public Builder setNetworkObjectRecordName(final CsObjectRecordName networkObjectRecordName) {
			return this.setNetworkObjectRecordName(PbOptional.of(networkObjectRecordName));
		}

		/**
		 * Builds the record name from text with CsObjectRecordName.newInstance, then stores it
		 * through the chain of overloads above.
		 */
		public Builder setNetworkObjectRecordName(final String networkObjectRecordName) {
			return this.setNetworkObjectRecordName(CsObjectRecordName.newInstance(networkObjectRecordName));
		}

		public String getNetworkSystemIdentifier() {
			return this.networkSystemIdentifier;
		}

		public Builder setNetworkSystemIdentifier(final String networkSystemIdentifier) {
			PbArguments.checkNotNull(networkSystemIdentifier, "networkSystemIdentifier");
			this.networkSystemIdentifier = networkSystemIdentifier;
			return this;
		}

		public String getNetworkSystemDisplayName() {
			return this.networkSystemDisplayName;
		}

		public Builder setNetworkSystemDisplayName(final String networkSystemDisplayName) {
			PbArguments.checkNotNull(networkSystemDisplayName, "networkSystemDisplayName");
			this.networkSystemDisplayName = networkSystemDisplayName;
			return this;
		}

		public PbOptional<InNwInterfaceStatus> getNetworkState() {
			return this.networkState;
		}

		/**
		 * Accepts PbOptional.empty() to reset the state to unknown. The plain InNwInterfaceStatus
		 * overload always sets a present value.
		 */
		public Builder setNetworkState(final PbOptional<InNwInterfaceStatus> networkState) {
			PbArguments.checkNotNull(networkState, "networkState");
			this.networkState = networkState;
			return this;
		}

		public Builder setNetworkState(final InNwInterfaceStatus networkState) {
			return this.setNetworkState(PbOptional.of(networkState));
		}

		public PbLongUnsigned getNetworkTxLinkSpeed() {
			return this.networkTxLinkSpeed;
		}

		public Builder setNetworkTxLinkSpeed(final PbLongUnsigned networkTxLinkSpeed) {
			PbArguments.checkNotNull(networkTxLinkSpeed, "networkTxLinkSpeed");
			this.networkTxLinkSpeed = networkTxLinkSpeed;
			return this;
		}

		/**
		 * Convenience overload that converts a primitive long with PbLongUnsigned.valueOf before
		 * the null-checked setter runs. The same pattern is used for the rx speed and the port
		 * counts.
		 */
		public Builder setNetworkTxLinkSpeed(final long networkTxLinkSpeed) {
			return this.setNetworkTxLinkSpeed(PbLongUnsigned.valueOf(networkTxLinkSpeed));
		}

		public PbLongUnsigned getNetworkRxLinkSpeed() {
			return this.networkRxLinkSpeed;
		}

		public Builder setNetworkRxLinkSpeed(final PbLongUnsigned networkRxLinkSpeed) {
			PbArguments.checkNotNull(networkRxLinkSpeed, "networkRxLinkSpeed");
			this.networkRxLinkSpeed = networkRxLinkSpeed;
			return this;
		}

		public Builder setNetworkRxLinkSpeed(final long networkRxLinkSpeed) {
			return this.setNetworkRxLinkSpeed(PbLongUnsigned.valueOf(networkRxLinkSpeed));
		}

		public NetworkDuplexState getNetworkDuplexState() {
			return this.networkDuplexState;
		}

		public Builder setNetworkDuplexState(final NetworkDuplexState networkDuplexState) {
			PbArguments.checkNotNull(networkDuplexState, "networkDuplexState");
			this.networkDuplexState = networkDuplexState;
			return this;
		}

		public InAddressVersionFilter getNetworkIpVersion() {
			return this.networkIpVersion;
		}

		public Builder setNetworkIpVersion(final InAddressVersionFilter networkIpVersion) {
			PbArguments.checkNotNull(networkIpVersion, "networkIpVersion");
			this.networkIpVersion = networkIpVersion;
			return this;
		}

		public PbOptional<InAddress> getNetworkIpAddress() {
			return this.networkIpAddress;
		}

		public Builder setNetworkIpAddress(final PbOptional<InAddress> networkIpAddress) {
			PbArguments.checkNotNull(networkIpAddress, "networkIpAddress");
			this.networkIpAddress = networkIpAddress;
			return this;
		}

		public Builder setNetworkIpAddress(final InAddress networkIpAddress) {
			return this.setNetworkIpAddress(PbOptional.of(networkIpAddress));
		}

		public Builder setNetworkIpAddress(final String networkIpAddress) {
			return this.setNetworkIpAddress(InAddress.newInstance(networkIpAddress));
		}

		public InAddressAndPrefixList getNetworkIpAddresses() {
			return this.networkIpAddresses;
		}

		public Builder setNetworkIpAddresses(final InAddressAndPrefixList networkIpAddresses) {
			PbArguments.checkNotNull(networkIpAddresses, "networkIpAddresses");
			this.networkIpAddresses = networkIpAddresses;
			return this;
		}

		public PbOptional<Boolean> getNetworkIpAddressMatch() {
			return this.networkIpAddressMatch;
		}

		public Builder setNetworkIpAddressMatch(final PbOptional<Boolean> networkIpAddressMatch) {
			this.networkIpAddressMatch = networkIpAddressMatch;
			return this;
		}

		public Builder setNetworkIpAddressMatch(final Boolean networkIpAddressMatch) {
			return this.setNetworkIpAddressMatch(PbOptional.of(networkIpAddressMatch));
		}

		/**
		 * Boxes the primitive and passes it through the Boolean overload, which wraps it in
		 * PbOptional.of, so the match flag ends up present.
		 */
		public Builder setNetworkIpAddressMatch(final boolean networkIpAddressMatch) {
			return this.setNetworkIpAddressMatch(Boolean.valueOf(networkIpAddressMatch));
		}

		public PbOptional<TcpPort> getNetworkTcpPortFirst() {
			return this.networkTcpPortFirst;
		}

		public Builder setNetworkTcpPortFirst(final PbOptional<TcpPort> networkTcpPortFirst) {
			PbArguments.checkNotNull(networkTcpPortFirst, "networkTcpPortFirst");
			this.networkTcpPortFirst = networkTcpPortFirst;
			return this;
		}

		public Builder setNetworkTcpPortFirst(final TcpPort networkTcpPortFirst) {
			return this.setNetworkTcpPortFirst(PbOptional.of(networkTcpPortFirst));
		}

		/**
		 * Builds a TcpPort from a raw int via TcpPort.newInstance. The UDP overload further down
		 * does the same with UdpPort.newInstance.
		 */
		public Builder setNetworkTcpPortFirst(final int networkTcpPortFirst) {
			return this.setNetworkTcpPortFirst(TcpPort.newInstance(networkTcpPortFirst));
		}

		public PbIntUnsigned getNetworkTcpPortCount() {
			return this.networkTcpPortCount;
		}

		public Builder setNetworkTcpPortCount(final PbIntUnsigned networkTcpPortCount) {
			PbArguments.checkNotNull(networkTcpPortCount, "networkTcpPortCount");
			this.networkTcpPortCount = networkTcpPortCount;
			return this;
		}

		public Builder setNetworkTcpPortCount(final int networkTcpPortCount) {
			return this.setNetworkTcpPortCount(PbIntUnsigned.valueOf(networkTcpPortCount));
		}

		public PbOptional<UdpPort> getNetworkUdpPortFirst() {
			return this.networkUdpPortFirst;
		}

		public Builder setNetworkUdpPortFirst(final PbOptional<UdpPort> networkUdpPortFirst) {
			PbArguments.checkNotNull(networkUdpPortFirst, "networkUdpPortFirst");
			this.networkUdpPortFirst = networkUdpPortFirst;
			return this;
		}

		public Builder setNetworkUdpPortFirst(final UdpPort networkUdpPortFirst) {
			return this.setNetworkUdpPortFirst(PbOptional.of(networkUdpPortFirst));
		}

		public Builder setNetworkUdpPortFirst(final int networkUdpPortFirst) {
			return this.setNetworkUdpPortFirst(UdpPort.newInstance(networkUdpPortFirst));
		}

		public PbIntUnsigned getNetworkUdpPortCount() {
			return this.networkUdpPortCount;
		}

		public Builder setNetworkUdpPortCount(final PbIntUnsigned networkUdpPortCount) {
			PbArguments.checkNotNull(networkUdpPortCount, "networkUdpPortCount");
			this.networkUdpPortCount = networkUdpPortCount;
			return this;
		}

		public Builder setNetworkUdpPortCount(final int networkUdpPortCount) {
			return this.setNetworkUdpPortCount(PbIntUnsigned.valueOf(networkUdpPortCount));
		}

		/**
		 * Creates a new immutable snapshot on every call. Later setter calls do not affect
		 * instances already built.
		 */
		public NetworkInterfaceStatus build() {
			return new NetworkInterfaceStatus(this);
		}

		/**
		 * Builds a temporary status and stores it, so the output is identical to build().store().
		 */
		public PbStore store() {
			return this.build().store();
		}

		/**
		 * Hashes the built snapshot, which keeps hashCode consistent with equals below. The result
		 * changes whenever a setter changes a field, so a Builder should not be used as a map key
		 * while it is being changed.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}

		/**
		 * Two builders are equal when the statuses they would build are equal. A Builder never
		 * equals a NetworkInterfaceStatus, because of the instanceof check.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * Maps each scalar field to its key in the store. store() and Builder.restore both look up
	 * keys here, so renaming a string changes the format, and stores written with the old key are
	 * then read back with the default.
	 */
	private static enum Values implements PbStoreField {

		NETWORK_COMMENT("networkComment"),
		NETWORK_OBJECT_RECORD_NAME("networkObjectRecordName"),
		NETWORK_SYSTEM_IDENTIFIER("networkSystemIdentifier"),
		NETWORK_SYSTEM_DISPLAY_NAME("networkSystemDisplayName"),
		NETWORK_UP("networkUp"),
		NETWORK_TX_LINK_SPEED("networkTxLinkSpeed"),
		NETWORK_RX_LINK_SPEED("networkRxLinkSpeed"),
		NETWORK_DUPLEX_STATE("networkDuplexState"),
		NETWORK_IP_VERSION("networkIpVersion"),
		NETWORK_IP_ADDRESS("networkIpAddress"),
		NETWORK_IP_ADDRESS_MATCH("networkIpAddressMatch"),
		NETWORK_TCP_PORT_FIRST("networkTcpPortFirst"),
		NETWORK_TCP_PORT_COUNT("networkTcpPortCount"),
		NETWORK_UDP_PORT_FIRST("networkUdpPortFirst"),
		NETWORK_UDP_PORT_COUNT("networkUdpPortCount");

		private final PbStoreAddress address;

		/**
		 * Each key string is turned into a PbStoreAddress once, when the enum is initialised, and
		 * reused for every store and restore.
		 */
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Separate from Values because these keys name nested stores, which are written with setStore
	 * and read with getStore rather than as plain values.
	 */
	private static enum Stores implements PbStoreField {

		NETWORK_IP_ADDRESSES("networkIpAddresses");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
