/*
 * Metadata for the controller-domain configuration that adds no fields of its own to the base
 * metadata. It reports a fixed version and compatibility of zero, and it answers the base class's
 * store, equality and hash hooks with nothing of its own. Instances come only through the nested
 * Builder: newInstance gives defaults, restore hands a PbStore to the base builder constructor,
 * and copyOf or newBuilder start from an existing object. The Builder overrides the base setters
 * only to narrow their return type, so chained calls keep this subtype up to build().
 */
package de.galberex.anfe.config.xcapi_controller_domain;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class XcapiControllerDomainAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
    /**
     * The object and its Builder both return these same constants, so version and compatibility do
     * not depend on content.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Built once from a fresh builder when the class initialises; getDefaultInstance returns this
     * one object on every call, while newInstance builds a new one each time.
     */
    private static final XcapiControllerDomainAnynodefeMetaData DEFAULT_INSTANCE = new XcapiControllerDomainAnynodefeMetaData(Builder.newInstance());

    public static XcapiControllerDomainAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static XcapiControllerDomainAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    /**
     * Reading the store is left entirely to the Builder and its base constructor; this method only
     * adds the final build step.
     */
    public static XcapiControllerDomainAnynodefeMetaData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private XcapiControllerDomainAnynodefeMetaData(final Builder builder) {
        super(builder);

        /*
         * nichts zu tun
         */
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
    protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");

        // The cast throws ClassCastException if the argument is a different metadata subtype; the
        // variable is never read because there is nothing of this class's own to compare.
        @SuppressWarnings("unused")
        final XcapiControllerDomainAnynodefeMetaData other = (XcapiControllerDomainAnynodefeMetaData) otherMetaData;

        boolean eq = true;

        /*
         * nichts zu tun
         */

        return eq;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;

        /*
         * nichts zu tun
         */

        return result;
    }

    /**
     * Each setter below calls the base setter and casts its result back to this Builder, so a
     * chain such as setNote(..).setGeneratedBy(..).build() yields this metadata type.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final XcapiControllerDomainAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            /*
             * nur als Member verfuegbar
             */
        }

        private Builder(final XcapiControllerDomainAnynodefeMetaData source) {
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
        public XcapiControllerDomainAnynodefeMetaData build() {
            return new XcapiControllerDomainAnynodefeMetaData(this);
        }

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
     * No constants are declared, so the class defines no store addresses of its own; both this
     * enum and Stores only fit the PbStoreField pattern used by other configuration classes.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
