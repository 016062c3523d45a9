/*
 * Holds one immutable record of a firewall's name and enabled flag. It is built through the nested
 * Builder and written into a PbStore as a string value "name" and a boolean value "enabled".
 * Restoring reads back whichever values are present and keeps the defaults, an empty name and
 * false, for the rest. The hash is cached lazily, equals uses both cached hashes to reject unequal
 * objects early, and the Builder's equals, hashCode and toString all work through a freshly built
 * snapshot.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SystemFirewallInfo
{
    /**
     * Built from a fresh builder, so its name is empty and enabled is false.
     */
    private static final SystemFirewallInfo DEFAULT_INSTANCE = new SystemFirewallInfo(Builder.newInstance());

    public static SystemFirewallInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static SystemFirewallInfo restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Keys for the two stored values; each is wrapped once in the PbStoreAddress that both store
     * and restore use.
     */
    private enum Values implements PbStoreField
    {
        NAME("name"),
        ENABLED("enabled");

        private final PbStoreAddress address;

        Values(String address)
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

    private final String name;
    private final boolean enabled;

    /**
     * Lazily computed hash, where 0 means not computed yet.
     */
    private int h;

    private SystemFirewallInfo(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.name = builder.name;
        this.enabled = builder.enabled;
    }

    public String getName()
    {
        return name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public PbStore store()
    {
        // Both values are always written, so a restored copy takes its name and flag from the
        // store rather than from defaults.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.NAME.getAddress(), name);
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled);

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Combines the name's hash and Booleans.hashCode of the flag with multiplier 31, starting
        // from 1, and caches the result.
        int hash = h;
        if (hash == 0)
        {
            final int prime = 31;
            hash = 1;

            hash = prime * hash + name.hashCode();
            hash = prime * hash + Booleans.hashCode(enabled);

            h = hash;
        }

        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof SystemFirewallInfo))
        {
            return false;
        }
        final SystemFirewallInfo other = (SystemFirewallInfo) obj;

        // When both hashes are already cached and differ, the objects cannot be equal; otherwise
        // the name and the flag are compared.
        if ((this.h != 0) && (other.h != 0) && (this.h != other.h))
        {
            return false;
        }

        if (!name.equals(other.name))
        {
            return false;
        }
        if (enabled != other.enabled)
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(SystemFirewallInfo source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // A store without "name" leaves the name empty, and one without "enabled" leaves the
            // flag false.
            final PbOptional<String> name = store.getValue(Values.NAME.getAddress());
            if (name.isPresent())
            {
                builder.setName(name.get());
            }
            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent())
            {
                builder.setEnabled(enabled.get());
            }

            return builder;
        }

        private String name;
        private boolean enabled;

        /**
         * The name starts empty so that the record never holds a null name; enabled starts false
         * by Java's default for boolean fields.
         */
        private Builder()
        {
            this.name = "";
        }

        private Builder(SystemFirewallInfo source)
        {
            PbArguments.checkNotNull(source, "source");

            this.name = source.name;
            this.enabled = source.enabled;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Rejects null, which keeps the non-null name that hashCode and equals dereference.
         */
        public Builder setName(String name)
        {
            PbArguments.checkNotNull(name, "name");

            this.name = name;

            return this;
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        public Builder setEnabled(boolean enabled)
        {
            this.enabled = enabled;

            return this;
        }

        /**
         * Each call creates a new immutable instance, so later setter calls do not reach records
         * already built.
         */
        public SystemFirewallInfo build()
        {
            return new SystemFirewallInfo(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Built afresh on every call, so the value follows the builder's current contents.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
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

            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
