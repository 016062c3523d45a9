/*
 * Configuration metadata for the interprocess communication client, as a concrete subclass of
 * ConfigStatusAnynodefeMetaData that adds no fields of its own. Instances come from the nested
 * Builder, which can start empty, copy an existing instance, or restore from a PbStore. The object
 * and the builder both report version and compatibility as zero. The hooks for storing, equality
 * and hashing add nothing to what the base class does, and both field enums are empty.
 */
package de.galberex.anfe.config.interprocess_communication.client;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbIdentifier;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InterprocessCommunicationClientAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

    /**
     * The object and the Builder both return this value, so data built or restored here always
     * reports version 0.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Built once, when the class loads, from an empty Builder, so every caller of
     * getDefaultInstance gets the same object.
     */
    private static final InterprocessCommunicationClientAnynodefeMetaData DEFAULT_INSTANCE = new InterprocessCommunicationClientAnynodefeMetaData(
            Builder.newInstance());

    public static InterprocessCommunicationClientAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static InterprocessCommunicationClientAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    /**
     * Reading the store is left to the Builder's store constructor, which hands it straight to the
     * base class builder.
     */
    public static InterprocessCommunicationClientAnynodefeMetaData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private InterprocessCommunicationClientAnynodefeMetaData(final Builder builder) {
        super(builder);
    }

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
        // The returned builder is a copy seeded from this instance, and calling build() on it
        // constructs a separate object.
        return Builder.copyOf(this);
    }

    @Override
    protected void
            storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData) {

        // Only the null check runs and nothing is written, so the stored form holds just what the
        // base class writes, whatever includeDefaults and includePrivateData are.
        checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {

        checkNotNull(otherMetaData, "otherMetaData");

        // The cast throws ClassCastException if another subclass is passed. Because the class has
        // no fields of its own, any two instances match here, and equality is decided entirely by
        // the base class comparison.
        final InterprocessCommunicationClientAnynodefeMetaData other = (InterprocessCommunicationClientAnynodefeMetaData) otherMetaData;

        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {

        final int prime = 31;

        // Stays 1 because there are no fields to combine with the prime. Every instance therefore
        // gives the same value, which agrees with equalsObjectSpecific always returning true.
        int result = 1;

        return result;
    }

    /**
     * The setters narrow the base return type to this Builder, so a chain of setter calls can
     * still end in build() returning this class.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final InterprocessCommunicationClientAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(final InterprocessCommunicationClientAnynodefeMetaData source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        @Override
        public PbIntUnsigned getVersion() {
            return VERSION;
        }

        @Override
        public PbIntUnsigned getCompatibility() {
            return COMPATIBILITY;
        }

        @Override
        public InterprocessCommunicationClientAnynodefeMetaData build() {
            return new InterprocessCommunicationClientAnynodefeMetaData(this);
        }

        /**
         * Each setter override only casts the base result, and the cast succeeds only when the
         * base setter returns the receiver itself.
         */
        @Override
        public Builder setNote(final String notes) {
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
     * Has no constants, so this class defines no value addresses. The constructor would reject a
     * null string and turn the string into a PbStoreAddress.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * Also empty, so no nested store addresses are declared, and the constructor follows the same
     * rules as in Values.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
