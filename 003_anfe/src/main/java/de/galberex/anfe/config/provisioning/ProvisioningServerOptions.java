package de.galberex.anfe.config.provisioning;

import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameMap;
import de.galberex.xzwo.provisioning.ProvisioningConnectionType;
import de.galberex.xzwo.provisioning.ProvisioningDeviceConfigTable;
import de.galberex.xzwo.provisioning.ProvisioningStaticVariableTable;

// Struct
public final class ProvisioningServerOptions {
    public static ProvisioningServerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ProvisioningServerOptions restore(final Store store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    public static boolean getMulticastResponderDefault() {
        return de.galberex.xzwo.provisioning.server.ProvisioningServerOptions.getMulticastResponderDefault();
    }

    public static boolean getCheckEui48InTlsSubjectDefault() {
        return de.galberex.xzwo.provisioning.server.ProvisioningServerOptions.getCheckEui48InTlsSubjectDefault();
    }

    public static ProvisioningConnectionType getDefaultConnectionTypeDefault() {
        return de.galberex.xzwo.provisioning.server.ProvisioningServerOptions.getDefaultConnectionTypeDefault();
    }

    /**
     * This takes the builder's current references without copying them. Immutability of the result
     * rests on the field types themselves, since the builder only swaps references.
     */
    private ProvisioningServerOptions(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");

        this.sipRegistrarName = builder.sipRegistrarName;
        this.httpServerName = builder.httpServerName;
        this.multicastResponder = builder.multicastResponder;
        this.staticVariables = builder.staticVariables;
        this.deviceConfig = builder.deviceConfig;
        this.defaultConnectionType = builder.defaultConnectionType;
        this.checkEui48InTlsSubject = builder.checkEui48InTlsSubject;
        this.unknownOptions = builder.unknownOptions;
    }

    public Optional<CsObjectRecordName> getSipRegistrarName() {
        return sipRegistrarName;
    }

    public Optional<CsObjectRecordName> getHttpServerName() {
        return httpServerName;
    }

    public Defaultable<Boolean> getMulticastResponder() {
        return multicastResponder;
    }

    public Optional<ProvisioningStaticVariableTable> getStaticVariables() {
        return staticVariables;
    }

    public Optional<ProvisioningDeviceConfigTable> getDeviceConfig() {
        return deviceConfig;
    }

    public Defaultable<ProvisioningConnectionType> getDefaultConnectionType() {
        return defaultConnectionType;
    }

    public Defaultable<Boolean> getCheckEui48InTlsSubject() {
        return checkEui48InTlsSubject;
    }

    public Store getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Writes only what differs from a default unless includeDefaults is true. Absent Optionals are
     * never written, and a Defaultable still at its default is written only when includeDefaults
     * is true, using the static default getter. For example, with includeDefaults false and
     * multicastResponder unset, the store has no multicastResponder entry at all.
     */
    public Store store(final boolean includeDefaults) {
        final Store.Builder storeBuilder = Store.Builder.newInstance();

        if(sipRegistrarName.isPresent()) {
            storeBuilder.setValue(Values.SIP_REGISTRAR_NAME.getAddress(), sipRegistrarName.get());
        }

        if(httpServerName.isPresent()) {
            storeBuilder.setValue(Values.HTTP_SERVER_NAME.getAddress(), httpServerName.get());
        }

        if(!multicastResponder.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.MULTICAST_RESPONDER.getAddress(), multicastResponder.orDefault(getMulticastResponderDefault()));
        }

        if(staticVariables.isPresent()) {
            storeBuilder.setStore(Stores.STATIC_VARIABLES.getAddress(), staticVariables.get().store());
        }

        if(deviceConfig.isPresent()) {
            storeBuilder.setStore(Stores.DEVICE_CONFIG.getAddress(), deviceConfig.get().store(includeDefaults));
        }

        if(!defaultConnectionType.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.DEFAULT_CONNECTION_TYPE.getAddress(), defaultConnectionType.orDefault(getDefaultConnectionTypeDefault()));
        }

