/*
 * Immutable ordered list of AnfeIpcxHotStandbyStatus elements backed by a Guava ImmutableList,
 * with a mutable Builder for assembling one. The factories of and copyOf hand back one shared
 * empty instance for zero elements and otherwise copy the input into a new list. store writes
 * every element as a sub-store of an array store in list order, and restore reads those sub-stores
 * back through Builder.restore and then builds. toString goes through store with the to-string
 * options, so its text follows the store layout.
 */
package de.galberex.anfe_ipcx.hot_standby.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxHotStandbyStatusList
	extends PbBaseArrayList<AnfeIpcxHotStandbyStatus, AnfeIpcxHotStandbyStatusList.Builder, AnfeIpcxHotStandbyStatusList>
	implements PbToStoreConvertible
{
	/**
	 * Returned by of and copyOf for empty input, so every empty list made through them is this
	 * same object; sharing works because the backing list cannot change.
	 */
	private static final AnfeIpcxHotStandbyStatusList EMPTY_INSTANCE = new AnfeIpcxHotStandbyStatusList(ImmutableList.of());
	
	//== Constructors ===========================================================
	
	public static AnfeIpcxHotStandbyStatusList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}
	
	public static AnfeIpcxHotStandbyStatusList of(final AnfeIpcxHotStandbyStatus... elements)
	{
		// A null array is rejected before the length check; Guava's ImmutableList.copyOf
		// additionally throws on any null element.
		PbArguments.checkNotNull(elements, "elements");
		
		if (elements.length == 0)
		{
			return getEmptyInstance();
		}
		// copyOf snapshots the varargs array, so later writes to the caller's array do not reach
		// the list.
		return new AnfeIpcxHotStandbyStatusList(ImmutableList.copyOf(elements));
	}
	
	public static AnfeIpcxHotStandbyStatusList copyOf(final Collection<AnfeIpcxHotStandbyStatus> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		
		if (collection.isEmpty())
		{
			return getEmptyInstance();
		}
		return new AnfeIpcxHotStandbyStatusList(ImmutableList.copyOf(collection));
	}
	
	/**
	 * Restores element by element into a builder and then builds, so an array store with no
	 * sub-stores gives a list with no elements.
	 */
	public static AnfeIpcxHotStandbyStatusList restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	private AnfeIpcxHotStandbyStatusList(final ImmutableList<AnfeIpcxHotStandbyStatus> list)
	{
		super(list);
	}
	
	//== PbStore Functionality ==================================================
	
	@Override
	public PbStore store(final PbStoreOptions storeOptions)
	{
		// Each element is stored with the same options and appended in list order; restore relies
		// on this order to rebuild the same sequence.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		
		for (final AnfeIpcxHotStandbyStatus element : list)
		{
			storeBuilder.appendStore(element.store(storeOptions));
		}
		
		return storeBuilder.build();
	}
	
	//---------------------------------------------------------------------------
	
	@Override
	public AnfeIpcxHotStandbyStatus[] toArray()
	{
		// The array is sized to exactly size(), so toArray fills it instead of allocating another
		// one.
		return list.toArray(new AnfeIpcxHotStandbyStatus[size()]);
	}
	
	//== Converting =============================================================
	
	@Override
	public String toString()
	{
		// Uses the to-string options rather than the serialization options, so this text may
		// differ from what is persisted.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	@Override
	protected AnfeIpcxHotStandbyStatusList copyOfImpl(final List<AnfeIpcxHotStandbyStatus> list)
	{
		// Unlike the public copyOf, this path skips the empty check and always creates a new
		// instance.
		return new AnfeIpcxHotStandbyStatusList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxHotStandbyStatus> list)
	{
		return new Builder(list);
	}
	
	//== Builder ================================================================
	
	public static final class Builder
		extends PbBaseArrayList.Builder<AnfeIpcxHotStandbyStatus, AnfeIpcxHotStandbyStatusList, Builder>
	{
		//== Constructors ===========================================================
		
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder newInstance(final int initialCapacity)
		{
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(final Collection<AnfeIpcxHotStandbyStatus> collection)
		{
			return new Builder(collection);
		}
		
		public static Builder copyOf(final AnfeIpcxHotStandbyStatusList source)
		{
			return new Builder(source);
		}
		
		/**
		 * Each sub-store is turned into one element with AnfeIpcxHotStandbyStatus.restore and
		 * added in order; store.length() is used only as the initial capacity.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance(store.length());
			for (final PbStore subStore : store.stores())
			{
				builder.add(AnfeIpcxHotStandbyStatus.restore(subStore));
			}
			
			return builder;
		}
		
		private Builder()
		{
		}
		
		private Builder(final int initialCapacity)
		{
			super(initialCapacity);
		}
		
		private Builder(final Collection<AnfeIpcxHotStandbyStatus> collection)
		{
			super(collection);
		}
		
		private Builder(final AnfeIpcxHotStandbyStatusList source)
		{
			super(source);
		}
		
		//== Data Accessors =========================================================
		
		@Override
		public AnfeIpcxHotStandbyStatus[] toArray()
		{
			return list.toArray(new AnfeIpcxHotStandbyStatus[size()]);
		}
		
		//== PbBuilder Requirements =================================================
		
		public PbStore store(final PbStoreOptions storeOptions)
		{
			// Builds a fresh list on every call, so the store reflects the builder's contents at
			// that moment.
			return build().store(storeOptions);
		}
		
		//== Converting =============================================================
		
		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxHotStandbyStatus> list)
		{
			return copyOf(list);
		}
		
		@Override
		protected AnfeIpcxHotStandbyStatusList copyToListImpl(final ArrayList<AnfeIpcxHotStandbyStatus> list)
		{
			// Routes through the outer copyOf, so an empty builder list maps to the shared empty
			// instance and a non-empty one is copied, leaving later builder edits without effect
			// on the list.
			return AnfeIpcxHotStandbyStatusList.copyOf(list);
		}
	}
}
