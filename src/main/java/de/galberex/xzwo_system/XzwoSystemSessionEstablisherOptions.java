/*
 * Immutable settings for setting up a system session: optional access data, how the local address
 * is chosen plus a custom network filter, an optional local TCP port, whether to reconnect when
 * access data changes, and four timing settings that can hold a default marker instead of a value.
 * Instances come only from the nested Builder, which starts either from fixed starting values or
 * from a copy of an existing instance, and hands its fields to the private constructor in build().
 * store writes an instance into a PbStore under the string keys of the Stores and Values enums.
 * Builder.restore reads such a store back field by field, and any field not found keeps the
 * builder's starting value. Equality, hashing and the text form all use the same nine fields.
 */
package de.galberex.xzwo_system;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InNetworkFilter;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.access.IpcAccessData;

public final class XzwoSystemSessionEstablisherOptions {

    /**
     * These four defaults apply only when a timing field holds the default marker; store resolves
     * that marker to them through orDefault, and the public static getters below expose them to
     * callers.
     */
    private static final PbIntUnsigned RECONNECT_TIMEOUT_AFTER_SUCCESS_DEFAULT = PbIntUnsigned.valueOf(5000);
    private static final PbIntUnsigned RECONNECT_TIMEOUT_AFTER_FAILURE_DEFAULT = PbIntUnsigned.valueOf(5000);
    private static final PbIntUnsigned PROBE_TIMEOUT_DEFAULT = PbIntUnsigned.valueOf(5000);
    private static final PbOptional<PbIntPositive> HEARTBEAT_INTERVAL_DEFAULT = PbOptional.of(PbIntPositive.valueOf(5000));

    /**
     * Shared instance built from a fresh Builder, so it has the builder's starting values: no
     * access data, AUTO mode, the default network filter, no local port, reconnect on change
     * enabled, and each timing field at its default marker.
     */
    private static final XzwoSystemSessionEstablisherOptions DEFAULT_INSTANCE = new XzwoSystemSessionEstablisherOptions(Builder.newInstance());

    public static XzwoSystemSessionEstablisherOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(); any field missing from the store keeps the builder's
     * starting value.
     */
    public static XzwoSystemSessionEstablisherOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static PbIntUnsigned getReconnectTimeoutAfterSuccessDefault() {
        return RECONNECT_TIMEOUT_AFTER_SUCCESS_DEFAULT;
    }

    public static PbIntUnsigned getReconnectTimeoutAfterFailureDefault() {
        return RECONNECT_TIMEOUT_AFTER_FAILURE_DEFAULT;
    }

    public static PbIntUnsigned getProbeTimeoutDefault() {
        return PROBE_TIMEOUT_DEFAULT;
    }

    public static PbOptional<PbIntPositive> getHeartbeatIntervalDefault() {
        return HEARTBEAT_INTERVAL_DEFAULT;
    }

    /**
     * The four PbDefaultable fields keep "use the default" apart from an explicit value, even when
     * that value equals the default; store and equals both depend on this.
     */
    private final PbOptional<IpcAccessData> accessData;
    private final IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode;
    private final InNetworkFilter customLocalAddressNetworkFilter;
    private final PbOptional<TcpPort> localPort;
    private final boolean reconnectOnAccessDataChange;
    private final PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterSuccess;
    private final PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterFailure;
    private final PbDefaultable<PbIntUnsigned> probeTimeout;
    private final PbDefaultable<PbOptional<PbIntPositive>> heartbeatInterval;

    /**
     * Lazily filled hash cache, where 0 means not yet computed.
     */
    private int hash;

    /**
     * Copies the builder's field references once, so later setter calls on the same builder don't
     * change this instance. Builder fields start non-null and the setters that take objects check
     * for null, so hashCode and equals can call these fields directly.
     */
    private XzwoSystemSessionEstablisherOptions(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        this.accessData = builder.accessData;
        this.localAddressDeterminationMode = builder.localAddressDeterminationMode;
        this.customLocalAddressNetworkFilter = builder.customLocalAddressNetworkFilter;
        this.localPort = builder.localPort;
        this.reconnectOnAccessDataChange = builder.reconnectOnAccessDataChange;
        this.reconnectTimeoutAfterSuccess = builder.reconnectTimeoutAfterSuccess;
        this.reconnectTimeoutAfterFailure = builder.reconnectTimeoutAfterFailure;
        this.probeTimeout = builder.probeTimeout;
        this.heartbeatInterval = builder.heartbeatInterval;
    }

