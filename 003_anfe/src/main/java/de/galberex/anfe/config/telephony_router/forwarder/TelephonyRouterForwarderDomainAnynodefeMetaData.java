package de.galberex.anfe.config.telephony_router.forwarder;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Metadata with no fields of its own; everything it stores comes from
 * ConfigStatusAnynodefeMetaData. VERSION and COMPATIBILITY are both 0 and are reported by the
 * object and its builder alike.
 */
public final class TelephonyRouterForwarderDomainAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
    private static final Count VERSION = Count.valueOf(0);
    private static final Count COMPATIBILITY = Count.valueOf(0);

    /**
     * Built once from an empty builder and shared. Because the object is immutable, handing out
     * the same instance is harmless.
     */
    private static final TelephonyRouterForwarderDomainAnynodefeMetaData DEFAULT_INSTANCE = new TelephonyRouterForwarderDomainAnynodefeMetaData(
            Builder.newInstance());

    public static TelephonyRouterForwarderDomainAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelephonyRouterForwarderDomainAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    public static TelephonyRouterForwarderDomainAnynodefeMetaData restore(Store store) {
        return Builder.restore(store).build();
    }

    private TelephonyRouterForwarderDomainAnynodefeMetaData(Builder builder) {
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
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Writes nothing: this type has no fields beyond the base ones. The null check still enforces
     * the contract.
     */
    @Override
    protected void storeObjectSpecific(Store.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        Arguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        Arguments.checkNotNull(otherMetaData, "otherMetaData");
        // The cast fails with ClassCastException if another metadata type is passed; the result is
        // not used because there are no fields to compare.
        TelephonyRouterForwarderDomainAnynodefeMetaData other =
                (TelephonyRouterForwarderDomainAnynodefeMetaData)otherMetaData;

        // With no own fields, any two instances match here, and equality rests on the base
        // comparison alone.
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        // Stays 1 so it matches equalsObjectSpecific, which treats all instances as equal.
        int result = 1;

        return result;
    }

    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelephonyRouterForwarderDomainAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(Store store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(TelephonyRouterForwarderDomainAnynodefeMetaData source) {
            super(source);
        }

        private Builder(Store store) {
            super(store);
        }

        /**
         * The builder reports the same VERSION and COMPATIBILITY as the built object so the base
         * store and restore code sees the same values either way.
         */
        @Override
        public Count getVersion() {
            return VERSION;
        }

        @Override
        public Count getCompatibility() {
            return COMPATIBILITY;
        }

        @Override
        public TelephonyRouterForwarderDomainAnynodefeMetaData build() {
            return new TelephonyRouterForwarderDomainAnynodefeMetaData(this);
        }

        @Override public Builder setNote       (String                  notes           ) { return (Builder)super.setNote       (notes           ); }
        @Override public Builder setNodeWizard (Optional<NodeWizardMetaData> nodeWizard) { return (Builder)super.setNodeWizard (nodeWizard); }
        @Override public Builder setNodeWizard (NodeWizardMetaData nodeWizard           ) { return (Builder)super.setNodeWizard (nodeWizard); }
        @Override public Builder setGeneratedBy       (String                  generatedBy           ) { return (Builder)super.setGeneratedBy       (generatedBy           ); }
    }

    /**
     * Has no constants, so no value fields are defined for this metadata.
     */
    public enum Values implements StoreField { ;

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Has no constants, so no nested stores are defined for this metadata.
     */
    public enum Stores implements StoreField { ;

        private final StoreAddress address;

        private Stores(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }
    }
}
