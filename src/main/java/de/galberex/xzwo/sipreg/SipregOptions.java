/*
 * Holds registration settings as an immutable value, built through the nested Builder and
 * converted to and from a PbStore. restore reads each known address into a Builder and keeps every
 * other entry as unknown options; store writes the known fields back and then merges those unknown
 * options in, so entries this code does not recognise survive a round trip. Optional fields are
 * written only when present. Defaultable fields keep a "default" marker rather than a number and
 * fall back to the static defaults only when written out. The instance caches its hash lazily;
 * equality compares all eight fields.
 */
package de.galberex.xzwo.sipreg;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipdi.SipdiServerAuthPolicy;
import de.galberex.xzwo.sipsn.SipsnDeltaSecondsNot0;

public final class SipregOptions {

    /**
     * The constructor only copies builder fields, so it never reads the default constants below,
     * which are still null while this line runs during class initialisation.
     */
    private static final SipregOptions DEFAULT_INSTANCE = new SipregOptions( Builder.newInstance() );
    /**
     * Expiry defaults are in seconds: 60, 86400 and 600. They are used only when a defaultable
     * field is written out, and never stored in the instance itself.
     */
    private static final SipsnDeltaSecondsNot0 MIN_EXPIRES_DEFAULT = SipsnDeltaSecondsNot0.valueOf( 60 );
    private static final SipsnDeltaSecondsNot0 MAX_EXPIRES_DEFAULT = SipsnDeltaSecondsNot0.valueOf( 86400 );
    private static final SipsnDeltaSecondsNot0 IMPLICIT_EXPIRES_DEFAULT = SipsnDeltaSecondsNot0.valueOf( 600 );
    private static final PbFlagSet<SipregUserAgentFlag> USER_AGENT_FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();

    public static SipregOptions getDefaultInstance() {

        return SipregOptions.DEFAULT_INSTANCE;

    }

    /**
     * Known values that are absent or fail to parse leave the field empty or default; unrecognised
     * entries end up in getUnknownOptions.
     */
    public static SipregOptions restore( PbStore store ) {

        return Builder.restore( store ).build();

    }

    public static SipsnDeltaSecondsNot0 getMinExpiresDefault() {

        return MIN_EXPIRES_DEFAULT;

    }

    public static SipsnDeltaSecondsNot0 getMaxExpiresDefault() {

        return MAX_EXPIRES_DEFAULT;

    }

    public static SipsnDeltaSecondsNot0 getImplicitExpiresDefault() {

        return IMPLICIT_EXPIRES_DEFAULT;

    }

    public static PbFlagSet<SipregUserAgentFlag> getUserAgentFlagsDefault() {

        return USER_AGENT_FLAGS_DEFAULT;

    }

    private SipregOptions( Builder builder ) {

        checkNotNull( builder, "builder" );
        this.sipstStackName = builder.sipstStackName;
        this.serverAuthPolicy = builder.serverAuthPolicy;
        this.minExpires = builder.minExpires;
        this.maxExpires = builder.maxExpires;
        this.implicitExpires = builder.implicitExpires;
        this.userAgentFlags = builder.userAgentFlags;
        this.userAgent = builder.userAgent;
        this.unknownOptions = builder.unknownOptions;

    }

    public PbOptional<CsObjectRecordName> getSipstStackName() {

        return this.sipstStackName;

    }

    public PbOptional<SipdiServerAuthPolicy> getServerAuthPolicy() {

        return this.serverAuthPolicy;

    }

    public PbDefaultable<SipsnDeltaSecondsNot0> getMinExpires() {

        return this.minExpires;

    }

    public PbDefaultable<SipsnDeltaSecondsNot0> getMaxExpires() {

        return this.maxExpires;

    }

    public PbDefaultable<SipsnDeltaSecondsNot0> getImplicitExpires() {

        return this.implicitExpires;

    }

    public PbDefaultable<PbFlagSet<SipregUserAgentFlag>> getUserAgentFlags() {

        return this.userAgentFlags;

    }

    public PbOptional<SipregOptionUserAgent> getUserAgent() {

        return this.userAgent;

    }

    public PbStore getUnknownOptions() {

        return this.unknownOptions;

    }

