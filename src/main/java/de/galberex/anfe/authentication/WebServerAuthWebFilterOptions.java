/*
 * Holds one immutable on/off setting, `enabled`, which defaults to true. The setting can be built,
 * copied and edited through the nested Builder. It converts to and from a PbStore through the
 * single address that the Values enum defines, so `store()` and `restore()` always read and write
 * the same key. Equality, hash and text form all derive from that one flag.
 */
package de.galberex.anfe.authentication;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class WebServerAuthWebFilterOptions {

    // static ------------------------------------------------------------------------------------

    private static final WebServerAuthWebFilterOptions DEFAULT_INSTANCE =
                    new WebServerAuthWebFilterOptions( Builder.newInstance() );

    /**
     * The shared instance comes from an untouched builder, so it reports `enabled` as true.
     */
    public static WebServerAuthWebFilterOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store without an `enabled` value restores to the default of true, not false.
     */
    public static WebServerAuthWebFilterOptions restore( final PbStore store ) {
        return Builder.restore( store ).build();
    }

    // fields ------------------------------------------------------------------------------------

    private final boolean enabled;
    /**
     * The hash is cached lazily, and 0 means "not yet computed"; the computed value is never 0, so
     * the cache fills after the first call.
     */
    private int hash;

    // constructors ------------------------------------------------------------------------------

    private WebServerAuthWebFilterOptions( final Builder builder ) {
        // This rejects a null builder before any field is copied from it.
        PbArguments.checkNotNull( builder, "builder" );

        this.enabled = builder.enabled;
    }

    // getter ------------------------------------------------------------------------------------

    public boolean isEnabled() {
        return enabled;
    }

    // methods -----------------------------------------------------------------------------------

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The flag is written under the same address that `Builder.restore` reads, so a stored
        // instance restores with an equal value.
        storeBuilder.setValueBool( Values.ENABLED.getAddress(), enabled );

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The builder starts as a copy of this instance, so changing it leaves this object
        // untouched.
        return Builder.copyOf( this );
    }

    // Object ------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        int result = hash;

        // For example, `enabled` true gives 31 * 1 + Boolean.hashCode(true) = 31 + 1231 = 1262,
        // and false gives 31 + 1237 = 1268, so the zero check is true only before the first
        // computation.
        if ( result == 0 ) {
            final int prime = 31;

            result = 1;
            result = prime * result + Boolean.hashCode( enabled );

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals( final Object obj ) {
        if ( this == obj ) {
            return true;
        }

        if ( !(obj instanceof WebServerAuthWebFilterOptions) ) {
            return false;
        }

        final WebServerAuthWebFilterOptions other = (WebServerAuthWebFilterOptions) obj;

        // both hashes computed and different => not equal
        if ( (hash != 0) && (other.hash != 0) && (hash != other.hash) ) {
            return false;
        }

        if ( enabled != other.enabled ) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is that of the store, so it shows exactly the persisted key and value.
        return store().toString();
    }

    // inner types -------------------------------------------------------------------------------

    public final static class Builder {

        // static --------------------------------------------------------------------------------

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf( final WebServerAuthWebFilterOptions source ) {
            return new Builder( source );
        }

        public static Builder restore( final PbStore store ) {
            PbArguments.checkNotNull( store, "store" );

            final Builder builder = Builder.newInstance();

            PbOptional<Boolean> enabled = store.getValueBool( Values.ENABLED.getAddress() );
            if ( enabled.isPresent() ) {
                // Only a present value overrides the builder default, so a missing key leaves
                // `enabled` true.
                builder.setEnabled( enabled.get() );
            }

            return builder;
        }

        // fields --------------------------------------------------------------------------------

        private boolean enabled = true;

        // constructors --------------------------------------------------------------------------

        private Builder() {
        }

        private Builder( final WebServerAuthWebFilterOptions source ) {
            // Copying from a null source fails here instead of producing a builder with defaults.
            PbArguments.checkNotNull( source, "source" );

            this.enabled = source.enabled;
        }

        // getter --------------------------------------------------------------------------------

        public boolean isEnabled() {
            return enabled;
        }

        // methods -------------------------------------------------------------------------------

        public Builder setEnabled( final boolean enabled ) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Each call creates a new immutable instance, and later setter calls on this builder do
         * not affect instances already built.
         */
        public WebServerAuthWebFilterOptions build() {
            return new WebServerAuthWebFilterOptions( this );
        }

        public PbStore store() {
            // The store goes through a built instance so that the builder and the built object
            // share one serialization.
            return build().store();
        }

        // Object --------------------------------------------------------------------------------

        @Override
        public int hashCode() {
            // The hash reflects the builder's current state, so it changes after `setEnabled`
            // alters the flag.
            return build().hashCode();
        }

        @Override
        public boolean equals( final Object obj ) {
            if ( this == obj ) {
                return true;
            }

            if ( !(obj instanceof Builder) ) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal when the instances they would build are equal, which here
            // means the same `enabled` value.
            return build().equals( other.build() );
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Each constant binds a field to its store key; `ENABLED` maps to the address made from
     * "enabled".
     */
    private static enum Values implements PbStoreField {

        // enum ----------------------------------------------------------------------------------

        ENABLED( "enabled" );

        // fields --------------------------------------------------------------------------------

        private final PbStoreAddress address;

        // constructors --------------------------------------------------------------------------

        Values( final String address ) {
            PbArguments.checkNotNull( address, "address" );

            // The address object is created once per constant when the enum initializes and is
            // then reused by every store and restore call.
            this.address = PbStoreAddress.newInstance( address );
        }

        // PbStoreField --------------------------------------------------------------------------

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

// end of file
