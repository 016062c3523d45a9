/*
 * Concrete ConfigStatusAnynodefeMetaData subclass that carries only the inherited fields: it
 * declares no store fields of its own, writes nothing extra when stored and treats any two
 * instances as equal in its own part. Instances are made only through the nested Builder, which
 * starts empty (newInstance and the shared default instance), is copied from an existing object
 * (newBuilder) or is read back from a PbStore (restore). The object and its builder both report
 * version 0 and compatibility 0 from the same static constants.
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

public final class ConfigStatusStubAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
    /**
     * Declared before DEFAULT_INSTANCE because static fields initialize in textual order; placed
     * after it, they would still be null while the default instance is being constructed.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    /**
     * Built once from an empty builder when the class loads; getDefaultInstance returns this same
     * object each time, whereas newInstance builds a fresh one per call.
     */
    private static final ConfigStatusStubAnynodefeMetaData DEFAULT_INSTANCE = new ConfigStatusStubAnynodefeMetaData(ConfigStatusStubAnynodefeMetaData.Builder.newInstance());

    /**
     * Declares no constants, so this type names no value addresses; a constant added here would
     * have its address string null-checked and wrapped in a PbStoreAddress once, when the enum
     * loads.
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
     * Follows the same pattern as Values for nested store addresses and is likewise empty.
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

    public static ConfigStatusStubAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ConfigStatusStubAnynodefeMetaData newInstance() {
        return ConfigStatusStubAnynodefeMetaData.Builder.newInstance().build();
    }

    /**
     * Reads the inherited fields through the Builder's store constructor and builds at once, so
     * the caller never sees the intermediate builder.
     */
    public static ConfigStatusStubAnynodefeMetaData restore(PbStore store) {
        return ConfigStatusStubAnynodefeMetaData.Builder.restore(store).build();
    }

    private ConfigStatusStubAnynodefeMetaData(ConfigStatusStubAnynodefeMetaData.Builder builder) {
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
    public ConfigStatusStubAnynodefeMetaData.Builder newBuilder() {
        // Returns a builder seeded from this object through Builder.copyOf; calling build() on it
        // yields a new instance rather than this one.
        return ConfigStatusStubAnynodefeMetaData.Builder.copyOf(this);
    }

    @Override
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        ConfigStatusStubAnynodefeMetaData other = (ConfigStatusStubAnynodefeMetaData)otherMetaData;
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        int prime = 31;
        int result = 1;
        return result;
    }

    /**
     * Its constructors are private and reached only through the three static factories, and
     * build() passes the builder itself to the private object constructor.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
        public static ConfigStatusStubAnynodefeMetaData.Builder newInstance() {
            return new ConfigStatusStubAnynodefeMetaData.Builder();
        }

        public static ConfigStatusStubAnynodefeMetaData.Builder copyOf(ConfigStatusStubAnynodefeMetaData source) {
            return new ConfigStatusStubAnynodefeMetaData.Builder(source);
        }

        public static ConfigStatusStubAnynodefeMetaData.Builder restore(PbStore store) {
            return new ConfigStatusStubAnynodefeMetaData.Builder(store);
        }

        private Builder() {
        }

        private Builder(ConfigStatusStubAnynodefeMetaData source) {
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
        public ConfigStatusStubAnynodefeMetaData build() {
            return new ConfigStatusStubAnynodefeMetaData(this);
        }

        @Override
        public ConfigStatusStubAnynodefeMetaData.Builder setNote(String notes) {
            return (ConfigStatusStubAnynodefeMetaData.Builder)super.setNote(notes);
        }

        @Override
        public ConfigStatusStubAnynodefeMetaData.Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
            return (ConfigStatusStubAnynodefeMetaData.Builder)super.setNodeWizard(nodeWizard);
        }

        @Override
        public ConfigStatusStubAnynodefeMetaData.Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
            return (ConfigStatusStubAnynodefeMetaData.Builder)super.setNodeWizard(nodeWizard);
        }

        @Override
        public ConfigStatusStubAnynodefeMetaData.Builder setGeneratedBy(String generatedBy) {
            return (ConfigStatusStubAnynodefeMetaData.Builder)super.setGeneratedBy(generatedBy);
        }

        @Override
        public ConfigStatusStubAnynodefeMetaData.Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
            return (ConfigStatusStubAnynodefeMetaData.Builder)super.setObjectInformationId(objectInformationId);
        }

        @Override
        public ConfigStatusStubAnynodefeMetaData.Builder setObjectInformationId(PbIdentifier objectInformationId) {
            return (ConfigStatusStubAnynodefeMetaData.Builder)super.setObjectInformationId(objectInformationId);
        }
    }
}