    public final PbOptional<IpcAccessData> getAccessData() {
        return this.accessData;
    }

    public IpcSystemSessionLocalAddressDeterminationMode getLocalAddressDeterminationMode() {
        return this.localAddressDeterminationMode;
    }

    public InNetworkFilter getCustomLocalAddressNetworkFilter() {
        return this.customLocalAddressNetworkFilter;
    }

    public PbOptional<TcpPort> getLocalPort() {
        return this.localPort;
    }

    public final boolean isReconnectOnAccessDataChange() {
        return this.reconnectOnAccessDataChange;
    }

    public final PbDefaultable<PbIntUnsigned> getReconnectTimeoutAfterSuccess() {
        return this.reconnectTimeoutAfterSuccess;
    }

    public final PbDefaultable<PbIntUnsigned> getReconnectTimeoutAfterFailure() {
        return this.reconnectTimeoutAfterFailure;
    }

    public final PbDefaultable<PbIntUnsigned> getProbeTimeout() {
        return this.probeTimeout;
    }

    public final PbDefaultable<PbOptional<PbIntPositive>> getHeartbeatInterval() {
        return this.heartbeatInterval;
    }

    /**
     * Builds a fresh PbStore. Access data and local port are written only when present, while
     * mode, filter and the reconnect flag are always written. A timing field is written when it
     * holds an explicit value, or when includeDefaults is true; in that case a default marker is
     * first resolved to the class default. With includeDefaults false, a field at its default
     * marker is left out, so restore later keeps it at the default marker.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.accessData.isPresent()) {
            storeBuilder.setStore(Stores.ACCESS_DATA.getAddress(), this.accessData.get().store());
        }
        storeBuilder.setValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress(), this.localAddressDeterminationMode);
        storeBuilder.setStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress(), this.customLocalAddressNetworkFilter.store());
        if (this.localPort.isPresent()) {
            storeBuilder.setValue(Values.LOCAL_PORT.getAddress(), this.localPort.get());
        }
        storeBuilder.setValueBool(Values.RECONNECT_ON_ACCESS_DATA_CHANGE.getAddress(), this.reconnectOnAccessDataChange);
        // Example: with includeDefaults true and this field at its default marker, orDefault
        // yields 5000 and 5000 is written. Restoring that store then sets an explicit 5000 through
        // setReconnectTimeoutAfterSuccess(PbIntUnsigned), not the default marker.
        if (!this.reconnectTimeoutAfterSuccess.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.RECONNECT_TIMEOUT_AFTER_SUCCESS.getAddress(), this.reconnectTimeoutAfterSuccess.orDefault(getReconnectTimeoutAfterSuccessDefault()).intValue());
        }
        if (!this.reconnectTimeoutAfterFailure.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.RECONNECT_TIMEOUT_AFTER_FAILURE.getAddress(), this.reconnectTimeoutAfterFailure.orDefault(getReconnectTimeoutAfterFailureDefault()).intValue());
        }
        if (!this.probeTimeout.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.PROBE_TIMEOUT.getAddress(), this.probeTimeout.orDefault(getProbeTimeoutDefault()).intValue());
        }
        // The heartbeat interval is itself optional, so an empty value is written as -1, and
        // Builder.restore maps -1 back to an explicit empty optional. Example: an explicitly empty
        // interval is not the default marker, so -1 is stored, and restore turns it into
        // PbDefaultable.of(empty) instead of the default interval of 5000.
        if (!this.heartbeatInterval.isDefault() || includeDefaults) {
            final PbOptional<PbIntPositive> heartbeatInterval = this.heartbeatInterval.orDefault(getHeartbeatIntervalDefault());
            if (heartbeatInterval.isPresent()) {
                storeBuilder.setValueInt(Values.HEARTBEAT_INTERVAL.getAddress(), heartbeatInterval.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.HEARTBEAT_INTERVAL.getAddress(), -1);
            }
        }
        return storeBuilder.build();
    }

    /**
     * Returns a builder seeded with this instance's fields, for deriving a changed copy without
     * touching this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A hash that computes to 0 is never cached and is recomputed on each call, because 0 also
        // means "not yet computed". The fields here are the same as in equals, and any new field
        // has to be added to both.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.accessData.hashCode();
            result = prime * result + this.localAddressDeterminationMode.hashCode();
            result = prime * result + this.customLocalAddressNetworkFilter.hashCode();
            result = prime * result + this.localPort.hashCode();
            result = prime * result + Booleans.hashCode(this.reconnectOnAccessDataChange);
            result = prime * result + this.reconnectTimeoutAfterSuccess.hashCode();
            result = prime * result + this.reconnectTimeoutAfterFailure.hashCode();
            result = prime * result + this.probeTimeout.hashCode();
            result = prime * result + this.heartbeatInterval.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof XzwoSystemSessionEstablisherOptions)) {
            return false;
        }
        final XzwoSystemSessionEstablisherOptions other = (XzwoSystemSessionEstablisherOptions) obj;
        // Cached hashes are only a shortcut: if both sides have computed hashes and they differ,
        // the objects can't be equal; in every other case the field-by-field checks decide.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.accessData.equals(other.accessData)) {
            return false;
        }
        if (!this.localAddressDeterminationMode.equals(other.localAddressDeterminationMode)) {
            return false;
        }
        if (!this.customLocalAddressNetworkFilter.equals(other.customLocalAddressNetworkFilter)) {
            return false;
        }
        if (!this.localPort.equals(other.localPort)) {
            return false;
        }
        if (this.reconnectOnAccessDataChange != other.reconnectOnAccessDataChange) {
            return false;
        }
        if (this.reconnectOnAccessDataChange != other.reconnectOnAccessDataChange) {
            return false;
        }
        // Timing fields are compared as PbDefaultable wrappers, not as resolved numbers, so the
        // result depends on how PbDefaultable compares a default marker with an explicit value.
        if (!this.reconnectTimeoutAfterSuccess.equals(other.reconnectTimeoutAfterSuccess)) {
            return false;
        }
        if (!this.reconnectTimeoutAfterFailure.equals(other.reconnectTimeoutAfterFailure)) {
            return false;
        }
        if (!this.probeTimeout.equals(other.probeTimeout)) {
            return false;
        }
        if (!this.heartbeatInterval.equals(other.heartbeatInterval)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so timing fields at their default marker don't appear in the text.
        return this.store(false).toString();
    }

    /**
     * Mutable counterpart of the options. Each setter returns this for chaining, and build() can
     * be called again and again, each call producing a new instance from the current fields.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final XzwoSystemSessionEstablisherOptions source) {
            return new Builder(source);
        }

        /**
         * Reads the store one field at a time. Each lookup returns an optional, and only a present
         * value that converts reaches a setter. A missing key, or a value for which fromString or
         * fromInt yields an empty optional, leaves the starting value in place. The returned
         * builder can still be changed before build().
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<PbStore> accessDataStore = store.getStore(Stores.ACCESS_DATA.getAddress());
            if (accessDataStore.isPresent()) {
                builder.setAccessData(IpcAccessData.restore(accessDataStore.get()));
            }
            // The mode is written with setValue and converted back from its stored string; when
            // fromString yields empty, the mode stays AUTO.
            final PbOptional<IpcSystemSessionLocalAddressDeterminationMode> localAddressDeterminationMode = IpcSystemSessionLocalAddressDeterminationMode.fromString(store.getValue(Values.LOCAL_ADDRESS_DETERMINATION_MODE.getAddress()));
            if (localAddressDeterminationMode.isPresent()) {
                builder.setLocalAddressDeterminationMode(localAddressDeterminationMode.get());
            }
            final PbOptional<PbStore> customLocalAddressNetworkFilter = store.getStore(Stores.CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER.getAddress());
            if (customLocalAddressNetworkFilter.isPresent()) {
                builder.setCustomLocalAddressNetworkFilter(InNetworkFilter.restore(customLocalAddressNetworkFilter.get()));
            }
            // TcpPort.fromInt takes the lookup's optional directly, so an absent key leaves the
            // local port empty.
            final PbOptional<TcpPort> localPort = TcpPort.fromInt(store.getValueInt(Values.LOCAL_PORT.getAddress()));
            if (localPort.isPresent()) {
                // Passes the optional itself, which selects the PbOptional overload of
                // setLocalPort.
                builder.setLocalPort(localPort);
            }
            final PbOptional<Boolean> reconnectOnAccessDataChange = store.getValueBool(Values.RECONNECT_ON_ACCESS_DATA_CHANGE.getAddress());
            if (reconnectOnAccessDataChange.isPresent()) {
                builder.setReconnectOnAccessDataChange(reconnectOnAccessDataChange.get());
            }
            // The int lookup result goes straight into PbIntUnsigned.fromInt. Example: a stored
            // 3000 becomes an explicit 3000 through the PbIntUnsigned overload, not the default
            // marker.
            final PbOptional<PbIntUnsigned> reconnectTimeoutAfterSuccess = PbIntUnsigned.fromInt(store.getValueInt(Values.RECONNECT_TIMEOUT_AFTER_SUCCESS.getAddress()));
            if (reconnectTimeoutAfterSuccess.isPresent()) {
                builder.setReconnectTimeoutAfterSuccess(reconnectTimeoutAfterSuccess.get());
            }
            final PbOptional<PbIntUnsigned> reconnectTimeoutAfterFailure = PbIntUnsigned.fromInt(store.getValueInt(Values.RECONNECT_TIMEOUT_AFTER_FAILURE.getAddress()));
            if (reconnectTimeoutAfterFailure.isPresent()) {
                builder.setReconnectTimeoutAfterFailure(reconnectTimeoutAfterFailure.get());
            }
            final PbOptional<PbIntUnsigned> probeTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.PROBE_TIMEOUT.getAddress()));
            if (probeTimeout.isPresent()) {
                builder.setProbeTimeout(probeTimeout.get());
            }
            // The raw integer is read first, so the -1 that store writes for an empty interval can
            // be recognised before any conversion to a positive value.
            final PbOptional<Integer> heartbeatIntervalInt = store.getValueInt(Values.HEARTBEAT_INTERVAL.getAddress());
            if (heartbeatIntervalInt.isPresent()) {
                if (heartbeatIntervalInt.get().intValue() == -1) {
                    builder.setHeartbeatInterval(PbOptional.<PbIntPositive>empty());
                } else {
                    // Any other value goes through PbIntPositive.fromInt; when that yields empty,
                    // the heartbeat stays at its default marker.
                    final PbOptional<PbIntPositive> heartbeatInterval = PbIntPositive.fromInt(heartbeatIntervalInt);
                    if (heartbeatInterval.isPresent()) {
                        builder.setHeartbeatInterval(heartbeatInterval);
                    }
                }
            }
            return builder;
        }

        /**
         * Builder fields match the instance fields one for one and start at the values set in the
         * no-argument constructor.
         */
        private PbOptional<IpcAccessData> accessData;
        private IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode;
        private InNetworkFilter customLocalAddressNetworkFilter;
        private PbOptional<TcpPort> localPort;
        private boolean reconnectOnAccessDataChange;
        private PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterSuccess;
        private PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterFailure;
        private PbDefaultable<PbIntUnsigned> probeTimeout;
        private PbDefaultable<PbOptional<PbIntPositive>> heartbeatInterval;

