/*
 * Holds an immutable set of options (a stack name, a target domain name, a target transport, a
 * template of SiprtPlainOptions for targets and a rebuild interval), plus any keys it does not
 * recognise, and converts them to and from a PbStore. Values are set on the mutable Builder and
 * fixed by build(), and newBuilder() copies them back for changes. The two PbOptional fields are
 * simply present or absent. The three PbDefaultable fields tell an explicit value from the class
 * default, which is only filled in when storing. restore() reads the known keys and keeps every
 * other key as unknownOptions, which store() merges back into its output.
 */
package de.galberex.xzwo.srvlb;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.sipsn.SipsnStatusCode;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap;

public final class SrvlbOptions {

    /**
     * Shared instance built from an empty Builder: both optional fields are absent, all three
     * defaultable fields are at default, and there are no unknown options.
     */
    public static SrvlbOptions getDefaultInstance() {
        return SrvlbOptions.DEFAULT_INSTANCE;
    }

    public static SrvlbOptions restore(PbStore store) {
        return SrvlbOptions.Builder.restore(store).build();
    }

    /**
     * Transport written for an unset targetTransport when defaults are included; the field itself
     * stays at default.
     */
    public static SipbnTransport getTargetTransportDefault() {
        return SipbnTransport.TLS;
    }

    /**
     * Template written for an unset targetTemplateOptions; it is built once in the static
     * initializer below.
     */
    public static SiprtPlainOptions getTargetTemplateOptionsDefault() {
        return SrvlbOptions.TARGET_TEMPLATE_OPTIONS_DEFAULT;
    }

    /**
     * Value 60 000, written for an unset rebuildInterval when defaults are included.
     */
    public static PbLongPositive getRebuildIntervalDefault() {
        return SrvlbOptions.REBUILD_INTERVAL_DEFAULT;
    }

    /**
     * Keys of the plain values. restore() iterates these to strip known keys from the
     * unknown-options copy, so a key added here is no longer carried as unknown.
     */
    private static enum Values implements PbStoreField {
        SIPST_STACK_NAME("sipstStackName"),
        TARGET_IDN("targetIdn"),
        TARGET_TRANPOSRT("targetTransport"),
        REBUILD_INTERVAL("rebuildInterval");

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;

    }

    /**
     * Keys of nested stores, kept apart from Values because restore() removes them with delStore
     * rather than delValue.
     */
    private static enum Stores implements PbStoreField {
        TARGET_TEMPLATE_OPTIONS("targetTemplateOptions");

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;

    }

