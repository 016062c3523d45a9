package de.galberex.anfe.config.config_status;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Metadata for unknown objects. It adds no fields of its own, so storing, equality and hashing
 * depend only on the base metadata class.
 */
public final class ConfigStatusUnknownObjectAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
    /**
     * Both version and compatibility are zero. The Builder returns the same constants, and a new
     * stored field would need a bump in both places.
     */
    private static final Count VERSION = Count.valueOf(0);
    private static final Count COMPATIBILITY = Count.valueOf(0);
    /**
     * Created once from an empty builder and shared by getDefaultInstance. This relies on built
     * instances being immutable.
     */
    private static final ConfigStatusUnknownObjectAnynodefeMetaData DEFAULT_INSTANCE = new ConfigStatusUnknownObjectAnynodefeMetaData(ConfigStatusUnknownObjectAnynodefeMetaData.Builder.newInstance());

    /**
     * Has no constants, so there are no value fields of its own. A future constant needs a
     * non-null address.
     */
    public enum Values implements StoreField {
        ;

        private final StoreAddress address;

        Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Has no constants, so there are no nested stores. The same non-null address rule applies.
     */
    public enum Stores implements StoreField {
        ;

        private final StoreAddress address;

        Stores(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    public static ConfigStatusUnknownObjectAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ConfigStatusUnknownObjectAnynodefeMetaData newInstance() {
        return ConfigStatusUnknownObjectAnynodefeMetaData.Builder.newInstance().build();
    }

    public static ConfigStatusUnknownObjectAnynodefeMetaData restore(Store store) {
        return ConfigStatusUnknownObjectAnynodefeMetaData.Builder.restore(store).build();
    }

    private ConfigStatusUnknownObjectAnynodefeMetaData(ConfigStatusUnknownObjectAnynodefeMetaData.Builder builder) {
        super(builder);
    }

    @Override
    public Count getVersion() {
        return VERSION;
    }

    @Override
    public Count getCompatibility() {
        return COMPATIBILITY;
    }

    @Override
    public ConfigStatusUnknownObjectAnynodefeMetaData.Builder newBuilder() {
        return ConfigStatusUnknownObjectAnynodefeMetaData.Builder.copyOf(this);
    }

    @Override
    protected void storeObjectSpecific(Store.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        Arguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        Arguments.checkNotNull(otherMetaData, "otherMetaData");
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
     * Builder whose version and compatibility constants match the outer class, so built and
     * restored instances report the same values.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
        public static ConfigStatusUnknownObjectAnynodefeMetaData.Builder newInstance() {
            return new ConfigStatusUnknownObjectAnynodefeMetaData.Builder();
        }

        public static ConfigStatusUnknownObjectAnynodefeMetaData.Builder copyOf(ConfigStatusUnknownObjectAnynodefeMetaData source) {
            return new ConfigStatusUnknownObjectAnynodefeMetaData.Builder(source);
        }

        public static ConfigStatusUnknownObjectAnynodefeMetaData.Builder restore(Store store) {
            return new ConfigStatusUnknownObjectAnynodefeMetaData.Builder(store);
        }

        private Builder() {
        }

        private Builder(ConfigStatusUnknownObjectAnynodefeMetaData source) {
            super(source);
        }

        private Builder(Store store) {
            super(store);
        }

        @Override
        public Count getVersion() {
            return VERSION;
        }

        @Override
        public Count getCompatibility() {
            return COMPATIBILITY;
        }

        @Override
        public ConfigStatusUnknownObjectAnynodefeMetaData build() {
            return new ConfigStatusUnknownObjectAnynodefeMetaData(this);
        }

        /**
         * These overrides only narrow the return type so chained calls stay on this Builder.
         */
        @Override
        public ConfigStatusUnknownObjectAnynodefeMetaData.Builder setNote(String notes) {
            return (ConfigStatusUnknownObjectAnynodefeMetaData.Builder)super.setNote(notes);
        }

        @Override
        public ConfigStatusUnknownObjectAnynodefeMetaData.Builder setNodeWizard(Optional<NodeWizardMetaData> nodeWizard) {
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
    }
}
