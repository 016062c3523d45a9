/*
 * Holds an immutable set of options (two optional record names, two wait timeouts with fallback
 * defaults, a nested server configuration and a store of unrecognised entries) and converts it to
 * and from a PbStore. Builder.restore reads a store, applies each known field that parses, and
 * keeps every remaining entry as unknown options. store writes the known fields and then merges
 * the unknown options into the result. Instances are only made through Builder, whose field
 * references build copies into final fields, and hashCode is computed lazily and cached.
 */
package de.galberex.xzwo.telucma;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class TelucmaOptions {

    /**
     * Fallback used by store when waitTimeoutMin holds no explicit value and defaults are
     * requested; restore never puts it into the builder, so a restored instance without the key
     * stays in the default state.
     */
    private static final PbIntUnsigned WAIT_TIMEOUT_MIN_DEFAULT = PbIntUnsigned.valueOf(2000);

    /**
     * Fallback for waitTimeoutMax, used the same way as the minimum default above.
     */
    private static final PbIntUnsigned WAIT_TIMEOUT_MAX_DEFAULT = PbIntUnsigned.valueOf(300000);

    /**
     * Built from an untouched Builder: both names empty, both timeouts in the default state, the
     * default server configuration and an empty unknown-options store.
     */
    private static final TelucmaOptions DEFAULT_INSTANCE = new TelucmaOptions(Builder.newInstance());

    public static TelucmaOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(); that method decides how known and unknown entries
     * are split.
     */
    public static TelucmaOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static PbIntUnsigned getWaitTimeoutMinDefault() {
        return WAIT_TIMEOUT_MIN_DEFAULT;
    }

    public static PbIntUnsigned getWaitTimeoutMaxDefault() {
        return WAIT_TIMEOUT_MAX_DEFAULT;
    }

    /**
     * Addresses of the scalar entries; Builder.restore deletes every constant's address from its
     * unknown-options copy, so a new scalar option needs a constant here or its key would also be
     * kept among the unknown options.
     */
    private enum Values implements PbStoreField {

        IPC_CLIENT_NAME("ipcClientName"),

        MNS_STACK_NAME("mnsStackName"),

        WAIT_TIMEOUT_MIN("waitTimeoutMin"),

        WAIT_TIMEOUT_MAX("waitTimeoutMax"),

        ;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Addresses of nested stores, which Builder.restore removes with delStore rather than
     * delValue.
     */
    private enum Stores implements PbStoreField {

        SERVER_CONFIGURATION("serverConfiguration"),

        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private final PbOptional<CsObjectRecordName> ipcClientName;

    private final PbOptional<CsObjectRecordName> mnsStackName;

    private final PbDefaultable<PbIntUnsigned> waitTimeoutMin;

    private final PbDefaultable<PbIntUnsigned> waitTimeoutMax;

    private final TelucmaServerConfiguration serverConfiguration;

    /**
     * Entries of a restored store at addresses not listed in Values or Stores, plus leftover
     * server-configuration entries placed under that configuration's address; merged into the
     * output of store.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily cached hashCode; 0 means not yet computed, so an object whose hash really is 0
     * recomputes it on each call.
     */
    private int hash;

    private TelucmaOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        ipcClientName = builder.ipcClientName;
        mnsStackName = builder.mnsStackName;
        waitTimeoutMin = builder.waitTimeoutMin;
        waitTimeoutMax = builder.waitTimeoutMax;
        serverConfiguration = builder.serverConfiguration;
        unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getIpcClientName() {
        return ipcClientName;
    }

    public PbOptional<CsObjectRecordName> getMnsStackName() {
        return mnsStackName;
    }

    public PbDefaultable<PbIntUnsigned> getWaitTimeoutMin() {
        return waitTimeoutMin;
    }

    public PbDefaultable<PbIntUnsigned> getWaitTimeoutMax() {
        return waitTimeoutMax;
    }

    public TelucmaServerConfiguration getServerConfiguration() {
        return serverConfiguration;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Writes each optional name only when present. A timeout is written when it holds an explicit
     * value or includeDefaults is true; in the latter case a default-state waitTimeoutMin falls
     * back to 2000 and waitTimeoutMax to 300000 through orDefault. The server configuration is
     * always written, and the unknown options are merged last, after every known field has been
     * set.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (ipcClientName.isPresent()) {
            storeBuilder.setValue(Values.IPC_CLIENT_NAME.getAddress(), ipcClientName.get());
        }
        if (mnsStackName.isPresent()) {
            storeBuilder.setValue(Values.MNS_STACK_NAME.getAddress(), mnsStackName.get());
        }
        if (!waitTimeoutMin.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.WAIT_TIMEOUT_MIN.getAddress(),
                    waitTimeoutMin.orDefault(getWaitTimeoutMinDefault()).intValue());
        }
        if (!waitTimeoutMax.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.WAIT_TIMEOUT_MAX.getAddress(),
                    waitTimeoutMax.orDefault(getWaitTimeoutMaxDefault()).intValue());
        }
        storeBuilder.setStore(Stores.SERVER_CONFIGURATION.getAddress(), serverConfiguration.store());
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Recomputed whenever the cache is 0; all fields are final, so a stored value stays valid
        // for the object's lifetime.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + ipcClientName.hashCode();
            result = prime * result + mnsStackName.hashCode();
            result = prime * result + waitTimeoutMin.hashCode();
            result = prime * result + waitTimeoutMax.hashCode();
            result = prime * result + serverConfiguration.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TelucmaOptions)) {
            return false;
        }
        final TelucmaOptions other = (TelucmaOptions) obj;
        // Equal instances produce equal hashes, so two cached hashes that differ prove inequality
        // without comparing fields; a hash of 0 means not cached and skips this shortcut.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!ipcClientName.equals(other.ipcClientName)) {
            return false;
        }
        if (!mnsStackName.equals(other.mnsStackName)) {
            return false;
        }
        if (!waitTimeoutMin.equals(other.waitTimeoutMin)) {
            return false;
        }
        if (!waitTimeoutMax.equals(other.waitTimeoutMax)) {
            return false;
        }
        if (!serverConfiguration.equals(other.serverConfiguration)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // store(false) leaves out default-state timeouts, so the text shows only explicitly set
        // values plus the server configuration and the unknown entries.
        return store(false).toString();
    }

    /**
     * Mutable counterpart; build copies the current field references into a new TelucmaOptions, so
     * the builder can keep changing afterwards without affecting instances already built.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelucmaOptions source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Whatever remains after removing the known fields is kept as unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // A known key whose value fromString does not turn into a name is already deleted from
            // the unknown copy, so it ends up in neither the name field nor the unknown options;
            // the same holds for the other scalar fields below.
            final PbOptional<CsObjectRecordName> ipcClientName = CsObjectRecordName.fromString(store.getValue(Values.IPC_CLIENT_NAME.getAddress()));
            if (ipcClientName.isPresent()) {
                builder.setIpcClientName(ipcClientName);
            }
            final PbOptional<CsObjectRecordName> mnsStackName = CsObjectRecordName.fromString(store.getValue(Values.MNS_STACK_NAME.getAddress()));
            if (mnsStackName.isPresent()) {
                builder.setMnsStackName(mnsStackName);
            }
            // If fromInt yields a value, for example from a stored 5000, it becomes an explicit
            // value that store(false) writes back; a missing key leaves the default state, so
            // store(false) omits it again.
            final PbOptional<PbIntUnsigned> waitTimeoutMin = PbIntUnsigned.fromInt(store.getValueInt(Values.WAIT_TIMEOUT_MIN.getAddress()));
            if (waitTimeoutMin.isPresent()) {
                builder.setWaitTimeoutMin(waitTimeoutMin.get());
            }
            final PbOptional<PbIntUnsigned> waitTimeoutMax = PbIntUnsigned.fromInt(store.getValueInt(Values.WAIT_TIMEOUT_MAX.getAddress()));
            if (waitTimeoutMax.isPresent()) {
                builder.setWaitTimeoutMax(waitTimeoutMax.get());
            }
            // The known server-configuration fields are restored by TelucmaServerConfiguration,
            // which keeps no unknown entries itself; its leftovers go under the same
            // serverConfiguration address in these unknown options, and store merges them after
            // writing the known configuration there. Without the sub-store the default
            // configuration from the constructor stays.
            final PbOptional<PbStore> serverConfigurationStore = store.getStore(Stores.SERVER_CONFIGURATION.getAddress());
            if (serverConfigurationStore.isPresent()) {
                builder.setServerConfiguration(TelucmaServerConfiguration.restore(serverConfigurationStore.get()));
                final PbStore serverConfigurationUnknownOptionsStore = TelucmaServerConfiguration.restoreUnknownOptions(serverConfigurationStore.get());
                // An empty leftover store is not added, so a sub-store holding only known fields
                // leaves the unknown options unchanged.
                if (!serverConfigurationUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.SERVER_CONFIGURATION.getAddress(),
                            serverConfigurationUnknownOptionsStore);
                }
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbOptional<CsObjectRecordName> ipcClientName;

        private PbOptional<CsObjectRecordName> mnsStackName;

        private PbDefaultable<PbIntUnsigned> waitTimeoutMin;

        private PbDefaultable<PbIntUnsigned> waitTimeoutMax;

        private TelucmaServerConfiguration serverConfiguration;

        private PbStore unknownOptions;

        /**
         * Start state matching getDefaultInstance: empty names, default-state timeouts, default
         * server configuration, empty unknown options.
         */
        private Builder() {
            ipcClientName = PbOptional.empty();
            mnsStackName = PbOptional.empty();
            waitTimeoutMin = PbDefaultable.getDefault();
            waitTimeoutMax = PbDefaultable.getDefault();
            serverConfiguration = TelucmaServerConfiguration.getDefaultInstance();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Copies references only; later setter calls replace this builder's fields and leave
         * source unchanged.
         */
        private Builder(final TelucmaOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.ipcClientName = source.ipcClientName;
            this.mnsStackName = source.mnsStackName;
            this.waitTimeoutMin = source.waitTimeoutMin;
            this.waitTimeoutMax = source.waitTimeoutMax;
            this.serverConfiguration = source.serverConfiguration;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getIpcClientName() {
            return ipcClientName;
        }

        /**
         * Passing PbOptional.empty() clears the name; the single-value overloads always make it
         * present.
         */
        public Builder setIpcClientName(final PbOptional<CsObjectRecordName> ipcClientName) {
            PbArguments.checkNotNull(ipcClientName, "ipcClientName");
            this.ipcClientName = ipcClientName;
            return this;
        }

        public Builder setIpcClientName(final CsObjectRecordName ipcClientName) {
            return setIpcClientName(PbOptional.of(ipcClientName));
        }

        /**
         * The string goes through CsObjectRecordName.newInstance, so any check that factory
         * applies happens at set time.
         */
        public Builder setIpcClientName(final String ipcClientName) {
            return setIpcClientName(CsObjectRecordName.newInstance(ipcClientName));
        }

        public PbOptional<CsObjectRecordName> getMnsStackName() {
            return mnsStackName;
        }

        public Builder setMnsStackName(final PbOptional<CsObjectRecordName> mnsStackName) {
            PbArguments.checkNotNull(mnsStackName, "mnsStackName");
            this.mnsStackName = mnsStackName;
            return this;
        }

        public Builder setMnsStackName(final CsObjectRecordName mnsStackName) {
            return setMnsStackName(PbOptional.of(mnsStackName));
        }

        public Builder setMnsStackName(final String mnsStackName) {
            return setMnsStackName(CsObjectRecordName.newInstance(mnsStackName));
        }

        public PbDefaultable<PbIntUnsigned> getWaitTimeoutMin() {
            return waitTimeoutMin;
        }

        /**
         * Passing the default state again makes store(false) omit this timeout; the other
         * overloads always store an explicit value.
         */
        public Builder setWaitTimeoutMin(final PbDefaultable<PbIntUnsigned> waitTimeoutMin) {
            PbArguments.checkNotNull(waitTimeoutMin, "waitTimeoutMin");
            this.waitTimeoutMin = waitTimeoutMin;
            return this;
        }

        public Builder setWaitTimeoutMin(final PbIntUnsigned waitTimeoutMin) {
            return setWaitTimeoutMin(PbDefaultable.of(waitTimeoutMin));
        }

        /**
         * Wrapped through PbIntUnsigned.valueOf and then held as an explicit value.
         */
        public Builder setWaitTimeoutMin(final int waitTimeoutMin) {
            return setWaitTimeoutMin(PbIntUnsigned.valueOf(waitTimeoutMin));
        }

        public PbDefaultable<PbIntUnsigned> getWaitTimeoutMax() {
            return waitTimeoutMax;
        }

        public Builder setWaitTimeoutMax(final PbDefaultable<PbIntUnsigned> waitTimeoutMax) {
            PbArguments.checkNotNull(waitTimeoutMax, "waitTimeoutMax");
            this.waitTimeoutMax = waitTimeoutMax;
            return this;
        }

        public Builder setWaitTimeoutMax(final PbIntUnsigned waitTimeoutMax) {
            return setWaitTimeoutMax(PbDefaultable.of(waitTimeoutMax));
        }

        public Builder setWaitTimeoutMax(final int waitTimeoutMax) {
            return setWaitTimeoutMax(PbIntUnsigned.valueOf(waitTimeoutMax));
        }

        public TelucmaServerConfiguration getServerConfiguration() {
            return serverConfiguration;
        }

        public Builder setServerConfiguration(final TelucmaServerConfiguration serverConfiguration) {
            PbArguments.checkNotNull(serverConfiguration, "serverConfiguration");
            this.serverConfiguration = serverConfiguration;
            return this;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces the whole unknown-options store, including any entries nested under the
         * serverConfiguration address.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelucmaOptions build() {
            return new TelucmaOptions(this);
        }

        /**
         * Builds a fresh instance on every call.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString each build a new TelucmaOptions, so they follow the
         * builder's current contents and never reuse a cached hash; changing a builder after
         * placing it in a hash-based collection changes its hash.
         */
        @Override
        public int hashCode() {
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