        /**
         * Starting values shared by newInstance, restore and the default instance, so changing one
         * also changes what an absent stored field restores to. Timing fields start at the default
         * marker, not at the numeric constants.
         */
        private Builder() {
            super();
            this.accessData = PbOptional.empty();
            this.localAddressDeterminationMode = IpcSystemSessionLocalAddressDeterminationMode.AUTO;
            this.customLocalAddressNetworkFilter = InNetworkFilter.getDefaultInstance();
            this.localPort = PbOptional.empty();
            this.reconnectOnAccessDataChange = true;
            this.reconnectTimeoutAfterSuccess = PbDefaultable.<PbIntUnsigned>getDefault();
            this.reconnectTimeoutAfterFailure = PbDefaultable.<PbIntUnsigned>getDefault();
            this.probeTimeout = PbDefaultable.<PbIntUnsigned>getDefault();
            this.heartbeatInterval = PbDefaultable.<PbOptional<PbIntPositive>>getDefault();
        }

        /**
         * Copies every field reference from the source; later setter calls replace the builder's
         * references and leave the source instance as it was.
         */
        private Builder(final XzwoSystemSessionEstablisherOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.accessData = source.accessData;
            this.localAddressDeterminationMode = source.localAddressDeterminationMode;
            this.customLocalAddressNetworkFilter = source.customLocalAddressNetworkFilter;
            this.localPort = source.localPort;
            this.reconnectOnAccessDataChange = source.reconnectOnAccessDataChange;
            this.reconnectTimeoutAfterSuccess = source.reconnectTimeoutAfterSuccess;
            this.reconnectTimeoutAfterFailure = source.reconnectTimeoutAfterFailure;
            this.probeTimeout = source.probeTimeout;
            this.heartbeatInterval = source.heartbeatInterval;
        }

