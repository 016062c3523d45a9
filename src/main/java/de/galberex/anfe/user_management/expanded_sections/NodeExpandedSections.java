/*
 * Holds an immutable set of nine Boolean flags and converts them to and from a PbStore, following
 * the same pattern as the other expanded-section types in this package. Instances are created only
 * through the nested Builder, either from its defaults, by copying an instance, or by restoring
 * from a store. The private Values enum maps each flag to its store address, and both store() and
 * Builder.restore use that mapping. Setting general on the builder cascades to all nine flags, so
 * restore applies it before the individual flags. Equality and hashing compare the flag values,
 * and the instance hash is cached once computed.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NodeExpandedSections
{

    /**
     * Built from a fresh builder, so all nine flags are false. isDefault compares against this
     * instance.
     */
    private static final NodeExpandedSections DEFAULT_INSTANCE = new NodeExpandedSections(Builder.newInstance());

    private final Boolean general;

    private final Boolean object;

    private final Boolean limits;

    private final Boolean policyBasedSessionProcessing;

    private final Boolean tonesAndAnnouncements;

    private final Boolean elin;

    private final Boolean dtmfViaSipInfo;

    private final Boolean replication;

    private final Boolean unboundSettings;

    /**
     * Cache for hashCode(). Zero means it has not been computed yet, so an instance whose real
     * hash is zero recomputes it on every call.
     */
    private int hash;

    public static NodeExpandedSections getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys absent from the store keep their builder default of false. An empty store therefore
     * gives an instance equal to the default instance.
     */
    public static NodeExpandedSections restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * All nine fields are non-null here, because the builder's initializers are non-null and every
     * setter rejects null. hashCode and equals depend on this when they call methods on the fields
     * directly.
     */
    private NodeExpandedSections(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.limits = builder.limits;
        this.policyBasedSessionProcessing = builder.policyBasedSessionProcessing;
        this.tonesAndAnnouncements = builder.tonesAndAnnouncements;
        this.elin = builder.elin;
        this.dtmfViaSipInfo = builder.dtmfViaSipInfo;
        this.replication = builder.replication;
        this.unboundSettings = builder.unboundSettings;
    }

    public Boolean getGeneral()
    {
        return this.general;
    }

    public Boolean getObject()
    {
        return this.object;
    }

    public Boolean getLimits()
    {
        return this.limits;
    }

    public Boolean getPolicyBasedSessionProcessing()
    {
        return this.policyBasedSessionProcessing;
    }

    public Boolean getTonesAndAnnouncements()
    {
        return this.tonesAndAnnouncements;
    }

    public Boolean getElin()
    {
        return this.elin;
    }

    public Boolean getDtmfViaSipInfo()
    {
        return this.dtmfViaSipInfo;
    }

    public Boolean getReplication()
    {
        return this.replication;
    }

    public Boolean getUnboundSettings()
    {
        return this.unboundSettings;
    }

    /**
     * Uses value equality, so any instance whose nine flags are all false is default, whether it
     * was built, copied or restored.
     */
    public boolean isDefault()
    {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes all nine keys, even those that hold their defaults, so a round trip through restore
     * reproduces every flag. Eight values go in as Boolean objects, while unboundSettings is
     * unboxed and written with setValueBool.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.LIMITS.getAddress(), this.limits);
        storeBuilder.setValue(Values.POLICY_BASED_SESSION_PROCESSING.getAddress(), this.policyBasedSessionProcessing);
        storeBuilder.setValue(Values.TONES_AND_ANNOUNCEMENTS.getAddress(), this.tonesAndAnnouncements);
        storeBuilder.setValue(Values.ELIN.getAddress(), this.elin);
        storeBuilder.setValue(Values.DTMF_VIA_SIP_INFO.getAddress(), this.dtmfViaSipInfo);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings.booleanValue());

        return storeBuilder.build();
    }

    /**
     * The copy starts with this instance's flags. Changes made to the builder never reach this
     * instance, because its fields are final.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = this.hash;

        // Combines the nine flags in declaration order using the 31-multiplier scheme, with true
        // hashing to 1231 and false to 1237. For the all-false default, the first steps give
        // 31*1+1237 = 1268 and then 31*1268+1237 = 40545. The int arithmetic may overflow and wrap
        // around, which still yields a consistent value.
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.general.hashCode();
            result = prime * result + this.object.hashCode();
            result = prime * result + this.limits.hashCode();
            result = prime * result + this.policyBasedSessionProcessing.hashCode();
            result = prime * result + this.tonesAndAnnouncements.hashCode();
            result = prime * result + this.elin.hashCode();
            result = prime * result + this.dtmfViaSipInfo.hashCode();
            result = prime * result + this.replication.hashCode();
            result = prime * result + this.unboundSettings.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof NodeExpandedSections))
        {
            return false;
        }
        final NodeExpandedSections other = (NodeExpandedSections) obj;

        // The cached hashes are compared only when both are non-zero, because zero means not
        // computed. Unequal cached hashes prove inequality and skip the nine field comparisons.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        // The fields are compared in the same order as in hashCode. The first mismatch returns
        // false.
        if (!this.general.equals(other.general))
        {
            return false;
        }

        if (!this.object.equals(other.object))
        {
            return false;
        }

        if (!this.limits.equals(other.limits))
        {
            return false;
        }

        if (!this.policyBasedSessionProcessing.equals(other.policyBasedSessionProcessing))
        {
            return false;
        }

        if (!this.tonesAndAnnouncements.equals(other.tonesAndAnnouncements))
        {
            return false;
        }

        if (!this.elin.equals(other.elin))
        {
            return false;
        }

        if (!this.dtmfViaSipInfo.equals(other.dtmfViaSipInfo))
        {
            return false;
        }

        if (!this.replication.equals(other.replication))
        {
            return false;
        }

        if (!this.unboundSettings.equals(other.unboundSettings))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // The text form is the store's text form, so it lists the same nine keys that store()
        // writes.
        return store().toString();
    }

    public static final class Builder
    {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final NodeExpandedSections source)
        {
            return new Builder(source);
        }

        /**
         * The order of the reads matters. General is read first because setGeneral overwrites
         * every flag, and each later key that is present then overrides its own flag.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
            if (general.isPresent())
            {
                // For example, a store holding general=true and elin=false gives eight flags true
                // and elin false. Applying general later would set elin back to true.
                builder.setGeneral(general.get());
            }

            final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent())
            {
                builder.setObject(object.get());
            }

            final PbOptional<Boolean> limits = store.getValueBool(Values.LIMITS.getAddress());
            if (limits.isPresent())
            {
                builder.setLimits(limits.get());
            }

            final PbOptional<Boolean> policyBasedSessionProcessing = store.getValueBool(Values.POLICY_BASED_SESSION_PROCESSING.getAddress());
            if (policyBasedSessionProcessing.isPresent())
            {
                builder.setPolicyBasedSessionProcessing(policyBasedSessionProcessing.get());
            }

            final PbOptional<Boolean> tonesAndAnnouncements = store.getValueBool(Values.TONES_AND_ANNOUNCEMENTS.getAddress());
            if (tonesAndAnnouncements.isPresent())
            {
                builder.setTonesAndAnnouncements(tonesAndAnnouncements.get());
            }

            final PbOptional<Boolean> elin = store.getValueBool(Values.ELIN.getAddress());
            if (elin.isPresent())
            {
                builder.setElin(elin.get());
            }

            final PbOptional<Boolean> dtmfViaSipInfo = store.getValueBool(Values.DTMF_VIA_SIP_INFO.getAddress());
            if (dtmfViaSipInfo.isPresent())
            {
                builder.setDtmfViaSipInfo(dtmfViaSipInfo.get());
            }

            final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent())
            {
                builder.setReplication(replication.get());
            }

            final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (unboundSettings.isPresent())
            {
                builder.setUnboundSettings(unboundSettings.get());
            }

            return builder;
        }

        /**
         * These defaults, all false, determine the default instance and the value of any key
         * missing from a restored store.
         */
        private Boolean general = false;

        private Boolean object = false;

        private Boolean limits = false;

        private Boolean policyBasedSessionProcessing = false;

        private Boolean tonesAndAnnouncements = false;

        private Boolean elin = false;

        private Boolean dtmfViaSipInfo = false;

        private Boolean replication = false;

        private Boolean unboundSettings = false;

        private Builder()
        {
        }

        private Builder(final NodeExpandedSections source)
        {
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.limits = source.limits;
            this.policyBasedSessionProcessing = source.policyBasedSessionProcessing;
            this.tonesAndAnnouncements = source.tonesAndAnnouncements;
            this.elin = source.elin;
            this.dtmfViaSipInfo = source.dtmfViaSipInfo;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;
        }

        public Boolean getGeneral()
        {
            return this.general;
        }

        /**
         * Assigns the given value to all nine flags, including general itself. Any individual
         * setter called earlier is overwritten, so callers must set the specific flags after this
         * call.
         */
        public Builder setGeneral(final Boolean general)
        {
            PbArguments.checkNotNull(general, "general");

            this.general = general;
            this.object = general;
            this.replication = general;
            this.limits = general;
            this.policyBasedSessionProcessing = general;
            this.tonesAndAnnouncements = general;
            this.elin = general;
            this.dtmfViaSipInfo = general;
            this.unboundSettings = general;

            return this;
        }

        public Boolean getObject()
        {
            return this.object;
        }

        /**
         * Unlike setGeneral, this and the remaining setters each change only their own flag.
         */
        public Builder setObject(final Boolean object)
        {
            PbArguments.checkNotNull(object, "object");

            this.object = object;

            return this;
        }

        public Boolean getLimits()
        {
            return this.limits;
        }

        public Builder setLimits(final Boolean limits)
        {
            PbArguments.checkNotNull(limits, "limits");

            this.limits = limits;

            return this;
        }

        public Boolean getPolicyBasedSessionProcessing()
        {
            return this.policyBasedSessionProcessing;
        }

        public Builder setPolicyBasedSessionProcessing(final Boolean policyBasedSessionProcessing)
        {
            PbArguments.checkNotNull(policyBasedSessionProcessing, "policyBasedSessionProcessing");

            this.policyBasedSessionProcessing = policyBasedSessionProcessing;

            return this;
        }

        public Boolean getTonesAndAnnouncements()
        {
            return this.tonesAndAnnouncements;
        }

        public Builder setTonesAndAnnouncements(final Boolean tonesAndAnnouncements)
        {
            PbArguments.checkNotNull(tonesAndAnnouncements, "tonesAndAnnouncements");

            this.tonesAndAnnouncements = tonesAndAnnouncements;

            return this;
        }

        public Boolean getElin()
        {
            return this.elin;
        }

        public Builder setElin(final Boolean elin)
        {
            PbArguments.checkNotNull(elin, "elin");

            this.elin = elin;

            return this;
        }

        public Boolean getDtmfViaSipInfo()
        {
            return this.dtmfViaSipInfo;
        }

        public Builder setDtmfViaSipInfo(final Boolean dtmfViaSipInfo)
        {
            PbArguments.checkNotNull(dtmfViaSipInfo, "dtmfViaSipInfo");

            this.dtmfViaSipInfo = dtmfViaSipInfo;

            return this;
        }

        public Boolean getReplication()
        {
            return this.replication;
        }

        public Builder setReplication(final Boolean replication)
        {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }

        public Boolean getUnboundSettings()
        {
            return this.unboundSettings;
        }

        public Builder setUnboundSettings(final Boolean unboundSettings)
        {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");

            this.unboundSettings = unboundSettings;

            return this;
        }

        /**
         * Each call produces a new immutable instance from the builder's current flags. The
         * builder stays usable afterwards.
         */
        public NodeExpandedSections build()
        {
            return new NodeExpandedSections(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Builds a new instance on every call and takes its hash, so the result follows later
            // setter calls and is never cached on the builder.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            if (!(obj instanceof Builder))
            {
                return false;
            }
            final Builder other = (Builder) obj;

            // Builders compare equal when the instances they would build are equal, which means
            // all nine current flags match.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }

    /**
     * Each constant binds a flag to the key string used in the store. Changing a string changes
     * the stored format, and restore would then treat the old key as absent and fall back to
     * false.
     */
    private enum Values implements PbStoreField
    {

        GENERAL("general"), OBJECT("object"), LIMITS("limits"), POLICY_BASED_SESSION_PROCESSING("policyBasedSessionProcessing"), TONES_AND_ANNOUNCEMENTS("tonesAndAnnouncements"), ELIN("elin"), DTMF_VIA_SIP_INFO("dtmfViaSipInfo"), REPLICATION("replication"), UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }

    }

}
