/*
 * Holds one immutable integer version setting and moves it between three forms: the object itself,
 * a PbStore keyed by the "version" address, and a CsStub inside a CsObjectTable builder. The
 * Builder starts at version 1, can be restored from a store or copied from an instance, and
 * build() yields the immutable value. insertInto saves the store as a stub under a fixed record
 * name, while extractFrom removes that stub from the table and restores from its config, so
 * extracting consumes the entry. Builder equality, hashing and text all delegate to a freshly
 * built instance.
 */
package de.galberex.anfe.anynode_config;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreNormalization;
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.object.CsObjectTable;

public final class AnynodeInfoOptions
{

    /**
     * Record name used both to write and to look up the stub, so insertInto and extractFrom
     * round-trip only through this same name.
     */
    private static final CsObjectRecordName CS_STUB_NAME =
        CsObjectRecordName.newInstance( "anynodefe-INFO" );

    /**
     * Built from a fresh Builder, so it carries the builder's default version 1.
     */
    private static final AnynodeInfoOptions DEFAULT_INSTANCE = new AnynodeInfoOptions( Builder.newInstance() );

    public static AnynodeInfoOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store with no version value restores to version 1, because restore leaves the builder
     * default in place.
     */
    public static AnynodeInfoOptions restore( final PbStore store ) {
        return Builder.restore( store ).build();
    }

    /**
     * Takes the stub out of the table as a side effect; the result is empty when no stub with
     * CS_STUB_NAME is present.
     */
    public static PbOptional<AnynodeInfoOptions> extractFrom( final CsObjectTable.Builder objects ) {
        final PbOptional<Builder> builder = Builder.extractFrom( objects );
        if (!builder.isPresent()) {
            return PbOptional.empty();
        }
        return PbOptional.of( builder.get().build() );
    }

    private AnynodeInfoOptions( final Builder builder ) {
        PbArguments.checkNotNull( builder, "builder" );
        this.version = builder.version;
    }

    /*-[ VERSION ]----------------------------------------------------------*/

    private final int version;

    public int getVersion() {
        return this.version;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueInt( Values.VERSION.getAddress(), this.version );
        return storeBuilder.build();
    }

    public void insertInto( final CsObjectTable.Builder objects ) {
        PbArguments.checkNotNull( objects, "objects" );
        // The stub holds the store with removeAllLocationsAndHints applied, and replace swaps out
        // any stub already held under CS_STUB_NAME.
        final CsStub stub =
            CsStub.Builder.newInstance( CS_STUB_NAME, this.store().removeAllLocationsAndHints() )
                .build();
        objects.csStubs().replace( stub );
    }

    public Builder newBuilder() {
        return Builder.copyOf( this );
    }

    /*-[ equals ]-----------------------------------------------------------*/

    private int hash;

    @Override
    public int hashCode() {
        // The hash is cached lazily, with zero meaning not yet computed; version 1 gives 31 * 1 +
        // 1 = 32. A result that is itself zero is just recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Integer.hashCode( this.version );
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals( final Object obj ) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeInfoOptions)) {
            return false;
        }
        final AnynodeInfoOptions other = (AnynodeInfoOptions) obj;
        // Two instances with hashes already cached and differing cannot be equal, so the field
        // comparison is skipped; a zero hash on either side disables this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (this.version != other.version) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    /*-[ Builder ]----------------------------------------------------------*/

    public static final class Builder
    {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf( final AnynodeInfoOptions source ) {
            return new Builder( source );
        }

        public static Builder restore( final PbStore store ) {
            PbArguments.checkNotNull( store, "store" );
            final Builder builder = newInstance();
            final PbOptional<Integer> version = store.getValueInt( Values.VERSION.getAddress() );
            // An absent value keeps the constructor default of 1 rather than falling back to 0.
            if (version.isPresent()) {
                builder.setVersion( version.get() );
            }
            return builder;
        }

        public static PbOptional<Builder> extractFrom( final CsObjectTable.Builder objects ) {
            PbArguments.checkNotNull( objects, "objects" );
            // remove rather than a plain lookup, so a second extractFrom on the same table finds
            // nothing.
            final PbOptional<CsStub> stub = objects.csStubs().remove( CS_STUB_NAME );
            if (stub.isPresent()) {
                final PbStore store = stub.get().getConfig();
                return PbOptional.of( restore( store ) );
            } else {
                return PbOptional.empty();
            }
        }

        private Builder() {
            // Default version for every new builder and therefore for the default instance.
            this.version = 1;
        }

        private Builder( final AnynodeInfoOptions source ) {
            PbArguments.checkNotNull( source, "source" );
            this.version = source.version;
        }

        /*-[ VERSION ]------------------------------------------------------*/

        private int version;

        public int getVersion() {
            return this.version;
        }

        public Builder setVersion( final int version ) {
            this.version = version;
            return this;
        }

        public AnynodeInfoOptions build() {
            return new AnynodeInfoOptions( this );
        }

        public PbStore store() {
            return this.build().store();
        }

        /*-[ equals ]-----------------------------------------------------------*/

        @Override
        public int hashCode() {
            // The builder is mutable, so this value changes after setVersion; building on each
            // call keeps it equal to the built instance's hash.
            return this.build().hashCode();
        }

        @Override
        public boolean equals( final Object obj ) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return this.build().equals( other.build() );
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

    /*-[ Values ]-----------------------------------------------------------*/

    private enum Values implements PbStoreField
    {

        /**
         * Its address string is the key that store writes and restore reads.
         */
        VERSION( "version" );

        private final PbStoreAddress address;

        Values( final String address ) {
            PbArguments.checkNotNull( address, "address" );
            this.address = PbStoreAddress.newInstance( address );
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