        public PbOptional<IpcAccessData> getAccessData() {
            return this.accessData;
        }

        /**
         * Passing PbOptional.empty() clears the access data; the single-value overload below wraps
         * its argument with PbOptional.of and routes it here.
         */
        public Builder setAccessData(final PbOptional<IpcAccessData> accessData) {
            PbArguments.checkNotNull(accessData, "accessData");
            this.accessData = accessData;
            return this;
        }

        public Builder setAccessData(final IpcAccessData accessData) {
            return this.setAccessData(PbOptional.of(accessData));
        }

        public IpcSystemSessionLocalAddressDeterminationMode getLocalAddressDeterminationMode() {
            return this.localAddressDeterminationMode;
        }

        public Builder setLocalAddressDeterminationMode(final IpcSystemSessionLocalAddressDeterminationMode localAddressDeterminationMode) {
            PbArguments.checkNotNull(localAddressDeterminationMode, "localAddressDeterminationMode");
            this.localAddressDeterminationMode = localAddressDeterminationMode;
            return this;
        }

        public InNetworkFilter getCustomLocalAddressNetworkFilter() {
            return this.customLocalAddressNetworkFilter;
        }

        public Builder setCustomLocalAddressNetworkFilter(final InNetworkFilter customLocalAddressNetworkFilter) {
            PbArguments.checkNotNull(customLocalAddressNetworkFilter, "customLocalAddressNetworkFilter");
            this.customLocalAddressNetworkFilter = customLocalAddressNetworkFilter;
            return this;
        }