    /**
     * Example: options with only minExpires set to 120 and includeDefaults off yield a store
     * holding just minExpires=120 plus the unknown options. With includeDefaults on, the same
     * options also write maxExpires=86400, implicitExpires=600 and the empty flag set. Stack name,
     * auth policy and user agent are written only when present, whatever the options say.
     */
    public PbStore store( PbStoreOptions storeOptions ) {

        checkNotNull( storeOptions, "storeOptions" );
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if ( this.sipstStackName.isPresent() )
            storeBuilder.setValue( Values.SIPST_STACK_NAME.getAddress(), this.sipstStackName.get() );
        if ( this.serverAuthPolicy.isPresent() )
            storeBuilder.setStore( Stores.SERVER_AUTH_POLICY.getAddress(), this.serverAuthPolicy.get().store() );
        if ( !this.minExpires.isDefault() || storeOptions.isIncludeDefaults() )
            storeBuilder.setValueInt( Values.MIN_EXPIRES.getAddress(), this.minExpires.orDefault( getMinExpiresDefault() ).intValue() );
        if ( !this.maxExpires.isDefault() || storeOptions.isIncludeDefaults() )
            storeBuilder.setValueInt( Values.MAX_EXPIRES.getAddress(), this.maxExpires.orDefault( getMaxExpiresDefault() ).intValue() );
        if ( !this.implicitExpires.isDefault() || storeOptions.isIncludeDefaults() )
            storeBuilder.setValueInt( Values.IMPLICIT_EXPIRES.getAddress(), this.implicitExpires.orDefault( getImplicitExpiresDefault() ).intValue() );
        if ( !this.userAgentFlags.isDefault() || storeOptions.isIncludeDefaults() )
            storeBuilder.setValue( Values.USER_AGENT_FLAGS.getAddress(), this.userAgentFlags.orDefault( getUserAgentFlagsDefault() ) );
        if ( this.userAgent.isPresent() )
            storeBuilder.setValue( Values.USER_AGENT.getAddress(), this.userAgent.get() );
        // Unknown options are merged last. Because restore removed every known address from them,
        // they normally do not overlap the fields written above.
        storeBuilder.merge( this.unknownOptions, true );
        return storeBuilder.build();

    }

    public Builder newBuilder() {

        return Builder.copyOf( this );

    }

