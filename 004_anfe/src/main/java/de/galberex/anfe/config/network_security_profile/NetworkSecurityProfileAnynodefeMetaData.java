/*
 * Immutable metadata for a network security profile, adding a certificate-update-service
 * processing state and an optional certificate-update-service version to what its base class
 * holds. Instances come only from the nested Builder: newInstance starts from defaults (ACTIVE
 * state, no version), copyOf starts from an existing object, and restore reads a PbStore.
 * storeObjectSpecific writes the two fields back under the keys in Values, and the restoring
 * Builder constructor reads them from the same keys, so the two must stay in step. The equality
 * and hash hooks cover the same two fields.
 */
package de.galberex.anfe.config.network_security_profile;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.object_information.ObjectInformationProcessingState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class NetworkSecurityProfileAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{
    /**
     * Store keys for this class's own fields; changing a string changes the key used both when
     * writing in storeObjectSpecific and when reading in the restoring Builder constructor.
     */
    public enum Values implements PbStoreField
    {
        CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE("certificateUpdateServiceProcessingState"),
        CERTIFICATE_UPDATE_SERVICE_VERSION("certificateUpdateServiceVersion");

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }


    public enum Stores implements PbStoreField
    {
        /**
         * Declares no constants, so this class has no nested stores of its own.
         */
        ;

        private final PbStoreAddress address;

        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }


    /**
     * Both constants are returned by the object and by its Builder, so the two report the same
     * version and compatibility.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    /**
     * Built from a fresh Builder, so it holds state ACTIVE and an empty version.
     */
    private static final NetworkSecurityProfileAnynodefeMetaData DEFAULT_INSTANCE = new NetworkSecurityProfileAnynodefeMetaData(NetworkSecurityProfileAnynodefeMetaData.Builder.newInstance());

    public static NetworkSecurityProfileAnynodefeMetaData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }


    /**
     * Returns a new object on each call, with the same content as the default instance, so the two
     * compare equal.
     */
    public static NetworkSecurityProfileAnynodefeMetaData newInstance()
    {
        return NetworkSecurityProfileAnynodefeMetaData.Builder.newInstance().build();
    }


    /**
     * Any field the store lacks or cannot supply in readable form keeps the Builder default.
     */
    public static NetworkSecurityProfileAnynodefeMetaData restore(PbStore store)
    {
        return NetworkSecurityProfileAnynodefeMetaData.Builder.restore(store).build();
    }


    /**
     * Neither field is ever null: Builder defaults are non-null, setters check for null, and
     * restore replaces a default only with a present value; equalsObjectSpecific and
     * hashCodeObjectSpecific call methods on both fields without null checks.
     */
    private final ObjectInformationProcessingState certificateUpdateServiceProcessingState;
    private final PbOptional<PbIntUnsigned> certificateUpdateServiceVersion;

    private NetworkSecurityProfileAnynodefeMetaData(NetworkSecurityProfileAnynodefeMetaData.Builder builder)
    {
        super(builder);
        certificateUpdateServiceProcessingState = builder.certificateUpdateServiceProcessingState;
        this.certificateUpdateServiceVersion = builder.certificateUpdateServiceVersion;
    }

    @Override
    public PbIntUnsigned getVersion()
    {
        return VERSION;
    }

    @Override
    public PbIntUnsigned getCompatibility()
    {
        return COMPATIBILITY;
    }


    public ObjectInformationProcessingState getCertificateUpdateServiceProcessingState()
    {
        return certificateUpdateServiceProcessingState;
    }

    public PbOptional<PbIntUnsigned> getCertificateUpdateServiceVersion()
    {
        return certificateUpdateServiceVersion;
    }


    @Override
    public NetworkSecurityProfileAnynodefeMetaData.Builder newBuilder()
    {
        return NetworkSecurityProfileAnynodefeMetaData.Builder.copyOf(this);
    }

    @Override
    @SuppressWarnings("squid:S1186")
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData)
    {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");

        // The state is written whether or not includeDefaults is set.
        storeBuilder.setValue(Values.CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE.getAddress(), certificateUpdateServiceProcessingState);
        // An empty version writes no key, so restoring such a store leaves the version empty
        // again.
        if (this.certificateUpdateServiceVersion.isPresent())
        {
            storeBuilder.setValueInt(Values.CERTIFICATE_UPDATE_SERVICE_VERSION.getAddress(), this.certificateUpdateServiceVersion.get().intValue());
        }
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData)
    {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        // The other object must be of this class; any other subclass makes this cast throw
        // ClassCastException.
        NetworkSecurityProfileAnynodefeMetaData other = (NetworkSecurityProfileAnynodefeMetaData) otherMetaData;

        if (!certificateUpdateServiceProcessingState.equals(other.certificateUpdateServiceProcessingState))
        {
            return false;
        }
        if (!certificateUpdateServiceVersion.equals(other.certificateUpdateServiceVersion))
        {
            return false;
        }
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific()
    {
        // Combines the two hashes as 31 * (31 * 1 + stateHash) + versionHash; for example, hashes
        // 2 and 5 give 31 * 33 + 5 = 1028.
        final int prime = 31;
        int result = 1;
        result = prime * result + certificateUpdateServiceProcessingState.hashCode();
        result = prime * result + certificateUpdateServiceVersion.hashCode();
        return result;
    }


    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder
    {
        public static NetworkSecurityProfileAnynodefeMetaData.Builder newInstance()
        {
            return new NetworkSecurityProfileAnynodefeMetaData.Builder();
        }

        public static NetworkSecurityProfileAnynodefeMetaData.Builder copyOf(NetworkSecurityProfileAnynodefeMetaData source)
        {
            return new NetworkSecurityProfileAnynodefeMetaData.Builder(source);
        }

        public static NetworkSecurityProfileAnynodefeMetaData.Builder restore(PbStore store)
        {
            return new NetworkSecurityProfileAnynodefeMetaData.Builder(store);
        }

        /**
         * Default when nothing else is set or restored.
         */
        private ObjectInformationProcessingState certificateUpdateServiceProcessingState = ObjectInformationProcessingState.ACTIVE;
        private PbOptional<PbIntUnsigned> certificateUpdateServiceVersion = PbOptional.empty();

        private Builder()
        {
        }

        /**
         * Copies the field references from the source, so the new Builder starts with the same
         * values.
         */
        private Builder(NetworkSecurityProfileAnynodefeMetaData source)
        {
            super(source);
            this.certificateUpdateServiceProcessingState = source.certificateUpdateServiceProcessingState;
            this.certificateUpdateServiceVersion = source.certificateUpdateServiceVersion;
        }

        private Builder(PbStore store)
        {
            super(store);

            // fromString gives an empty optional when the stored value maps to no state, and the
            // ACTIVE default is then kept.
            PbOptional<ObjectInformationProcessingState> certificateUpdateServiceProcessingState = ObjectInformationProcessingState.fromString(store.getValue(NetworkSecurityProfileAnynodefeMetaData.Values.CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE.getAddress()));
            if (certificateUpdateServiceProcessingState.isPresent())
            {
                this.certificateUpdateServiceProcessingState = certificateUpdateServiceProcessingState.get();
            }
            // The stored int is wrapped by fromInt; when that yields nothing, the version stays
            // empty.
            PbOptional<PbIntUnsigned> certificateUpdateServiceVersion = PbIntUnsigned.fromInt(store.getValueInt(NetworkSecurityProfileAnynodefeMetaData.Values.CERTIFICATE_UPDATE_SERVICE_VERSION.getAddress()));
            if (certificateUpdateServiceVersion.isPresent())
            {
                this.certificateUpdateServiceVersion = certificateUpdateServiceVersion;
            }
        }

        @Override
        public PbIntUnsigned getVersion()
        {
            return VERSION;
        }

        @Override
        public PbIntUnsigned getCompatibility()
        {
            return COMPATIBILITY;
        }


        public ObjectInformationProcessingState getCertificateUpdateServiceProcessingState()
        {
            return certificateUpdateServiceProcessingState;
        }

        public NetworkSecurityProfileAnynodefeMetaData.Builder setCertificateUpdateServiceProcessingState(ObjectInformationProcessingState certificateUpdateServiceProcessingState)
        {
            PbArguments.checkNotNull(certificateUpdateServiceProcessingState, "certificateUpdateServiceProcessingState");
            this.certificateUpdateServiceProcessingState = certificateUpdateServiceProcessingState;
            return this;
        }


        public PbOptional<PbIntUnsigned> getCertificateUpdateServiceVersion()
        {
            return certificateUpdateServiceVersion;
        }

        /**
         * The only setter that can clear the version, by passing an empty optional; the overloads
         * below all wrap their argument and route through here.
         */
        public NetworkSecurityProfileAnynodefeMetaData.Builder setCertificateUpdateServiceVersion(PbOptional<PbIntUnsigned> certificateUpdateServiceVersion)
        {
            PbArguments.checkNotNull(certificateUpdateServiceVersion, "certificateUpdateServiceVersion");
            this.certificateUpdateServiceVersion = certificateUpdateServiceVersion;
            return this;
        }

        public NetworkSecurityProfileAnynodefeMetaData.Builder setCertificateUpdateServiceVersion(PbIntUnsigned certificateUpdateServiceVersion)
        {
            return setCertificateUpdateServiceVersion(PbOptional.of(certificateUpdateServiceVersion));
        }

        public NetworkSecurityProfileAnynodefeMetaData.Builder setCertificateUpdateServiceVersion(Integer certificateUpdateServiceVersion)
        {
            return setCertificateUpdateServiceVersion(PbIntUnsigned.valueOf(certificateUpdateServiceVersion));
        }

        public NetworkSecurityProfileAnynodefeMetaData.Builder setCertificateUpdateServiceVersion(int certificateUpdateServiceVersion)
        {
            return setCertificateUpdateServiceVersion(PbIntUnsigned.valueOf(certificateUpdateServiceVersion));
        }


        /**
         * Each call makes a new object from the Builder's current values, so later setter calls on
         * this Builder do not change objects already built.
         */
        @Override
        public NetworkSecurityProfileAnynodefeMetaData build()
        {
            return new NetworkSecurityProfileAnynodefeMetaData(this);
        }

        /**
         * Each override narrows the base-class return type so chained calls can continue with this
         * Builder's own setters.
         */
        @Override
        public NetworkSecurityProfileAnynodefeMetaData.Builder setNote(String notes)
        {
            return (NetworkSecurityProfileAnynodefeMetaData.Builder) super.setNote(notes);
        }

        @Override
        public NetworkSecurityProfileAnynodefeMetaData.Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard)
        {
            return (NetworkSecurityProfileAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public NetworkSecurityProfileAnynodefeMetaData.Builder setNodeWizard(NodeWizardMetaData nodeWizard)
        {
            return (NetworkSecurityProfileAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public NetworkSecurityProfileAnynodefeMetaData.Builder setGeneratedBy(String generatedBy)
        {
            return (NetworkSecurityProfileAnynodefeMetaData.Builder) super.setGeneratedBy(generatedBy);
        }

        @Override
        public NetworkSecurityProfileAnynodefeMetaData.Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId)
        {
            return (NetworkSecurityProfileAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
        }

        @Override
        public NetworkSecurityProfileAnynodefeMetaData.Builder setObjectInformationId(PbIdentifier objectInformationId)
        {
            return (NetworkSecurityProfileAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
        }

    }
}
