/*
 * Holds the immutable HEP transport settings of a SIP capture agent and converts them to and from
 * a PbStore. Values are collected in the mutable Builder, whose build() hands its current field
 * references to the private constructor. restore() reads each known address from a store and keeps
 * everything else as unknown options. store() writes the known fields back and merges the unknown
 * options after them, so a restore followed by a store carries over entries this class does not
 * know. Optional fields are either present or absent, while transport protocol and port
 * distinguish an explicit value from the default state.
 */
package de.galberex.xzwo.sipcap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Immutable options of the HEP transport of a SIP capture agent: the network and TLS stacks
 * it sends over, the collector it sends to and the capture id it marks its packets with.
 */
public final class SipcapHepOptions {

    /**
     * Substituted by store() for a transport protocol in the default state, but only when
     * includeDefaults is true; the stored field itself stays in the default state.
     */
    private static final SipcapTransportProtocol TRANSPORT_PROTOCOL_DEFAULT = SipcapTransportProtocol.UDP;

    /**
     * The port written for a port in the default state when includeDefaults is true. For example,
     * store(true) on the default instance writes 9060 under the "port" address.
     */
    private static final TcpPort PORT_DEFAULT = TcpPort.newInstance(9060);

    /**
     * Built from an empty builder, so every optional is absent, both defaultables are in the
     * default state and the unknown options are the empty store. Its store(false) therefore holds
     * nothing.
     */
    private static final SipcapHepOptions DEFAULT_INSTANCE = new SipcapHepOptions(Builder.newInstance());

    public static SipcapHepOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Equivalent to Builder.restore(store).build(). A stored value that is missing or rejected by
     * its parser leaves that field absent or default instead of failing.
     */
    public static SipcapHepOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static SipcapTransportProtocol getTransportProtocolDefault() {
        return TRANSPORT_PROTOCOL_DEFAULT;
    }

    public static TcpPort getPortDefault() {
        return PORT_DEFAULT;
    }

    /**
     * Maps each plain value setting to its store address. restore() deletes exactly these
     * addresses from the unknown options, so a setting that is read and written without a constant
     * here would also be kept as an unknown option.
     */
    public enum Values implements PbStoreField {
        IN_STACK_NAME("inStackName"),
        INS_STACK_NAME("insStackName"),
        HOST("host"),
        TRANSPORT_PROTOCOL("transportProtocol"),
        PORT("port"),
        CAPTURE_ID("captureId");

        private final PbStoreAddress address;