    /**
     * Mutable builder whose fields start absent or at default, so any option never set keeps that
     * state in the built instance.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SrvlbOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known key and calls a setter only when the parsed result is present;
         * otherwise the builder keeps its initial absent or default state for that option.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // Starts from a copy of the whole input and deletes every known key; whatever remains
            // becomes unknownOptions.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            PbOptional<CsObjectRecordName> sipstStackName = CsObjectRecordName.fromString(
                    store.getValue(Values.SIPST_STACK_NAME.getAddress()));
            if (sipstStackName.isPresent()) {
                builder.setSipstStackName(sipstStackName);
            }

            PbOptional<IdnaDomainName> targetIdn = IdnaDomainName
                    .fromString(store.getValue(Values.TARGET_IDN.getAddress()));
            if (targetIdn.isPresent()) {
                builder.setTargetIdn(targetIdn);
            }

            PbOptional<SipbnTransport> targetTransport = SipbnTransport
                    .fromString(store.getValue(Values.TARGET_TRANPOSRT.getAddress()));
            if (targetTransport.isPresent()) {
                builder.setTargetTransport(targetTransport.get());
            }

            // The template lives in a nested store and is rebuilt by SiprtPlainOptions.restore
            // with its own rules.
            PbOptional<PbStore> targetTemplateOptionsStore = store.getStore(Stores.TARGET_TEMPLATE_OPTIONS.getAddress());
            if (targetTemplateOptionsStore.isPresent()) {
                builder.setTargetTemplateOptions(SiprtPlainOptions.restore(targetTemplateOptionsStore.get()));
            }

            // The stored long is turned into a PbLongPositive; an empty result leaves
            // rebuildInterval at default.
            PbOptional<PbLongPositive> rebuildInterval = PbLongPositive
                    .fromLong(store.getValueLong(Values.REBUILD_INTERVAL.getAddress()));
            if (rebuildInterval.isPresent()) {
                builder.setRebuildInterval(rebuildInterval.get());
            }

            // Unknown keys are kept separately so that store() can merge them back after the known
            // ones.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private Builder() {
        }

        /**
         * Copies every field, so build() on an unmodified copy gives an instance equal to the
         * source.
         */
        private Builder(SrvlbOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.sipstStackName = source.sipstStackName;
            this.targetIdn = source.targetIdn;
            this.targetTransport = source.targetTransport;
            this.targetTemplateOptions = source.targetTemplateOptions;
            this.rebuildInterval = source.rebuildInterval;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getSipstStackName() {
            return this.sipstStackName;
        }

        public Builder setSipstStackName(PbOptional<CsObjectRecordName> sipstStackName) {
            PbArguments.checkNotNull(sipstStackName, "sipstStackName");
            this.sipstStackName = sipstStackName;
            return this;
        }

        /**
         * Wraps the value as present; only the PbOptional overload can clear the field, by passing
         * an empty optional.
         */
        public Builder setSipstStackName(CsObjectRecordName sipstStackName) {
            return this.setSipstStackName(PbOptional.of(sipstStackName));
        }

        /**
         * Goes through CsObjectRecordName.newInstance, which decides what a given string is
         * accepted as.
         */
        public Builder setSipstStackName(String sipstStackName) {
            return this.setSipstStackName(CsObjectRecordName.newInstance(sipstStackName));
        }

        public PbOptional<IdnaDomainName> getTargetIdn() {
            return this.targetIdn;
        }

        public Builder setTargetIdn(PbOptional<IdnaDomainName> targetIdn) {
            PbArguments.checkNotNull(targetIdn, "targetIdn");
            this.targetIdn = targetIdn;
            return this;
        }

        public Builder setTargetIdn(IdnaDomainName targetIdn) {
            return this.setTargetIdn(PbOptional.of(targetIdn));
        }

        public PbDefaultable<SipbnTransport> getTargetTransport() {
            return this.targetTransport;
        }

        public Builder setTargetTransport(PbDefaultable<SipbnTransport> targetTransport) {
            PbArguments.checkNotNull(targetTransport, "targetTransport");
            this.targetTransport = targetTransport;
            return this;
        }

        /**
         * Wraps the value with PbDefaultable.of; pass PbDefaultable.getDefault() to the other
         * overload to return to the default.
         */
        public Builder setTargetTransport(SipbnTransport targetTransport) {
            return this.setTargetTransport(PbDefaultable.of(targetTransport));
        }

        public PbDefaultable<SiprtPlainOptions> getTargetTemplateOptions() {
            return this.targetTemplateOptions;
        }

        public Builder setTargetTemplateOptions(PbDefaultable<SiprtPlainOptions> targetTemplateOptions) {
            PbArguments.checkNotNull(targetTemplateOptions, "targetTemplateOptions");
            this.targetTemplateOptions = targetTemplateOptions;
            return this;
        }

        public Builder setTargetTemplateOptions(SiprtPlainOptions targetTemplateOptions) {
            return this.setTargetTemplateOptions(PbDefaultable.of(targetTemplateOptions));
        }

        public PbDefaultable<PbLongPositive> getRebuildInterval() {
            return this.rebuildInterval;
        }

        public Builder setRebuildInterval(PbDefaultable<PbLongPositive> rebuildInterval) {
            PbArguments.checkNotNull(rebuildInterval, "rebuildInterval");
            this.rebuildInterval = rebuildInterval;
            return this;
        }

        public Builder setRebuildInterval(PbLongPositive rebuildInterval) {
            return this.setRebuildInterval(PbDefaultable.of(rebuildInterval));
        }

        /**
         * Goes through PbLongPositive.valueOf, which decides how a zero or negative argument is
         * handled.
         */
        public Builder setRebuildInterval(long rebuildInterval) {
            return this.setRebuildInterval(PbLongPositive.valueOf(rebuildInterval));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new instance from the current fields; later changes to this builder
         * do not affect it.
         */
        public SrvlbOptions build() {
            return new SrvlbOptions(this);
        }

        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builds a fresh instance to hash, so the result changes whenever the builder is modified;
         * a builder used as a hash key must not be changed afterwards.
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

        private PbOptional<CsObjectRecordName> sipstStackName = PbOptional.empty();

        private PbOptional<IdnaDomainName> targetIdn = PbOptional.empty();

        private PbDefaultable<SipbnTransport> targetTransport = PbDefaultable.getDefault();

        private PbDefaultable<SiprtPlainOptions> targetTemplateOptions = PbDefaultable.getDefault();

        private PbDefaultable<PbLongPositive> rebuildInterval = PbDefaultable.getDefault();

        private PbStore unknownOptions = PbStore.getEmptyInstance();

    }

    private SrvlbOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.sipstStackName = builder.sipstStackName;
        this.targetIdn = builder.targetIdn;
        this.targetTransport = builder.targetTransport;
        this.targetTemplateOptions = builder.targetTemplateOptions;
        this.rebuildInterval = builder.rebuildInterval;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getSipstStackName() {
        return this.sipstStackName;
    }

    public PbOptional<IdnaDomainName> getTargetIdn() {
        return this.targetIdn;
    }

    public PbDefaultable<SipbnTransport> getTargetTransport() {
        return this.targetTransport;
    }

    public PbDefaultable<SiprtPlainOptions> getTargetTemplateOptions() {
        return this.targetTemplateOptions;
    }

    public PbDefaultable<PbLongPositive> getRebuildInterval() {
        return this.rebuildInterval;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Writes optional fields only when present, and defaultable fields when they are set
     * explicitly or storeOptions asks for defaults, using the class default in the latter case.
     * Example: the default instance stores nothing without defaults, but with them it stores
     * targetTransport TLS, the default template and rebuildInterval 60 000.
     */
    public PbStore store(PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.sipstStackName.isPresent()) {
            storeBuilder.setValue(Values.SIPST_STACK_NAME.getAddress(), sipstStackName.get());
        }
        if (this.targetIdn.isPresent()) {
            storeBuilder.setValue(Values.TARGET_IDN.getAddress(), targetIdn.get());
        }
        if (!this.targetTransport.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.TARGET_TRANPOSRT.getAddress(),
                    targetTransport.orDefault(SrvlbOptions.getTargetTransportDefault()));
        }
        if (!this.targetTemplateOptions.isDefault() || storeOptions.isIncludeDefaults()) {
            // The nested template is stored with the same storeOptions, so includeDefaults also
            // applies inside it.
            storeBuilder.setStore(Stores.TARGET_TEMPLATE_OPTIONS.getAddress(),
                    targetTemplateOptions.orDefault(SrvlbOptions.getTargetTemplateOptionsDefault())
                            .store(storeOptions));
        }
        if (!this.rebuildInterval.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueLong(Values.REBUILD_INTERVAL.getAddress(),
                    rebuildInterval.orDefault(SrvlbOptions.getRebuildIntervalDefault()).longValue());
        }
        // Unknown options kept by restore() are merged in after all known keys have been written.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return SrvlbOptions.Builder.copyOf(this);
    }

