/*
 * Holds the provisioning server's settings as an immutable value and converts them to and from a
 * PbStore. Changes go through Builder: newInstance or copyOf start one, setters replace whole
 * field values, and build copies those values into a new options object. restore reads the known
 * addresses of a store into a builder and carries the remaining entries as unknown options. store
 * writes the fields back, skipping empty optional fields and, unless includeDefaults is true,
 * defaultable fields left at their default, and then merges the unknown options. The Values and
 * Stores enums are the one list of addresses that both directions use.
 */
package de.galberex.xzwo.provisioning.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.provisioning.ProvisioningConnectionType;
import de.galberex.xzwo.provisioning.ProvisioningDeviceConfigTable;
import de.galberex.xzwo.provisioning.ProvisioningStaticVariableTable;

/**
 * Immutable options of a provisioning server: the SIP registration stack and the HTTP server it
 * works with, whether it answers multicast requests, the variables and device configurations it
 * hands out, how devices connect by default and whether the EUI-48 of a device must appear in the
 * subject of its TLS certificate.
 */
public final class ProvisioningServerOptions {

    /**
     * Effective values for the three defaultable settings while they are left at their default;
     * store resolves them through the static getters below.
     */
    private static final Boolean MULTICAST_RESPONDER_DEFAULT = Boolean.TRUE;

    private static final ProvisioningConnectionType DEFAULT_CONNECTION_TYPE_DEFAULT = ProvisioningConnectionType.HTTPS;

    private static final Boolean CHECK_EUI48_IN_TLS_SUBJECT_DEFAULT = Boolean.FALSE;

    /**
     * Built from a fresh builder, so every field is empty or default and the unknown options are
     * empty. The builder's field initializers read none of the constants above, and those
     * constants are set earlier in source order.
     */
    private static final ProvisioningServerOptions DEFAULT_INSTANCE = new ProvisioningServerOptions(Builder.newInstance());

    public static ProvisioningServerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(), so the same parsing and dropping rules apply,
     * and a null store fails the argument check there.
     */
    public static ProvisioningServerOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Read by store through orDefault when multicastResponder is still at its default.
     */
    public static Boolean getMulticastResponderDefault() {
        return MULTICAST_RESPONDER_DEFAULT;
    }

    public static ProvisioningConnectionType getDefaultConnectionTypeDefault() {
        return DEFAULT_CONNECTION_TYPE_DEFAULT;
    }

    public static Boolean getCheckEui48InTlsSubjectDefault() {
        return CHECK_EUI48_IN_TLS_SUBJECT_DEFAULT;
    }

    /**
     * The addresses of the scalar settings; restore() removes each of them from the unknown
     * options, so a new setting must be added here or it will also be kept as an unknown option.
     */
    public enum Values implements PbStoreField {
        SIPREG_STACK_NAME("sipregStackName"),
        HTTP_SERVER_NAME("httpServerName"),
        MULTICAST_RESPONDER("multicastResponder"),
        DEFAULT_CONNECTION_TYPE("defaultConnectionType"),
        CHECK_EUI48_IN_TLS_SUBJECT("checkEui48InTlsSubject");

        private final PbStoreAddress address;

        /**
         * Each constant turns its key into a PbStoreAddress once. Renaming a key string makes an
         * older store's value under the old key end up in the unknown options on restore.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        STATIC_VARIABLES("staticVariables"),
        DEVICE_CONFIG("deviceConfig");

        private final PbStoreAddress address;

        /**
         * store writes the nested tables under these keys with setStore, and restore reads them
         * back with getStore.
         */
        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        /**
         * The builder holds only the field initializers below: empty names and tables, default
         * flags and connection type, and no unknown options.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Takes every field of source, unknown options included, so building without changes gives
         * an equal object.
         */
        public static Builder copyOf(final ProvisioningServerOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Copies the whole input. Known addresses are deleted from this copy only, and the
            // reads below use the original store, so deleting first does not hide any value from
            // parsing.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // A value at a known address is deleted here even when it later fails to parse, so
            // such a value is lost rather than carried as an unknown option.
            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Takes the name only if CsObjectRecordName.fromString accepts the text. A missing key
            // or rejected text leaves the name empty.
            final PbOptional<CsObjectRecordName> sipregStackName = CsObjectRecordName.fromString(store.getValue(Values.SIPREG_STACK_NAME.getAddress()));
            if ( sipregStackName.isPresent() ) {
                builder.setSipregStackName(sipregStackName.get());
            }

            final PbOptional<CsObjectRecordName> httpServerName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_SERVER_NAME.getAddress()));
            if ( httpServerName.isPresent() ) {
                builder.setHttpServerName(httpServerName.get());
            }