        public PbOptional<TcpPort> getLocalPort() {
            return this.localPort;
        }

        public Builder setLocalPort(final PbOptional<TcpPort> localPort) {
            PbArguments.checkNotNull(localPort, "localPort");
            this.localPort = localPort;
            return this;
        }

        public Builder setLocalPort(final TcpPort localPort) {
            return this.setLocalPort(PbOptional.of(localPort));
        }

        /**
         * Goes through TcpPort.newInstance, then the TcpPort overload, then the null-checked
         * optional setter.
         */
        public Builder setLocalPort(final int localPort) {
            return this.setLocalPort(TcpPort.newInstance(localPort));
        }

        public boolean isReconnectOnAccessDataChange() {
            return this.reconnectOnAccessDataChange;
        }

        public Builder setReconnectOnAccessDataChange(final boolean reconnectOnAccessDataChange) {
            this.reconnectOnAccessDataChange = reconnectOnAccessDataChange;
            return this;
        }

        public PbDefaultable<PbOptional<PbIntPositive>> getHeartbeatInterval() {
            return this.heartbeatInterval;
        }

        /**
         * This is the only heartbeat setter that can return to the default marker, by passing
         * PbDefaultable.getDefault(). The narrower overloads all wrap their value with
         * PbDefaultable.of, so they always set an explicit value.
         */
        public Builder setHeartbeatInterval(final PbDefaultable<PbOptional<PbIntPositive>> heartbeatInterval) {
            PbArguments.checkNotNull(heartbeatInterval, "heartbeatInterval");
            this.heartbeatInterval = heartbeatInterval;
            return this;
        }

        /**
         * Passing PbOptional.empty() here sets an explicitly empty interval, which store writes as
         * -1, unlike the default marker, which store can leave out.
         */
        public Builder setHeartbeatInterval(final PbOptional<PbIntPositive> heartbeatInterval) {
            return setHeartbeatInterval(PbDefaultable.of(heartbeatInterval));
        }

        public Builder setHeartbeatInterval(final PbIntPositive heartbeatInterval) {
            return setHeartbeatInterval(PbOptional.of(heartbeatInterval));
        }

        /**
         * The int goes to PbIntPositive.valueOf, then PbOptional.of, then PbDefaultable.of, ending
         * in the checked setter above.
         */
        public Builder setHeartbeatInterval(final int heartbeatInterval) {
            return setHeartbeatInterval(PbIntPositive.valueOf(heartbeatInterval));
        }

        public PbDefaultable<PbIntUnsigned> getReconnectTimeoutAfterSuccess() {
            return this.reconnectTimeoutAfterSuccess;
        }

        /**
         * Same pattern as the heartbeat setters: pass PbDefaultable.getDefault() to go back to the
         * default, while the PbIntUnsigned and int overloads set an explicit value.
         */
        public Builder setReconnectTimeoutAfterSuccess(final PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterSuccess) {
            PbArguments.checkNotNull(reconnectTimeoutAfterSuccess, "reconnectTimeoutAfterSuccess");
            this.reconnectTimeoutAfterSuccess = reconnectTimeoutAfterSuccess;
            return this;
        }

