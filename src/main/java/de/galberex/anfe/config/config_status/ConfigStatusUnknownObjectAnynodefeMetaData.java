/*
 * Concrete ConfigStatusAnynodefeMetaData subclass with no fields beyond the inherited ones: it
 * defines no store addresses, contributes nothing of its own when stored and regards any two
 * instances as equal in its own part. Objects are produced only by the nested Builder, which can
 * be empty (newInstance, the default instance), copied from an object (newBuilder) or filled from
 * a PbStore (restore), and build() then hands the builder to the private constructor. Version and
 * compatibility are both 0 and come from the same constants for the object and its builder.
 */
package de.galberex.anfe.config.config_status;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ConfigStatusUnknownObjectAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
    /**
     * These constants must come before DEFAULT_INSTANCE: static initializers run top to bottom, so
     * if they were moved below it they would still be null while that instance is created.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    /**
     * Created once at class load from an empty builder; getDefaultInstance shares this object,
     * while newInstance builds a separate one on every call.
     */
    private static final ConfigStatusUnknownObjectAnynodefeMetaData DEFAULT_INSTANCE = new ConfigStatusUnknownObjectAnynodefeMetaData(ConfigStatusUnknownObjectAnynodefeMetaData.Builder.newInstance());

    /**
     * Holds no constants and so names no value addresses; any constant added later would have its
     * address null-checked and turned into a PbStoreAddress once, when the enum is loaded.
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
     * Same structure as Values, meant for nested store addresses, and equally without constants.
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

    public static ConfigStatusUnknownObjectAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ConfigStatusUnknownObjectAnynodefeMetaData newInstance() {
        return ConfigStatusUnknownObjectAnynodefeMetaData.Builder.newInstance().build();
    }

    /**
     * Goes store to builder to object in one step: Builder.restore reads the inherited fields and
     * build() wraps them immediately.
     */
    public static ConfigStatusUnknownObjectAnynodefeMetaData restore(PbStore store) {
        return ConfigStatusUnknownObjectAnynodefeMetaData.Builder.restore(store).build();
    }

    private ConfigStatusUnknownObjectAnynodefeMetaData(ConfigStatusUnknownObjectAnynodefeMetaData.Builder builder) {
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
    public ConfigStatusUnknownObjectAnynodefeMetaData.Builder newBuilder() {
        // Produces a builder preloaded from this object via Builder.copyOf, so building from it
        // gives a new instance with the same inherited values.
        return ConfigStatusUnknownObjectAnynodefeMetaData.Builder.copyOf(this);
    }

    @Override
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        ConfigStatusUnknownObjectAnynodefeMetaData other = (ConfigStatusUnknownObjectAnynodefeMetaData)otherMetaData;
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        int prime = 31;
        int result = 1;
        return result;
    }

    /**
     * Reachable only through newInstance, copyOf and restore, since its three constructors are
     * private and each one maps to one of these factories.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
        public static ConfigStatusUnknownObjectAnynodefeMetaData.Builder newInstance() {
            return new ConfigStatusUnknownObjectAnynodefeMetaData.Builder();
        }

        public static ConfigStatusUnknownObjectAnynodefeMetaData.Builder copyOf(ConfigStatusUnknownObjectAnynodefeMetaData source) {
            return new ConfigStatusUnknownObjectAnynodefeMetaData.Builder(source);
        }

        public static ConfigStatusUnknownObjectAnynodefeMetaData.Builder restore(PbStore store) {
            return new ConfigStatusUnknownObjectAnynodefeMetaData.Builder(store);
        }

        private Builder() {
        }

        private Builder(ConfigStatusUnknownObjectAnynodefeMetaData source) {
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
        public ConfigStatusUnknownObjectAnynodefeMetaData build() {
            return new ConfigStatusUnknownObjectAnynodefeMetaData(this);
        }

        @Override
        public ConfigStatusUnknownObjectAnynodefeMetaData.Builder setNote(String notes) {
            return (ConfigStatusUnknownObjectAnynodefeMetaData.Builder)super.setNote(notes);
        }

        @Override
        public ConfigStatusUnknownObjectAnynodefeMetaData.Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
            return (ConfigStatusUnknownObjectAnynodefeMetaData.Builder)super.setNodeWizard(nodeWizard);
        }

        @Override
        public ConfigStatusUnknownObjectAnynodefeMetaData.Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
            return (ConfigStatusUnknownObjectAnynodefeMetaData.Builder)super.setNodeWizard(nodeWizard);
        }

        @Override
        public ConfigStatusUnknownObjectAnynodefeMetaData.Builder setGeneratedBy(String generatedBy) {
            return (ConfigStatusUnknownObjectAnynodefeMetaData.Builder)super.setGeneratedBy(generatedBy);
        }

        @Override
        public ConfigStatusUnknownObjectAnynodefeMetaData.Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
            return (ConfigStatusUnknownObjectAnynodefeMetaData.Builder)super.setObjectInformationId(objectInformationId);
        }

        @Override
        public ConfigStatusUnknownObjectAnynodefeMetaData.Builder setObjectInformationId(PbIdentifier objectInformationId) {
            return (ConfigStatusUnknownObjectAnynodefeMetaData.Builder)super.setObjectInformationId(objectInformationId);
        }
    }
}
