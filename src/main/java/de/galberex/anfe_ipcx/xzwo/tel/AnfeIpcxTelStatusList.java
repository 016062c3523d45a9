/*
 * Holds an immutable, ordered list of AnfeIpcxTelStatus values and writes it to or reads it from a
 * PbStore array of status names. The list class and its nested Builder inherit the common list
 * behaviour from PbBaseArrayList and supply only the typed construction hooks. A builder becomes a
 * list through copyOf, and a list becomes a builder through copyToBuilderImpl. Empty results from
 * the factories share one cached instance.
 */
package de.galberex.anfe_ipcx.xzwo.tel;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxTelStatusList extends PbBaseArrayList<AnfeIpcxTelStatus, AnfeIpcxTelStatusList.Builder, AnfeIpcxTelStatusList>
{

	/**
	 * Shared empty list, returned by of and copyOf whenever they receive no elements, so empty
	 * results allocate nothing new.
	 */
	private static final AnfeIpcxTelStatusList EMPTY_INSTANCE;

	public static AnfeIpcxTelStatusList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	static
	{
		EMPTY_INSTANCE = new AnfeIpcxTelStatusList(ImmutableList.of());
	}

	/**
	 * ImmutableList.copyOf rejects null elements with a NullPointerException, so a null inside the
	 * array fails here, as it does in copyOf below.
	 */
	public static AnfeIpcxTelStatusList of(AnfeIpcxTelStatus... elements)
	{
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0)
			return getEmptyInstance();
		else
			return new AnfeIpcxTelStatusList(ImmutableList.copyOf(elements));
	}

	public static AnfeIpcxTelStatusList copyOf(Collection<AnfeIpcxTelStatus> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty())
			return getEmptyInstance();
		else
			return new AnfeIpcxTelStatusList(ImmutableList.copyOf(collection));
	}

	/**
	 * Rebuilds a list from a store written by store(). Names that fromString cannot match are
	 * dropped, so the result can be shorter than the store.
	 */
	public static AnfeIpcxTelStatusList restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	private AnfeIpcxTelStatusList(ImmutableList<AnfeIpcxTelStatus> elements)
	{
		super(elements);
	}

	/**
	 * Writes each element's toString name as one array value in list order; for example, a list of
	 * USER_BUSY then ERROR becomes the two values "USER_BUSY" and "ERROR".
	 */
	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (AnfeIpcxTelStatus element : this.list)
		{
			storeBuilder.appendValue(element.toString());
		}
		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxTelStatus[] toArray()
	{
		return this.list.toArray(new AnfeIpcxTelStatus[size()]);
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

	@Override
	protected AnfeIpcxTelStatusList copyOfImpl(List<AnfeIpcxTelStatus> elements)
	{
		return new AnfeIpcxTelStatusList(ImmutableList.copyOf(elements));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxTelStatus> elements)
	{
		return new Builder(elements);
	}

	public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxTelStatus, AnfeIpcxTelStatusList, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder newInstance(int initialArrayLength)
		{
			return new Builder(initialArrayLength);
		}

		public static Builder copyOf(Collection<AnfeIpcxTelStatus> collection)
		{
			return new Builder(collection);
		}

		public static Builder copyOf(AnfeIpcxTelStatusList list)
		{
			return new Builder(list);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			// Presizes the builder to the store length, which is an upper bound because skipped
			// values add nothing.
			final Builder result = newInstance(store.length());
			// values that do not name a known status are skipped
			for (PbStoreValue storeValue : store.asManagedOrUnmanaged().values())
			{
				final PbOptional<AnfeIpcxTelStatus> safeElement = AnfeIpcxTelStatus.fromString(storeValue.getValue());
				if (safeElement.isPresent())
					result.add(safeElement.get());
			}
			return result;
		}

		private Builder()
		{
		}

		private Builder(int initialArrayLength)
		{
			super(initialArrayLength);
		}

		private Builder(Collection<AnfeIpcxTelStatus> collection)
		{
			super(collection);
		}

		private Builder(AnfeIpcxTelStatusList list)
		{
			super(list);
		}

		@Override
		public AnfeIpcxTelStatus[] toArray()
		{
			return this.list.toArray(new AnfeIpcxTelStatus[size()]);
		}

		/**
		 * Builds a new list on every call and serializes that, so the output equals store() on the
		 * built list.
		 */
		public PbStore store()
		{
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(List<AnfeIpcxTelStatus> list)
		{
			return Builder.copyOf(list);
		}

		@Override
		protected AnfeIpcxTelStatusList copyToListImpl(ArrayList<AnfeIpcxTelStatus> elements)
		{
			return AnfeIpcxTelStatusList.copyOf(elements);
		}
	}
}
