/*
 * Holds four DetailLevel settings, general, object, settings and replication, as an immutable
 * value that is built and edited through a mutable Builder. Builder.restore reads each level from
 * a PbStore at the addresses in the private Values enum, and store writes them back at the same
 * addresses. A level that the store does not yield falls back to LOW, or to the restored general
 * level when there is one, because setGeneral also sets the other three. The value's and the
 * builder's equality and hashing compare the four levels, and the builder's methods delegate to a
 * freshly built instance.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

@SuppressWarnings("HardcodedFileSeparator")
public class SipRegistrarDetailLevels
{
    /**
     * All four levels are LOW, the Builder defaults; isDefault compares against this instance.
     */
    private static final SipRegistrarDetailLevels DEFAULT_INSTANCE = new SipRegistrarDetailLevels(Builder.newInstance());

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel replication;

    /**
     * Lazily cached hashCode, where 0 means not yet computed; the four level fields are final, so
     * a recomputation gives the same number.
     */
    private int hash;

    public static SipRegistrarDetailLevels getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static SipRegistrarDetailLevels restore(PbStore store)
    {
        // Shortcut for Builder.restore followed by build.
        return Builder.restore(store)
                .build();
    }

    private SipRegistrarDetailLevels(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        general = builder.general;
        object = builder.object;
        settings = builder.settings;
        replication = builder.replication;
    }

    public DetailLevel getGeneral()
    {
        return general;
    }

    public DetailLevel getObject()
    {
        return object;
    }

    public DetailLevel getSettings()
    {
        return settings;
    }

    public DetailLevel getReplication()
    {
        return replication;
    }

    /**
     * True exactly when all four levels equal those of DEFAULT_INSTANCE, which are all LOW.
     */
    public boolean isDefault()
    {
        return equals(DEFAULT_INSTANCE);
    }

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            // Worked form: with field hashes a, b, c and d, the result is 31^4 + 31^3*a + 31^2*b +
            // 31*c + d, computed in wrapping int arithmetic.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + replication.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof SipRegistrarDetailLevels))
        {
            return false;
        }
        final SipRegistrarDetailLevels other = (SipRegistrarDetailLevels) obj;
        // Differing cached hashes already prove inequality; the check applies only when both sides
        // have computed theirs.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
        {
            return false;
        }
        if (!general.equals(other.general))
        {
            return false;
        }
        if (!object.equals(other.object))
        {
            return false;
        }
        if (!settings.equals(other.settings))
        {
            return false;
        }
        if (!replication.equals(other.replication))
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

        public static Builder copyOf(SipRegistrarDetailLevels source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // General goes first because setGeneral copies its value into object, settings and
            // replication, and the three reads below then override only the levels the store
            // yields; for example, a store with only general set to X restores all four as X.
            PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent())
            {
                builder.setGeneral(general.get());
            }

            PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent())
            {
                builder.setObject(object.get());
            }

            PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent())
            {
                builder.setSettings(settings.get());
            }

            PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent())
            {
                builder.setReplication(replication.get());
            }

            return builder;
        }

        /**
         * New builders start with every level LOW, which is what DEFAULT_INSTANCE captures.
         */
        private DetailLevel general = DetailLevel.LOW;
        private DetailLevel object = DetailLevel.LOW;
        private DetailLevel settings = DetailLevel.LOW;
        private DetailLevel replication = DetailLevel.LOW;

        private Builder()
        {
        }

        /**
         * Direct field copy, so levels that differ from general survive, which routing through
         * setGeneral would not allow.
         */
        private Builder(SipRegistrarDetailLevels source)
        {
            PbArguments.checkNotNull(source, "source");

            general = source.general;
            object = source.object;
            settings = source.settings;
            replication = source.replication;
        }

        public DetailLevel getGeneral()
        {
            return general;
        }

        // The general level is also applied to every other section.
        public Builder setGeneral(DetailLevel general)
        {
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            // Calling this after setObject, setSettings or setReplication discards those values,
            // so set general first.
            this.object = general;
            this.settings = general;
            this.replication = general;
            return this;
        }

        public DetailLevel getObject()
        {
            return object;
        }

        public Builder setObject(DetailLevel object)
        {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public DetailLevel getSettings()
        {
            return settings;
        }

        public Builder setSettings(DetailLevel settings)
        {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        public DetailLevel getReplication()
        {
            return replication;
        }

        public Builder setReplication(DetailLevel replication)
        {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        public SipRegistrarDetailLevels build()
        {
            // Each call returns a new instance, and later setter calls leave earlier results
            // unchanged.
            return new SipRegistrarDetailLevels(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Builds a snapshot on each call, so the hash follows the builder's current, mutable
            // content.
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
            // Two builders are equal when both would build equal instances.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /**
     * Store addresses for the four levels, shared by store and restore; the key strings identify
     * each level inside a saved store.
     */
    private enum Values
            implements PbStoreField
    {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication");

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
}
