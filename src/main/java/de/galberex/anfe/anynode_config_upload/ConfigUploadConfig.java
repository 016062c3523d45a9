/*
 * Holds one setting, the largest file size accepted for an upload, which may be left at its
 * default of 10 MiB. The Builder collects the value and build() turns it into an instance whose
 * field is final. restore reads the value from a PbStore and store writes it back. By default
 * store skips a value that was left at its default, so a store round trip keeps the difference
 * between "left default" and "set". newBuilder starts a copy for changes. Equality and the lazily
 * cached hash both rest only on that single defaultable field.
 */
package de.galberex.anfe.anynode_config_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class ConfigUploadConfig
{
    //
    //  Index
    //

    private enum Values implements PbStoreField
    {
        /**
         * The string is the store key under which the max file size is written by store and read
         * by Builder.restore.
         */
        MAX_FILE_SIZE("maxFileSize");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            // The address is built once when the enum loads, so store and restore always use the
            // same key object.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    //
    //  Class
    //

    private static final ConfigUploadConfig DEFAULT_INSTANCE = new ConfigUploadConfig(Builder.newInstance());

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. This value is put in place of a field left at default,
     * for example by store(true).
     */
    private static final PbIntUnsigned DEFAULT_MAX_FILE_SIZE = PbIntUnsigned.valueOf(10 * 1024 * 1024);

    //
    //  Service
    //

    public static ConfigUploadConfig getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    //
    //  Factory
    //

    public static ConfigUploadConfig restore(final PbStore store)
    {
        // Only keys present in the store are applied. A missing key leaves the builder's default
        // in place.
        return Builder.restore(store).build();
    }

    //
    //  Fix
    //

    public static PbIntUnsigned getMaxFileSizeDefault()
    {
        return DEFAULT_MAX_FILE_SIZE;
    }

    //
    //  Ext
    //

    private final PbDefaultable<PbIntUnsigned> maxFileSize;

    //
    //  State
    //

    private int hash;

    //
    //  Object
    //

    private ConfigUploadConfig(final Builder builder)
    {
        super();
        PbArguments.checkNotNull(builder, "builder");
        // The builder's current wrapper reference is taken. Builder setters replace their field
        // rather than change it, so later builder calls do not reach this instance.
        maxFileSize = builder.maxFileSize;
    }

    //
    //  Ext
    //

    public PbDefaultable<PbIntUnsigned> getMaxFileSize()
    {
        return maxFileSize;
    }

    //
    //  Ext
    //

    public PbStore store(final boolean includeDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // A default field is written only when includeDefaults is true. So store(false) on the
        // default instance gives an empty store, while store(true) writes 10485760.
        if (!maxFileSize.isDefault() || includeDefaults)
        {
            // orDefault gives the set value or, when left at default, the 10 MiB constant. It is
            // then narrowed to int for the store.
            storeBuilder.setValueInt(Values.MAX_FILE_SIZE.getAddress(), maxFileSize.orDefault(getMaxFileSizeDefault()).intValue());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        // The copy starts from this instance's wrapper, so a field left at default stays default
        // in the builder.
        return Builder.copyOf(this);
    }

    //
    //  Format
    //

    @Override
    public int hashCode()
    {
        int result = hash;
        // 0 marks "not computed yet". If the real hash is 0 it is simply computed again on each
        // call. A race between threads only repeats the same work.
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + maxFileSize.hashCode();
            hash = result;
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
        if (!(obj instanceof ConfigUploadConfig))
        {
            return false;
        }
        final ConfigUploadConfig other = (ConfigUploadConfig) obj;
        // Differing hashes prove the objects differ, but this shortcut is used only when both
        // sides have already cached a hash. Otherwise it goes on to the field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }
        if (!maxFileSize.equals(other.maxFileSize))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Only values that differ from the default appear, because store(false) leaves out
        // defaulted fields.
        return store(false).toString();
    }

    //
    //  Builder
    //

    public static final class Builder
    {
        //
        //  Factory
        //

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final ConfigUploadConfig source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // When this yields no value, the builder keeps the default set by newInstance.
            final PbOptional<PbIntUnsigned> maxFileSize = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_FILE_SIZE.getAddress()));
            if (maxFileSize.isPresent())
            {
                builder.setMaxFileSize(maxFileSize.get());
            }

            return builder;
        }

        //
        //  Ext
        //

        private PbDefaultable<PbIntUnsigned> maxFileSize;

        //
        //  Object
        //

        private Builder()
        {
            super();
            // A new builder starts at default, so build() without setters gives the same value as
            // DEFAULT_INSTANCE.
            maxFileSize = PbDefaultable.getDefault();
        }

        private Builder(final ConfigUploadConfig source)
        {
            super();
            PbArguments.checkNotNull(source, "source");
            // The builder shares the source's wrapper instead of taking the resolved value, so an
            // unset field stays unset.
            maxFileSize = source.maxFileSize;
        }

        //
        //  Ext
        //

        public PbDefaultable<PbIntUnsigned> getMaxFileSize()
        {
            return maxFileSize;
        }

        public Builder setMaxFileSize(final PbDefaultable<PbIntUnsigned> maxFileSize)
        {
            PbArguments.checkNotNull(maxFileSize, "maxFileSize");
            this.maxFileSize = maxFileSize;
            return this;
        }

        public Builder setMaxFileSize(final PbIntUnsigned maxFileSize)
        {
            // The value is wrapped as set, not as the default marker, before going to the wrapper
            // setter.
            return setMaxFileSize(PbDefaultable.of(maxFileSize));
        }

        public Builder setMaxFileSize(final int maxFileSize)
        {
            return setMaxFileSize(PbIntUnsigned.valueOf(maxFileSize));
        }

        //
        //  Build
        //

        public ConfigUploadConfig build()
        {
            return new ConfigUploadConfig(this);
        }

        public PbStore store(final boolean includeDefaults)
        {
            return build().store(includeDefaults);
        }

        //
        //  Format
        //

        @Override
        public int hashCode()
        {
            // hashCode, equals, store and toString each build a throwaway instance. So two
            // builders compare the way their built configs would, and the result changes as
            // setters are called.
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
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
