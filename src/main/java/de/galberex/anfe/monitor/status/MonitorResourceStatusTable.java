/*
 * Keeps MonitorResourceStatus entries in an immutable map keyed by each status's DateTime.
 * Iteration, first, last and the range views therefore follow ascending time, and the table holds
 * at most one status per date time. The mutable Builder wraps a TreeMap, where adding a status
 * whose date time is already present replaces the older one. build copies that map into an
 * immutable one, or returns the shared empty instance when nothing is held. store writes each
 * status as an indexed child store, and restore reads them back, skipping entries that fail.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public final class MonitorResourceStatusTable
implements Iterable<MonitorResourceStatus>
{
	public static MonitorResourceStatusTable getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}


	public MonitorResourceStatusTable copyOf(final Collection<MonitorResourceStatus> statuses)
	{
		if (statuses.isEmpty())
		{
			return getEmptyInstance();
		}

		return Builder.copyOf(statuses).build();
	}


	public static MonitorResourceStatusTable restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}


	private MonitorResourceStatusTable(
		final ImmutableSortedMap<DateTime, MonitorResourceStatus> statuses
	)
	{
		PbArguments.checkNotNull(statuses, "statuses");

		this.statuses = statuses;
	}


	public boolean isEmpty()
	{
		return statuses.isEmpty();
	}


	public int size()
	{
		return statuses.size();
	}


	public ImmutableCollection<MonitorResourceStatus> asCollection()
	{
		return statuses.values();
	}


	public boolean contains(final DateTime dateTime)
	{
		PbArguments.checkNotNull(dateTime, "dateTime");

		return statuses.containsKey(dateTime);
	}


	public boolean contains(final MonitorResourceStatus status)
	{
		PbArguments.checkNotNull(status, "status");

		return statuses.containsValue(status);
	}


	public MonitorResourceStatus first()
	{
		// firstKey throws NoSuchElementException on an empty map, so callers must check isEmpty
		// first; last behaves the same.
		return statuses.get(statuses.firstKey());
	}


	public MonitorResourceStatus last()
	{
		return statuses.get(statuses.lastKey());
	}


	public PbOptional<MonitorResourceStatus> get(final DateTime dateTime)
	{
		PbArguments.checkNotNull(dateTime, "dateTime");

		// A date time with no entry yields an empty optional instead of null.
		return PbOptional.ofNullable(statuses.get(dateTime));
	}


	public ImmutableSortedSet<DateTime> dateTimes()
	{
		return statuses.keySet();
	}


	@Override
	public Iterator<MonitorResourceStatus> iterator()
	{
		return statuses.values().iterator();
	}


	/**
	 * headMap leaves out an entry exactly at "to"; the two-argument overload keeps it.
	 */
	public MonitorResourceStatusTable headTable(final DateTime to)
	{
		return new MonitorResourceStatusTable(statuses.headMap(to));
	}


	public MonitorResourceStatusTable headTable(
		final DateTime to,
		final boolean inclusive)
	{
		// Moving the exclusive bound one step past "to" keeps "to" itself in the table.
		final DateTime toAdjusted =
			inclusive ? DateTime.newInstance(to.getTimestamp() + 1L) : to;

		return new MonitorResourceStatusTable(statuses.headMap(toAdjusted));
	}


	public MonitorResourceStatusTable tailTable(final DateTime from)
	{
		// tailMap keeps an entry exactly at "from".
		return new MonitorResourceStatusTable(statuses.tailMap(from));
	}


	public MonitorResourceStatusTable tailTable(
		final DateTime from,
		final boolean inclusive)
	{
		// Example: with from at timestamp 500 and inclusive false, the bound becomes 501, so the
		// entry at 500 is left out while 501 and later remain.
		final DateTime fromAdjusted =
			inclusive ? from : DateTime.newInstance(from.getTimestamp() + 1L);

		return new MonitorResourceStatusTable(statuses.tailMap(fromAdjusted));
	}


	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		// Iteration runs in ascending time, so index 0 holds the earliest status.
		for (final MonitorResourceStatus status : this)
		{
			storeBuilder.setStore(
				PbStoreAddress.fromIndex(index++, statuses.size()),
				status.store());
		}

		return storeBuilder.build();
	}


	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}


	@Override
	public int hashCode()
	{
		// As in MonitorResourceStatus, 0 marks an uncomputed hash, and a map whose own hash is 0
		// is rehashed on each call.
		int result = hash;
		if (result == 0)
		{
			result = statuses.hashCode();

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
		if (!(obj instanceof MonitorResourceStatusTable))
		{
			return false;
		}

		final MonitorResourceStatusTable other = (MonitorResourceStatusTable) obj;

		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}

		if (!statuses.equals(other.statuses))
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
	implements Iterable<MonitorResourceStatus>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}


		public static Builder copyOf(
			final Collection<MonitorResourceStatus> source
		)
		{
			return new Builder(source);
		}


		public static Builder copyOf(
			final MonitorResourceStatusTable source
		)
		{
			return new Builder(source);
		}


		// Entries that cannot be restored are skipped.
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			// Statuses sharing a date time overwrite each other, so the last one restored wins.
			for (final PbStore typeStore : store.stores())
			{
				MonitorResourceStatus status;
				try
				{
					status = MonitorResourceStatus.restore(typeStore);
				}
				catch (final PbRestorationException e)
				{
					continue;
				}

				builder.add(status);
			}

			return builder;
		}


		private Builder()
		{
			statuses = new TreeMap<>();
		}


		private Builder(final Collection<MonitorResourceStatus> source)
		{
			PbArguments.checkNotNull(source, "source");

			this.statuses = new TreeMap<>();
			this.addAll(source);
		}


		private Builder(
			final MonitorResourceStatusTable source
		)
		{
			PbArguments.checkNotNull(source, "source");

			// Copies into a new TreeMap, so changing this builder leaves the source table
			// untouched.
			this.statuses = new TreeMap<>(source.statuses);
		}


		private Builder(
			final SortedMap<DateTime, MonitorResourceStatus> statuses
		)
		{
			// Keeps the given map as is, without copying; the head and tail views use this.
			this.statuses = statuses;
		}


		public int size()
		{
			return statuses.size();
		}


		public boolean isEmpty()
		{
			return statuses.isEmpty();
		}


		public boolean contains(final DateTime dateTime)
		{
			PbArguments.checkNotNull(dateTime, "dateTime");

			return statuses.containsKey(dateTime);
		}


		public boolean contains(final MonitorResourceStatus status)
		{
			PbArguments.checkNotNull(status, "status");

			return statuses.containsValue(status);
		}


		public MonitorResourceStatus first()
		{
			return statuses.get(statuses.firstKey());
		}


		public MonitorResourceStatus last()
		{
			return statuses.get(statuses.lastKey());
		}


		public PbOptional<MonitorResourceStatus> get(final DateTime dateTime)
		{
			PbArguments.checkNotNull(dateTime, "dateTime");

			return PbOptional.ofNullable(statuses.get(dateTime));
		}


		public PbOptional<MonitorResourceStatus> add(final MonitorResourceStatus status)
		{
			PbArguments.checkNotNull(status, "status");

			// Replaces any status already stored at the same date time and returns that older
			// status, or empty if none was stored there.
			return PbOptional.ofNullable(statuses.put(status.getDateTime(), status));
		}


		public void addAll(final MonitorResourceStatusTable statuses)
		{
			PbArguments.checkNotNull(statuses, "statuses");

			this.statuses.putAll(statuses.statuses);
		}


		public void addAll(final Builder builder)
		{
			PbArguments.checkNotNull(builder, "builder");

			statuses.putAll(builder.statuses);
		}


		public void addAll(final Collection<MonitorResourceStatus> statuses)
		{
			PbArguments.checkNotNull(statuses, "statuses");

			int i = 0;
			for (final MonitorResourceStatus status : statuses)
			{
				// The index in the message points at the null element, e.g. "status[2]" for the
				// third one.
				PbArguments.checkNotNull(status, "status[" + i + "]");

				this.statuses.put(status.getDateTime(), status);

				++i;
			}
		}


		public PbOptional<MonitorResourceStatus> remove(final DateTime dateTime)
		{
			PbArguments.checkNotNull(dateTime, "dateTime");

			return PbOptional.ofNullable(statuses.remove(dateTime));
		}


		/**
		 * Returns empty instead of throwing on an empty builder, unlike first and last.
		 */
		public PbOptional<MonitorResourceStatus> removeFirst()
		{
			if (!statuses.isEmpty())
			{
				// The removed value cannot be null, because every way of adding rejects null
				// statuses or copies from maps without them, so PbOptional.of applies.
				return PbOptional.of(statuses.remove(statuses.firstKey()));
			}

			return PbOptional.empty();
		}


		public PbOptional<MonitorResourceStatus> removeLast()
		{
			if (!statuses.isEmpty())
			{
				return PbOptional.of(statuses.remove(statuses.lastKey()));
			}

			return PbOptional.empty();
		}


		public void clear()
		{
			statuses.clear();
		}


		public Iterable<DateTime> dateTimes()
		{
			return statuses.keySet();
		}


		@Override
		public Iterator<MonitorResourceStatus> iterator()
		{
			return statuses.values().iterator();
		}


		public Builder headTable(final DateTime to)
		{
			// TreeMap.headMap returns a view backed by this builder's map. The returned builder
			// reads and writes through to this one, and putting a date time outside the range
			// throws IllegalArgumentException.
			return new Builder(statuses.headMap(to));
		}


		public Builder tailTable(final DateTime from)
		{
			return new Builder(statuses.tailMap(from));
		}


		public Builder tailTable(final DateTime from, final boolean inclusive)
		{
			final DateTime fromAdjusted =
				inclusive ? from : DateTime.newInstance(from.getTimestamp() + 1L);

			return new Builder(statuses.tailMap(fromAdjusted));
		}


		public MonitorResourceStatusTable build()
		{
			if (statuses.isEmpty())
			{
				return getEmptyInstance();
			}

			// copyOfSorted copies the entries, so the builder can keep changing after build
			// without affecting the returned table.
			return new MonitorResourceStatusTable(ImmutableSortedMap.copyOfSorted(statuses));
		}


		public PbStore store()
		{
			return build().store();
		}


		@Override
		public int hashCode()
		{
			// Builds a table on each call, so hash and equality follow the current contents and
			// change as entries are added or removed.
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


		private final SortedMap<DateTime, MonitorResourceStatus> statuses;
	}



	/**
	 * Shared by getEmptyInstance, copyOf and build for every empty result.
	 */
	private static final MonitorResourceStatusTable EMPTY_INSTANCE =
		new MonitorResourceStatusTable(ImmutableSortedMap.<DateTime, MonitorResourceStatus>of());

	private final ImmutableSortedMap<DateTime, MonitorResourceStatus> statuses;

	private int hash;
}
