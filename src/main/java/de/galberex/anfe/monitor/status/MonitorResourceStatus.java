/*
 * Captures one resource reading, a DateTime plus CPU and memory status, as an immutable value
 * built through the nested Builder and convertible to and from a PbStore. The Builder needs a date
 * time up front and starts CPU and memory at their default instances, so a status built from a
 * date time alone is still complete. store writes the date time as a value and CPU and memory as
 * nested stores, under addresses from the Values and Stores enums. restore reads the same
 * addresses back. Equality and hashing cover all three fields, with the hash computed lazily and
 * cached.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.CpuStatus;
import de.galberex.anynodemon.status.MemoryStatus;
import de.galberex.anynodemon.status.ResourceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MonitorResourceStatus
{
	public static MonitorResourceStatus newInstance(
		final DateTime dateTime,
		final ResourceStatus resourceStatus
	)
	{
		return Builder.newInstance(dateTime, resourceStatus).build();
	}


	public static MonitorResourceStatus restore(final PbStore store)
	throws PbRestorationException
	{
		return Builder.restore(store).build();
	}


	/**
	 * Copies the builder's fields, so later changes to the builder do not affect this instance.
	 */
	private MonitorResourceStatus(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		dateTime = builder.dateTime;
		cpu = builder.cpu;
		memory = builder.memory;
	}


	public DateTime getDateTime()
	{
		return dateTime;
	}


	public CpuStatus getCpu()
	{
		return cpu;
	}


	public MemoryStatus getMemory()
	{
		return memory;
	}


	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.DATE_TIME.getAddress(), dateTime);

		storeBuilder.setStore(
			Stores.CPU.getAddress(),
			cpu.store());
		storeBuilder.setStore(
			Stores.MEMORY.getAddress(),
			memory.store());

		return storeBuilder.build();
	}


	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}


	@Override
	public int hashCode()
	{
		// A cached value of 0 means "not yet computed"; a status whose real hash is 0 recomputes
		// it on every call and gets the same result.
		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + dateTime.hashCode();
			result = prime * result + cpu.hashCode();
			result = prime * result + memory.hashCode();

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
		if (!(obj instanceof MonitorResourceStatus))
		{
			return false;
		}

		final MonitorResourceStatus other = (MonitorResourceStatus) obj;
		// Cached hashes are compared only when both sides have computed theirs, since 0 stands for
		// unknown; differing hashes prove inequality without comparing fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}

		if (!dateTime.equals(other.dateTime))
		{
			return false;
		}
		if (!cpu.equals(other.cpu))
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
		return store().toString();
	}


    public static final class Builder
    {
		public static Builder newInstance(final DateTime dateTime)
		{
			return new Builder(dateTime);
		}


		public static Builder newInstance(
			final DateTime dateTime,
			final ResourceStatus resourceStatus
		)
		{
			PbArguments.checkNotNull(resourceStatus, "resourceStatus");

			final Builder builder = newInstance(dateTime);

			// The setters reject null, so a ResourceStatus reporting a null CPU or memory status
			// fails here rather than at build.
			builder.setCpu(resourceStatus.getCpu())
				   .setMemory(resourceStatus.getMemory());

			return builder;
		}


		public static Builder copyOf(
			final MonitorResourceStatus source
		)
		{
			return new Builder(source);
		}


		public static Builder restore(final PbStore store)
		throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");

			// The date time is the only mandatory field: without it restoration fails naming its
			// address, while missing CPU or memory stores leave the builder defaults in place.
			final PbOptional<DateTime> dateTime =
				DateTime.fromString(store.getValue(Values.DATE_TIME.getAddress()));
			if (!dateTime.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Values.DATE_TIME.getAddress());
			}
			final Builder builder = newInstance(dateTime.get());

			final PbOptional<PbStore> cpuStore =
				store.getStore(Stores.CPU.getAddress());
			if (cpuStore.isPresent())
			{
				builder.setCpu(CpuStatus.restore(cpuStore.get()));
			}

			final PbOptional<PbStore> memoryStore =
				store.getStore(Stores.MEMORY.getAddress());
			if (memoryStore.isPresent())
			{
				builder.setMemory(MemoryStatus.restore(memoryStore.get()));
			}

			return builder;
		}


        /**
         * Goes through setDateTime so that its null check also guards construction.
         */
        private Builder(final DateTime dateTime)
        {
            setDateTime(dateTime);
        }


        private Builder(final MonitorResourceStatus source)
        {
            PbArguments.checkNotNull(source, "source");

            dateTime = source.dateTime;
            cpu = source.cpu;
            memory = source.memory;
        }


        public DateTime getDateTime()
        {
        	return dateTime;
        }


        public Builder setDateTime(final DateTime dateTime)
        {
        	PbArguments.checkNotNull(dateTime, "dateTime");

        	this.dateTime = dateTime;

        	return this;
        }


        public CpuStatus getCpu()
        {
        	return cpu;
        }


        public Builder setCpu(final CpuStatus cpu)
        {
        	PbArguments.checkNotNull(cpu, "cpu");

        	this.cpu = cpu;

        	return this;
        }


        public MemoryStatus getMemory()
        {
        	return memory;
        }


        public Builder setMemory(final MemoryStatus memory)
        {
        	PbArguments.checkNotNull(memory, "memory");

        	this.memory = memory;

        	return this;
        }


        public MonitorResourceStatus build()
        {
            return new MonitorResourceStatus(this);
        }


        public PbStore store()
        {
        	return build().store();
        }


        /**
         * Builder hash and equality build a fresh status and compare its values, so both change
         * whenever a setter is called; a builder held in a hash-based collection must not be
         * modified.
         */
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

        	return build().equals(other.build());
        }


        @Override
        public String toString()
        {
        	return build().toString();
        }


		private DateTime dateTime;
		/**
		 * These defaults mean a build never sees a null CPU or memory, which hashCode, equals and
		 * store all dereference.
		 */
		private CpuStatus cpu = CpuStatus.getDefaultInstance();
		private MemoryStatus memory = MemoryStatus.getDefaultInstance();
    }


	/**
	 * Scalar fields, written with setValue, are kept apart from the nested stores in Stores, which
	 * are written with setStore.
	 */
	private enum Values
	implements PbStoreField
	{
		DATE_TIME("dateTime");

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}


		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}


		private final PbStoreAddress address;
	}


	private enum Stores
	implements PbStoreField
	{
		CPU("cpu"),
		MEMORY("memory");

		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}


		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}


		private final PbStoreAddress address;
	}


	private final DateTime dateTime;
	private final CpuStatus cpu;
	private final MemoryStatus memory;

	/**
	 * Filled lazily by hashCode, so it cannot be final.
	 */
	private int hash;
}
