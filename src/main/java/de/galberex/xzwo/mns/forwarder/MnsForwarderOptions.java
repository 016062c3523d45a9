/*
 * Holds the forwarder settings as an immutable value built through the nested Builder, and
 * converts it to and from a PbStore. restore() reads each known address from a store into a fresh
 * builder, and store() writes the settings back under the same addresses named in Values. Five
 * settings are PbDefaultable, so an unset one falls back to its matching default constant when
 * written with defaults; mediaPumpDomainName is merely optional and has no default. Store entries
 * under addresses the class does not know are carried along as unknown options, so restoring and
 * then storing keeps them.
 */
package de.galberex.xzwo.mns.forwarder;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options of a media negotiation forwarder domain: how media is forwarded, which
 * parts of the media description and the RTP stream are passed through unchanged, and the media
 * pump domain that transcodes when media is terminated.
 */
public final class MnsForwarderOptions {

    /**
     * Effective values for settings left unset; store() reaches them through the get...Default
     * methods and passes them to orDefault. For example the default instance has an unset timeout,
     * yet store(true) writes 10 for it.
     */
    private static final MnsForwarderMode MODE_DEFAULT = MnsForwarderMode.PASSTHROUGH;

    private static final Boolean FORWARD_NULL_SDP_MEDIA_DEFAULT = Boolean.FALSE;

    private static final Boolean FORWARD_SSRC_DEFAULT = Boolean.TRUE;

    private static final Boolean FORWARD_RTCP_DEFAULT = Boolean.TRUE;

    private static final PbIntUnsigned PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT_DEFAULT = PbIntUnsigned.valueOf(10);

    /**
     * Built from an empty builder: every defaultable setting unset, no media pump domain name and
     * no unknown options, so store(false) on it writes no known setting.
     */
    private static final MnsForwarderOptions DEFAULT_INSTANCE = new MnsForwarderOptions(Builder.newInstance());

    public static MnsForwarderOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MnsForwarderOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static MnsForwarderMode getModeDefault() {
        return MODE_DEFAULT;
    }

    public static Boolean getForwardNullSdpMediaDefault() {
        return FORWARD_NULL_SDP_MEDIA_DEFAULT;
    }

    public static Boolean getForwardSsrcDefault() {
        return FORWARD_SSRC_DEFAULT;
    }

    public static Boolean getForwardRtcpDefault() {
        return FORWARD_RTCP_DEFAULT;
    }

    public static PbIntUnsigned getPassthroughInitialActivityTimeoutDefault() {
        return PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT_DEFAULT;
    }

    /**
     * Each constant's text is the key used in the store. Renaming one changes the stored format:
     * an older store's entry under the old key is no longer recognized and is carried as an
     * unknown option instead.
     */
    public enum Values implements PbStoreField {
        MODE("mode"),
        FORWARD_NULL_SDP_MEDIA("forwardNullSdpMedia"),
        FORWARD_SSRC("forwardSsrc"),
        FORWARD_RTCP("forwardRtcp"),
        PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT("passthroughInitialActivityTimeout"),
        MEDIA_PUMP_DOMAIN_NAME("mediaPumpDomainName");