    /**
     * Computed lazily and cached in hash, where 0 means not yet computed, so a real hash of 0 is
     * recomputed on each call. All inputs are final fields, so every computation gives the same
     * value.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + sipstStackName.hashCode();
            result = prime * result + targetIdn.hashCode();
            result = prime * result + targetTransport.hashCode();
            result = prime * result + targetTemplateOptions.hashCode();
            result = prime * result + rebuildInterval.hashCode();
            result = prime * result + unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SrvlbOptions)) {
            return false;
        }
        SrvlbOptions other = (SrvlbOptions) obj;
        // Shortcut: when both hashes are cached and differ, the instances cannot be equal. An
        // uncomputed hash of 0 skips this check.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!sipstStackName.equals(other.sipstStackName)) {
            return false;
        }
        if (!targetIdn.equals(other.targetIdn)) {
            return false;
        }
        if (!targetTransport.equals(other.targetTransport)) {
            return false;
        }
        if (!targetTemplateOptions.equals(other.targetTemplateOptions)) {
            return false;
        }
        if (!rebuildInterval.equals(other.rebuildInterval)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the store form built with TO_STRING_INSTANCE options, so the text follows the
        // stored keys.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    private final PbOptional<CsObjectRecordName> sipstStackName;

    private final PbOptional<IdnaDomainName> targetIdn;

    private final PbDefaultable<SipbnTransport> targetTransport;

    private final PbDefaultable<SiprtPlainOptions> targetTemplateOptions;

    private final PbDefaultable<PbLongPositive> rebuildInterval;

    private final PbStore unknownOptions;

    /**
     * Cache for hashCode(). It is not final and stays 0 until first computed.
     */
    private int hash;

