/*
 * An immutable value naming a control target: a section index, a control id and an optional string
 * value. Instances are made only through the nested Builder, which starts from arguments, from a
 * copy of an existing target, or from a PbStore. store writes the three fields to a PbStore under
 * the keys held in Values, and restore reads them back from those same keys. The hash code is
 * computed on first use and cached in a mutable field, and equals also consults that field to
 * reject pairs with differing cached hashes early.
 */
package de.galberex.anfe.paths;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class ObjectChildPathControlTarget {

    /**
     * stringValue is wrapped with PbOptional.of by the String overload of Builder.newInstance
     * before the target is built.
     */
    public static ObjectChildPathControlTarget newInstance(
            final Integer sectionIndex,
            final String controlId,
            final String stringValue ) {

        return Builder.newInstance( sectionIndex, controlId, stringValue ).build();
    }

    /**
     * Throws PbRestorationException when sectionIndex or controlId is absent from store.
     */
    public static ObjectChildPathControlTarget restore( final PbStore store )
            throws PbRestorationException {

        return Builder.restore( store ).build();
    }

    private ObjectChildPathControlTarget( final Builder builder ) {

        PbArguments.checkNotNull( builder, "builder" );

        this.sectionIndex = builder.sectionIndex;
        this.controlId = builder.controlId;
        this.stringValue = builder.stringValue;
    }

    public Integer getSectionIndex() {

        return this.sectionIndex;
    }

    public String getControlId() {

        return this.controlId;
    }

    public PbOptional<String> getStringValue() {

        return this.stringValue;
    }

    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // sectionIndex is unboxed here, so the store holds a plain int under that key.
        storeBuilder.setValueInt(
                Values.SECTION_INDEX.getAddress(),
                this.sectionIndex.intValue() );
        storeBuilder.setValue(
                Values.CONTROL_ID.getAddress(),
                this.controlId.toString() );
        // stringValue is handed to the store as the optional itself, not unwrapped.
        storeBuilder.setValue(
                Values.STRING_VALUE.getAddress(),
                this.stringValue );

        return storeBuilder.build();
    }

    public Builder newBuilder() {

        return Builder.copyOf( this );
    }

    @Override
    public int hashCode() {

        // A cached value of zero means not yet computed, so a target whose real hash happens to be
        // zero is recomputed on every call.
        int result = this.hash;

        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Folding from 1 by 31 gives 29791 + 961*h(sectionIndex) + 31*h(controlId) +
            // h(stringValue), wrapping on int overflow; a sectionIndex of 2 contributes 1922.
            result = prime * result + this.sectionIndex.hashCode();
            result = prime * result + this.controlId.hashCode();
            result = prime * result + this.stringValue.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals( final Object obj ) {

        if ( this == obj ) {
            return true;
        }
        else if ( !( obj instanceof ObjectChildPathControlTarget ) ) {
            return false;
        }

        final ObjectChildPathControlTarget other = (ObjectChildPathControlTarget) obj;
        // Hashes can be compared only when both are already cached; a zero on either side means
        // not computed and falls through to the field-by-field check.
        if ( this.hash != 0
                && other.hash != 0
                && this.hash != other.hash ) {

            return false;
        }
        if ( !this.sectionIndex.equals( other.sectionIndex ) ) {
            return false;
        }
        if ( !this.controlId.equals( other.controlId ) ) {
            return false;
        }
        if ( !this.stringValue.equals( other.stringValue ) ) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        // Shows the stored form, so the text is keyed by the Values addresses.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance(
                final Integer sectionIndex,
                final String controlId,
                final String stringValue ) {

            // The string is wrapped with PbOptional.of and passed on to the optional overload, so
            // this route always supplies a present wrapper.
            return newInstance(
                    sectionIndex,
                    controlId,
                    PbOptional.of( stringValue ) );
        }

        public static Builder newInstance(
                final Integer sectionIndex,
                final String controlId,
                final PbOptional<String> stringValue ) {

            // Unlike the setters, this route does no null checks; arguments are taken as given.
            return new Builder( sectionIndex, controlId, stringValue );
        }

        public static Builder copyOf(
                final ObjectChildPathControlTarget source ) {

            return new Builder( source );
        }

        public static Builder restore( final PbStore store )
                throws PbRestorationException {

            PbArguments.checkNotNull( store, "store" );

            // An empty result here is treated as a missing sectionIndex.
            final PbOptional<Integer> sectionIndex =
                    store.getValueInt( Values.SECTION_INDEX.getAddress() );
            if ( !sectionIndex.isPresent() ) {
                throw PbRestorationException.newInstance(
                        "sectionIndex is missing." );
            }

            PbOptional<String> controlId = PbOptional.empty();
            // Whether getValue returns empty or throws IllegalArgumentException, the caller sees
            // the same PbRestorationException for controlId.
            try {
                controlId = store.getValue( Values.CONTROL_ID.getAddress() );
            }
            catch ( final IllegalArgumentException exc ) {
                // controlId stays empty and is reported as missing below
            }
            if ( !controlId.isPresent() ) {
                throw PbRestorationException.newInstance(
                        "controlId is missing." );
            }

            // stringValue is optional, so an absent field restores as an empty value.
            final PbOptional<String> stringValue =
                    store.getValue( Values.STRING_VALUE.getAddress() );

            // Goes through the Optional overload, so an empty value stays empty.
            final Builder builder = newInstance(
                    sectionIndex.get(),
                    controlId.get(),
                    stringValue );
            return builder;
        }

        private Builder(
                final Integer sectionIndex,
                final String controlId,
                final PbOptional<String> stringValue ) {

            this.sectionIndex = sectionIndex;
            this.controlId = controlId;
            this.stringValue = stringValue;
        }

        /**
         * Copies the field references from source. Later setter calls only reassign the builder's
         * own fields, so the source target is left unchanged.
         */
        private Builder( final ObjectChildPathControlTarget source ) {

            PbArguments.checkNotNull( source, "source" );

            this.sectionIndex = source.sectionIndex;
            this.controlId = source.controlId;
            this.stringValue = source.stringValue;
        }

        public Integer getSectionIndex() {

            return this.sectionIndex;
        }

        /**
         * Each setter rejects null and returns this for chaining, e.g.
         * copyOf(t).setSectionIndex(2).build() gives t with only the section index replaced.
         */
        public Builder setSectionIndex( final Integer sectionIndex ) {

            PbArguments.checkNotNull( sectionIndex, "sectionIndex" );

            this.sectionIndex = sectionIndex;

            return this;
        }

        public String getControlId() {

            return this.controlId;
        }

        public Builder setControlId( final String controlId ) {

            PbArguments.checkNotNull( controlId, "controlId" );

            this.controlId = controlId;

            return this;
        }

        public PbOptional<String> getStringValue() {

            return this.stringValue;
        }

        public Builder setStringValue(
                final PbOptional<String> stringValue ) {

            PbArguments.checkNotNull( stringValue, "stringValue" );

            this.stringValue = stringValue;

            return this;
        }

        /**
         * Wraps the string as a present value; to clear the value, pass PbOptional.empty() to the
         * other overload.
         */
        public Builder setStringValue( final String stringValue ) {

            return setStringValue( PbOptional.of( stringValue ) );
        }

        public ObjectChildPathControlTarget build() {

            // Each call makes a new target from the current fields, and later setter calls do not
            // affect targets already built.
            return new ObjectChildPathControlTarget( this );
        }

        public PbStore store() {

            return build().store();
        }

        /**
         * Builder hash and equality follow the value it would build, so two distinct builders with
         * the same fields are equal; each call builds a fresh target to get there.
         */
        @Override
        public int hashCode() {

            return build().hashCode();
        }

        @Override
        public boolean equals( final Object obj ) {

            if ( this == obj ) {
                return true;
            }
            else if ( !( obj instanceof Builder ) ) {
                return false;
            }

            final Builder other = (Builder) obj;
            return build().equals( other.build() );
        }

        @Override
        public String toString() {

            return build().toString();
        }

        private Integer sectionIndex;
        private String controlId;
        private PbOptional<String> stringValue;
    }

    private final Integer sectionIndex;
    private final String controlId;
    private final PbOptional<String> stringValue;

    /**
     * Zero until hashCode first runs; it is not final because it is filled in lazily.
     */
    private int hash;


    /**
     * These strings are the Store keys. Renaming one makes earlier stores fail to restore with a
     * missing-field error, or, for stringValue, restore with an empty value.
     */
    private enum Values implements PbStoreField {
        SECTION_INDEX(
                "sectionIndex" ),
        CONTROL_ID(
                "controlId" ),
        STRING_VALUE(
                "stringValue" );

        @Override
        public PbStoreAddress getAddress() {

            return this.address;
        }

        private Values( final String address ) {

            PbArguments.checkNotNull( address, "address" );

            // Each key string becomes a PbStoreAddress once, when the enum constants are
            // initialized.
            this.address = PbStoreAddress.newInstance( address );
        }

        private final PbStoreAddress address;
    }
}