        /**
         * The address string is checked for null and turned into a PbStoreAddress once, when the
         * enum is initialised.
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
        /**
         * No constants are declared, so the delStore loop in restore() currently removes nothing
         * and no nested store is read or written.
         */
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The mutable half of the options. Every setter replaces a field instead of changing the
     * object it holds, and returns this so calls can be chained. The overloads taking a plain
     * value wrap it with PbOptional.of or PbDefaultable.of, and the overloads taking the wrapper
     * reject null.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts from the field values of an existing options object; newBuilder() uses this so
         * one setting can be changed without retyping the others.
         */
        public static Builder copyOf(final SipcapHepOptions source) {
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

            // Begins as a builder over the whole input store. The known addresses are deleted from
            // this builder only, so the reads below still see every known value in store.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            final PbOptional<CsObjectRecordName> inStackName = CsObjectRecordName.fromString(store.getValue(Values.IN_STACK_NAME.getAddress()));
            if ( inStackName.isPresent() ) {
                builder.setInStackName(inStackName.get());
            }

            final PbOptional<CsObjectRecordName> insStackName = CsObjectRecordName.fromString(store.getValue(Values.INS_STACK_NAME.getAddress()));
            if ( insStackName.isPresent() ) {
                builder.setInsStackName(insStackName.get());
            }

            final PbOptional<InAddressOrDomainNameHost> host = InAddressOrDomainNameHost.fromString(store.getValue(Values.HOST.getAddress()));
            if ( host.isPresent() ) {
                builder.setHost(host.get());
            }

            final PbOptional<SipcapTransportProtocol> transportProtocol = SipcapTransportProtocol.fromString(store.getValue(Values.TRANSPORT_PROTOCOL.getAddress()));
            if ( transportProtocol.isPresent() ) {
                builder.setTransportProtocol(transportProtocol.get());
            }

            // The port is read through the int accessor and validated by TcpPort.fromInt; an empty
            // result keeps the port in the default state.
            final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if ( port.isPresent() ) {
                builder.setPort(port.get());
            }

            // The capture id is read as a long and passed through PbLongUnsigned.fromLong; an
            // empty result leaves the capture id absent.
            final PbOptional<PbLongUnsigned> captureId = PbLongUnsigned.fromLong(store.getValueLong(Values.CAPTURE_ID.getAddress()));
            if ( captureId.isPresent() ) {
                builder.setCaptureId(captureId.get());
            }

            // Whatever the two deletion loops left behind becomes the unknown options, to be
            // merged back by store().
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Optional settings start absent; absent ones are left out of the store entirely, whatever
         * includeDefaults says.
         */
        private PbOptional<CsObjectRecordName> inStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> insStackName = PbOptional.empty();
        private PbOptional<InAddressOrDomainNameHost> host = PbOptional.empty();
        /**
         * Defaultable settings start in the default state, which store() resolves to
         * TRANSPORT_PROTOCOL_DEFAULT or PORT_DEFAULT when it writes them.
         */
        private PbDefaultable<SipcapTransportProtocol> transportProtocol = PbDefaultable.getDefault();
        private PbDefaultable<TcpPort> port = PbDefaultable.getDefault();
        private PbOptional<PbLongUnsigned> captureId = PbOptional.empty();
        /**
         * Starts as the empty store, so a builder that was not restored contributes no unknown
         * entries.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Shares the source's field values; the source stays unchanged because later setters only
         * reassign the builder's own fields.
         */
        private Builder(final SipcapHepOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.inStackName = source.inStackName;
            this.insStackName = source.insStackName;
            this.host = source.host;
            this.transportProtocol = source.transportProtocol;
            this.port = source.port;
            this.captureId = source.captureId;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getInStackName() {
            return this.inStackName;
        }

        public Builder setInStackName(final PbOptional<CsObjectRecordName> inStackName) {
            PbArguments.checkNotNull(inStackName, "inStackName");
            this.inStackName = inStackName;
            return this;
        }

        public Builder setInStackName(final CsObjectRecordName inStackName) {
            return setInStackName(PbOptional.of(inStackName));
        }

        public PbOptional<CsObjectRecordName> getInsStackName() {
            return this.insStackName;
        }

        public Builder setInsStackName(final PbOptional<CsObjectRecordName> insStackName) {
            PbArguments.checkNotNull(insStackName, "insStackName");
            this.insStackName = insStackName;
            return this;
        }

        public Builder setInsStackName(final CsObjectRecordName insStackName) {
            return setInsStackName(PbOptional.of(insStackName));
        }

        public PbOptional<InAddressOrDomainNameHost> getHost() {
            return this.host;
        }

        public Builder setHost(final PbOptional<InAddressOrDomainNameHost> host) {
            PbArguments.checkNotNull(host, "host");
            this.host = host;
            return this;
        }

        public Builder setHost(final InAddressOrDomainNameHost host) {
            return setHost(PbOptional.of(host));
        }

        public PbDefaultable<SipcapTransportProtocol> getTransportProtocol() {
            return this.transportProtocol;
        }

        public Builder setTransportProtocol(final PbDefaultable<SipcapTransportProtocol> transportProtocol) {
            PbArguments.checkNotNull(transportProtocol, "transportProtocol");
            this.transportProtocol = transportProtocol;
            return this;
        }

        public Builder setTransportProtocol(final SipcapTransportProtocol transportProtocol) {
            return setTransportProtocol(PbDefaultable.of(transportProtocol));
        }

        public PbDefaultable<TcpPort> getPort() {
            return this.port;
        }

        public Builder setPort(final PbDefaultable<TcpPort> port) {
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public Builder setPort(final TcpPort port) {
            return setPort(PbDefaultable.of(port));
        }

        public PbOptional<PbLongUnsigned> getCaptureId() {
            return this.captureId;
        }

        public Builder setCaptureId(final PbOptional<PbLongUnsigned> captureId) {
            PbArguments.checkNotNull(captureId, "captureId");
            this.captureId = captureId;
            return this;
        }

        public Builder setCaptureId(final PbLongUnsigned captureId) {
            return setCaptureId(PbOptional.of(captureId));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Takes a snapshot: setters called afterwards reassign the builder's fields and do not
         * reach the built object.
         */
        public SipcapHepOptions build() {
            return new SipcapHepOptions(this);
        }

        /**
         * Both store overloads build first, so the output always reflects the builder's current
         * state.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        public PbStore store(final boolean includeDefaults) {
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
            // Two builders are equal exactly when the options they would build now are equal; a
            // builder is never equal to a SipcapHepOptions.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbOptional<CsObjectRecordName> inStackName;
    private final PbOptional<CsObjectRecordName> insStackName;
    private final PbOptional<InAddressOrDomainNameHost> host;
    private final PbDefaultable<SipcapTransportProtocol> transportProtocol;
    private final PbDefaultable<TcpPort> port;
    private final PbOptional<PbLongUnsigned> captureId;
    /**
     * Holds the stored entries outside the known addresses, as left by restore() or set through
     * the builder.
     */
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Takes over the builder's field references; every field is final, so an options object never
     * changes after construction apart from the cached hash.
     */
    private SipcapHepOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.inStackName = builder.inStackName;
        this.insStackName = builder.insStackName;
        this.host = builder.host;
        this.transportProtocol = builder.transportProtocol;
        this.port = builder.port;
        this.captureId = builder.captureId;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getInStackName() {
        return this.inStackName;
    }

    public PbOptional<CsObjectRecordName> getInsStackName() {
        return this.insStackName;
    }

    public PbOptional<InAddressOrDomainNameHost> getHost() {
        return this.host;
    }

    public PbDefaultable<SipcapTransportProtocol> getTransportProtocol() {
        return this.transportProtocol;
    }

    public PbDefaultable<TcpPort> getPort() {
        return this.port;
    }

    public PbOptional<PbLongUnsigned> getCaptureId() {
        return this.captureId;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Present optionals are always written, as their toString form; includeDefaults only
        // affects the two defaultable settings below.
        if ( this.inStackName.isPresent() ) {
            storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(), this.inStackName.get().toString());
        }

        if ( this.insStackName.isPresent() ) {
            storeBuilder.setValue(Values.INS_STACK_NAME.getAddress(), this.insStackName.get().toString());
        }

        if ( this.host.isPresent() ) {
            storeBuilder.setValue(Values.HOST.getAddress(), this.host.get().toString());
        }

        // Written when set explicitly or when includeDefaults is true. In the default state
        // orDefault yields UDP, so store(true) on an empty builder writes UDP's toString under
        // "transportProtocol".
        if ( ( !this.transportProtocol.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.TRANSPORT_PROTOCOL.getAddress(), this.transportProtocol.orDefault(getTransportProtocolDefault()).toString());
        }

        // Same rule as the transport protocol, written through the int setter to match getValueInt
        // in restore().
        if ( ( !this.port.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.orDefault(getPortDefault()).intValue());
        }

        if ( this.captureId.isPresent() ) {
            // Written as a plain long through setValueLong, matching getValueLong in restore().
            storeBuilder.setValueLong(Values.CAPTURE_ID.getAddress(), this.captureId.get().longValue());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        // Unpacks the two switches of the store options and delegates to the two-flag overload.
        return store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData());
    }

    public PbStore store(final boolean includeDefaults) {
        // Passes false for private data, so this overload and toString() build the store in the
        // same way when includeDefaults is false.
        return store(includeDefaults, false);
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily from all seven fields and kept in the non-final field. A
        // computed result of exactly 0 is not distinguishable from "not yet computed" and is
        // recomputed on each call.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.inStackName.hashCode();
            result = prime * result + this.insStackName.hashCode();
            result = prime * result + this.host.hashCode();
            result = prime * result + this.transportProtocol.hashCode();
            result = prime * result + this.port.hashCode();
            result = prime * result + this.captureId.hashCode();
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
        if ( !(obj instanceof SipcapHepOptions) ) {
            return false;
        }
        final SipcapHepOptions other = (SipcapHepOptions) obj;
        // A shortcut taken only when both hashes are already cached: different hashes prove
        // inequality, because equal objects always produce equal hashes from the same seven
        // fields. Otherwise the fields are compared one by one.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.inStackName.equals(other.inStackName) ) {
            return false;
        }
        if ( !this.insStackName.equals(other.insStackName) ) {
            return false;
        }
        if ( !this.host.equals(other.host) ) {
            return false;
        }
        if ( !this.transportProtocol.equals(other.transportProtocol) ) {
            return false;
        }
        if ( !this.port.equals(other.port) ) {
            return false;
        }
        if ( !this.captureId.equals(other.captureId) ) {
            return false;
        }
        // Unknown options take part in equality, so two objects with the same known settings but
        // different leftover store entries are not equal.
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    /**
     * Because absent and default fields are omitted, the default instance prints as an empty
     * store, and two objects with equal text may still differ in a defaultable field that is
     * explicitly set to its default value.
     */
    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false, false).toString();
    }
}
