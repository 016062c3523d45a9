/*
 * Holds the provisioning server settings as final fields and converts them to and from a PbStore
 * and the xzwo ProvisioningServerOptions type. A Builder collects the values. build() copies them
 * into the outer object, and newBuilder() copies them back out, so a change always goes through a
 * new Builder. store() writes each known field at the address of its Values or Stores constant.
 * Builder.restore reads those addresses back and keeps every entry it does not know in
 * unknownOptions, so such entries survive a restore/store round trip. During the xzwo conversions
 * the SIP registrar name is translated through a caller-supplied CsObjectRecordNameMap, and an
 * unmapped name passes through unchanged.
 */
package de.galberex.anfe.config.provisioning;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameMap;
import de.galberex.xzwo.provisioning.ProvisioningConnectionType;
import de.galberex.xzwo.provisioning.ProvisioningDeviceConfigTable;
import de.galberex.xzwo.provisioning.ProvisioningStaticVariableTable;

// Struct
public final class ProvisioningServerOptions {
    /**
     * Returns the shared instance built from an empty Builder, so every optional field is empty,
     * every defaultable field is at its default and unknownOptions is the empty store.
     */
    public static ProvisioningServerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so any PbRestorationException from a nested table restore
     * reaches the caller.
     */
    public static ProvisioningServerOptions restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * The defaults come from the xzwo options class, so the value store() writes for an unset
     * field with includeDefaults is the value the xzwo side uses.
     */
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
     * Copies the builder's references as they are. The builder's field initializers are non-null
     * and each setter passes its argument through checkNotNull, which is why the accessors and
     * store() call methods on these fields without null checks.
     */
    private ProvisioningServerOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.sipRegistrarName = builder.sipRegistrarName;
        this.httpServerName = builder.httpServerName;
        this.multicastResponder = builder.multicastResponder;
        this.staticVariables = builder.staticVariables;
        this.deviceConfig = builder.deviceConfig;
        this.defaultConnectionType = builder.defaultConnectionType;
        this.checkEui48InTlsSubject = builder.checkEui48InTlsSubject;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getSipRegistrarName() {
        return sipRegistrarName;
    }

    public PbOptional<CsObjectRecordName> getHttpServerName() {
        return httpServerName;
    }

    public PbDefaultable<Boolean> getMulticastResponder() {
        return multicastResponder;
    }

    public PbOptional<ProvisioningStaticVariableTable> getStaticVariables() {
        return staticVariables;
    }

    public PbOptional<ProvisioningDeviceConfigTable> getDeviceConfig() {
        return deviceConfig;
    }

    public PbDefaultable<ProvisioningConnectionType> getDefaultConnectionType() {
        return defaultConnectionType;
    }

    public PbDefaultable<Boolean> getCheckEui48InTlsSubject() {
        return checkEui48InTlsSubject;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Optional fields are written only when present. Defaultable fields are written when they were
     * set explicitly or when includeDefaults is true, and orDefault then supplies the default. For
     * example, an unset multicastResponder leaves no key with includeDefaults false, but with true
     * it writes getMulticastResponderDefault().
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if(sipRegistrarName.isPresent()) {
            storeBuilder.setValue(Values.SIP_REGISTRAR_NAME.getAddress(), sipRegistrarName.get());
        }

        if(httpServerName.isPresent()) {
            storeBuilder.setValue(Values.HTTP_SERVER_NAME.getAddress(), httpServerName.get());
        }

        if(!multicastResponder.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.MULTICAST_RESPONDER.getAddress(), multicastResponder.orDefault(getMulticastResponderDefault()));
        }

        // The static variable table is stored without an includeDefaults argument, while the
        // device config table below receives the flag.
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