        private final PbStoreAddress address;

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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MnsForwarderOptions source) {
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

            // Starts from a copy of the whole input and then removes every known address, whatever
            // its value; what remains becomes the unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Deletion goes by each constant's address, so adding a Values constant is enough for
            // restore() to stop treating that key as unknown.
            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The known addresses were removed above regardless of whether they parse, so an entry
            // here that fromString cannot read is dropped: it sets nothing and is not kept among
            // the unknown options either.
            final PbOptional<MnsForwarderMode> mode = MnsForwarderMode.fromString(store.getValue(Values.MODE.getAddress()));
            if ( mode.isPresent() ) {
                builder.setMode(mode.get());
            }

            // Boolean settings are read with getValueBool; when it yields nothing, the setting
            // stays unset and store(false) will not write it.
            final PbOptional<Boolean> forwardNullSdpMedia = store.getValueBool(Values.FORWARD_NULL_SDP_MEDIA.getAddress());
            if ( forwardNullSdpMedia.isPresent() ) {
                builder.setForwardNullSdpMedia(forwardNullSdpMedia.get());
            }

            final PbOptional<Boolean> forwardSsrc = store.getValueBool(Values.FORWARD_SSRC.getAddress());
            if ( forwardSsrc.isPresent() ) {
                builder.setForwardSsrc(forwardSsrc.get());
            }

            final PbOptional<Boolean> forwardRtcp = store.getValueBool(Values.FORWARD_RTCP.getAddress());
            if ( forwardRtcp.isPresent() ) {
                builder.setForwardRtcp(forwardRtcp.get());
            }

            // The integer read from the store is converted to an unsigned value; when that yields
            // nothing, the timeout stays unset and its effective value remains 10.
            final PbOptional<PbIntUnsigned> passthroughInitialActivityTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT.getAddress()));
            if ( passthroughInitialActivityTimeout.isPresent() ) {
                builder.setPassthroughInitialActivityTimeout(passthroughInitialActivityTimeout.get());
            }

            // The domain name is read from text as well; only a name that
            // CsObjectRecordName.fromString accepts is set.
            final PbOptional<CsObjectRecordName> mediaPumpDomainName = CsObjectRecordName.fromString(store.getValue(Values.MEDIA_PUMP_DOMAIN_NAME.getAddress()));
            if ( mediaPumpDomainName.isPresent() ) {
                builder.setMediaPumpDomainName(mediaPumpDomainName.get());
            }

            // Set last, from the copy whose known addresses were deleted, so the unknown options
            // never hold a key listed in Values.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Unset defaultable settings stay distinct from explicitly set ones, which is what lets
         * store(false) omit them; the domain name instead starts empty and has no default value.
         */
        private PbDefaultable<MnsForwarderMode> mode = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> forwardNullSdpMedia = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> forwardSsrc = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> forwardRtcp = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> passthroughInitialActivityTimeout = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> mediaPumpDomainName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes over the references of an existing options object, so a builder from newBuilder()
         * starts with exactly its settings, unset ones included, and its unknown options.
         */
        private Builder(final MnsForwarderOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.mode = source.mode;
            this.forwardNullSdpMedia = source.forwardNullSdpMedia;
            this.forwardSsrc = source.forwardSsrc;
            this.forwardRtcp = source.forwardRtcp;
            this.passthroughInitialActivityTimeout = source.passthroughInitialActivityTimeout;
            this.mediaPumpDomainName = source.mediaPumpDomainName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<MnsForwarderMode> getMode() {
            return this.mode;
        }

        /**
         * Passing PbDefaultable.getDefault() here returns the mode to the unset state, which the
         * plain MnsForwarderMode overload cannot do.
         */
        public Builder setMode(final PbDefaultable<MnsForwarderMode> mode) {
            PbArguments.checkNotNull(mode, "mode");
            this.mode = mode;
            return this;
        }

        /**
         * Convenience overload that marks the mode as explicitly set; the Boolean and
         * PbIntUnsigned overloads below work the same way for their settings.
         */
        public Builder setMode(final MnsForwarderMode mode) {
            return setMode(PbDefaultable.of(mode));
        }

        public PbDefaultable<Boolean> getForwardNullSdpMedia() {
            return this.forwardNullSdpMedia;
        }

        public Builder setForwardNullSdpMedia(final PbDefaultable<Boolean> forwardNullSdpMedia) {
            PbArguments.checkNotNull(forwardNullSdpMedia, "forwardNullSdpMedia");
            this.forwardNullSdpMedia = forwardNullSdpMedia;
            return this;
        }

        public Builder setForwardNullSdpMedia(final Boolean forwardNullSdpMedia) {
            return setForwardNullSdpMedia(PbDefaultable.of(forwardNullSdpMedia));
        }

        /**
         * The primitive form boxes with Boolean.valueOf and goes through the Boolean overload, so
         * every path ends in the PbDefaultable setter and its null check.
         */
        public Builder setForwardNullSdpMedia(final boolean forwardNullSdpMedia) {
            return setForwardNullSdpMedia(Boolean.valueOf(forwardNullSdpMedia));
        }

        public PbDefaultable<Boolean> getForwardSsrc() {
            return this.forwardSsrc;
        }

        public Builder setForwardSsrc(final PbDefaultable<Boolean> forwardSsrc) {
            PbArguments.checkNotNull(forwardSsrc, "forwardSsrc");
            this.forwardSsrc = forwardSsrc;
            return this;
        }

        public Builder setForwardSsrc(final Boolean forwardSsrc) {
            return setForwardSsrc(PbDefaultable.of(forwardSsrc));
        }

        public Builder setForwardSsrc(final boolean forwardSsrc) {
            return setForwardSsrc(Boolean.valueOf(forwardSsrc));
        }

        public PbDefaultable<Boolean> getForwardRtcp() {
            return this.forwardRtcp;
        }

        public Builder setForwardRtcp(final PbDefaultable<Boolean> forwardRtcp) {
            PbArguments.checkNotNull(forwardRtcp, "forwardRtcp");
            this.forwardRtcp = forwardRtcp;
            return this;
        }

        public Builder setForwardRtcp(final Boolean forwardRtcp) {
            return setForwardRtcp(PbDefaultable.of(forwardRtcp));
        }

        public Builder setForwardRtcp(final boolean forwardRtcp) {
            return setForwardRtcp(Boolean.valueOf(forwardRtcp));
        }

        public PbDefaultable<PbIntUnsigned> getPassthroughInitialActivityTimeout() {
            return this.passthroughInitialActivityTimeout;
        }

        public Builder setPassthroughInitialActivityTimeout(final PbDefaultable<PbIntUnsigned> passthroughInitialActivityTimeout) {
            PbArguments.checkNotNull(passthroughInitialActivityTimeout, "passthroughInitialActivityTimeout");
            this.passthroughInitialActivityTimeout = passthroughInitialActivityTimeout;
            return this;
        }

        public Builder setPassthroughInitialActivityTimeout(final PbIntUnsigned passthroughInitialActivityTimeout) {
            return setPassthroughInitialActivityTimeout(PbDefaultable.of(passthroughInitialActivityTimeout));
        }

        public PbOptional<CsObjectRecordName> getMediaPumpDomainName() {
            return this.mediaPumpDomainName;
        }

        /**
         * Passing PbOptional.empty() clears the domain name, after which store() no longer writes
         * it.
         */
        public Builder setMediaPumpDomainName(final PbOptional<CsObjectRecordName> mediaPumpDomainName) {
            PbArguments.checkNotNull(mediaPumpDomainName, "mediaPumpDomainName");
            this.mediaPumpDomainName = mediaPumpDomainName;
            return this;
        }

        public Builder setMediaPumpDomainName(final CsObjectRecordName mediaPumpDomainName) {
            return setMediaPumpDomainName(PbOptional.of(mediaPumpDomainName));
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
         * Each call creates a new object from the current fields; setters replace field references
         * rather than changing values in place, so later builder calls leave an already built
         * object unchanged.
         */
        public MnsForwarderOptions build() {
            return new MnsForwarderOptions(this);
        }

        /**
         * Builds first, so the output always reflects the builder's state at the moment of the
         * call.
         */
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbDefaultable<MnsForwarderMode> mode;
    private final PbDefaultable<Boolean> forwardNullSdpMedia;
    private final PbDefaultable<Boolean> forwardSsrc;
    private final PbDefaultable<Boolean> forwardRtcp;
    private final PbDefaultable<PbIntUnsigned> passthroughInitialActivityTimeout;
    private final PbOptional<CsObjectRecordName> mediaPumpDomainName;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Every field is non-null here because the builder initializes each one and its setters reject
     * null, which hashCode and equals below rely on.
     */
    private MnsForwarderOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.mode = builder.mode;
        this.forwardNullSdpMedia = builder.forwardNullSdpMedia;
        this.forwardSsrc = builder.forwardSsrc;
        this.forwardRtcp = builder.forwardRtcp;
        this.passthroughInitialActivityTimeout = builder.passthroughInitialActivityTimeout;
        this.mediaPumpDomainName = builder.mediaPumpDomainName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<MnsForwarderMode> getMode() {
        return this.mode;
    }

    public PbDefaultable<Boolean> getForwardNullSdpMedia() {
        return this.forwardNullSdpMedia;
    }

    public PbDefaultable<Boolean> getForwardSsrc() {
        return this.forwardSsrc;
    }

    public PbDefaultable<Boolean> getForwardRtcp() {
        return this.forwardRtcp;
    }

    public PbDefaultable<PbIntUnsigned> getPassthroughInitialActivityTimeout() {
        return this.passthroughInitialActivityTimeout;
    }

    public PbOptional<CsObjectRecordName> getMediaPumpDomainName() {
        return this.mediaPumpDomainName;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The test is on isDefault, not on the value: a mode set explicitly to the default is
        // still written by store(false), and with includeDefaults true an unset mode is written as
        // the text of getModeDefault().
        if ( ( !this.mode.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.MODE.getAddress(), this.mode.orDefault(getModeDefault()).toString());
        }

        if ( ( !this.forwardNullSdpMedia.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.FORWARD_NULL_SDP_MEDIA.getAddress(), this.forwardNullSdpMedia.orDefault(getForwardNullSdpMediaDefault()).booleanValue());
        }

        if ( ( !this.forwardSsrc.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.FORWARD_SSRC.getAddress(), this.forwardSsrc.orDefault(getForwardSsrcDefault()).booleanValue());
        }

        if ( ( !this.forwardRtcp.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.FORWARD_RTCP.getAddress(), this.forwardRtcp.orDefault(getForwardRtcpDefault()).booleanValue());
        }

        if ( ( !this.passthroughInitialActivityTimeout.isDefault() || includeDefaults ) ) {
            // Written as an int via intValue; with the timeout unset and includeDefaults true, the
            // stored value is 10.
            storeBuilder.setValueInt(Values.PASSTHROUGH_INITIAL_ACTIVITY_TIMEOUT.getAddress(), this.passthroughInitialActivityTimeout.orDefault(getPassthroughInitialActivityTimeoutDefault()).intValue());
        }

        // No default exists for the domain name, so includeDefaults has no effect on it: it is
        // written only when present.
        if ( this.mediaPumpDomainName.isPresent() ) {
            storeBuilder.setValue(Values.MEDIA_PUMP_DOMAIN_NAME.getAddress(), this.mediaPumpDomainName.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The returned builder is independent of this object; changing it and building gives a new
     * object while this one stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed once and then kept; a computed value that happens to be 0 cannot be
        // told apart from the unset marker and is simply recomputed on each call.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Fields are combined in the same order equals compares them, as result = 31 * result
            // + fieldHash starting from 1; with seven fields the mode's hash ends up multiplied by
            // 31^6.
            result = prime * result + this.mode.hashCode();
            result = prime * result + this.forwardNullSdpMedia.hashCode();
            result = prime * result + this.forwardSsrc.hashCode();
            result = prime * result + this.forwardRtcp.hashCode();
            result = prime * result + this.passthroughInitialActivityTimeout.hashCode();
            result = prime * result + this.mediaPumpDomainName.hashCode();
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
        if ( !(obj instanceof MnsForwarderOptions) ) {
            return false;
        }
        final MnsForwarderOptions other = (MnsForwarderOptions) obj;
        // Equal objects always have equal hashes, so two already computed hashes that differ prove
        // inequality without comparing fields; when either is still 0 the shortcut is skipped.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.mode.equals(other.mode) ) {
            return false;
        }
        if ( !this.forwardNullSdpMedia.equals(other.forwardNullSdpMedia) ) {
            return false;
        }
        if ( !this.forwardSsrc.equals(other.forwardSsrc) ) {
            return false;
        }
        if ( !this.forwardRtcp.equals(other.forwardRtcp) ) {
            return false;
        }
        if ( !this.passthroughInitialActivityTimeout.equals(other.passthroughInitialActivityTimeout) ) {
            return false;
        }
        if ( !this.mediaPumpDomainName.equals(other.mediaPumpDomainName) ) {
            return false;
        }
        // Unknown options take part in equality, so two objects with the same settings but
        // different extra store entries are not equal.
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false).toString();
    }
}
