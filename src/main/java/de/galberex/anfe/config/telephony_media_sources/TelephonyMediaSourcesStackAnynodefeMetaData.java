/*
 * Config-stack metadata for telephony media sources that adds no fields of its own on top of
 * ConfigStatusAnynodefeMetaData. Its object-specific store, equality and hash hooks only check
 * arguments and then contribute nothing. Version and compatibility are both fixed at 0, reported
 * the same way by the object and by its Builder. The Builder carries the inherited fields: the
 * shown setters pass through to the base and narrow the return type for chaining, and build wraps
 * the builder in a new instance. The Values and Stores enums declare no constants, so they define
 * no store addresses.
 */
package de.galberex.anfe.config.telephony_media_sources;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelephonyMediaSourcesStackAnynodefeMetaData
    extends ConfigStatusAnynodefeMetaData {

    /**
     * Version 0, returned by getVersion on both the object and the Builder.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

    /**
     * Compatibility 0, returned by getCompatibility on both the object and the Builder.
     */
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Built once from an empty builder when the class loads; newInstance builds a new object on
     * every call, so it is not this same instance.
     */
    private static final TelephonyMediaSourcesStackAnynodefeMetaData DEFAULT_INSTANCE = new TelephonyMediaSourcesStackAnynodefeMetaData(
        Builder.newInstance()
    );

    public static TelephonyMediaSourcesStackAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelephonyMediaSourcesStackAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    public static TelephonyMediaSourcesStackAnynodefeMetaData restore(final PbStore store) {
        // The inherited fields are read from the store by the base builder's store constructor.
        return Builder.restore(store).build();
    }

    private TelephonyMediaSourcesStackAnynodefeMetaData(
                                                         final TelephonyMediaSourcesStackAnynodefeMetaData.Builder builder) {
        super(builder);
    }

    // fields of subclass, all stored in the subclass-store
    // -- none --

    // version/compatibility between configstacks
    @Override
    public PbIntUnsigned getVersion() {
        return VERSION;
    }

    @Override
    public PbIntUnsigned getCompatibility() {
        return COMPATIBILITY;
    }

    @Override
    public Builder newBuilder() {
        // Copies this object's inherited fields into a new Builder, so changes to the builder
        // leave this instance untouched.
        return Builder.copyOf(this);
    }

    @Override
    protected void storeObjectSpecific(final PbStore.Builder storeBuilder,
                                       final boolean includeDefaults,
                                       final boolean includePrivateData) {
        // Only the argument check runs; the includeDefaults and includePrivateData flags have no
        // effect here because nothing is written.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");

        // no subclass-specific fields to store
    }

    @Override
    protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");

        // The cast throws ClassCastException if otherMetaData is a different metadata subclass.
        final TelephonyMediaSourcesStackAnynodefeMetaData other = (TelephonyMediaSourcesStackAnynodefeMetaData) otherMetaData;

        // no subclass-specific fields to compare
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {

        final int prime = 31;

        // The constant 1 keeps the hash consistent with equalsObjectSpecific always returning
        // true.
        int result = 1;

        // no subclass-specific fields to hash
        return result;
    }

    public static final class Builder
        extends ConfigStatusAnynodefeMetaData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelephonyMediaSourcesStackAnynodefeMetaData source) {
            // Starts from the source's inherited fields, which newBuilder relies on.
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        // fields of subclass, all stored in the subclass-store
        // -- none --

        private Builder() {

        }

        private Builder(final TelephonyMediaSourcesStackAnynodefeMetaData source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        // version/compatibility between configstacks
        @Override
        public PbIntUnsigned getVersion() {
            return VERSION;
        }

        @Override
        public PbIntUnsigned getCompatibility() {
            return COMPATIBILITY;
        }

        @Override
        public TelephonyMediaSourcesStackAnynodefeMetaData build() {
            // Each call creates a new instance from the builder's current fields.
            return new TelephonyMediaSourcesStackAnynodefeMetaData(this);
        }

        @Override
        public Builder setNote(final String notes) {
            // The cast narrows the base setter's return so chained calls keep this Builder type;
            // the other setters below do the same.
            return (Builder) super.setNote(notes);
        }

        @Override
        public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public Builder setGeneratedBy(final String generatedBy) {
            return (Builder) super.setGeneratedBy(generatedBy);
        }

        @Override
        public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }

        @Override
        public Builder setObjectInformationId(final PbIdentifier objectInformationId) {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }
    }

    /**
     * Empty enum of plain value fields; with no constants, the constructor never runs.
     */
    public enum Values
        implements PbStoreField {
        // none
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Empty enum of nested store fields; with no constants, no address is ever created.
     */
    public enum Stores
        implements PbStoreField {
        // none
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
