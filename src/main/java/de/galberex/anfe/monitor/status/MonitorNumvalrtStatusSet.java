/*
 * Holds MonitorNumvalrtStatus entries in an immutable set sorted by COMMENT_COMPARATOR. The set
 * can be built by converting a NUMVALRTStatusList, by copying collections or by reading back a
 * PbStore. Sets come from the static factories or from the nested Builder, whose copyOfImpl routes
 * back through copyOf so that an empty result becomes the shared empty instance. Ordering and
 * uniqueness both come from the comparator, so statuses with the same comment (ignoring case) and
 * the same name, or with no name at all, count as one entry. store writes each entry under an
 * index address in sorted order, and restore reads those child stores back.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.anynodemon.status.NUMVALRTStatus;
import de.galberex.anynodemon.status.NUMVALRTStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class MonitorNumvalrtStatusSet
extends PbBaseTreeSet<MonitorNumvalrtStatus, MonitorNumvalrtStatusSet.Builder, MonitorNumvalrtStatusSet>
{
	public static MonitorNumvalrtStatusSet getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}


	public static MonitorNumvalrtStatusSet copyOf(final Collection<MonitorNumvalrtStatus> collection)
	{
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty())
		{
			return getEmptyInstance();
		}

		// Guava re-sorts with COMMENT_COMPARATOR whatever the source order, and of entries that
		// compare equal only the first one met is kept.
		return new MonitorNumvalrtStatusSet(ImmutableSortedSet.copyOf(COMMENT_COMPARATOR, collection));
	}


	public static MonitorNumvalrtStatusSet copyOf(final SortedSet<MonitorNumvalrtStatus> sortedSet)
	{
		PbArguments.checkNotNull(sortedSet, "sortedSet");

		if (sortedSet.isEmpty())
		{
			return getEmptyInstance();
		}

		else if (COMMENT_COMPARATOR.equals(sortedSet.comparator()))
		{
			// Reached only when the source is sorted by this very comparator instance, since the
			// anonymous class keeps Object's identity equals; copyOfSorted then keeps the order
			// without re-sorting.
			return new MonitorNumvalrtStatusSet(ImmutableSortedSet.copyOfSorted(sortedSet));
		}

		else
		{
			return new MonitorNumvalrtStatusSet(ImmutableSortedSet.copyOf(COMMENT_COMPARATOR, sortedSet));
		}
	}


	public static MonitorNumvalrtStatusSet newInstance(final NUMVALRTStatusList statusList)
	{
		return Builder.newInstance(statusList).build();
	}


	public static MonitorNumvalrtStatusSet restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}


	private MonitorNumvalrtStatusSet(final ImmutableSortedSet<MonitorNumvalrtStatus> sortedSet)
	{
		super(sortedSet);
	}


	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		// Entries are written in comparator order, each address being made from the running
		// position and the total size.
		for (final MonitorNumvalrtStatus status : set)
		{
			storeBuilder.setStore(
				PbStoreAddress.fromIndex(index++, size()),
				status.store());
		}

		return storeBuilder.build();
	}


	@Override
	public MonitorNumvalrtStatus[] toArray()
	{
		return set.toArray(new MonitorNumvalrtStatus[size()]);
	}


	@Override
	public String toString()
	{
		return store().toString();
	}


	@Override
	protected MonitorNumvalrtStatusSet copyOfImpl(final ImmutableSortedSet<MonitorNumvalrtStatus> sortedSet)
	{
		return new MonitorNumvalrtStatusSet(sortedSet);
	}


	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedSet<MonitorNumvalrtStatus> sortedSet)
	{
		return new Builder(sortedSet);
	}


	public static final class Builder
	extends PbBaseTreeSet.Builder<MonitorNumvalrtStatus, MonitorNumvalrtStatusSet, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}


		public static Builder newInstance(final NUMVALRTStatusList statusList)
		{
			PbArguments.checkNotNull(statusList, "statusList");

			final Builder builder = newInstance();
			// The builder sorts entries as they are added, so the list's own order does not carry
			// over.
			for (final NUMVALRTStatus status : statusList)
			{
				builder.add(MonitorNumvalrtStatus.newInstance(status));
			}

			return builder;
		}


		public static Builder copyOf(final Collection<MonitorNumvalrtStatus> collection)
		{
			// A null collection fails with the NullPointerException of addAll; entries equal under
			// the comparator are dropped, keeping the first.
			final TreeSet<MonitorNumvalrtStatus> sortedSet = new TreeSet<>(COMMENT_COMPARATOR);
			sortedSet.addAll(collection);

			return new Builder(sortedSet);
		}


		public static Builder copyOf(final SortedSet<MonitorNumvalrtStatus> sortedSet)
		{
			return new Builder(sortedSet);
		}


		public static Builder copyOf(final MonitorNumvalrtStatusSet statusSet)
		{
			return new Builder(statusSet);
		}


		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			for (final PbStore statusStore : store.stores())
			{
				builder.add(MonitorNumvalrtStatus.restore(statusStore));
			}

			return builder;
		}


		private Builder()
		{
			super(COMMENT_COMPARATOR);
		}


		private Builder(final SortedSet<MonitorNumvalrtStatus> sortedSet)
		{
			super(sortedSet);
		}


		private Builder(final MonitorNumvalrtStatusSet statusSet)
		{
			super(statusSet);
		}


		public PbStore store()
		{
			return build().store();
		}


		@Override
		public MonitorNumvalrtStatus[] toArray()
		{
			return set.toArray(new MonitorNumvalrtStatus[size()]);
		}


		@Override
		protected MonitorNumvalrtStatusSet copyOfImpl(final TreeSet<MonitorNumvalrtStatus> treeSet)
		{
			// A TreeSet matches both copyOf overloads, and the SortedSet one is chosen as more
			// specific. A tree built with COMMENT_COMPARATOR is therefore copied without
			// re-sorting, and an empty one yields the shared empty instance.
			return MonitorNumvalrtStatusSet.copyOf(treeSet);
		}
	}



	// Orders by comment (ignoring case), then by name; entries with a name come first.
	private static final Comparator<MonitorNumvalrtStatus> COMMENT_COMPARATOR =
	new Comparator<MonitorNumvalrtStatus>()
	{
		@Override
		public int compare(final MonitorNumvalrtStatus o1, final MonitorNumvalrtStatus o2)
		{
			PbArguments.checkNotNull(o1, "o1");
			PbArguments.checkNotNull(o2, "o2");

			// Example: comments "Disk" and "disk" tie here. A named entry then sorts before an
			// unnamed one, two named entries are ordered by case-sensitive name, and two unnamed
			// ones compare as equal.
			int result = o1.getComment().compareToIgnoreCase(o2.getComment());
			if (result == 0)
			{
				if (o1.getName().isPresent())
				{
					if (o2.getName().isPresent())
					{
						result =
							o1.getName().get().compareTo(o2.getName().get());
					}
					else
					{
						result = -1;
					}
				}
				else
				{
					if (o2.getName().isPresent())
					{
						result = 1;
					}
					else
					{
						result = 0;
					}
				}
			}

			return result;
		}
	};
	/**
	 * Returned by copyOf for every empty input, so empty sets are shared rather than allocated
	 * anew.
	 */
	private static final MonitorNumvalrtStatusSet EMPTY_INSTANCE = new MonitorNumvalrtStatusSet(ImmutableSortedSet.<MonitorNumvalrtStatus>of());
}