            // Set through the Boolean overload, so a stored value equal to the default becomes
            // explicit, and store writes it again even with includeDefaults false.
            final PbOptional<Boolean> multicastResponder = store.getValueBool(Values.MULTICAST_RESPONDER.getAddress());
            if ( multicastResponder.isPresent() ) {
                builder.setMulticastResponder(multicastResponder.get());
            }

            // A present nested store is handed to the table's own restore, which decides what it
            // accepts.
            final PbOptional<PbStore> staticVariablesStore = store.getStore(Stores.STATIC_VARIABLES.getAddress());
            if ( staticVariablesStore.isPresent() ) {
                builder.setStaticVariables(ProvisioningStaticVariableTable.restore(staticVariablesStore.get()));
            }

            final PbOptional<PbStore> deviceConfigStore = store.getStore(Stores.DEVICE_CONFIG.getAddress());
            if ( deviceConfigStore.isPresent() ) {
                builder.setDeviceConfig(ProvisioningDeviceConfigTable.restore(deviceConfigStore.get()));
            }

            // store writes this type with toString, so fromString has to accept that text for a
            // stored type to come back. Text that fromString rejects leaves the default.
            final PbOptional<ProvisioningConnectionType> defaultConnectionType = ProvisioningConnectionType.fromString(store.getValue(Values.DEFAULT_CONNECTION_TYPE.getAddress()));
            if ( defaultConnectionType.isPresent() ) {
                builder.setDefaultConnectionType(defaultConnectionType.get());
            }

            final PbOptional<Boolean> checkEui48InTlsSubject = store.getValueBool(Values.CHECK_EUI48_IN_TLS_SUBJECT.getAddress());
            if ( checkEui48InTlsSubject.isPresent() ) {
                builder.setCheckEui48InTlsSubject(checkEui48InTlsSubject.get());
            }