    private static final PbLongPositive REBUILD_INTERVAL_DEFAULT = PbLongPositive.valueOf(60_000L);
    /**
     * Assigned in the static block below, after REBUILD_INTERVAL_DEFAULT has already been
     * initialised by its declaration.
     */
    private static final SiprtPlainOptions TARGET_TEMPLATE_OPTIONS_DEFAULT;

    private static final SrvlbOptions DEFAULT_INSTANCE;

    static {

        // Default target template: the OPTIONS and OPTIONS_LOAD flags, plus the FAILOVER and DOWN
        // error flags for the REQUEST_TIMEOUT and SERVICE_UNAVAILABLE status codes. Other codes
        // get no entry in the map.
        SiprtPlainOptions.Builder targetTemplateOptionsBuilder = SiprtPlainOptions.Builder.newInstance();
        targetTemplateOptionsBuilder.setFlags(SiprtPlainFlag.OPTIONS, SiprtPlainFlag.OPTIONS_LOAD);
        PbFlagSet<SiprtPlainErrorFlag> errorFlags = PbFlagSet.of(SiprtPlainErrorFlag.FAILOVER, SiprtPlainErrorFlag.DOWN);
        SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder statusCodeErrorFlagsBuilder = SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder.newInstance();
        statusCodeErrorFlagsBuilder.put(
                SipsnStatusCodeFrom400To999.newInstance(SipsnStatusCode.REQUEST_TIMEOUT), errorFlags);
        statusCodeErrorFlagsBuilder.put(
                SipsnStatusCodeFrom400To999.newInstance(SipsnStatusCode.SERVICE_UNAVAILABLE), errorFlags);
        targetTemplateOptionsBuilder.setStatusCodeErrorFlags(statusCodeErrorFlagsBuilder.build());
        TARGET_TEMPLATE_OPTIONS_DEFAULT = targetTemplateOptionsBuilder.build();

        // DEFAULT_INSTANCE does not embed the template; it leaves targetTemplateOptions at
        // default, which becomes TARGET_TEMPLATE_OPTIONS_DEFAULT only when stored.
        DEFAULT_INSTANCE = new SrvlbOptions(SrvlbOptions.Builder.newInstance());
    }

}
