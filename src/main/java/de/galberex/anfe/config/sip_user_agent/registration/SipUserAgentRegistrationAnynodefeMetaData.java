/*
 * Holds the editor metadata of a SIP user agent registration and is built only through its nested
 * Builder: newInstance, copyOf and restore each return a Builder whose build() calls the private
 * constructor. The object and its Builder report the same two constants as version and
 * compatibility. The object-specific hooks for storing, equality and hashing add nothing beyond a
 * null check, a cast and a constant, so all content comes from the base class.
 */
package de.galberex.anfe.config.sip_user_agent.registration;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Editor metadata for a registration; it adds no fields of its own, so everything stored, compared
 * and hashed comes from the base class.
 */
public final class SipUserAgentRegistrationAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

    /**
     * Both stay at 0 because no object-specific data exists yet; raise them when fields are added
     * to the store layout.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    /**
     * Shared default, safe to reuse since instances cannot change after being built.
     */
    private static final SipUserAgentRegistrationAnynodefeMetaData DEFAULT_INSTANCE = new SipUserAgentRegistrationAnynodefeMetaData(Builder.newInstance());

    /**
     * Returns one shared instance built from an empty Builder, while newInstance builds a fresh
     * object on every call.
     */
    public static SipUserAgentRegistrationAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipUserAgentRegistrationAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    /**
     * Hands the store to Builder.restore, which passes it straight to the base Builder, so reading
     * and checking the store happen there.
     */
    public static SipUserAgentRegistrationAnynodefeMetaData restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private SipUserAgentRegistrationAnynodefeMetaData(Builder builder) {
        super(builder);
    }

    /**
     * Same constant as Builder.getVersion, so the version seen while building matches the one on
     * the built object.
     */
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
        return Builder.copyOf(this);
    }

    /**
     * After the null check nothing is written, so includeDefaults and includePrivateData have no
     * effect at this level.
     */
    @Override
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    /**
     * The cast throws ClassCastException if the other metadata is a different subclass; otherwise
     * this always returns true and equality rests on the base fields.
     */
    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        final SipUserAgentRegistrationAnynodefeMetaData other = (SipUserAgentRegistrationAnynodefeMetaData) otherMetaData;
        return true;
    }

    /**
     * Always returns 1, so the base class fields alone set how hash codes spread.
     */
    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;
        return result;
    }

    /**
     * No constants yet; this gives a place for store addresses of future value fields.
     */
    public enum Values implements PbStoreField {
        /**
         * The lone semicolon ends an empty constant list, so the constructor below never runs and
         * getAddress has no instance to be called on.
         */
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
     * Same as Values, for nested stores.
     */
    public enum Stores implements PbStoreField {
        /**
         * Empty in the same way as Values, so no nested store address is defined.
         */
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
     * Adds no fields; it only supplies the constants, narrows the setter return types and builds
     * this metadata type.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipUserAgentRegistrationAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        /**
         * Starts from whatever defaults the base Builder sets in its no-argument constructor.
         */
        private Builder() {
        }

        /**
         * Copies the base fields of the source into a new Builder; later changes to the Builder do
         * not touch the source object.
         */
        @SuppressWarnings("initialization")
        private Builder(SipUserAgentRegistrationAnynodefeMetaData source) {
            super(source);
        }

        /**
         * Restoring reads only the base fields because there are no object-specific fields.
         */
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
        public SipUserAgentRegistrationAnynodefeMetaData build() {
            return new SipUserAgentRegistrationAnynodefeMetaData(this);
        }

        /**
         * Each setter casts the base return value back to this Builder so chained calls keep
         * returning this type.
         */
        @Override
        public Builder setNote(String notes) {
            return (Builder) super.setNote(notes);
        }

        @Override
        public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }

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