            // Set after the reads so that the builder gets the copy with every known address
            // already removed.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * store writes an optional field only when it is present. It writes a defaultable field
         * when it has been set, or when includeDefaults is true.
         */
        private PbOptional<CsObjectRecordName> sipregStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> httpServerName = PbOptional.empty();
        private PbDefaultable<Boolean> multicastResponder = PbDefaultable.getDefault();
        private PbOptional<ProvisioningStaticVariableTable> staticVariables = PbOptional.empty();
        private PbOptional<ProvisioningDeviceConfigTable> deviceConfig = PbOptional.empty();
        private PbDefaultable<ProvisioningConnectionType> defaultConnectionType = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> checkEui48InTlsSubject = PbDefaultable.getDefault();
        /**
         * Starts as the empty store so that store can always merge it and hashCode can always call
         * it.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Shares the source's values instead of copying them. Because setters swap whole values,
         * later changes to this builder do not reach source.
         */
        private Builder(final ProvisioningServerOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.sipregStackName = source.sipregStackName;
            this.httpServerName = source.httpServerName;
            this.multicastResponder = source.multicastResponder;
            this.staticVariables = source.staticVariables;
            this.deviceConfig = source.deviceConfig;
            this.defaultConnectionType = source.defaultConnectionType;
            this.checkEui48InTlsSubject = source.checkEui48InTlsSubject;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getSipregStackName() {
            return this.sipregStackName;
        }

        /**
         * Passing PbOptional.empty() clears the name. The null check rejects only a missing
         * wrapper.
         */
        public Builder setSipregStackName(final PbOptional<CsObjectRecordName> sipregStackName) {
            PbArguments.checkNotNull(sipregStackName, "sipregStackName");
            this.sipregStackName = sipregStackName;
            return this;
        }

        /**
         * Wraps the name with PbOptional.of; clearing needs the PbOptional overload above.
         */
        public Builder setSipregStackName(final CsObjectRecordName sipregStackName) {
            return setSipregStackName(PbOptional.of(sipregStackName));
        }

        public PbOptional<CsObjectRecordName> getHttpServerName() {
            return this.httpServerName;
        }

        public Builder setHttpServerName(final PbOptional<CsObjectRecordName> httpServerName) {
            PbArguments.checkNotNull(httpServerName, "httpServerName");
            this.httpServerName = httpServerName;
            return this;
        }

        public Builder setHttpServerName(final CsObjectRecordName httpServerName) {
            return setHttpServerName(PbOptional.of(httpServerName));
        }

        public PbDefaultable<Boolean> getMulticastResponder() {
            return this.multicastResponder;
        }

        /**
         * Passing PbDefaultable.getDefault() returns the setting to its default, so store leaves
         * it out again unless includeDefaults is true.
         */
        public Builder setMulticastResponder(final PbDefaultable<Boolean> multicastResponder) {
            PbArguments.checkNotNull(multicastResponder, "multicastResponder");
            this.multicastResponder = multicastResponder;
            return this;
        }

        /**
         * Marks the value as explicitly set even when it equals the default, so store writes it
         * even with includeDefaults false.
         */
        public Builder setMulticastResponder(final Boolean multicastResponder) {
            return setMulticastResponder(PbDefaultable.of(multicastResponder));
        }

        /**
         * Boxes the primitive and goes through the Boolean overload.
         */
        public Builder setMulticastResponder(final boolean multicastResponder) {
            return setMulticastResponder(Boolean.valueOf(multicastResponder));
        }

        public PbOptional<ProvisioningStaticVariableTable> getStaticVariables() {
            return this.staticVariables;
        }

        public Builder setStaticVariables(final PbOptional<ProvisioningStaticVariableTable> staticVariables) {
            PbArguments.checkNotNull(staticVariables, "staticVariables");
            this.staticVariables = staticVariables;
            return this;
        }

        public Builder setStaticVariables(final ProvisioningStaticVariableTable staticVariables) {
            return setStaticVariables(PbOptional.of(staticVariables));
        }

        public PbOptional<ProvisioningDeviceConfigTable> getDeviceConfig() {
            return this.deviceConfig;
        }

        public Builder setDeviceConfig(final PbOptional<ProvisioningDeviceConfigTable> deviceConfig) {
            PbArguments.checkNotNull(deviceConfig, "deviceConfig");
            this.deviceConfig = deviceConfig;
            return this;
        }

        public Builder setDeviceConfig(final ProvisioningDeviceConfigTable deviceConfig) {
            return setDeviceConfig(PbOptional.of(deviceConfig));
        }

        public PbDefaultable<ProvisioningConnectionType> getDefaultConnectionType() {
            return this.defaultConnectionType;
        }

        /**
         * Resetting to PbDefaultable.getDefault() makes store fall back to
         * getDefaultConnectionTypeDefault again.
         */
        public Builder setDefaultConnectionType(final PbDefaultable<ProvisioningConnectionType> defaultConnectionType) {
            PbArguments.checkNotNull(defaultConnectionType, "defaultConnectionType");
            this.defaultConnectionType = defaultConnectionType;
            return this;
        }

        public Builder setDefaultConnectionType(final ProvisioningConnectionType defaultConnectionType) {
            return setDefaultConnectionType(PbDefaultable.of(defaultConnectionType));
        }

        public PbDefaultable<Boolean> getCheckEui48InTlsSubject() {
            return this.checkEui48InTlsSubject;
        }

        public Builder setCheckEui48InTlsSubject(final PbDefaultable<Boolean> checkEui48InTlsSubject) {
            PbArguments.checkNotNull(checkEui48InTlsSubject, "checkEui48InTlsSubject");
            this.checkEui48InTlsSubject = checkEui48InTlsSubject;
            return this;
        }

        public Builder setCheckEui48InTlsSubject(final Boolean checkEui48InTlsSubject) {
            return setCheckEui48InTlsSubject(PbDefaultable.of(checkEui48InTlsSubject));
        }

        public Builder setCheckEui48InTlsSubject(final boolean checkEui48InTlsSubject) {
            return setCheckEui48InTlsSubject(Boolean.valueOf(checkEui48InTlsSubject));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the carried entries as a whole. store merges them after the known fields, and
         * restore is the path that ensures they hold no known address.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call makes a new options object. The builder stays usable, and later setter calls
         * do not affect objects already built.
         */
        public ProvisioningServerOptions build() {
            return new ProvisioningServerOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            // Builds a temporary object first, so the result matches what build().store would give
            // at this moment.
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal exactly when the objects they would build now are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * All fields are final and set once from the builder, so every getter returns the same value
     * for the whole life of the object.
     */
    private final PbOptional<CsObjectRecordName> sipregStackName;
    private final PbOptional<CsObjectRecordName> httpServerName;
    private final PbDefaultable<Boolean> multicastResponder;
    private final PbOptional<ProvisioningStaticVariableTable> staticVariables;
    private final PbOptional<ProvisioningDeviceConfigTable> deviceConfig;
    private final PbDefaultable<ProvisioningConnectionType> defaultConnectionType;
    private final PbDefaultable<Boolean> checkEui48InTlsSubject;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Takes the builder's current values as they are. Builder setters replace fields instead of
     * changing the values they hold, so later setter calls do not reach this object.
     */
    private ProvisioningServerOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.sipregStackName = builder.sipregStackName;
        this.httpServerName = builder.httpServerName;
        this.multicastResponder = builder.multicastResponder;
        this.staticVariables = builder.staticVariables;
        this.deviceConfig = builder.deviceConfig;
        this.defaultConnectionType = builder.defaultConnectionType;
        this.checkEui48InTlsSubject = builder.checkEui48InTlsSubject;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getSipregStackName() {
        return this.sipregStackName;
    }

    public PbOptional<CsObjectRecordName> getHttpServerName() {
        return this.httpServerName;
    }

    /**
     * Returns the raw defaultable. Callers resolve it with
     * orDefault(getMulticastResponderDefault()), as store does.
     */
    public PbDefaultable<Boolean> getMulticastResponder() {
        return this.multicastResponder;
    }

    public PbOptional<ProvisioningStaticVariableTable> getStaticVariables() {
        return this.staticVariables;
    }

    public PbOptional<ProvisioningDeviceConfigTable> getDeviceConfig() {
        return this.deviceConfig;
    }

    public PbDefaultable<ProvisioningConnectionType> getDefaultConnectionType() {
        return this.defaultConnectionType;
    }

    public PbDefaultable<Boolean> getCheckEui48InTlsSubject() {
        return this.checkEui48InTlsSubject;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        // Starts from an empty store, so a field skipped below is absent from the result, and
        // restore then keeps its builder default.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.sipregStackName.isPresent() ) {
            // Written as text through toString; restore reads it back with
            // CsObjectRecordName.fromString.
            storeBuilder.setValue(Values.SIPREG_STACK_NAME.getAddress(), this.sipregStackName.get().toString());
        }

        if ( this.httpServerName.isPresent() ) {
            storeBuilder.setValue(Values.HTTP_SERVER_NAME.getAddress(), this.httpServerName.get().toString());
        }

        // For example, a default value with includeDefaults false writes nothing. With
        // includeDefaults true it writes the resolved default, true. An explicit false is written
        // in both cases.
        if ( ( !this.multicastResponder.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.MULTICAST_RESPONDER.getAddress(), this.multicastResponder.orDefault(getMulticastResponderDefault()).booleanValue());
        }

        if ( this.staticVariables.isPresent() ) {
            // The static variable table's store takes no flag, so includeDefaults does not reach
            // it, while the device config below receives it.
            storeBuilder.setStore(Stores.STATIC_VARIABLES.getAddress(), this.staticVariables.get().store());
        }

        if ( this.deviceConfig.isPresent() ) {
            storeBuilder.setStore(Stores.DEVICE_CONFIG.getAddress(), this.deviceConfig.get().store(includeDefaults));
        }

        if ( ( !this.defaultConnectionType.isDefault() || includeDefaults ) ) {
            // Written with toString and read back through ProvisioningConnectionType.fromString in
            // restore.
            storeBuilder.setValue(Values.DEFAULT_CONNECTION_TYPE.getAddress(), this.defaultConnectionType.orDefault(getDefaultConnectionTypeDefault()).toString());
        }

        if ( ( !this.checkEui48InTlsSubject.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.CHECK_EUI48_IN_TLS_SUBJECT.getAddress(), this.checkEui48InTlsSubject.orDefault(getCheckEui48InTlsSubjectDefault()).booleanValue());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The new builder starts with every field of this object, unknown options included.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once. If the fields really hash to 0, the hash is recomputed on each
        // call, and it comes out the same because the fields are final.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Each step computes result = 31 * result + fieldHash, with int overflow wrapping. For
            // example, the first step from 1 with a field hash of 5 gives 36.
            result = prime * result + this.sipregStackName.hashCode();
            result = prime * result + this.httpServerName.hashCode();
            result = prime * result + this.multicastResponder.hashCode();
            result = prime * result + this.staticVariables.hashCode();
            result = prime * result + this.deviceConfig.hashCode();
            result = prime * result + this.defaultConnectionType.hashCode();
            result = prime * result + this.checkEui48InTlsSubject.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof ProvisioningServerOptions) ) {
            return false;
        }
        final ProvisioningServerOptions other = (ProvisioningServerOptions) obj;
        // Equal objects share a hash, so two differing cached hashes prove inequality. The check
        // applies only when both hashes have already been computed.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        // Every field that hashCode combines is compared here, which keeps equal objects on equal
        // hashes. A new field belongs in both methods, in both constructors, in restore and in
        // store.
        if ( !this.sipregStackName.equals(other.sipregStackName) ) {
            return false;
        }
        if ( !this.httpServerName.equals(other.httpServerName) ) {
            return false;
        }
        if ( !this.multicastResponder.equals(other.multicastResponder) ) {
            return false;
        }
        if ( !this.staticVariables.equals(other.staticVariables) ) {
            return false;
        }
        if ( !this.deviceConfig.equals(other.deviceConfig) ) {
            return false;
        }
        if ( !this.defaultConnectionType.equals(other.defaultConnectionType) ) {
            return false;
        }
        if ( !this.checkEui48InTlsSubject.equals(other.checkEui48InTlsSubject) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    /**
     * store(false) leaves out untouched defaults. An explicit value equal to its default therefore
     * prints differently from the default, and equals also tells the two apart.
     */
    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false).toString();
    }
}
