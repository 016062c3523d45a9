/*
 * Holds an immutable snapshot of one network interface's monitoring status. Instances come only
 * from the nested Builder, which can be filled from a NetworkInterfaceStatus, copied from an
 * existing instance, or restored from a PbStore. store() writes the fields into a PbStore under
 * the keys of the Values and Stores enums, and Builder.restore reads them back. For any key that
 * is missing or whose conversion yields an empty optional, restore keeps the builder default.
 * hashCode is computed lazily and cached, equals compares all sixteen fields, and the Builder's
 * equals, hashCode and toString each build a fresh instance and delegate to it.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.NetworkDuplexState;
import de.galberex.anynodemon.status.NetworkInterfaceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressAndPrefixList;
import de.galberex.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.UdpPort;

public final class MonitorNetworkInterfaceStatus {

    /**
     * Returns the shared instance built from a fresh Builder: empty strings, empty optionals, zero
     * speeds and port counts, UNKNOWN duplex state, the any-version filter and the empty address
     * list.
     */
    public static MonitorNetworkInterfaceStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Copies every field of the given status through Builder.newInstance(status); that method
     * rejects a null status.
     */
    public static MonitorNetworkInterfaceStatus newInstance(final NetworkInterfaceStatus status) {
        return Builder.newInstance(status).build();
    }

    /**
     * Reverses store(): each field whose key is absent from the store, or cannot be converted,
     * keeps its Builder default instead of failing the restore.
     */
    public static MonitorNetworkInterfaceStatus restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public String getComment() {
        return this.comment;
    }

    public PbOptional<CsObjectRecordName> getName() {
        return this.name;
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

    /**
     * The any-version filter means no restriction by address version; store() leaves it out, and
     * restore() rebuilds a present stored version as a filter limited to that single version.
     */
    public InAddressVersionFilter getNetworkVersion() {
        return this.networkVersion;
    }

    public PbOptional<InAddress> getInAddress() {
        return this.inAddress;
    }

    public InAddressAndPrefixList getNetworkAddressList() {
        return this.networkAddressList;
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
     * Writes all fields into a new store.
     *
     * @return Store
     */
    public PbStore store() {
        // Optional fields are written only when present, and the version only when it is not the
        // any-version filter. Strings, speeds, duplex state and port counts are always written,
        // default values included, so a restored copy of the default instance equals the default
        // instance.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The comment is written even when it is the default empty string, so a restored instance
        // always gets its comment from this key.
        storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
        if (this.name.isPresent()) {
            storeBuilder.setValue(Values.NAME.getAddress(), this.name.get());
        }
        storeBuilder.setValue(Values.NETWORK_SYSTEM_IDENTIFIER.getAddress(), this.networkSystemIdentifier);
        storeBuilder.setValue(Values.NETWORK_SYSTEM_DISPLAY_NAME.getAddress(), this.networkSystemDisplayName);
        if (this.networkState.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_STATE.getAddress(), this.networkState.get());
        }
        // Both speeds go in as raw longs; restore turns them back into PbLongUnsigned through
        // PbLongUnsigned.fromLong.
        storeBuilder.setValueLong(Values.NETWORK_TX_LINK_SPEED.getAddress(), this.networkTxLinkSpeed.longValue());
        storeBuilder.setValueLong(Values.NETWORK_RX_LINK_SPEED.getAddress(), this.networkRxLinkSpeed.longValue());
        storeBuilder.setValue(Values.NETWORK_DUPLEX_STATE.getAddress(), this.networkDuplexState);
        // Only a concrete version is written. When the key is absent, restore leaves the builder's
        // any-version default in place, so this case still round-trips.
        if (!this.networkVersion.isAnyAddressVersion()) {
            storeBuilder.setValue(Values.NETWORK_VERSION.getAddress(), this.networkVersion.get());
        }
        if (this.inAddress.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_ADDRESS.getAddress(), this.inAddress.get());
        }
        // The address list is not a single value, so it goes into a nested store under the Stores
        // key rather than a Values key.
        storeBuilder.setStore(Stores.NETWORK_ADDRESS_LIST.getAddress(), this.networkAddressList.store(false));
        if (this.networkIpAddressMatch.isPresent()) {
            // Unwrapped to a primitive boolean so the store holds it as a bool value, which
            // restore reads back with getValueBool.
            storeBuilder.setValueBool(Values.NETWORK_IP_ADDRESS_MATCH.getAddress(), this.networkIpAddressMatch.get().booleanValue());
        }
        if (this.networkTcpPortFirst.isPresent()) {
            // The port is stored by its int value; restore rebuilds it with TcpPort.fromInt, and
            // the UDP port below follows the same pattern with UdpPort.
            storeBuilder.setValueInt(Values.NETWORK_TCP_PORT_FIRST.getAddress(), this.networkTcpPortFirst.get().intValue());
        }
        storeBuilder.setValueInt(Values.NETWORK_TCP_PORT_COUNT.getAddress(), this.networkTcpPortCount.intValue());
        if (this.networkUdpPortFirst.isPresent()) {
            storeBuilder.setValueInt(Values.NETWORK_UDP_PORT_FIRST.getAddress(), this.networkUdpPortFirst.get().intValue());
        }
        storeBuilder.setValueInt(Values.NETWORK_UDP_PORT_COUNT.getAddress(), this.networkUdpPortCount.intValue());
        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this instance's values, so calling build() without changing
     * anything yields an instance equal to this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means the hash has not been computed yet. If the combined value is
        // itself 0, it is recomputed on every call, but the result is the same. Threads that race
        // here each compute the same number from final fields, so the unsynchronized int write
        // only repeats work.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Each step multiplies the running result by 31 and adds the next field's hash. For
            // two fields with hashes 5 and 7 the result is (31*1+5)*31+7 = 1123. The field order
            // must stay as it is so that equal instances get equal hashes.
            result = (prime * result) + this.comment.hashCode();
            result = (prime * result) + this.name.hashCode();
            result = (prime * result) + this.networkSystemIdentifier.hashCode();
            result = (prime * result) + this.networkSystemDisplayName.hashCode();
            result = (prime * result) + this.networkState.hashCode();
            result = (prime * result) + this.networkTxLinkSpeed.hashCode();
            result = (prime * result) + this.networkRxLinkSpeed.hashCode();
            result = (prime * result) + this.networkDuplexState.hashCode();
            result = (prime * result) + this.networkVersion.hashCode();
            result = (prime * result) + this.inAddress.hashCode();
            result = (prime * result) + this.networkAddressList.hashCode();
            result = (prime * result) + this.networkIpAddressMatch.hashCode();
            result = (prime * result) + this.networkTcpPortFirst.hashCode();
            result = (prime * result) + this.networkTcpPortCount.hashCode();
            result = (prime * result) + this.networkUdpPortFirst.hashCode();
            result = (prime * result) + this.networkUdpPortCount.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorNetworkInterfaceStatus)) {
            return false;
        }
        final MonitorNetworkInterfaceStatus other = (MonitorNetworkInterfaceStatus) obj;
        // Two hashes that are both already cached and differ prove inequality without comparing
        // fields. If either hash is still 0, the check is skipped and the field comparison
        // decides.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        // Fields are compared in the same order as in hashCode. Every comparison must pass for the
        // objects to be equal.
        if (!this.comment.equals(other.comment)) {
            return false;
        }
        if (!this.name.equals(other.name)) {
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
        if (!this.networkVersion.equals(other.networkVersion)) {
            return false;
        }
        if (!this.inAddress.equals(other.inAddress)) {
            return false;
        }
        if (!this.networkAddressList.equals(other.networkAddressList)) {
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

    @Override
    public String toString() {
        // The text is the stored form. It therefore leaves out empty optional fields and the
        // any-version filter, and each call builds a new PbStore.
        return store().toString();
    }

    /**
     * Fields are copied by reference from the builder. Later setter calls on that builder replace
     * the builder's own references and leave this instance unchanged.
     */
    private MonitorNetworkInterfaceStatus(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.comment = builder.comment;
        this.name = builder.name;
        this.networkSystemIdentifier = builder.networkSystemIdentifier;
        this.networkSystemDisplayName = builder.networkSystemDisplayName;
        this.networkState = builder.networkState;
        this.networkTxLinkSpeed = builder.networkTxLinkSpeed;
        this.networkRxLinkSpeed = builder.networkRxLinkSpeed;
        this.networkDuplexState = builder.networkDuplexState;
        this.networkVersion = builder.networkVersion;
        this.inAddress = builder.inAddress;
        this.networkAddressList = builder.networkAddressList;
        this.networkIpAddressMatch = builder.networkIpAddressMatch;
        this.networkTcpPortFirst = builder.networkTcpPortFirst;
        this.networkTcpPortCount = builder.networkTcpPortCount;
        this.networkUdpPortFirst = builder.networkUdpPortFirst;
        this.networkUdpPortCount = builder.networkUdpPortCount;
    }

    /**
     * Built straight from a fresh builder, so the defaults in the Builder's instance initializer
     * block define this instance.
     */
    private static final MonitorNetworkInterfaceStatus DEFAULT_INSTANCE = new MonitorNetworkInterfaceStatus(Builder
            .newInstance());

    private final String comment;

    private final PbOptional<CsObjectRecordName> name;

    private final String networkSystemIdentifier;

    private final String networkSystemDisplayName;

    private final PbOptional<InNwInterfaceStatus> networkState;

    private final PbLongUnsigned networkTxLinkSpeed;

    private final PbLongUnsigned networkRxLinkSpeed;

    private final NetworkDuplexState networkDuplexState;

    private final InAddressVersionFilter networkVersion;

    private final PbOptional<InAddress> inAddress;

    private final InAddressAndPrefixList networkAddressList;

    private final PbOptional<Boolean> networkIpAddressMatch;

    private final PbOptional<TcpPort> networkTcpPortFirst;

    private final PbIntUnsigned networkTcpPortCount;

    private final PbOptional<UdpPort> networkUdpPortFirst;

    private final PbIntUnsigned networkUdpPortCount;

    /**
     * Lazily filled by hashCode, with 0 meaning not yet computed. It is the only non-final field,
     * because hashCode writes it after construction.
     */
    private int hash;

    public static final class Builder {

        /**
         * The new builder's fields hold the defaults assigned in the instance initializer block at
         * the end of Builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Maps each getter of the source status onto the matching setter. Several names differ:
         * network comment goes to comment, object record name to name, IP version to
         * networkVersion, IP address to inAddress, and IP addresses to the address list.
         */
        public static Builder newInstance(final NetworkInterfaceStatus status) {
            PbArguments.checkNotNull(status, "status");
            final Builder builder = newInstance();
            // The calls can be chained because every setter returns this same builder.
            builder.setComment(status.getNetworkComment())
                   .setName(status.getNetworkObjectRecordName())
                   .setNetworkSystemIdentifier(status.getNetworkSystemIdentifier())
                   .setNetworkSystemDisplayName(status.getNetworkSystemDisplayName())
                   .setNetworkState(status.getNetworkState())
                   .setNetworkTxLinkSpeed(status.getNetworkTxLinkSpeed())
                   .setNetworkRxLinkSpeed(status.getNetworkRxLinkSpeed())
                   .setNetworkDuplexState(status.getNetworkDuplexState())
                   .setNetworkVersion(status.getNetworkIpVersion())
                   .setInAddress(status.getNetworkIpAddress())
                   .setNetworkAddressList(status.getNetworkIpAddresses())
                   .setNetworkIpAddressMatch(status.getNetworkIpAddressMatch())
                   .setNetworkTcpPortFirst(status.getNetworkTcpPortFirst())
                   .setNetworkTcpPortCount(status.getNetworkTcpPortCount())
                   .setNetworkUdpPortFirst(status.getNetworkUdpPortFirst())
                   .setNetworkUdpPortCount(status.getNetworkUdpPortCount());
            return builder;
        }

        public static Builder copyOf(final MonitorNetworkInterfaceStatus source) {
            return new Builder(source);
        }

        /**
         * Each block reads one key, converts the raw value, and calls a setter only when the
         * converted optional is present, so a missing or unconvertible entry leaves that field's
         * default. The blocks are independent of each other, so their order does not affect the
         * result.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            { // comment
                final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
                if (comment.isPresent()) {
                    builder.setComment(comment.get());
                }
            }
            { // name
                // The optional returned by getValue is passed whole to fromString, which yields an
                // optional. A present result is handed to the optional-taking setName overload.
                final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(store.getValue(Values.NAME
                        .getAddress()));
                if (name.isPresent()) {
                    builder.setName(name);
                }
            }
            { // networkSystemIdentifier
                final PbOptional<String> networkSystemIdentifier = store.getValue(Values.NETWORK_SYSTEM_IDENTIFIER
                        .getAddress());
                if (networkSystemIdentifier.isPresent()) {
                    builder.setNetworkSystemIdentifier(networkSystemIdentifier.get());
                }
            }
            { // networkSystemDisplayName
                final PbOptional<String> networkSystemDisplayName = store.getValue(Values.NETWORK_SYSTEM_DISPLAY_NAME
                        .getAddress());
                if (networkSystemDisplayName.isPresent()) {
                    builder.setNetworkSystemDisplayName(networkSystemDisplayName.get());
                }
            }
            { // networkState
                final PbOptional<InNwInterfaceStatus> networkState = InNwInterfaceStatus.fromString(store
                        .getValue(Values.NETWORK_STATE.getAddress()));
                if (networkState.isPresent()) {
                    builder.setNetworkState(networkState.get());
                }
            }
            { // networkTxLinkSpeed
                // getValueLong yields an optional raw long, which fromLong turns into an optional
                // PbLongUnsigned. Only a present result replaces the zero default.
                final PbOptional<PbLongUnsigned> networkTxLinkSpeed = PbLongUnsigned.fromLong(store.getValueLong(Values.NETWORK_TX_LINK_SPEED
                        .getAddress()));
                if (networkTxLinkSpeed.isPresent()) {
                    builder.setNetworkTxLinkSpeed(networkTxLinkSpeed.get());
                }
            }
            { // networkRxLinkSpeed
                final PbOptional<PbLongUnsigned> networkRxLinkSpeed = PbLongUnsigned.fromLong(store.getValueLong(Values.NETWORK_RX_LINK_SPEED
                        .getAddress()));
                if (networkRxLinkSpeed.isPresent()) {
                    builder.setNetworkRxLinkSpeed(networkRxLinkSpeed.get());
                }
            }
            { // networkDuplexState
                final PbOptional<NetworkDuplexState> networkDuplexState = NetworkDuplexState.fromString(store
                        .getValue(Values.NETWORK_DUPLEX_STATE.getAddress()));
                if (networkDuplexState.isPresent()) {
                    builder.setNetworkDuplexState(networkDuplexState.get());
                }
            }
            { // networkVersion
                // The store holds a single address version. It is wrapped in a filter limited to
                // that version, while a missing key leaves the any-version default that store()
                // writes as nothing.
                final PbOptional<InAddressVersion> networkVersion = InAddressVersion.fromString(store
                        .getValue(Values.NETWORK_VERSION.getAddress()));
                if (networkVersion.isPresent()) {
                    builder.setNetworkVersion(InAddressVersionFilter.newInstance(networkVersion.get()));
                }
            }
            { // inAddress
                final PbOptional<InAddress> inAddress = InAddress.fromString(store.getValue(Values.NETWORK_ADDRESS
                        .getAddress()));
                if (inAddress.isPresent()) {
                    builder.setInAddress(inAddress);
                }
            }
            { // networkAddressList
                // The list is read from its own nested store. If that sub-store is absent, the
                // builder keeps the empty address list.
                final PbOptional<PbStore> networkAddressListStore = store.getStore(Stores.NETWORK_ADDRESS_LIST
                        .getAddress());
                if (networkAddressListStore.isPresent()) {
                    builder.setNetworkAddressList(InAddressAndPrefixList.restore(networkAddressListStore.get(), true));
                }
            }
            { // networkIpAddressMatch
                // The optional is passed whole to the optional-taking setter, which is only called
                // when a value is present.
                final PbOptional<Boolean> networkIpAddressMatch = store.getValueBool(Values.NETWORK_IP_ADDRESS_MATCH
                        .getAddress());
                if (networkIpAddressMatch.isPresent()) {
                    builder.setNetworkIpAddressMatch(networkIpAddressMatch);
                }
            }
            { // networkTcpPortFirst
                final PbOptional<TcpPort> networkTcpPortFirst = TcpPort.fromInt(store.getValueInt(Values.NETWORK_TCP_PORT_FIRST
                        .getAddress()));
                if (networkTcpPortFirst.isPresent()) {
                    builder.setNetworkTcpPortFirst(networkTcpPortFirst);
                }
            }
            { // networkTcpPortCount
                final PbOptional<PbIntUnsigned> networkTcpPortCount = PbIntUnsigned.fromInt(store.getValueInt(Values.NETWORK_TCP_PORT_COUNT
                        .getAddress()));
                if (networkTcpPortCount.isPresent()) {
                    builder.setNetworkTcpPortCount(networkTcpPortCount.get());
                }
            }
            { // networkUdpPortFirst
                final PbOptional<UdpPort> networkUdpPortFirst = UdpPort.fromInt(store.getValueInt(Values.NETWORK_UDP_PORT_FIRST
                        .getAddress()));
                if (networkUdpPortFirst.isPresent()) {
                    builder.setNetworkUdpPortFirst(networkUdpPortFirst);
                }
            }
            { // networkUdpPortCount
                final PbOptional<PbIntUnsigned> networkUdpPortCount = PbIntUnsigned.fromInt(store.getValueInt(Values.NETWORK_UDP_PORT_COUNT
                        .getAddress()));
                if (networkUdpPortCount.isPresent()) {
                    builder.setNetworkUdpPortCount(networkUdpPortCount.get());
                }
            }
            return builder;
        }

        /**
         * The defaults come from the instance initializer block, which runs before this
         * constructor body.
         */
        private Builder() {
            // nothing
        }

        /**
         * The initializer block first assigns defaults, and then every field is overwritten with
         * the source's value. The builder therefore starts out sharing the source's field
         * references.
         */
        private Builder(final MonitorNetworkInterfaceStatus source) {
            PbArguments.checkNotNull(source, "source");
            this.comment = source.comment;
            this.name = source.name;
            this.networkSystemIdentifier = source.networkSystemIdentifier;
            this.networkSystemDisplayName = source.networkSystemDisplayName;
            this.networkState = source.networkState;
            this.networkTxLinkSpeed = source.networkTxLinkSpeed;
            this.networkRxLinkSpeed = source.networkRxLinkSpeed;
            this.networkDuplexState = source.networkDuplexState;
            this.networkVersion = source.networkVersion;
            this.inAddress = source.inAddress;
            this.networkAddressList = source.networkAddressList;
            this.networkIpAddressMatch = source.networkIpAddressMatch;
            this.networkTcpPortFirst = source.networkTcpPortFirst;
            this.networkTcpPortCount = source.networkTcpPortCount;
            this.networkUdpPortFirst = source.networkUdpPortFirst;
            this.networkUdpPortCount = source.networkUdpPortCount;
        }

        public String getComment() {
            return this.comment;
        }

        /**
         * Rejects null. The empty string is allowed, and it is the default.
         */
        public Builder setComment(final String comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        public PbOptional<CsObjectRecordName> getName() {
            return this.name;
        }

        public Builder setName(final PbOptional<CsObjectRecordName> name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        /**
         * Wraps the name as a present optional. To clear the name, pass an empty optional to the
         * optional overload instead.
         */
        public Builder setName(final CsObjectRecordName name) {
            return setName(PbOptional.of(name));
        }

        /**
         * The text is turned into a record name by CsObjectRecordName.newInstance before it is
         * stored as a present optional.
         */
        public Builder setName(final String name) {
            return setName(CsObjectRecordName.newInstance(name));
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

        public Builder setNetworkState(final PbOptional<InNwInterfaceStatus> networkState) {
            PbArguments.checkNotNull(networkState, "networkState");
            this.networkState = networkState;
            return this;
        }

        public Builder setNetworkState(final InNwInterfaceStatus networkState) {
            return setNetworkState(PbOptional.of(networkState));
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
         * The primitive is converted with PbLongUnsigned.valueOf, so the rules for values that do
         * not fit an unsigned long lie in valueOf.
         */
        public Builder setNetworkTxLinkSpeed(final long networkTxLinkSpeed) {
            return setNetworkTxLinkSpeed(PbLongUnsigned.valueOf(networkTxLinkSpeed));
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
            return setNetworkRxLinkSpeed(PbLongUnsigned.valueOf(networkRxLinkSpeed));
        }

        public NetworkDuplexState getNetworkDuplexState() {
            return this.networkDuplexState;
        }

        public Builder setNetworkDuplexState(final NetworkDuplexState networkDuplexState) {
            PbArguments.checkNotNull(networkDuplexState, "networkDuplexState");
            this.networkDuplexState = networkDuplexState;
            return this;
        }

        public InAddressVersionFilter getNetworkVersion() {
            return this.networkVersion;
        }

        public Builder setNetworkVersion(final InAddressVersionFilter networkVersion) {
            PbArguments.checkNotNull(networkVersion, "networkVersion");
            this.networkVersion = networkVersion;
            return this;
        }

        public PbOptional<InAddress> getInAddress() {
            return this.inAddress;
        }

        public Builder setInAddress(final PbOptional<InAddress> inAddress) {
            PbArguments.checkNotNull(inAddress, "inAddress");
            this.inAddress = inAddress;
            return this;
        }

        public Builder setInAddress(final InAddress inAddress) {
            return setInAddress(PbOptional.of(inAddress));
        }

        /**
         * The text is parsed by InAddress.newInstance and stored as the present inAddress. This
         * setter is the only one named after the network address rather than after the field.
         */
        public Builder setNetworkAddress(final String networkAddress) {
            return setInAddress(InAddress.newInstance(networkAddress));
        }

        public InAddressAndPrefixList getNetworkAddressList() {
            return this.networkAddressList;
        }

        public Builder setNetworkAddressList(final InAddressAndPrefixList networkAddressList) {
            PbArguments.checkNotNull(networkAddressList, "networkAddressList");
            this.networkAddressList = networkAddressList;
            return this;
        }

        public PbOptional<Boolean> getNetworkIpAddressMatch() {
            return this.networkIpAddressMatch;
        }

        /**
         * Accepts an empty optional to clear the match flag back to its unset default.
         */
        public Builder setNetworkIpAddressMatch(final PbOptional<Boolean> networkIpAddressMatch) {
            this.networkIpAddressMatch = networkIpAddressMatch;
            return this;
        }

        public Builder setNetworkIpAddressMatch(final Boolean networkIpAddressMatch) {
            return setNetworkIpAddressMatch(PbOptional.of(networkIpAddressMatch));
        }

        /**
         * The primitive is boxed with Boolean.valueOf and then wrapped as a present optional by
         * the Boolean overload.
         */
        public Builder setNetworkIpAddressMatch(final boolean networkIpAddressMatch) {
            return setNetworkIpAddressMatch(Boolean.valueOf(networkIpAddressMatch));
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
            return setNetworkTcpPortFirst(PbOptional.of(networkTcpPortFirst));
        }

        /**
         * The int goes through TcpPort.newInstance, so the port range check lies there. The UDP
         * overload below does the same with UdpPort.newInstance.
         */
        public Builder setNetworkTcpPortFirst(final int networkTcpPortFirst) {
            return setNetworkTcpPortFirst(TcpPort.newInstance(networkTcpPortFirst));
        }

        public PbIntUnsigned getNetworkTcpPortCount() {
            return this.networkTcpPortCount;
        }

        public Builder setNetworkTcpPortCount(final PbIntUnsigned networkTcpPortCount) {
            PbArguments.checkNotNull(networkTcpPortCount, "networkTcpPortCount");
            this.networkTcpPortCount = networkTcpPortCount;
            return this;
        }

        /**
         * The count is converted with PbIntUnsigned.valueOf. Zero, the default, means no TCP
         * ports.
         */
        public Builder setNetworkTcpPortCount(final int networkTcpPortCount) {
            return setNetworkTcpPortCount(PbIntUnsigned.valueOf(networkTcpPortCount));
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
            return setNetworkUdpPortFirst(PbOptional.of(networkUdpPortFirst));
        }

        public Builder setNetworkUdpPortFirst(final int networkUdpPortFirst) {
            return setNetworkUdpPortFirst(UdpPort.newInstance(networkUdpPortFirst));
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
            return setNetworkUdpPortCount(PbIntUnsigned.valueOf(networkUdpPortCount));
        }

        /**
         * Each call creates a new immutable instance from the current values, so the builder can
         * keep being changed and built again.
         */
        public MonitorNetworkInterfaceStatus build() {
            return new MonitorNetworkInterfaceStatus(this);
        }

        /**
         * Builds a throwaway instance just to serialize it, so the result matches what
         * build().store() would give.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Computed from a freshly built instance, so the value follows the builder's current
            // state and changes after setter calls. A builder used as a hash key must not be
            // changed afterwards.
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
            // Two builders are equal exactly when the instances they would build now are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        private String comment;

        private PbOptional<CsObjectRecordName> name;

        private String networkSystemIdentifier;

        private String networkSystemDisplayName;

        private PbOptional<InNwInterfaceStatus> networkState;

        private PbLongUnsigned networkTxLinkSpeed;

        private PbLongUnsigned networkRxLinkSpeed;

        private NetworkDuplexState networkDuplexState;

        private InAddressVersionFilter networkVersion;

        private PbOptional<InAddress> inAddress;

        private InAddressAndPrefixList networkAddressList;

        private PbOptional<Boolean> networkIpAddressMatch;

        private PbOptional<TcpPort> networkTcpPortFirst;

        private PbIntUnsigned networkTcpPortCount;

        private PbOptional<UdpPort> networkUdpPortFirst;

        private PbIntUnsigned networkUdpPortCount;

        {
            // These defaults are what getDefaultInstance exposes, and they are what restore keeps
            // for any key missing from the store.
            this.comment = "";
            this.name = PbOptional.empty();
            this.networkSystemIdentifier = "";
            this.networkSystemDisplayName = "";
            this.networkState = PbOptional.empty();
            this.networkTxLinkSpeed = PbLongUnsigned.valueOf(0L);
            this.networkRxLinkSpeed = PbLongUnsigned.valueOf(0L);
            this.networkDuplexState = NetworkDuplexState.UNKNOWN;
            // The any-version filter is the unrestricted default, and store() omits it from the
            // output.
            this.networkVersion = InAddressVersionFilter.getAnyVersionInstance();
            this.inAddress = PbOptional.empty();
            this.networkAddressList = InAddressAndPrefixList.getEmptyInstance();
            this.networkIpAddressMatch = PbOptional.empty();
            this.networkTcpPortFirst = PbOptional.empty();
            this.networkTcpPortCount = PbIntUnsigned.valueOf(0);
            this.networkUdpPortFirst = PbOptional.empty();
            this.networkUdpPortCount = PbIntUnsigned.valueOf(0);
        }
    }

    /**
     * Keys for single values. The strings are the field names inside the store, so renaming one
     * would stop restore from finding values stored under the old name. NETWORK_ADDRESS is stored
     * under the name inAddress.
     */
    private static enum Values implements PbStoreField {

        COMMENT("comment"),
        NAME("name"),
        NETWORK_SYSTEM_IDENTIFIER("networkSystemIdentifier"),
        NETWORK_SYSTEM_DISPLAY_NAME("networkSystemDisplayName"),
        NETWORK_STATE("networkState"),
        NETWORK_TX_LINK_SPEED("networkTxLinkSpeed"),
        NETWORK_RX_LINK_SPEED("networkRxLinkSpeed"),
        NETWORK_DUPLEX_STATE("networkDuplexState"),
        NETWORK_VERSION("networkVersion"),
        NETWORK_ADDRESS("inAddress"),
        NETWORK_IP_ADDRESS_MATCH("networkIpAddressMatch"),
        NETWORK_TCP_PORT_FIRST("networkTcpPortFirst"),
        NETWORK_TCP_PORT_COUNT("networkTcpPortCount"),
        NETWORK_UDP_PORT_FIRST("networkUdpPortFirst"),
        NETWORK_UDP_PORT_COUNT("networkUdpPortCount");

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        /**
         * Each key turns its name into a PbStoreAddress once, when the enum is initialized, and
         * getAddress returns that same object every time.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    /**
     * Keys for nested sub-stores, kept apart from the single-value keys; the address list is the
     * only entry.
     */
    private static enum Stores implements PbStoreField {

        NETWORK_ADDRESS_LIST("networkAddressList");

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }
}
