/*
 * Metadata for a plain SIP route: the base metadata plus one migration requirement value. Builder
 * offers three entry points: new (requirement DONE), copy of an existing instance, and restore
 * from a PbStore, which keeps DONE when Migration20220201Requirement.fromString yields nothing.
 * storeObjectSpecific writes the requirement under its Values address, and the equals and hash
 * hooks compare only that field beyond what the base handles. Version and compatibility are both 0
 * on the instance and on the builder.
 */
package de.galberex.anfe.config.sip_routes.plain;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.planned_migrations.migration20220201.Migration20220201Requirement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipRoutesPlainRouteAnynodefeMetaData
        extends ConfigStatusAnynodefeMetaData {

    /**
     * The instance getters and the Builder getters both return these same two constants.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Built through the private constructor with a fresh builder, so the shared default carries
     * requirement DONE and base defaults.
     */
    private static final SipRoutesPlainRouteAnynodefeMetaData DEFAULT_INSTANCE = new SipRoutesPlainRouteAnynodefeMetaData(Builder.newInstance());

    public static SipRoutesPlainRouteAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipRoutesPlainRouteAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    public static SipRoutesPlainRouteAnynodefeMetaData restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Declares no constants, so this type addresses no nested stores of its own.
     */
    public enum Stores implements PbStoreField {

        /**
         * The lone semicolon ends an empty constant list, which Java requires before the field and
         * constructor that follow.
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
     * Each constant turns its string into a PbStoreAddress once; storing and restoring both use
     * MIGRATION_20220201_REQUIREMENT's address, so they stay in step.
     */
    public enum Values implements PbStoreField {

        MIGRATION_20220201_REQUIREMENT("migration20220201Requirement");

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
     * Never null: the builder starts at DONE, its setter rejects null, the copy constructor takes
     * a non-null value, and restore replaces the value only when one is present.
     */
    private final Migration20220201Requirement migration20220201Requirement;

    private SipRoutesPlainRouteAnynodefeMetaData(Builder builder) {
        super(builder);

        migration20220201Requirement = builder.migration20220201Requirement;
    }

    @Override
    public PbIntUnsigned getVersion() {
        return VERSION;
    }

    @Override
    public PbIntUnsigned getCompatibility() {
        return COMPATIBILITY;
    }

    public Migration20220201Requirement getMigration20220201Requirement() {
        return migration20220201Requirement;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");

        storeBuilder.setValue(Values.MIGRATION_20220201_REQUIREMENT.getAddress(), migration20220201Requirement);
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        SipRoutesPlainRouteAnynodefeMetaData other = (SipRoutesPlainRouteAnynodefeMetaData)otherMetaData;

        if(!migration20220201Requirement.equals(other.migration20220201Requirement))
            return false;

        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        // With one field the result is 31 * 1 + migration20220201Requirement.hashCode(), which
        // matches equalsObjectSpecific comparing only that field.
        int prime = 31;
        int result = 1;
        result = prime * result + migration20220201Requirement.hashCode();
        return result;
    }

    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipRoutesPlainRouteAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        /**
         * Field initializers run after super(...) in every constructor, so each builder starts at
         * DONE before the copy or restore constructor body may overwrite it.
         */
        private Migration20220201Requirement migration20220201Requirement = Migration20220201Requirement.DONE;

        private Builder(SipRoutesPlainRouteAnynodefeMetaData source) {
            super(source);

            migration20220201Requirement = source.migration20220201Requirement;
        }

        private Builder(PbStore store) {
            // Reads the stored string; if fromString yields empty, for a missing or unrecognised
            // value, the builder keeps its DONE default.
            super(store);

            PbOptional<Migration20220201Requirement> migration20220201Requirement = Migration20220201Requirement.fromString(store.getValue(Values.MIGRATION_20220201_REQUIREMENT.getAddress()));

            if(migration20220201Requirement.isPresent())
                this.migration20220201Requirement = migration20220201Requirement.get();
        }

        @Override
        public PbIntUnsigned getVersion() {
            return VERSION;
        }

        @Override
        public PbIntUnsigned getCompatibility() {
            return COMPATIBILITY;
        }

        public Migration20220201Requirement getMigration20220201Requirement() {
            return migration20220201Requirement;
        }

        public Builder setMigration20220201Requirement(Migration20220201Requirement migration20220201Requirement) {
            // Rejecting null here is what keeps the built instance's field non-null.
            PbArguments.checkNotNull(migration20220201Requirement, "migration20220201Requirement");

            this.migration20220201Requirement = migration20220201Requirement;
            return this;
        }

        @Override
        public SipRoutesPlainRouteAnynodefeMetaData build() {
            return new SipRoutesPlainRouteAnynodefeMetaData(this);
        }

        @Override
        public Builder setNote(String notes) {
            return (Builder)super.setNote(notes);
        }

        @Override
        public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
            return (Builder)super.setNodeWizard(nodeWizard);
        }

        @Override
        public Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
            return (Builder)super.setNodeWizard(nodeWizard);
        }

        @Override
        public Builder setGeneratedBy(String generatedBy) {
            return (Builder)super.setGeneratedBy(generatedBy);
        }
        @Override
        public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
            return (Builder)super.setObjectInformationId(objectInformationId);
        }
        @Override
        public Builder setObjectInformationId(PbIdentifier objectInformationId) {
            return (Builder)super.setObjectInformationId(objectInformationId);
        }
    }

}
