/*
 * Holds an immutable set of five Boolean flags named general, object, settings, replication and
 * unboundSettings, and converts them to and from a PbStore. Instances are created only through the
 * nested Builder, either from the builder's defaults, by copying an instance, or by reading a
 * store. The private Values enum supplies the store address for each flag, and both store() and
 * Builder.restore use it. Equality, hashing and the text form all depend on the flag values alone,
 * and the hash is cached after it is first computed.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NetworkStaticMappingExpandedSections
{

    /**
     * Built from a fresh builder, so it takes the builder's field defaults: settings is true and
     * the other four flags are false.
     */
    private static final NetworkStaticMappingExpandedSections DEFAULT_INSTANCE = new NetworkStaticMappingExpandedSections(Builder.newInstance());

    private final Boolean general;

    private final Boolean object;

    private final Boolean settings;

    private final Boolean replication;

    private final Boolean unboundSettings;

    /**
     * Cached result of hashCode(). Zero means it has not been computed yet, so a real hash of zero
     * would simply be recomputed on each call.
     */
    private int hash;

    public static NetworkStaticMappingExpandedSections getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Any key missing from the store leaves that flag at its builder default, so an empty store
     * gives an instance equal to the default instance.
     */
    public static NetworkStaticMappingExpandedSections restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Every builder field starts non-null and each setter rejects null, so all five fields here
     * are non-null. hashCode and equals rely on this when they dereference the fields without
     * checks.
     */
    private NetworkStaticMappingExpandedSections(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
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

    public Boolean getSettings()
    {
        return this.settings;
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
     * Compares by value rather than by identity, so a restored or separately built instance whose
     * flags match the defaults also counts as default.
     */
    public boolean isDefault()
    {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes all five keys, including those that still hold their defaults. Four values are passed
     * as Boolean objects, while unboundSettings is unboxed and written through setValueBool.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings.booleanValue());

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = this.hash;

        // Computes the hash once and then reuses it. Boolean.hashCode gives 1237 for false and
        // 1231 for true, so for the default flags the first two steps give 31*1+1237 = 1268 and
        // then 31*1268+1237 = 40545.
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.general.hashCode();
            result = prime * result + this.object.hashCode();
            result = prime * result + this.settings.hashCode();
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

        if (!(obj instanceof NetworkStaticMappingExpandedSections))
        {
            return false;
        }
        final NetworkStaticMappingExpandedSections other = (NetworkStaticMappingExpandedSections) obj;

        // Both hashes are compared only when both are already cached, because zero means not
        // computed. Two different cached values prove the objects differ without comparing the
        // fields.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        if (!this.general.equals(other.general))
        {
            return false;
        }

        if (!this.object.equals(other.object))
        {
            return false;
        }

        if (!this.settings.equals(other.settings))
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
        // Reuses the store form, so the text shows the same keys and values that store() writes.
        return store().toString();
    }

    public static final class Builder
    {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final NetworkStaticMappingExpandedSections source)
        {
            return new Builder(source);
        }

        /**
         * Reads the keys in a fixed order. General must come first, because setGeneral overwrites
         * all five flags.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
            // For example, a store with general=true and settings=false gives all flags true
            // except settings. If general were applied last, it would reset settings to true.
            if (general.isPresent())
            {
                builder.setGeneral(general.get());
            }

            final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent())
            {
                builder.setObject(object.get());
            }

            final PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
            if (settings.isPresent())
            {
                builder.setSettings(settings.get());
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
         * These initializers are the defaults seen by newInstance, getDefaultInstance and restore
         * for any absent keys.
         */
        private Boolean general = false;

        private Boolean object = false;

        private Boolean settings = true;

        private Boolean replication = false;

        private Boolean unboundSettings = false;

        private Builder()
        {
        }

        private Builder(final NetworkStaticMappingExpandedSections source)
        {
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;
        }

        public Boolean getGeneral()
        {
            return this.general;
        }

        /**
         * Sets every flag, not only general. Calls to the other setters must come after this one
         * to keep their values.
         */
        public Builder setGeneral(final Boolean general)
        {
            PbArguments.checkNotNull(general, "general");

            this.general = general;
            this.object = general;
            this.settings = general;
            this.replication = general;
            this.unboundSettings = general;

            return this;
        }

        public Boolean getObject()
        {
            return this.object;
        }

        public Builder setObject(final Boolean object)
        {
            PbArguments.checkNotNull(object, "object");

            this.object = object;

            return this;
        }

        public Boolean getSettings()
        {
            return this.settings;
        }

        public Builder setSettings(final Boolean settings)
        {
            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;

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
         * Each call creates a new immutable snapshot, so the builder can be changed further
         * without affecting instances it has already built.
         */
        public NetworkStaticMappingExpandedSections build()
        {
            return new NetworkStaticMappingExpandedSections(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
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

            // Two builders are equal when their current flags would build equal instances.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }

    /**
     * The address strings are the keys used in the store. Renaming one would make restore find
     * that key absent, so the flag would fall back to its default.
     */
    private enum Values implements PbStoreField
    {

        GENERAL("general"), OBJECT("object"), SETTINGS("settings"), REPLICATION("replication"), UNBOUND_SETTINGS("unboundSettings");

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
