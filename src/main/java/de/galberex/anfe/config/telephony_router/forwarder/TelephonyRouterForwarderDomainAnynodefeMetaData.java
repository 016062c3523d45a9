/*
 * Defines the metadata attached to a forwarder-domain record, which declares no data of its own
 * beyond what ConfigStatusAnynodefeMetaData holds. The instance and its Builder report the same
 * VERSION and COMPATIBILITY, both 0. The object-specific store, equality and hash hooks add
 * nothing, so two instances compare and hash according to the inherited fields alone. The Values
 * and Stores enums declare no constants and so define no store addresses.
 */
package de.galberex.anfe.config.telephony_router.forwarder;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelephonyRouterForwarderDomainAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
    /**
     * Both numbers are 0 and are shared by the built object and its Builder through the two
     * getVersion and getCompatibility pairs.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Built once when the class initializes; getDefaultInstance returns this same object on every
     * call, while newInstance builds a fresh one each time.
     */
    private static final TelephonyRouterForwarderDomainAnynodefeMetaData DEFAULT_INSTANCE = new TelephonyRouterForwarderDomainAnynodefeMetaData(
            Builder.newInstance());

    public static TelephonyRouterForwarderDomainAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelephonyRouterForwarderDomainAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    /**
     * Unlike the record's restore, this declares no checked exception; reading the store is left
     * entirely to the superclass builder constructor.
     */
    public static TelephonyRouterForwarderDomainAnynodefeMetaData restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private TelephonyRouterForwarderDomainAnynodefeMetaData(Builder builder) {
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
        return Builder.copyOf(this);
    }

    @Override
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        TelephonyRouterForwarderDomainAnynodefeMetaData other =
                (TelephonyRouterForwarderDomainAnynodefeMetaData)otherMetaData;

        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;

        return result;
    }

    /**
     * Carries only inherited fields; its constructors mirror the static factories newInstance,
     * copyOf and restore.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelephonyRouterForwarderDomainAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(TelephonyRouterForwarderDomainAnynodefeMetaData source) {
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
        public TelephonyRouterForwarderDomainAnynodefeMetaData build() {
            return new TelephonyRouterForwarderDomainAnynodefeMetaData(this);
        }

        /**
         * Covariant setters that cast the superclass result back to this Builder for chaining;
         * setNodeWizard and setObjectInformationId each accept either a PbOptional or a plain
         * value.
         */
        @Override public Builder setNote       (String                  notes           ) { return (Builder)super.setNote       (notes           ); }
        @Override public Builder setNodeWizard (PbOptional<NodeWizardMetaData> nodeWizard) { return (Builder)super.setNodeWizard (nodeWizard); }
        @Override public Builder setNodeWizard (NodeWizardMetaData nodeWizard           ) { return (Builder)super.setNodeWizard (nodeWizard); }
        @Override public Builder setGeneratedBy       (String                  generatedBy           ) { return (Builder)super.setGeneratedBy       (generatedBy           ); }
        @Override public Builder setObjectInformationId       (PbOptional<PbIdentifier>                  objectInformationId           ) { return (Builder)super.setObjectInformationId       (objectInformationId); }
        @Override public Builder setObjectInformationId       (PbIdentifier                  objectInformationId           ) { return (Builder)super.setObjectInformationId       (objectInformationId); }
    }

    /**
     * Has no constants, so the constructor, which rejects a null address and wraps it as a
     * PbStoreAddress, is never run.
     */
    public enum Values implements PbStoreField { ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Same pattern as Values with no constants, meaning this metadata declares no sub-store
     * addresses of its own.
     */
    public enum Stores implements PbStoreField { ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