        public Builder setReconnectTimeoutAfterSuccess(final PbIntUnsigned reconnectTimeoutAfterSuccess) {
            return setReconnectTimeoutAfterSuccess(PbDefaultable.of(reconnectTimeoutAfterSuccess));
        }

        /**
         * The int goes through PbIntUnsigned.valueOf into the PbIntUnsigned overload, so it is
         * always explicit.
         */
        public Builder setReconnectTimeoutAfterSuccess(final int reconnectTimeoutAfterSuccess) {
            return setReconnectTimeoutAfterSuccess(PbIntUnsigned.valueOf(reconnectTimeoutAfterSuccess));
        }

        public PbDefaultable<PbIntUnsigned> getReconnectTimeoutAfterFailure() {
            return this.reconnectTimeoutAfterFailure;
        }

        /**
         * Takes the wrapper directly; pass PbDefaultable.getDefault() to go back to the default
         * marker, which store then leaves out unless includeDefaults is true.
         */
        public Builder setReconnectTimeoutAfterFailure(final PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterFailure) {
            PbArguments.checkNotNull(reconnectTimeoutAfterFailure, "reconnectTimeoutAfterFailure");
            this.reconnectTimeoutAfterFailure = reconnectTimeoutAfterFailure;
            return this;
        }

        public Builder setReconnectTimeoutAfterFailure(final PbIntUnsigned reconnectTimeoutAfterFailure) {
            return setReconnectTimeoutAfterFailure(PbDefaultable.of(reconnectTimeoutAfterFailure));
        }

        public Builder setReconnectTimeoutAfterFailure(final int reconnectTimeoutAfterFailure) {
            return setReconnectTimeoutAfterFailure(PbIntUnsigned.valueOf(reconnectTimeoutAfterFailure));
        }

        public PbDefaultable<PbIntUnsigned> getProbeTimeout() {
            return this.probeTimeout;
        }

        /**
         * Same rules as the reconnect timeouts: this overload alone can set the default marker,
         * and the two below always set an explicit value.
         */
        public Builder setProbeTimeout(final PbDefaultable<PbIntUnsigned> probeTimeout) {
            PbArguments.checkNotNull(probeTimeout, "probeTimeout");
            this.probeTimeout = probeTimeout;
            return this;
        }

        public Builder setProbeTimeout(final PbIntUnsigned probeTimeout) {
            return setProbeTimeout(PbDefaultable.of(probeTimeout));
        }

        public Builder setProbeTimeout(final int probeTimeout) {
            return setProbeTimeout(PbIntUnsigned.valueOf(probeTimeout));
        }


        /**
         * Each call creates a new instance from the current fields, and the builder stays usable
         * afterwards.
         */
        public XzwoSystemSessionEstablisherOptions build() {
            return new XzwoSystemSessionEstablisherOptions(this);
        }

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so no hash cache is shared between calls.
            // Builders with equal fields get equal hashes, which matches equals below comparing
            // built instances.
            return this.build().hashCode();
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
            return this.build().equals(other.build());
        }

        @Override
        public final String toString() {
            // Gives the same text as the built instance, that is, store(false).
            return this.build().toString();
        }
    }

    /**
     * Keys for nested stores. The strings are the names written to storage, so renaming one makes
     * restore miss values stored under the old name.
     */
    private enum Stores implements PbStoreField {
        ACCESS_DATA("accessData"),
        CUSTOM_LOCAL_ADDRESS_NETWORK_FILTER("customLocalAddressNetworkFilter");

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

    /**
     * Keys for single values, under the same naming rule as Stores. Each constant turns its string
     * into a PbStoreAddress once, when the enum is initialised.
     */
    private enum Values implements PbStoreField {
        LOCAL_ADDRESS_DETERMINATION_MODE("localAddressDeterminationMode"),
        LOCAL_PORT("localPort"),
        RECONNECT_ON_ACCESS_DATA_CHANGE("reconnectOnAccessDataChange"),
        RECONNECT_TIMEOUT_AFTER_SUCCESS("reconnectTimeoutAfterSuccess"),
        RECONNECT_TIMEOUT_AFTER_FAILURE("reconnectTimeoutAfterFailure"),
        PROBE_TIMEOUT("probeTimeout"),
        HEARTBEAT_INTERVAL("heartbeatInterval");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }
}