    @Override
    public int hashCode() {

        // The hash is computed lazily and cached; 0 means not yet computed.
        int result = this.hash;
        // If the computed hash happens to be 0, it is recomputed on every call, with the same
        // result. Concurrent callers may each compute it, but all fields are final, so they store
        // the same value.
        if ( result == 0 ) {

            final int prime = 31;
            result = 1;
            result = prime * result + this.sipstStackName.hashCode();
            result = prime * result + this.serverAuthPolicy.hashCode();
            result = prime * result + this.minExpires.hashCode();
            result = prime * result + this.maxExpires.hashCode();
            result = prime * result + this.implicitExpires.hashCode();
            result = prime * result + this.userAgentFlags.hashCode();
            result = prime * result + this.userAgent.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;

    }

    @Override
    public boolean equals( Object obj ) {

        if ( this == obj ) return true;
        if ( !( obj instanceof SipregOptions ) ) return false;
        SipregOptions other = ( SipregOptions ) obj;
        // A quick rejection that applies only when both hashes are already cached; with either one
        // still 0, the full field comparison decides.
        if ( ( this.hash != 0 ) && ( other.hash != 0 ) && ( this.hash != other.hash ) ) return false;
        if ( !this.sipstStackName.equals( other.sipstStackName ) ) return false;
        if ( !this.serverAuthPolicy.equals( other.serverAuthPolicy ) ) return false;
        if ( !this.minExpires.equals( other.minExpires ) ) return false;
        if ( !this.maxExpires.equals( other.maxExpires ) ) return false;
        if ( !this.implicitExpires.equals( other.implicitExpires ) ) return false;
        if ( !this.userAgentFlags.equals( other.userAgentFlags ) ) return false;
        if ( !this.userAgent.equals( other.userAgent ) ) return false;
        if ( !this.unknownOptions.equals( other.unknownOptions ) ) return false;
        return true;

    }

    @Override
    public String toString() {

        // Uses the store form, so the text shows the same addresses that store and restore use,
        // under the to-string store options.
        return this.store( PbStoreOptions.TO_STRING_INSTANCE ).toString();

    }

    /**
     * Not final and not part of equality; 0 means not yet computed.
     */
    private int hash;
    private final PbOptional<CsObjectRecordName> sipstStackName;
    private final PbOptional<SipdiServerAuthPolicy> serverAuthPolicy;
    private final PbDefaultable<SipsnDeltaSecondsNot0> minExpires;
    private final PbDefaultable<SipsnDeltaSecondsNot0> maxExpires;
    private final PbDefaultable<SipsnDeltaSecondsNot0> implicitExpires;
    private final PbDefaultable<PbFlagSet<SipregUserAgentFlag>> userAgentFlags;
    private final PbOptional<SipregOptionUserAgent> userAgent;
    private final PbStore unknownOptions;

    /**
     * Addresses of scalar entries. restore deletes these with delValue, so a field added without a
     * constant here would stay in unknown options and would also be written twice.
     */
    private static enum Values implements PbStoreField {

        SIPST_STACK_NAME( "sipstStackName" ),
        MIN_EXPIRES( "minExpires" ),
        MAX_EXPIRES( "maxExpires" ),
        IMPLICIT_EXPIRES( "implicitExpires" ),
        USER_AGENT_FLAGS( "userAgentFlags" ),
        USER_AGENT( "userAgent" );

        private Values( String address ) {

            checkNotNull( address, "address" );
            this.address = PbStoreAddress.newInstance( address );

        }

        @Override
        public PbStoreAddress getAddress() {

            return this.address;

        }

        private final PbStoreAddress address;

    }

    /**
     * Addresses of nested stores, which restore removes with delStore rather than delValue.
     */
    private static enum Stores implements PbStoreField {

        SERVER_AUTH_POLICY( "serverAuthPolicy" );

        private Stores( String address ) {

            checkNotNull( address, "address" );
            this.address = PbStoreAddress.newInstance( address );

        }

        @Override
        public PbStoreAddress getAddress() {

            return this.address;

        }

        private final PbStoreAddress address;

    }

    public static final class Builder {

        public static Builder newInstance() {

            return new Builder();

        }

        public static Builder copyOf( SipregOptions source ) {

            return new Builder( source );

        }

        /**
         * A value found at a known address but rejected by its parser is removed from unknown
         * options and also left unset, so it does not appear in the result.
         */
        public static Builder restore( PbStore store ) {

            checkNotNull( store, "store" );
            Builder builder = Builder.newInstance();
            // Everything not removed here is kept as unknown options.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Removal happens on a copy made from the original store, which stays unchanged and is
            // still read from below.
            for ( PbStoreField field : Values.values() )
                unknownOptionsBuilder.delValue( field.getAddress() );
            for ( PbStoreField field : Stores.values() )
                unknownOptionsBuilder.delStore( field.getAddress() );
            // getValue yields an optional, so a missing entry and an unparsable one both leave the
            // stack name empty.
            PbOptional<CsObjectRecordName> sipstStackName = CsObjectRecordName.fromString( store.getValue( Values.SIPST_STACK_NAME.getAddress() ) );
            if ( sipstStackName.isPresent() )
                builder.setSipstStackName( sipstStackName );
            PbOptional<PbStore> serverAuthPolicyStore = store.getStore( Stores.SERVER_AUTH_POLICY.getAddress() );
            if ( serverAuthPolicyStore.isPresent() )
                builder.setServerAuthPolicy( SipdiServerAuthPolicy.restore( serverAuthPolicyStore.get() ) );
            // getValueInt yields an optional; fromInt turns a missing or rejected number into an
            // empty result, and the field stays default.
            PbOptional<SipsnDeltaSecondsNot0> minExpires = SipsnDeltaSecondsNot0.fromInt( store.getValueInt( Values.MIN_EXPIRES.getAddress() ) );
            if ( minExpires.isPresent() )
                builder.setMinExpires( minExpires.get() );
            PbOptional<SipsnDeltaSecondsNot0> maxExpires = SipsnDeltaSecondsNot0.fromInt( store.getValueInt( Values.MAX_EXPIRES.getAddress() ) );
            if ( maxExpires.isPresent() )
                builder.setMaxExpires( maxExpires.get() );
            PbOptional<SipsnDeltaSecondsNot0> implicitExpires = SipsnDeltaSecondsNot0.fromInt( store.getValueInt( Values.IMPLICIT_EXPIRES.getAddress() ) );
            if ( implicitExpires.isPresent() )
                builder.setImplicitExpires( implicitExpires.get() );
            // The parse result is set only when not default, so a missing or unparsable flag entry
            // keeps the builder's default marker.
            PbDefaultable<PbFlagSet<SipregUserAgentFlag>> userAgentFlags = PbFlagSet.parseDefaultable( store.getValue( Values.USER_AGENT_FLAGS.getAddress() ), SipregUserAgentFlag.values(), SipregUserAgentFlag.class );
            if ( !userAgentFlags.isDefault() )
                builder.setUserAgentFlags( userAgentFlags );
            // Uses the non-throwing fromString, so an invalid user agent in the store is dropped
            // rather than failing the restore.
            PbOptional<SipregOptionUserAgent> userAgent = SipregOptionUserAgent.fromString( store.getValue( Values.USER_AGENT.getAddress() ) );
            if ( userAgent.isPresent() )
                builder.setUserAgent( userAgent );
            // Set last, after all known addresses have been removed from the copy.
            builder.setUnknownOptions( unknownOptionsBuilder.build() );
            return builder;

        }

        /**
         * Starts from the field initialisers: all optionals empty, all defaultables default and no
         * unknown options, matching getDefaultInstance.
         */
        private Builder() {

        }

        /**
         * Shares the source's field objects rather than copying them; setters replace fields, so
         * the source instance is unaffected.
         */
        private Builder( SipregOptions source ) {

            checkNotNull( source, "source" );
            this.sipstStackName = source.sipstStackName;
            this.serverAuthPolicy = source.serverAuthPolicy;
            this.minExpires = source.minExpires;
            this.maxExpires = source.maxExpires;
            this.implicitExpires = source.implicitExpires;
            this.userAgentFlags = source.userAgentFlags;
            this.userAgent = source.userAgent;
            this.unknownOptions = source.unknownOptions;

        }

        public PbOptional<CsObjectRecordName> getSipstStackName() {

            return this.sipstStackName;

        }

        public Builder setSipstStackName( PbOptional<CsObjectRecordName> sipstStackName ) {

            checkNotNull( sipstStackName, "sipstStackName" );
            this.sipstStackName = sipstStackName;
            return this;

        }

        public Builder setSipstStackName( CsObjectRecordName sipstStackName ) {

            return this.setSipstStackName( PbOptional.of( sipstStackName ) );

        }

        /**
         * Converts through CsObjectRecordName.newInstance, so any validation there applies before
         * the field is set.
         */
        public Builder setSipstStackName( String sipstStackName ) {

            return this.setSipstStackName( CsObjectRecordName.newInstance( sipstStackName ) );

        }

        public PbOptional<SipdiServerAuthPolicy> getServerAuthPolicy() {

            return this.serverAuthPolicy;

        }

        public Builder setServerAuthPolicy( PbOptional<SipdiServerAuthPolicy> serverAuthPolicy ) {

            checkNotNull( serverAuthPolicy, "serverAuthPolicy" );
            this.serverAuthPolicy = serverAuthPolicy;
            return this;

        }

        public Builder setServerAuthPolicy( SipdiServerAuthPolicy serverAuthPolicy ) {

            return this.setServerAuthPolicy( PbOptional.of( serverAuthPolicy ) );

        }

        public PbDefaultable<SipsnDeltaSecondsNot0> getMinExpires() {

            return this.minExpires;

        }

        public Builder setMinExpires( PbDefaultable<SipsnDeltaSecondsNot0> minExpires ) {

            checkNotNull( minExpires, "minExpires" );
            this.minExpires = minExpires;
            return this;

        }

        public Builder setMinExpires( SipsnDeltaSecondsNot0 minExpires ) {

            return this.setMinExpires( PbDefaultable.of( minExpires ) );

        }

        /**
         * Goes through SipsnDeltaSecondsNot0.valueOf, so any range check lives there; neither the
         * builder nor build checks min, max and implicit against each other.
         */
        public Builder setMinExpires( int minExpires ) {

            return this.setMinExpires( SipsnDeltaSecondsNot0.valueOf( minExpires ) );

        }

        public PbDefaultable<SipsnDeltaSecondsNot0> getMaxExpires() {

            return this.maxExpires;

        }

        public Builder setMaxExpires( PbDefaultable<SipsnDeltaSecondsNot0> maxExpires ) {

            checkNotNull( maxExpires, "maxExpires" );
            this.maxExpires = maxExpires;
            return this;

        }

        public Builder setMaxExpires( SipsnDeltaSecondsNot0 maxExpires ) {

            return this.setMaxExpires( PbDefaultable.of( maxExpires ) );

        }

        public Builder setMaxExpires( int maxExpires ) {

            return this.setMaxExpires( SipsnDeltaSecondsNot0.valueOf( maxExpires ) );

        }

        public PbDefaultable<SipsnDeltaSecondsNot0> getImplicitExpires() {

            return this.implicitExpires;

        }

        public Builder setImplicitExpires( PbDefaultable<SipsnDeltaSecondsNot0> implicitExpires ) {

            checkNotNull( implicitExpires, "implicitExpires" );
            this.implicitExpires = implicitExpires;
            return this;

        }

        public Builder setImplicitExpires( SipsnDeltaSecondsNot0 implicitExpires ) {

            return this.setImplicitExpires( PbDefaultable.of( implicitExpires ) );

        }

        public Builder setImplicitExpires( int implicitExpires ) {

            return this.setImplicitExpires( SipsnDeltaSecondsNot0.valueOf( implicitExpires ) );

        }

        public PbDefaultable<PbFlagSet<SipregUserAgentFlag>> getUserAgentFlags() {

            return this.userAgentFlags;

        }

        public Builder setUserAgentFlags( PbDefaultable<PbFlagSet<SipregUserAgentFlag>> userAgentFlags ) {

            checkNotNull( userAgentFlags, "userAgentFlags" );
            this.userAgentFlags = userAgentFlags;
            return this;

        }

        public Builder setUserAgentFlags( PbFlagSet<SipregUserAgentFlag> userAgentFlags ) {

            return this.setUserAgentFlags( PbDefaultable.of( userAgentFlags ) );

        }

        /**
         * Needs at least one flag; to set an explicitly empty set, use the PbFlagSet overload,
         * which marks the field non-default.
         */
        public Builder setUserAgentFlags( SipregUserAgentFlag userAgentFlag, SipregUserAgentFlag... userAgentFlags ) {

            return this.setUserAgentFlags( PbFlagSet.of( userAgentFlag, userAgentFlags ) );

        }

        public PbOptional<SipregOptionUserAgent> getUserAgent() {

            return this.userAgent;

        }

        public Builder setUserAgent( PbOptional<SipregOptionUserAgent> userAgent ) {

            checkNotNull( userAgent, "userAgent" );
            this.userAgent = userAgent;
            return this;

        }

        public Builder setUserAgent( SipregOptionUserAgent userAgent ) {

            return this.setUserAgent( PbOptional.of( userAgent ) );

        }

        /**
         * Unlike restore, this path uses newInstance and throws IllegalArgumentException for a
         * value that fails SipregOptionUserAgent.isOk.
         */
        public Builder setUserAgent( String userAgent ) {

            return this.setUserAgent( SipregOptionUserAgent.newInstance( userAgent ) );

        }

        public PbStore getUnknownOptions() {

            return this.unknownOptions;

        }

        /**
         * Entries here that share a known address are not stripped; store merges them after the
         * known fields.
         */
        public Builder setUnknownOptions( PbStore unknownOptions ) {

            checkNotNull( unknownOptions, "unknownOptions" );
            this.unknownOptions = unknownOptions;
            return this;

        }

        /**
         * Each call creates a new instance from the current fields; later setter calls do not
         * affect instances already built.
         */
        public SipregOptions build() {

            return new SipregOptions( this );

        }

        /**
         * Builds a temporary instance on each call so the output matches exactly what build then
         * store would give.
         */
        public PbStore store( PbStoreOptions storeOptions ) {

            return this.build().store( storeOptions );

        }

        /**
         * Builds on every call, so the hash follows the current settings; changing a builder after
         * using it as a hash key changes its hash.
         */
        @Override
        public int hashCode() {

            return this.build().hashCode();

        }

        @Override
        public boolean equals( Object obj ) {

            // Two builders are equal when the options they would build are equal, even if they
            // were created differently.
            if ( this == obj ) return true;
            if ( !( obj instanceof Builder ) ) return false;
            Builder other = ( Builder ) obj;
            return this.build().equals( other.build() );

        }

        @Override
        public String toString() {

            return this.build().toString();

        }

        /**
         * These initial values define the default state that newInstance and the private
         * no-argument constructor give.
         */
        private PbOptional<CsObjectRecordName> sipstStackName = PbOptional.empty();
        private PbOptional<SipdiServerAuthPolicy> serverAuthPolicy = PbOptional.empty();
        private PbDefaultable<SipsnDeltaSecondsNot0> minExpires = PbDefaultable.getDefault();
        private PbDefaultable<SipsnDeltaSecondsNot0> maxExpires = PbDefaultable.getDefault();
        private PbDefaultable<SipsnDeltaSecondsNot0> implicitExpires = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipregUserAgentFlag>> userAgentFlags = PbDefaultable.getDefault();
        private PbOptional<SipregOptionUserAgent> userAgent = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

    }

}
