/*
 * Holds an immutable, ordered list of AnfeIpcxCryPem values on top of PbBaseArrayList, whose
 * protected list field it reads. Callers get lists from factories that return one shared empty
 * instance for empty input, or from a Builder that collects elements and builds. store() writes an
 * array-form PbStore with one sub-store per element in list order. Builder.restore reads those
 * sub-stores back in the same order and restores each with AnfeIpcxCryPem.restore.
 */
package de.galberex.anfe_ipcx.xzwo.cry;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxCryPemList extends PbBaseArrayList<AnfeIpcxCryPem, AnfeIpcxCryPemList.Builder,
        AnfeIpcxCryPemList>
{
	public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxCryPem, AnfeIpcxCryPemList,
	        AnfeIpcxCryPemList.Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder newInstance(final int INITIAL_CAPACITY)
		{
			return new Builder(INITIAL_CAPACITY);
		}
		
		public static Builder copyOf(final Collection<AnfeIpcxCryPem> COLLECTION)
		{
			return new Builder(COLLECTION);
		}
		
		public static Builder copyOf(final AnfeIpcxCryPemList SOURCE)
		{
			return new Builder(SOURCE);
		}
		
		public static Builder restore(final PbStore STORE)
		{
			PbArguments.checkNotNull(STORE, "store");
			// The initial capacity comes from STORE.length(), so the list does not grow while it
			// is filled; elements keep the order in which stores() returns them.
			final Builder BUILDER= Builder.newInstance(STORE.length());
			for (final PbStore subStore : STORE.stores())
			{
				BUILDER.add(AnfeIpcxCryPem.restore(subStore));
			}
			return BUILDER;
		}
		
		private Builder()
		{
		}
		
		private Builder(final int INITIAL_CAPACITY)
		{
			super(INITIAL_CAPACITY);
		}
		
		private Builder(final Collection<AnfeIpcxCryPem> COLLECTION)
		{
			super(COLLECTION);
		}
		
		private Builder(final AnfeIpcxCryPemList SOURCE)
		{
			super(SOURCE);
		}
		
		@Override
		public AnfeIpcxCryPem[] toArray()
		{
			// Because the array passed in is exactly size() long, List.toArray fills it and
			// returns it instead of allocating a larger one.
			return list.toArray(new AnfeIpcxCryPem[size()]);
		}
		
		public PbStore store()
		{
			return build().store();
		}
		
		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxCryPem> LIST)
		{
			return Builder.copyOf(LIST);
		}
		
		@Override
		protected AnfeIpcxCryPemList copyToListImpl(final ArrayList<AnfeIpcxCryPem> LIST)
		{
			// This goes through copyOf, so a builder with no elements yields the shared
			// EMPTY_INSTANCE.
			return AnfeIpcxCryPemList.copyOf(LIST);
		}
	}
	
	private static final AnfeIpcxCryPemList EMPTY_INSTANCE= new AnfeIpcxCryPemList(ImmutableList
	        .<AnfeIpcxCryPem> of());
	
	public static AnfeIpcxCryPemList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}
	
	public static AnfeIpcxCryPemList of(final AnfeIpcxCryPem... ELEMENTS)
	{
		PbArguments.checkNotNull(ELEMENTS, "elements");
		// A zero-length varargs call returns the shared empty instance instead of allocating a new
		// one.
		if (ELEMENTS.length == 0)
		{
			return getEmptyInstance();
		}
		return new AnfeIpcxCryPemList(ImmutableList.copyOf(ELEMENTS));
	}
	
	public static AnfeIpcxCryPemList copyOf(final Collection<AnfeIpcxCryPem> COLLECTION)
	{
		PbArguments.checkNotNull(COLLECTION, "collection");
		if (COLLECTION.isEmpty())
		{
			return getEmptyInstance();
		}
		return new AnfeIpcxCryPemList(ImmutableList.copyOf(COLLECTION));
	}
	
	public static AnfeIpcxCryPemList restore(final PbStore STORE)
	{
		return Builder.restore(STORE).build();
	}
	
	private AnfeIpcxCryPemList(final ImmutableList<AnfeIpcxCryPem> LIST)
	{
		super(LIST);
	}
	
	public PbStore store()
	{
		// Array form with each element's own store appended in list order, which is the order
		// Builder.restore reads them back.
		final PbStore.Builder storeBuilder= PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxCryPem element : list)
		{
			storeBuilder.appendStore(element.store());
		}
		return storeBuilder.build();
	}
	
	@Override
	public AnfeIpcxCryPem[] toArray()
	{
		return list.toArray(new AnfeIpcxCryPem[size()]);
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	@Override
	protected AnfeIpcxCryPemList copyOfImpl(final List<AnfeIpcxCryPem> LIST)
	{
		// Unlike copyOf, this always allocates a new list, even when LIST is empty.
		return new AnfeIpcxCryPemList(ImmutableList.copyOf(LIST));
	}
	
	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxCryPem> LIST)
	{
		return new Builder(LIST);
	}
	
}
