/*
 * Metadata for media transcoding options that adds no fields of its own on top of
 * ConfigStatusAnynodefeMetaData. Version and compatibility are both fixed at zero, the
 * object-specific store hook writes nothing, the object-specific equality always answers true and
 * the object-specific hash is a constant. Instances come only from the nested Builder, which
 * starts empty, copies an instance or restores from a PbStore, and passes each to the base
 * builder. The Builder re-declares the inherited setters so chained calls keep this Builder type
 * through to build().
 */
package de.galberex.anfe.config.media_transcoding_options;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MediaTranscodingOptionsAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

    /**
     * The built object and its Builder both return these same constants from getVersion and
     * getCompatibility, so the two cannot report different values.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    /**
     * Built once from an empty Builder when the class loads; getDefaultInstance hands out this
     * shared instance, whereas newInstance builds a fresh one on each call.
     */
    private static final MediaTranscodingOptionsAnynodefeMetaData DEFAULT_INSTANCE = new MediaTranscodingOptionsAnynodefeMetaData(Builder.newInstance());

    public static MediaTranscodingOptionsAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MediaTranscodingOptionsAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    /**
     * The store goes to Builder.restore, which gives it to the base builder's constructor, so any
     * reading of the store happens in the base class.
     */
    public static MediaTranscodingOptionsAnynodefeMetaData restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private MediaTranscodingOptionsAnynodefeMetaData(Builder builder) {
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
        // Returns a Builder seeded from this instance, so changes go into a new object built from
        // the copy rather than into this one.
        return Builder.copyOf(this);
    }

    @Override
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        // Only the argument is checked, because this type has no entries of its own to add.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        MediaTranscodingOptionsAnynodefeMetaData other = (MediaTranscodingOptionsAnynodefeMetaData) otherMetaData;
        // With no type-specific fields there is nothing to compare, so this part always reports
        // equal.
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;
        // Always 1, in step with the constant true from equalsObjectSpecific, so instances that
        // compare equal also get the same hash part.
        return result;
    }

    /**
     * The enum declares no constants, so this type defines no nested store addresses.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Also empty, so this type defines no value addresses either.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * The constructors are private; newInstance, copyOf and restore are the only ways to obtain
     * one.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MediaTranscodingOptionsAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(MediaTranscodingOptionsAnynodefeMetaData source) {
            super(source);
        }

        private Builder(PbStore store) {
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
        public MediaTranscodingOptionsAnynodefeMetaData build() {
            return new MediaTranscodingOptionsAnynodefeMetaData(this);
        }

        /**
         * Each override calls the base setter and casts the result back to Builder, so a chain
         * such as setNote(...).setGeneratedBy(...).build() still yields a
         * MediaTranscodingOptionsAnynodefeMetaData.
         */
        @Override
        public Builder setNote(String notes) {
            return (Builder) super.setNote(notes);
        }

        @Override
        public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }

        /**
         * Both the PbOptional and the plain overloads of setNodeWizard and setObjectInformationId
         * are re-declared, so either form keeps the Builder return type.
         */
        @Override
        public Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public Builder setGeneratedBy(String generatedBy) {
            return (Builder) super.setGeneratedBy(generatedBy);
        }
        @Override
        public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }
        @Override
        public Builder setObjectInformationId(PbIdentifier objectInformationId) {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }
    }
}