        // The unknown options are merged after all known fields, so entries restore() could not
        // recognise appear again in the output.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The registrar name is looked up in the map and, when the lookup is empty, passed through
     * unchanged. For example, a name "reg1" mapped to "stackA" becomes "stackA", an unmapped
     * "reg2" stays "reg2", and an empty name stays empty. Every other field, including
     * unknownOptions, is passed across as it is.
     */
    public de.galberex.xzwo.provisioning.server.ProvisioningServerOptions.Builder toXzwoBuilder(final CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap) {
        PbArguments.checkNotNull(sipRegistrarToXzwoSipregStackMap, "sipRegistrarToXzwoSipregStackMap");

        PbOptional<CsObjectRecordName> sipregStackName = PbOptional.empty();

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

    /**
     * Builds the result from toXzwoBuilder, so the registrar name is resolved the same way.
     */
    public de.galberex.xzwo.provisioning.server.ProvisioningServerOptions toXzwo(final CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap) {
        return toXzwoBuilder(sipRegistrarToXzwoSipregStackMap).build();
    }

    /**
     * Returns a builder preloaded with this object's values. Changing it leaves this instance
     * alone, because build() creates a new object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The hash is computed lazily and cached in the hash field, with 0 meaning not yet computed. A
     * hash that actually works out to 0 is therefore recomputed on every call.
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
        // When both objects already hold a cached hash and the hashes differ, they cannot be
        // equal, so the field-by-field comparison is skipped.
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
     * Uses store(false), so the text shows only present or explicitly set fields plus the unknown
     * options.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    private final PbOptional<CsObjectRecordName> sipRegistrarName;
    private final PbOptional<CsObjectRecordName> httpServerName;
    private final PbDefaultable<Boolean> multicastResponder;
    private final PbOptional<ProvisioningStaticVariableTable> staticVariables;
    private final PbOptional<ProvisioningDeviceConfigTable> deviceConfig;
    private final PbDefaultable<ProvisioningConnectionType> defaultConnectionType;
    private final PbDefaultable<Boolean> checkEui48InTlsSubject;
    private final PbStore unknownOptions;

    /**
     * Cache for hashCode(); it is not part of the value and equals() uses it only as a shortcut.
     */
    private int hash;

    /**
     * Built from Builder.newInstance(), so its contents are exactly the initial values of the
     * Builder's fields.
     */
    private static final ProvisioningServerOptions DEFAULT_INSTANCE = new ProvisioningServerOptions(Builder.newInstance());

    /**
     * Mutable collector for the options. Its setters return the builder for chaining, and it can
     * be built any number of times.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final ProvisioningServerOptions source) {
            return new Builder(source);
        }

        /**
         * Works in two passes over the same input. First a copy of the store has every Values
         * address removed with delValue and every Stores address removed with delStore, and the
         * remainder becomes unknownOptions. Then each known field is read from the original store.
         * A field that is absent, or whose parse yields empty, leaves the builder's initial value
         * in place.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Whatever is left after removing the known fields is kept as unknown options
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for(final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for(final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // If the key is missing or fromString gives empty, sipRegistrarName stays empty;
            // httpServerName below follows the same rule.
            final PbOptional<CsObjectRecordName> sipRegistrarName = CsObjectRecordName.fromString(store.getValue(Values.SIP_REGISTRAR_NAME.getAddress()));
            if(sipRegistrarName.isPresent()) {
                builder.setSipRegistrarName(sipRegistrarName);
            }

            final PbOptional<CsObjectRecordName> httpServerName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_SERVER_NAME.getAddress()));
            if(httpServerName.isPresent()) {
                builder.setHttpServerName(httpServerName);
            }

            // Only an explicitly stored boolean marks the field as set. A missing key keeps it at
            // its default, so a later store(false) again omits it.
            final PbOptional<Boolean> multicastResponder = store.getValueBool(Values.MULTICAST_RESPONDER.getAddress());
            if(multicastResponder.isPresent()) {
                builder.setMulticastResponder(multicastResponder.get());
            }

            final PbOptional<PbStore> staticVariablesStore = store.getStore(Stores.STATIC_VARIABLES.getAddress());
            if(staticVariablesStore.isPresent()) {
                // The nested restore can throw PbRestorationException, which stops the whole
                // restore and propagates to the caller.
                builder.setStaticVariables(ProvisioningStaticVariableTable.restore(staticVariablesStore.get()));
            }

            final PbOptional<PbStore> deviceConfigStore = store.getStore(Stores.DEVICE_CONFIG.getAddress());
            if(deviceConfigStore.isPresent()) {
                builder.setDeviceConfig(ProvisioningDeviceConfigTable.restore(deviceConfigStore.get()));
            }

            // The connection type is parsed from its stored string with
            // ProvisioningConnectionType.fromString. An empty result keeps the field at its
            // default.
            final PbOptional<ProvisioningConnectionType> defaultConnectionType = ProvisioningConnectionType.fromString(store.getValue(Values.DEFAULT_CONNECTION_TYPE.getAddress()));
            if(defaultConnectionType.isPresent()) {
                builder.setDefaultConnectionType(defaultConnectionType.get());
            }

            final PbOptional<Boolean> checkEui48InTlsSubject = store.getValueBool(Values.CHECK_EUI_48_IN_TLS_SUBJECT.getAddress());
            if(checkEui48InTlsSubject.isPresent()) {
                builder.setCheckEui48InTlsSubject(checkEui48InTlsSubject.get());
            }

            // Set last, from the stripped copy, so it holds only entries outside the known
            // addresses.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Does the reverse of toXzwoBuilder. The xzwo stack name is mapped back through the second
         * map, and if that lookup is empty the stack name itself becomes the registrar name. The
         * other fields are taken over as the xzwo options return them.
         */
        public static Builder fromXzwo(final de.galberex.xzwo.provisioning.server.ProvisioningServerOptions options, final CsObjectRecordNameMap xzwoSipregStackToSipRegistrarMap) {
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(xzwoSipregStackToSipRegistrarMap, "xzwoSipregStackToSipRegistrarMap");

            PbOptional<CsObjectRecordName> sipRegistrarName = PbOptional.empty();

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

        /**
         * Shares the source's field references rather than copying the contained values.
         */
        private Builder(final ProvisioningServerOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.sipRegistrarName = source.sipRegistrarName;
            this.httpServerName = source.httpServerName;
            this.multicastResponder = source.multicastResponder;
            this.staticVariables = source.staticVariables;
            this.deviceConfig = source.deviceConfig;
            this.defaultConnectionType = source.defaultConnectionType;
            this.checkEui48InTlsSubject = source.checkEui48InTlsSubject;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getSipRegistrarName() {
            return sipRegistrarName;
        }

        /**
         * This overload can also clear the name by passing PbOptional.empty(); the other overloads
         * always wrap a value.
         */
        public Builder setSipRegistrarName(final PbOptional<CsObjectRecordName> sipRegistrarName) {
            PbArguments.checkNotNull(sipRegistrarName, "sipRegistrarName");

            this.sipRegistrarName = sipRegistrarName;
            return this;
        }

        public Builder setSipRegistrarName(final CsObjectRecordName sipRegistrarName) {
            return setSipRegistrarName(de.galberex.pb.PbOptional.of(sipRegistrarName));
        }

        /**
         * Converts the string with CsObjectRecordName.newInstance, so how a malformed name is
         * handled is up to that method.
         */
        public Builder setSipRegistrarName(final String sipRegistrarName) {
            return setSipRegistrarName(CsObjectRecordName.newInstance(sipRegistrarName));
        }

        public PbOptional<CsObjectRecordName> getHttpServerName() {
            return httpServerName;
        }

        public Builder setHttpServerName(final PbOptional<CsObjectRecordName> httpServerName) {
            PbArguments.checkNotNull(httpServerName, "httpServerName");

            this.httpServerName = httpServerName;
            return this;
        }

        public Builder setHttpServerName(final CsObjectRecordName httpServerName) {
            return setHttpServerName(de.galberex.pb.PbOptional.of(httpServerName));
        }

        public Builder setHttpServerName(final String httpServerName) {
            return setHttpServerName(CsObjectRecordName.newInstance(httpServerName));
        }

        public PbDefaultable<Boolean> getMulticastResponder() {
            return multicastResponder;
        }

        /**
         * Passing PbDefaultable.getDefault() here returns the field to its default, so
         * store(false) leaves it out again.
         */
        public Builder setMulticastResponder(final PbDefaultable<Boolean> multicastResponder) {
            PbArguments.checkNotNull(multicastResponder, "multicastResponder");

            this.multicastResponder = multicastResponder;
            return this;
        }

        public Builder setMulticastResponder(final Boolean multicastResponder) {
            return setMulticastResponder(PbDefaultable.of(multicastResponder));
        }

        /**
         * The primitive overload lets callers pass a boolean literal directly.
         */
        public Builder setMulticastResponder(final boolean multicastResponder) {
            return setMulticastResponder(PbDefaultable.of(multicastResponder));
        }

        public PbOptional<ProvisioningStaticVariableTable> getStaticVariables() {
            return staticVariables;
        }

        public Builder setStaticVariables(final PbOptional<ProvisioningStaticVariableTable> staticVariables) {
            PbArguments.checkNotNull(staticVariables, "staticVariables");

            this.staticVariables = staticVariables;
            return this;
        }

        public Builder setStaticVariables(final ProvisioningStaticVariableTable staticVariables) {
            return setStaticVariables(de.galberex.pb.PbOptional.of(staticVariables));
        }

        public PbOptional<ProvisioningDeviceConfigTable> getDeviceConfig() {
            return deviceConfig;
        }

        public Builder setDeviceConfig(final PbOptional<ProvisioningDeviceConfigTable> deviceConfig) {
            PbArguments.checkNotNull(deviceConfig, "deviceConfig");

            this.deviceConfig = deviceConfig;
            return this;
        }

        public Builder setDeviceConfig(final ProvisioningDeviceConfigTable deviceConfig) {
            return setDeviceConfig(de.galberex.pb.PbOptional.of(deviceConfig));
        }

        public PbDefaultable<ProvisioningConnectionType> getDefaultConnectionType() {
            return defaultConnectionType;
        }

        public Builder setDefaultConnectionType(final PbDefaultable<ProvisioningConnectionType> defaultConnectionType) {
            PbArguments.checkNotNull(defaultConnectionType, "defaultConnectionType");

            this.defaultConnectionType = defaultConnectionType;
            return this;
        }

        /**
         * Marks the connection type as explicitly set even when the value equals the default, so
         * store(false) still writes it.
         */
        public Builder setDefaultConnectionType(final ProvisioningConnectionType defaultConnectionType) {
            return setDefaultConnectionType(PbDefaultable.of(defaultConnectionType));
        }

        public PbDefaultable<Boolean> getCheckEui48InTlsSubject() {
            return checkEui48InTlsSubject;
        }

        public Builder setCheckEui48InTlsSubject(final PbDefaultable<Boolean> checkEui48InTlsSubject) {
            PbArguments.checkNotNull(checkEui48InTlsSubject, "checkEui48InTlsSubject");

            this.checkEui48InTlsSubject = checkEui48InTlsSubject;
            return this;
        }

        /**
         * Setting a value here, even one equal to the default, makes store(false) write the field.
         */
        public Builder setCheckEui48InTlsSubject(final Boolean checkEui48InTlsSubject) {
            return setCheckEui48InTlsSubject(PbDefaultable.of(checkEui48InTlsSubject));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces the whole unknown-options store rather than merging into it.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new instance from the current values, and the builder stays usable
         * afterwards.
         */
        public ProvisioningServerOptions build() {
            return new ProvisioningServerOptions(this);
        }

        /**
         * The convenience methods below build a fresh snapshot on each call and delegate to it.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        public de.galberex.xzwo.provisioning.server.ProvisioningServerOptions.Builder toXzwoBuilder(final CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap) {
            return build().toXzwoBuilder(sipRegistrarToXzwoSipregStackMap);
        }

        /**
         * Builds first, so the registrar name is resolved exactly as in toXzwo on the built
         * object.
         */
        public de.galberex.xzwo.provisioning.server.ProvisioningServerOptions toXwzo(final CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap) {
            return build().toXzwo(sipRegistrarToXzwoSipregStackMap);
        }

        /**
         * Hashing and equality go through build(), so builders with equal field values are equal.
         * Because the builder is mutable, its hash changes whenever a setter changes a field.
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

        /**
         * These initial values define an unset field: empty optionals, default defaultables and an
         * empty unknown store.
         */
        private PbOptional<CsObjectRecordName> sipRegistrarName = de.galberex.pb.PbOptional.empty();
        private PbOptional<CsObjectRecordName> httpServerName = de.galberex.pb.PbOptional.empty();
        private PbDefaultable<Boolean> multicastResponder = PbDefaultable.getDefault();
        private PbOptional<ProvisioningStaticVariableTable> staticVariables = de.galberex.pb.PbOptional.empty();
        private PbOptional<ProvisioningDeviceConfigTable> deviceConfig = de.galberex.pb.PbOptional.empty();
        private PbDefaultable<ProvisioningConnectionType> defaultConnectionType = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> checkEui48InTlsSubject = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();
    }

    /**
     * Addresses of the scalar fields. restore() strips every constant here from unknownOptions
     * with delValue, but reading and writing a new field still has to be added to restore() and
     * store() by hand.
     */
    public enum Values implements PbStoreField {
        SIP_REGISTRAR_NAME("sipRegistrarName"),
        HTTP_SERVER_NAME("httpServerName"),
        MULTICAST_RESPONDER("multicastResponder"),
        DEFAULT_CONNECTION_TYPE("defaultConnectionType"),
        CHECK_EUI_48_IN_TLS_SUBJECT("checkEui48InTlsSubject")
        ;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // The address string is converted to a PbStoreAddress once, when the enum constant is
            // initialised.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Addresses of the nested-table fields. restore() removes them from unknownOptions with
     * delStore, and store() writes them with setStore.
     */
    public enum Stores implements PbStoreField {
        STATIC_VARIABLES("staticVariables"),
        DEVICE_CONFIG("deviceConfig")
        ;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }
}
