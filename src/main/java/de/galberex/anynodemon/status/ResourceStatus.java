/*
 * Holds one immutable snapshot of CPU, disk and memory status. It is built through the nested
 * Builder and serialized into a PbStore with one substore under each of the keys "cpu", "disk" and
 * "memory". Restoring reads back whichever of those substores are present and keeps the builder
 * defaults for the rest. The hash is computed lazily and cached in a field, and equals uses both
 * cached hashes to reject unequal objects early. The Builder's hashCode, equals, toString and
 * store all work by building a fresh snapshot first.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ResourceStatus
{
    /**
     * Built from a fresh builder, so it carries the default CPU status, the empty disk list and
     * the default memory status.
     */
    private static final ResourceStatus DEFAULT_INSTANCE = new ResourceStatus(Builder.newInstance());

    public static ResourceStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder.restore, so a section missing from the store keeps its builder default
     * instead of failing.
     */
    public static ResourceStatus restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Keys for the three substores; each constant wraps its string once, when the enum is
     * initialized, in the PbStoreAddress that both store and restore use.
     */
    private enum Stores implements PbStoreField
    {
        CPU("cpu"),
        DISK("disk"),
        MEMORY("memory");

        private final PbStoreAddress address;

        Stores(String address)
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

    private final CpuStatus cpu;
    private final DiskStatusList disk;
    private final MemoryStatus memory;

    /**
     * Lazily computed hash, where 0 means not computed yet; if the real hash happens to be 0, it
     * is simply recomputed on every call.
     */
    private int h;

    /**
     * Only references are copied, and the builder's setters replace its fields, so later setter
     * calls on the builder leave this object unchanged.
     */
    private ResourceStatus(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.cpu = builder.cpu;
        this.disk = builder.disk;
        this.memory = builder.memory;
    }

    public CpuStatus getCpu()
    {
        return cpu;
    }

    public DiskStatusList getDisk()
    {
        return disk;
    }

    public MemoryStatus getMemory()
    {
        return memory;
    }

    public PbStore store()
    {
        // All three sections are written, so restoring the result sets each of them from the store
        // rather than from defaults.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.CPU.getAddress(), cpu.store());
        storeBuilder.setStore(Stores.DISK.getAddress(), disk.store());
        storeBuilder.setStore(Stores.MEMORY.getAddress(), memory.store());

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        // The returned builder starts with this object's current sections, so changing one field
        // keeps the other two.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Reads the cache once into a local; the three section hashes are combined with multiplier
        // 31 and stored only when the cache was empty.
        int hash = h;
        if (hash == 0)
        {
            final int prime = 31;
            hash = 1;

            hash = prime * hash + cpu.hashCode();
            hash = prime * hash + disk.hashCode();
            hash = prime * hash + memory.hashCode();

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
        if (!(obj instanceof ResourceStatus))
        {
            return false;
        }
        final ResourceStatus other = (ResourceStatus) obj;

        // When both hashes are already cached and differ, the objects cannot be equal; a cached 0
        // on either side falls through to the field comparison.
        if ((this.h != 0) && (other.h != 0) && (this.h != other.h))
        {
            return false;
        }

        if (!cpu.equals(other.cpu))
        {
            return false;
        }
        if (!disk.equals(other.disk))
        {
            return false;
        }
        if (!memory.equals(other.memory))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Renders the serialized store form, so the text shows the same keys that store writes.
        return store().toString();
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(ResourceStatus source)
        {
            return new Builder(source);
        }

        /**
         * Each section is read on its own; a store that holds only "cpu" gives a result with the
         * restored CPU, the empty disk list and the default memory status.
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> cpuStore = store.getStore(Stores.CPU.getAddress());
            if (cpuStore.isPresent())
            {
                builder.setCpu(CpuStatus.restore(cpuStore.get()));
            }
            final PbOptional<PbStore> diskStore = store.getStore(Stores.DISK.getAddress());
            if (diskStore.isPresent())
            {
                builder.setDisk(DiskStatusList.restore(diskStore.get()));
            }
            final PbOptional<PbStore> memoryStore = store.getStore(Stores.MEMORY.getAddress());
            if (memoryStore.isPresent())
            {
                builder.setMemory(MemoryStatus.restore(memoryStore.get()));
            }

            return builder;
        }

        private CpuStatus cpu;
        private DiskStatusList disk;
        private MemoryStatus memory;

        /**
         * Defaults come from the section types' shared default and empty instances.
         */
        private Builder()
        {
            this.cpu = CpuStatus.getDefaultInstance();
            this.disk = DiskStatusList.getEmptyInstance();
            this.memory = MemoryStatus.getDefaultInstance();
        }

        /**
         * Shares the source's section references rather than copying them.
         */
        private Builder(ResourceStatus source)
        {
            PbArguments.checkNotNull(source, "source");

            this.cpu = source.cpu;
            this.disk = source.disk;
            this.memory = source.memory;
        }

        public CpuStatus getCpu()
        {
            return cpu;
        }

        public Builder setCpu(CpuStatus cpu)
        {
            PbArguments.checkNotNull(cpu, "cpu");

            this.cpu = cpu;

            return this;
        }

        public DiskStatusList getDisk()
        {
            return disk;
        }

        public Builder setDisk(DiskStatusList disk)
        {
            PbArguments.checkNotNull(disk, "disk");

            this.disk = disk;

            return this;
        }

        public MemoryStatus getMemory()
        {
            return memory;
        }

        public Builder setMemory(MemoryStatus memory)
        {
            PbArguments.checkNotNull(memory, "memory");

            this.memory = memory;

            return this;
        }

        /**
         * Each call creates a new instance, so later setter calls do not affect objects already
         * built.
         */
        public ResourceStatus build()
        {
            return new ResourceStatus(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Computed from a freshly built snapshot, so the value changes whenever a setter
            // changes the builder.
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

            // Two builders are equal when snapshots of their current contents are equal,
            // regardless of how each builder was filled.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
