/*
 * Holds an immutable set of TCP options: an optional port range, plus blacklist and keep-alive
 * settings that are either explicitly set or left at a class-wide default. Instances come only
 * from the nested Builder, which starts fresh, copies an existing instance or restores from a
 * PbStore; store writes them back out. Store addresses come from two private enums, one for nested
 * stores and one for plain values, which restoreUnknownOptions also uses to strip every known key.
 * Equality, hashing and ordering all walk the same six fields in the same order.
 */
package de.galberex.in.tcp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.tcp.InTcpPortRange;

public final class InTcpOptions implements Comparable< InTcpOptions > {
    /**
     * Keys of entries saved as nested stores rather than plain values; store, Builder.restore and
     * restoreUnknownOptions all read these addresses, so renaming a key changes the persisted
     * format.
     */
    private enum Stores implements PbStoreField {
        PORT_RANGE( "portRange" );

        private final PbStoreAddress address;

        private Stores( final String address ) {
            PbArguments.checkNotNull( address, "address" );
            // The address is built once per constant during enum initialisation and reused for
            // every lookup.
            this.address = PbStoreAddress.newInstance( address );
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys of scalar entries; restoreUnknownOptions deletes each constant listed here with
     * delValue, so a new scalar option has to be added here to count as known.
     */
    private enum Values implements PbStoreField {
        BLACKLIST_ENABLED( "blacklistEnabled" ),
        BLACKLIST_TIMEOUT( "blacklistTimeout" ),
        BLACKLIST_GRANULARITY( "blacklistGranularity" ),
        KEEP_ALIVE_ENABLED( "keepAliveEnabled" ),
        KEEP_ALIVE_TIME( "keepAliveTime" );

        private final PbStoreAddress address;

        private Values( final String address ) {
            PbArguments.checkNotNull( address, "address" );
            this.address = PbStoreAddress.newInstance( address );
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from an untouched Builder, so the port range is empty and every defaultable field is
     * in the default state; store(false) on it therefore writes no entries.
     */
    private static final InTcpOptions DEFAULT_INSTANCE = new InTcpOptions( Builder.newInstance() );
    
    /**
     * Values substituted by store for fields left at their default when includeDefaults is true;
     * shared by all instances.
     */
    private static final PbLongPositive BLACKLIST_TIMEOUT_DEFAULT = PbLongPositive.valueOf( 120000L );
    private static final PbLongPositive BLACKLIST_GRANULARITY_DEFAULT = PbLongPositive.valueOf( 15000L );
    private static final PbLongPositive KEEP_ALIVE_TIME_DEFAULT = PbLongPositive.valueOf( 30000L );

    public static InTcpOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Value reported for a blacklist-enabled field that was never set; store writes it only when
     * includeDefaults is true.
     */
    public static boolean getBlacklistEnabledDefault() {
        return false;
    }

    public static PbLongPositive getBlacklistTimeoutDefault() {
        return BLACKLIST_TIMEOUT_DEFAULT;
    }

    public static PbLongPositive getBlacklistGranularityDefault() {
        return BLACKLIST_GRANULARITY_DEFAULT;
    }

    public static Boolean getKeepAliveEnabledDefault() {
        return false;
    }

    public static PbLongPositive getKeepAliveTimeDefault() {
        return KEEP_ALIVE_TIME_DEFAULT;
    }

    /**
     * Builder.restore followed by build; any field absent from store comes back in the default
     * state.
     */
    public static InTcpOptions restore( PbStore store ) {
        return Builder.restore( store ).build();
    }

    /**
     * Returns store's entries minus every key this class recognises, leaving only the entries it
     * does not understand.
     */
    public static PbStore restoreUnknownOptions( PbStore store ) {
        PbArguments.checkNotNull( store, "store" );

        // Begins with all of store's entries; the two loops below then delete the known addresses
        // from this builder.
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

        for ( final PbStoreField field : Values.values() ) {
            unknownOptionsBuilder.delValue( field.getAddress() );
        }

        // Sub-stores need delStore rather than delValue, so the two enums are walked separately.
        for ( final PbStoreField field : Stores.values() ) {
            unknownOptionsBuilder.delStore( field.getAddress() );
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * The port range has no class default, so it is optional rather than defaultable, and store
     * omits it when absent whatever includeDefaults says.
     */
    private final PbOptional< InTcpPortRange > portRange;
    private final PbDefaultable< Boolean > blacklistEnabled;
    private final PbDefaultable< PbLongPositive > blacklistTimeout;
    private final PbDefaultable< PbLongPositive > blacklistGranularity;
    private final PbDefaultable< Boolean > keepAliveEnabled;
    private final PbDefaultable< PbLongPositive > keepAliveTime;

    /**
     * Lazily cached hash code; zero means not yet computed, so a field set whose hash is zero is
     * recomputed on every call.
     */
    private int hash;

    private InTcpOptions( Builder builder ) {
        PbArguments.checkNotNull( builder, "builder" );

        portRange = builder.portRange;
        blacklistEnabled = builder.blacklistEnabled;
        blacklistTimeout = builder.blacklistTimeout;
        blacklistGranularity = builder.blacklistGranularity;
        keepAliveEnabled = builder.keepAliveEnabled;
        keepAliveTime = builder.keepAliveTime;
    }

    public PbOptional< InTcpPortRange > getPortRange() {
        return portRange;
    }

    public PbDefaultable< Boolean > getBlacklistEnabled() {
        return blacklistEnabled;
    }

    public PbDefaultable< PbLongPositive > getBlacklistTimeout() {
        return blacklistTimeout;
    }

    public PbDefaultable< PbLongPositive > getBlacklistGranularity() {
        return blacklistGranularity;
    }

    public PbDefaultable< Boolean > getKeepAliveEnabled() {
        return keepAliveEnabled;
    }

    public PbDefaultable< PbLongPositive > getKeepAliveTime() {
        return keepAliveTime;
    }

    /**
     * Serialises into a new store. With includeDefaults false only explicitly set fields appear;
     * with true every defaultable field is written, using the class default where a field is
     * unset.
     */
    public PbStore store( boolean includeDefaults ) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( portRange.isPresent() ) {
            storeBuilder.setStore(
                    Stores.PORT_RANGE.getAddress(),
                    portRange.get().store() );
        }

        // Example: blacklistEnabled left at default with includeDefaults true writes false; with
        // includeDefaults false nothing is written for this key.
        if ( !blacklistEnabled.isDefault() || includeDefaults ) {
            storeBuilder.setValueBool(
                    Values.BLACKLIST_ENABLED.getAddress(),
                    blacklistEnabled.orDefault( getBlacklistEnabledDefault() ) );
        }

        if ( !blacklistTimeout.isDefault() || includeDefaults ) {
            // longValue unwraps the positive wrapper into the plain long the store holds; an unset
            // timeout with includeDefaults true writes 120000.
            storeBuilder.setValueLong(
                    Values.BLACKLIST_TIMEOUT.getAddress(),
                    blacklistTimeout.orDefault( getBlacklistTimeoutDefault() ).longValue() );
        }

        if ( !blacklistGranularity.isDefault() || includeDefaults ) {
            storeBuilder.setValueLong(
                    Values.BLACKLIST_GRANULARITY.getAddress(),
                    blacklistGranularity.orDefault( getBlacklistGranularityDefault() ).longValue() );
        }

        if ( !keepAliveEnabled.isDefault() || includeDefaults ) {
            storeBuilder.setValueBool(
                    Values.KEEP_ALIVE_ENABLED.getAddress(),
                    keepAliveEnabled.orDefault( getKeepAliveEnabledDefault() ) );
        }

        if ( !keepAliveTime.isDefault() || includeDefaults ) {
            storeBuilder.setValueLong(
                    Values.KEEP_ALIVE_TIME.getAddress(),
                    keepAliveTime.orDefault( getKeepAliveTimeDefault() ).longValue() );
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf( this );
    }

    @Override
    public int hashCode() {
        // Reads the cache into a local so the field is read once and written only after the full
        // sum is ready.
        int result = hash;
        if ( result == 0 ) {
            // The usual multiply-by-31 combination over the six fields in declaration order;
            // equals compares the same six fields, which keeps the two consistent.
            final int prime = 31;
            result = 1;
            result = prime * result + portRange.hashCode();
            result = prime * result + blacklistEnabled.hashCode();
            result = prime * result + blacklistTimeout.hashCode();
            result = prime * result + blacklistGranularity.hashCode();
            result = prime * result + keepAliveEnabled.hashCode();
            result = prime * result + keepAliveTime.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj ) {
            return true;
        }
        if ( !( obj instanceof InTcpOptions ) ) {
            return false;
        }

        final InTcpOptions other = ( InTcpOptions ) obj;

        // Early rejection: when both hashes are already cached and differ, the objects cannot be
        // equal; a zero on either side means not cached, so the check falls through to the fields.
        if ( hash != 0 && other.hash != 0 && hash != other.hash ) {
            return false;
        }

        if ( !portRange.equals( other.portRange ) ) {
            return false;
        }

        if ( !blacklistEnabled.equals( other.blacklistEnabled ) ) {
            return false;
        }

        if ( !blacklistTimeout.equals( other.blacklistTimeout ) ) {
            return false;
        }

        if ( !blacklistGranularity.equals( other.blacklistGranularity ) ) {
            return false;
        }

        if ( !keepAliveEnabled.equals( other.keepAliveEnabled ) ) {
            return false;
        }

        if ( !keepAliveTime.equals( other.keepAliveTime ) ) {
            return false;
        }

        return true;
    }

    @Override
    public int compareTo( InTcpOptions other ) {
        // Orders by port range first, then by each defaultable field in declaration order,
        // returning the first nonzero comparison; a null other throws NullPointerException on the
        // field access.
        int result = PbOptional.compare( portRange, other.portRange );
        if ( result != 0 ) {
            return result;
        }

        result = PbDefaultable.compare( blacklistEnabled, other.blacklistEnabled );
        if ( result != 0 ) {
            return result;
        }

        result = PbDefaultable.compare( blacklistTimeout, other.blacklistTimeout );
        if ( result != 0 ) {
            return result;
        }

        result = PbDefaultable.compare( blacklistGranularity, other.blacklistGranularity );
        if ( result != 0 ) {
            return result;
        }

        result = PbDefaultable.compare( keepAliveEnabled, other.keepAliveEnabled );
        if ( result != 0 ) {
            return result;
        }

        result = PbDefaultable.compare( keepAliveTime, other.keepAliveTime );
        if ( result != 0 ) {
            return result;
        }

        return 0;
    }

    @Override
    public String toString() {
        // Shows only explicitly set values, because includeDefaults is false.
        return store( false ).toString();
    }

    /**
     * Mutable counterpart used to assemble options; each setter null-checks, stores the value and
     * returns this so calls can be chained.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf( InTcpOptions source ) {
            return new Builder( source );
        }

        /**
         * Reads each known key from store and sets only the ones present; absent keys leave the
         * builder's empty or default value.
         */
        public static Builder restore( PbStore store ) {
            PbArguments.checkNotNull( store, "store" );

            final Builder builder = Builder.newInstance();

            PbOptional< PbStore > portRangeStore = store.getStore( Stores.PORT_RANGE.getAddress() );
            if ( portRangeStore.isPresent() ) {
                // A port range sub-store that throws PbRestorationException is skipped and the
                // port range stays empty, while the remaining options are still restored.
                try {
                    builder.setPortRange( InTcpPortRange.restore( portRangeStore.get() ) );
                } catch ( PbRestorationException e ) {
                }
            }

            PbOptional< Boolean > blacklistEnabled = store.getValueBool( Values.BLACKLIST_ENABLED.getAddress() );
            if ( blacklistEnabled.isPresent() ) {
                builder.setBlacklistEnabled( blacklistEnabled.get() );
            }

            // fromLong turns the optional long into an optional positive wrapper; when it yields
            // no value the field stays at its default.
            PbOptional< PbLongPositive > blacklistTimeout = PbLongPositive.fromLong(
                    store.getValueLong( Values.BLACKLIST_TIMEOUT.getAddress() ) );
            if ( blacklistTimeout.isPresent() ) {
                builder.setBlacklistTimeout( blacklistTimeout.get() );
            }

            PbOptional< PbLongPositive > blacklistGranularity = PbLongPositive.fromLong(
                    store.getValueLong( Values.BLACKLIST_GRANULARITY.getAddress() ) );
            if ( blacklistGranularity.isPresent() ) {
                builder.setBlacklistGranularity( blacklistGranularity.get() );
            }

            PbOptional< Boolean > keepAliveEnabled = store.getValueBool( Values.KEEP_ALIVE_ENABLED.getAddress() );
            if ( keepAliveEnabled.isPresent() ) {
                builder.setKeepAliveEnabled( keepAliveEnabled.get() );
            }

            PbOptional< PbLongPositive > keepAliveTime = PbLongPositive.fromLong(
                    store.getValueLong( Values.KEEP_ALIVE_TIME.getAddress() ) );
            if ( keepAliveTime.isPresent() ) {
                builder.setKeepAliveTime( keepAliveTime.get() );
            }

            return builder;
        }
        
        /**
         * Start values match the default instance: port range empty and every other field in the
         * default state.
         */
        private PbOptional< InTcpPortRange > portRange = PbOptional.empty();
        private PbDefaultable< Boolean > blacklistEnabled = PbDefaultable.getDefault();
        private PbDefaultable< PbLongPositive > blacklistTimeout = PbDefaultable.getDefault();
        private PbDefaultable< PbLongPositive > blacklistGranularity = PbDefaultable.getDefault();
        private PbDefaultable< Boolean > keepAliveEnabled = PbDefaultable.getDefault();
        private PbDefaultable< PbLongPositive > keepAliveTime = PbDefaultable.getDefault();

        private Builder() {
        }

        /**
         * Copies field references from source; setters later replace only the builder's own
         * fields, so source, whose fields are final, is unchanged.
         */
        private Builder( InTcpOptions source ) {
            PbArguments.checkNotNull( source, "source" );

            portRange = source.portRange;
            blacklistEnabled = source.blacklistEnabled;
            blacklistTimeout = source.blacklistTimeout;
            blacklistGranularity = source.blacklistGranularity;
            keepAliveEnabled = source.keepAliveEnabled;
            keepAliveTime = source.keepAliveTime;
        }

        public PbOptional< InTcpPortRange > getPortRange() {
            return portRange;
        }

        public Builder setPortRange( PbOptional< InTcpPortRange > portRange ) {
            PbArguments.checkNotNull( portRange, "portRange" );

            this.portRange = portRange;
            return this;
        }

        /**
         * Wraps a concrete range as present; clearing it goes through the PbOptional overload with
         * an empty optional.
         */
        public Builder setPortRange( InTcpPortRange portRange ) {
            return setPortRange( PbOptional.of( portRange ) );
        }

        public PbDefaultable< Boolean > getBlacklistEnabled() {
            return blacklistEnabled;
        }

        public Builder setBlacklistEnabled( PbDefaultable< Boolean > blacklistEnabled ) {
            PbArguments.checkNotNull( blacklistEnabled, "blacklistEnabled" );

            this.blacklistEnabled = blacklistEnabled;
            return this;
        }

        /**
         * Marks the value as explicitly set even when it equals the default, so store writes it
         * although includeDefaults is false.
         */
        public Builder setBlacklistEnabled( Boolean blacklistEnabled ) {
            return setBlacklistEnabled( PbDefaultable.of( blacklistEnabled ) );
        }

        /**
         * Boxes the primitive, then defers to the PbDefaultable overload, which holds the null
         * check.
         */
        public Builder setBlacklistEnabled( boolean blacklistEnabled ) {
            return setBlacklistEnabled( PbDefaultable.of( Boolean.valueOf( blacklistEnabled ) ) );
        }

        public PbDefaultable< PbLongPositive > getBlacklistTimeout() {
            return blacklistTimeout;
        }

        public Builder setBlacklistTimeout( PbDefaultable< PbLongPositive > blacklistTimeout ) {
            PbArguments.checkNotNull( blacklistTimeout, "blacklistTimeout" );

            this.blacklistTimeout = blacklistTimeout;
            return this;
        }

        public Builder setBlacklistTimeout( PbLongPositive blacklistTimeout ) {
            return setBlacklistTimeout( PbDefaultable.of( blacklistTimeout ) );
        }

        /**
         * Converts through PbLongPositive.valueOf before wrapping, and the result counts as
         * explicitly set.
         */
        public Builder setBlacklistTimeout( long blacklistTimeout ) {
            return setBlacklistTimeout( PbLongPositive.valueOf( blacklistTimeout ) );
        }

        public PbDefaultable< PbLongPositive > getBlacklistGranularity() {
            return blacklistGranularity;
        }

        public Builder setBlacklistGranularity( PbDefaultable< PbLongPositive > blacklistGranularity ) {
            PbArguments.checkNotNull( blacklistGranularity, "blacklistGranularity" );

            this.blacklistGranularity = blacklistGranularity;
            return this;
        }

        public Builder setBlacklistGranularity( PbLongPositive blacklistGranularity ) {
            return setBlacklistGranularity( PbDefaultable.of( blacklistGranularity ) );
        }

        public Builder setBlacklistGranularity( long blacklistGranularity ) {
            return setBlacklistGranularity( PbLongPositive.valueOf( blacklistGranularity ) );
        }

        public PbDefaultable< Boolean > getKeepAliveEnabled() {
            return keepAliveEnabled;
        }

        public Builder setKeepAliveEnabled( PbDefaultable< Boolean > keepAliveEnabled ) {
            PbArguments.checkNotNull( keepAliveEnabled, "keepAliveEnabled" );

            this.keepAliveEnabled = keepAliveEnabled;
            return this;
        }

        public Builder setKeepAliveEnabled( Boolean keepAliveEnabled ) {
            return setKeepAliveEnabled( PbDefaultable.of( keepAliveEnabled ) );
        }

        public PbDefaultable< PbLongPositive > getKeepAliveTime() {
            return keepAliveTime;
        }

        public Builder setKeepAliveTime( PbDefaultable< PbLongPositive > keepAliveTime ) {
            PbArguments.checkNotNull( keepAliveTime, "keepAliveTime" );

            this.keepAliveTime = keepAliveTime;
            return this;
        }

        public Builder setKeepAliveTime( PbLongPositive keepAliveTime ) {
            return setKeepAliveTime( PbDefaultable.of( keepAliveTime ) );
        }

        /**
         * Each call creates a new instance from the builder's current fields; the builder stays
         * usable afterwards.
         */
        public InTcpOptions build() {
            return new InTcpOptions( this );
        }

        public PbStore store( boolean includeDefaults ) {
            return build().store( includeDefaults );
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance on each call, so the hash follows the builder's current
            // state and changes after any setter.
            return build().hashCode();
        }

        @Override
        public boolean equals( Object obj ) {
            if ( this == obj ) {
                return true;
            }
            if ( !( obj instanceof Builder ) ) {
                return false;
            }
            final Builder other = ( Builder ) obj;
            // Two builders are equal when the options they would build are equal.
            return build().equals( other.build() );
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