        if(!checkEui48InTlsSubject.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.CHECK_EUI_48_IN_TLS_SUBJECT.getAddress(), checkEui48InTlsSubject.orDefault(getCheckEui48InTlsSubjectDefault()));
        }

        // Unknown options are merged last with overwrite set, so a key that was kept as unknown
        // but collides with a known address wins over the value written above. Restore strips the
        // known addresses, so a restored instance never carries such a collision.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The registrar name is translated through the map. When the map has no entry for it, the name
     * is passed through unchanged, so an unmapped name is used as the stack name as it stands. An
     * absent registrar name always yields an absent stack name.
     */
    public de.galberex.xzwo.provisioning.server.ProvisioningServerOptions.Builder toXzwoBuilder(final CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap) {
        Arguments.checkNotNull(sipRegistrarToXzwoSipregStackMap, "sipRegistrarToXzwoSipregStackMap");

        Optional<CsObjectRecordName> sipregStackName = Optional.empty();

        if(sipRegistrarName.isPresent()) {
            sipregStackName = sipRegistrarToXzwoSipregStackMap.get(sipRegistrarName.get());
            if(!sipregStackName.isPresent()) {
                sipregStackName = sipRegistrarName;
            }
        }

        return de.galberex.xzwo.provisioning.server.ProvisioningServerOptions.Builder.newInstance()
                .setSipregStackName(sipregStackName)
                .setHttpServerName(httpServerName)
                .setMulticastResponder(multicastResponder)
                .setStaticVariables(staticVariables)
                .setDeviceConfig(deviceConfig)
                .setDefaultConnectionType(defaultConnectionType)
                .setCheckEui48InTlsSubject(checkEui48InTlsSubject)
                .setUnknownOptions(unknownOptions)
                ;
    }

    public de.galberex.xzwo.provisioning.server.ProvisioningServerOptions toXzwo(final CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap) {
        return toXzwoBuilder(sipRegistrarToXzwoSipregStackMap).build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The hash is cached in a non-volatile field with 0 meaning "not computed". All fields are
     * final, so a racing thread at worst recomputes the same value. A hash that really is 0 is
     * recomputed on every call.
     */
    @Override
    public int hashCode() {
        int h = hash;
        if(h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + sipRegistrarName.hashCode();
            h = prime * h + httpServerName.hashCode();
            h = prime * h + multicastResponder.hashCode();
            h = prime * h + staticVariables.hashCode();
            h = prime * h + deviceConfig.hashCode();
            h = prime * h + defaultConnectionType.hashCode();
            h = prime * h + checkEui48InTlsSubject.hashCode();
            h = prime * h + unknownOptions.hashCode();
            hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(final Object obj) {
        if(this == obj) return true;
        if(!(obj instanceof ProvisioningServerOptions)) return false;

        final ProvisioningServerOptions other = (ProvisioningServerOptions) obj;
        // This shortcut compares cached hashes only when both sides have already computed theirs,
        // since 0 means unknown. Unequal hashes prove inequality; equal ones still fall through to
        // the field checks.
        if(hash != 0 && other.hash != 0 && hash != other.hash) return false;

        if(!sipRegistrarName.equals(other.sipRegistrarName)) return false;
        if(!httpServerName.equals(other.httpServerName)) return false;
        if(!multicastResponder.equals(other.multicastResponder)) return false;
        if(!staticVariables.equals(other.staticVariables)) return false;
        if(!deviceConfig.equals(other.deviceConfig)) return false;
        if(!defaultConnectionType.equals(other.defaultConnectionType)) return false;
        if(!checkEui48InTlsSubject.equals(other.checkEui48InTlsSubject)) return false;
        if(!unknownOptions.equals(other.unknownOptions)) return false;

        return true;
    }

    /**
     * This uses store(false), so fields holding their default are left out of the text. Two
     * instances that differ only in whether a default was set explicitly can therefore print alike
     * even though equals tells them apart. Defaultable.of(x) is not equal to
     * Defaultable.getDefault().
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    private final Optional<CsObjectRecordName> sipRegistrarName;
    private final Optional<CsObjectRecordName> httpServerName;
    private final Defaultable<Boolean> multicastResponder;
    private final Optional<ProvisioningStaticVariableTable> staticVariables;
    private final Optional<ProvisioningDeviceConfigTable> deviceConfig;
    private final Defaultable<ProvisioningConnectionType> defaultConnectionType;
    private final Defaultable<Boolean> checkEui48InTlsSubject;
    private final Store unknownOptions;

    private int hash;

    /**
     * This is built from an untouched Builder: absent Optionals, unset Defaultables and an empty
     * unknown store.
     */
    private static final ProvisioningServerOptions DEFAULT_INSTANCE = new ProvisioningServerOptions(Builder.newInstance());

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final ProvisioningServerOptions source) {
            return new Builder(source);
        }

        public static Builder restore(final Store store) throws PbRestorationException {
            Arguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Whatever is left after removing the known fields is kept as unknown options
            final Store.Builder unknownOptionsBuilder = store.newBuilder();
            for(final StoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for(final StoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // A value that is missing or does not parse leaves the builder at its empty default;
            // no exception is raised for it, and because the address was already removed above,
            // the text is not kept in the unknown options either.
            final Optional<CsObjectRecordName> sipRegistrarName = CsObjectRecordName.fromString(store.getValue(Values.SIP_REGISTRAR_NAME.getAddress()));
            if(sipRegistrarName.isPresent()) {
                builder.setSipRegistrarName(sipRegistrarName);
            }

            final Optional<CsObjectRecordName> httpServerName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_SERVER_NAME.getAddress()));
            if(httpServerName.isPresent()) {
                builder.setHttpServerName(httpServerName);
            }

            final Optional<Boolean> multicastResponder = store.getValueBool(Values.MULTICAST_RESPONDER.getAddress());
            if(multicastResponder.isPresent()) {
                builder.setMulticastResponder(multicastResponder.get());
            }

            // Sub-stores are restored through their own table types, and a PbRestorationException
            // from them propagates out of this method.
            final Optional<Store> staticVariablesStore = store.getStore(Stores.STATIC_VARIABLES.getAddress());
            if(staticVariablesStore.isPresent()) {
                builder.setStaticVariables(ProvisioningStaticVariableTable.restore(staticVariablesStore.get()));
            }

            final Optional<Store> deviceConfigStore = store.getStore(Stores.DEVICE_CONFIG.getAddress());
            if(deviceConfigStore.isPresent()) {
                builder.setDeviceConfig(ProvisioningDeviceConfigTable.restore(deviceConfigStore.get()));
            }

            final Optional<ProvisioningConnectionType> defaultConnectionType = ProvisioningConnectionType.fromString(store.getValue(Values.DEFAULT_CONNECTION_TYPE.getAddress()));
            if(defaultConnectionType.isPresent()) {
                builder.setDefaultConnectionType(defaultConnectionType.get());
            }

            final Optional<Boolean> checkEui48InTlsSubject = store.getValueBool(Values.CHECK_EUI_48_IN_TLS_SUBJECT.getAddress());
            if(checkEui48InTlsSubject.isPresent()) {
                builder.setCheckEui48InTlsSubject(checkEui48InTlsSubject.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Mirror of toXzwoBuilder with the reverse map: an unmapped stack name is taken over
         * unchanged as the registrar name. Round-tripping is only lossless when the two maps are
         * inverses of each other.
         */
        public static Builder fromXzwo(final de.galberex.xzwo.provisioning.server.ProvisioningServerOptions options, final CsObjectRecordNameMap xzwoSipregStackToSipRegistrarMap) {
            Arguments.checkNotNull(options, "options");
            Arguments.checkNotNull(xzwoSipregStackToSipRegistrarMap, "xzwoSipregStackToSipRegistrarMap");

            Optional<CsObjectRecordName> sipRegistrarName = Optional.empty();

            if(options.getSipregStackName().isPresent()) {
                sipRegistrarName = xzwoSipregStackToSipRegistrarMap.get(options.getSipregStackName().get());
                if(!sipRegistrarName.isPresent()) {
                    sipRegistrarName = options.getSipregStackName();
                }
            }

            return newInstance()
                    .setSipRegistrarName(sipRegistrarName)
                    .setHttpServerName(options.getHttpServerName())
                    .setMulticastResponder(options.getMulticastResponder())
                    .setStaticVariables(options.getStaticVariables())
                    .setDeviceConfig(options.getDeviceConfig())
                    .setDefaultConnectionType(options.getDefaultConnectionType())
                    .setCheckEui48InTlsSubject(options.getCheckEui48InTlsSubject())
                    .setUnknownOptions(options.getUnknownOptions())
                    ;
        }

        private Builder() {
        }

        private Builder(final ProvisioningServerOptions source) {
            Arguments.checkNotNull(source, "source");

            this.sipRegistrarName = source.sipRegistrarName;
            this.httpServerName = source.httpServerName;
            this.multicastResponder = source.multicastResponder;
            this.staticVariables = source.staticVariables;
            this.deviceConfig = source.deviceConfig;
            this.defaultConnectionType = source.defaultConnectionType;
            this.checkEui48InTlsSubject = source.checkEui48InTlsSubject;
            this.unknownOptions = source.unknownOptions;
        }

        public Optional<CsObjectRecordName> getSipRegistrarName() {
            return sipRegistrarName;
        }

        public Builder setSipRegistrarName(final Optional<CsObjectRecordName> sipRegistrarName) {
            Arguments.checkNotNull(sipRegistrarName, "sipRegistrarName");

            this.sipRegistrarName = sipRegistrarName;
            return this;
        }

        public Builder setSipRegistrarName(final CsObjectRecordName sipRegistrarName) {
            return setSipRegistrarName(de.galberex.base.Optional.of(sipRegistrarName));
        }

        /**
         * The String overload wraps the text as a record name and always sets it as present.
         */
        public Builder setSipRegistrarName(final String sipRegistrarName) {
            return setSipRegistrarName(CsObjectRecordName.newInstance(sipRegistrarName));
        }

        public Optional<CsObjectRecordName> getHttpServerName() {
            return httpServerName;
        }

        public Builder setHttpServerName(final Optional<CsObjectRecordName> httpServerName) {
            Arguments.checkNotNull(httpServerName, "httpServerName");

            this.httpServerName = httpServerName;
            return this;
        }

        public Builder setHttpServerName(final CsObjectRecordName httpServerName) {
            return setHttpServerName(de.galberex.base.Optional.of(httpServerName));
        }

        public Builder setHttpServerName(final String httpServerName) {
            return setHttpServerName(CsObjectRecordName.newInstance(httpServerName));
        }

        public Defaultable<Boolean> getMulticastResponder() {
            return multicastResponder;
        }

        public Builder setMulticastResponder(final Defaultable<Boolean> multicastResponder) {
            Arguments.checkNotNull(multicastResponder, "multicastResponder");

            this.multicastResponder = multicastResponder;
            return this;
        }

        /**
         * A boxed Boolean is wrapped as explicitly set rather than as default. Use the Defaultable
         * overload to reset the field to its default.
         */
        public Builder setMulticastResponder(final Boolean multicastResponder) {
            return setMulticastResponder(Defaultable.of(multicastResponder));
        }

        public Builder setMulticastResponder(final boolean multicastResponder) {
            return setMulticastResponder(Defaultable.of(multicastResponder));
        }

        public Optional<ProvisioningStaticVariableTable> getStaticVariables() {
            return staticVariables;
        }

        public Builder setStaticVariables(final Optional<ProvisioningStaticVariableTable> staticVariables) {
            Arguments.checkNotNull(staticVariables, "staticVariables");

            this.staticVariables = staticVariables;
            return this;
        }

        public Builder setStaticVariables(final ProvisioningStaticVariableTable staticVariables) {
            return setStaticVariables(de.galberex.base.Optional.of(staticVariables));
        }

        public Optional<ProvisioningDeviceConfigTable> getDeviceConfig() {
            return deviceConfig;
        }

        public Builder setDeviceConfig(final Optional<ProvisioningDeviceConfigTable> deviceConfig) {
            Arguments.checkNotNull(deviceConfig, "deviceConfig");

            this.deviceConfig = deviceConfig;
            return this;
        }

        public Builder setDeviceConfig(final ProvisioningDeviceConfigTable deviceConfig) {
            return setDeviceConfig(de.galberex.base.Optional.of(deviceConfig));
        }

        public Defaultable<ProvisioningConnectionType> getDefaultConnectionType() {
            return defaultConnectionType;
        }

        public Builder setDefaultConnectionType(final Defaultable<ProvisioningConnectionType> defaultConnectionType) {
            Arguments.checkNotNull(defaultConnectionType, "defaultConnectionType");

            this.defaultConnectionType = defaultConnectionType;
            return this;
        }

        public Builder setDefaultConnectionType(final ProvisioningConnectionType defaultConnectionType) {
            return setDefaultConnectionType(Defaultable.of(defaultConnectionType));
        }

        public Defaultable<Boolean> getCheckEui48InTlsSubject() {
            return checkEui48InTlsSubject;
        }

        public Builder setCheckEui48InTlsSubject(final Defaultable<Boolean> checkEui48InTlsSubject) {
            Arguments.checkNotNull(checkEui48InTlsSubject, "checkEui48InTlsSubject");

            this.checkEui48InTlsSubject = checkEui48InTlsSubject;
            return this;
        }

        public Builder setCheckEui48InTlsSubject(final Boolean checkEui48InTlsSubject) {
            return setCheckEui48InTlsSubject(Defaultable.of(checkEui48InTlsSubject));
        }

        public Store getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final Store unknownOptions) {
            Arguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        public ProvisioningServerOptions build() {
            return new ProvisioningServerOptions(this);
        }

        public Store store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        public de.galberex.xzwo.provisioning.server.ProvisioningServerOptions.Builder toXzwoBuilder(final CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap) {
            return build().toXzwoBuilder(sipRegistrarToXzwoSipregStackMap);
        }

        /**
         * This does the same as toXzwo on the built instance; the method name is kept as it
         * stands.
         */
        public de.galberex.xzwo.provisioning.server.ProvisioningServerOptions toXwzo(final CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap) {
            return build().toXzwo(sipRegistrarToXzwoSipregStackMap);
        }

        /**
         * The builder's hashCode and equals build a snapshot on every call, so they follow the
         * builder's current state. A Builder used as a hash key and then mutated will land in a
         * different bucket.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if(this == obj) return true;
            if(!(obj instanceof Builder)) return false;
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        private Optional<CsObjectRecordName> sipRegistrarName = de.galberex.base.Optional.empty();
        private Optional<CsObjectRecordName> httpServerName = de.galberex.base.Optional.empty();
        private Defaultable<Boolean> multicastResponder = Defaultable.getDefault();
        private Optional<ProvisioningStaticVariableTable> staticVariables = de.galberex.base.Optional.empty();
        private Optional<ProvisioningDeviceConfigTable> deviceConfig = de.galberex.base.Optional.empty();
        private Defaultable<ProvisioningConnectionType> defaultConnectionType = Defaultable.getDefault();
        private Defaultable<Boolean> checkEui48InTlsSubject = Defaultable.getDefault();
        private Store unknownOptions = Store.getEmptyInstance();
    }

    /**
     * Scalar fields, removed and read as values. Their address strings are the persisted keys, so
     * renaming one makes existing stores restore it as an unknown option.
     */
    public enum Values implements StoreField {
        SIP_REGISTRAR_NAME("sipRegistrarName"),
        HTTP_SERVER_NAME("httpServerName"),
        MULTICAST_RESPONDER("multicastResponder"),
        DEFAULT_CONNECTION_TYPE("defaultConnectionType"),
        CHECK_EUI_48_IN_TLS_SUBJECT("checkEui48InTlsSubject")
        ;

        Values(final String address) {
            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

        private final StoreAddress address;
    }

    /**
     * Nested fields, removed and read as sub-stores, not as values. Their address strings are
     * persisted keys as well.
     */
    public enum Stores implements StoreField {
        STATIC_VARIABLES("staticVariables"),
        DEVICE_CONFIG("deviceConfig")
        ;

        Stores(final String address) {
            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

        private final StoreAddress address;
    }
}
