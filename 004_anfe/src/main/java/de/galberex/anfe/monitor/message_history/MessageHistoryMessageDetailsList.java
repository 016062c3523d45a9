/*
 * Holds an immutable, ordered list of MessageHistoryMessageDetails entries, converts it to and
 * from a PbStore, and provides a mutable Builder for assembling or editing one. store() writes
 * each entry's own store under an address derived from its position. restore() reads every child
 * store back through the Builder, drops entries whose restoration fails, and then builds the list.
 * copyOf and the builder's list hook both return the one shared empty instance for empty input.
 * The protected copy hooks let the base list and builder classes convert between the two forms.
 */
package de.galberex.anfe.monitor.message_history;

import com.google.common.collect.ImmutableList;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MessageHistoryMessageDetailsList
	extends PbBaseArrayList<MessageHistoryMessageDetails, MessageHistoryMessageDetailsList.Builder, MessageHistoryMessageDetailsList>
{

	/**
	 * Shared by every empty result of copyOf and of the Builder's list hook, so producing an empty
	 * list allocates nothing new.
	 */
	private static final MessageHistoryMessageDetailsList EMPTY_INSTANCE = new MessageHistoryMessageDetailsList(ImmutableList.of());

	public static MessageHistoryMessageDetailsList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	/**
	 * Rejects null. An empty list yields EMPTY_INSTANCE and anything else an immutable snapshot,
	 * so later changes to the caller's list do not show through.
	 */
	public static MessageHistoryMessageDetailsList copyOf(final List<MessageHistoryMessageDetails> collection)
	{
		checkNotNull(collection, "collection");
		if (collection.isEmpty())
		{
			return getEmptyInstance();
		}
		return new MessageHistoryMessageDetailsList(ImmutableList.copyOf(collection));
	}

	/**
	 * Entries that fail to restore are dropped, so a store with five children of which one is
	 * unreadable yields a four-element list.
	 */
	public static MessageHistoryMessageDetailsList restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private MessageHistoryMessageDetailsList(final ImmutableList<MessageHistoryMessageDetails> list)
	{
		super(list);
	}

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final MessageHistoryMessageDetails entry : list)
		{
			// Each address is built from the position and the list size. A three-entry list stores
			// its entries at fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3), in list order.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), entry.store());
		}
		return storeBuilder.build();
	}

	@Override
	public MessageHistoryMessageDetails[] toArray()
	{
		return list.toArray(new MessageHistoryMessageDetails[size()]);
	}

	@Override
	public String toString()
	{
		// Builds the full store on each call, so the text is the store's representation rather
		// than a plain element listing.
		return store().toString();
	}

	@Override
	protected MessageHistoryMessageDetailsList copyOfImpl(final List<MessageHistoryMessageDetails> list)
	{
		return new MessageHistoryMessageDetailsList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<MessageHistoryMessageDetails> list)
	{
		return new Builder(list);
	}

	public static final class Builder
		extends PbBaseArrayList.Builder<MessageHistoryMessageDetails, MessageHistoryMessageDetailsList, Builder>
	{

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity)
		{
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<MessageHistoryMessageDetails> collection)
		{
			return new Builder(collection);
		}

		public static Builder copyOf(final MessageHistoryMessageDetailsList source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
		{
			checkNotNull(store, "store");
			// Capacity is set to the child count up front, and any skipped entries just leave part
			// of it unused.
			final Builder builder = newInstance(store.stores().size());
			for (final PbStore entryStore : store.stores())
			{
				try
				{
					builder.add(MessageHistoryMessageDetails.restore(entryStore));
				}
				catch (final PbRestorationException exception)
				{
					// entries that cannot be restored are skipped
				}
			}
			return builder;
		}

		private Builder()
		{
			super();
		}

		private Builder(final int initialCapacity)
		{
			super(initialCapacity);
		}

		private Builder(final Collection<MessageHistoryMessageDetails> collection)
		{
			super(collection);
		}

		private Builder(final MessageHistoryMessageDetailsList source)
		{
			super(source);
		}

		@Override
		public MessageHistoryMessageDetails[] toArray()
		{
			return list.toArray(new MessageHistoryMessageDetails[size()]);
		}

		@Override
		protected Builder copyOfImpl(final List<MessageHistoryMessageDetails> list)
		{
			return copyOf(list);
		}

		@Override
		protected MessageHistoryMessageDetailsList copyToListImpl(final ArrayList<MessageHistoryMessageDetails> list)
		{
			// Goes through the outer copyOf, so an empty builder yields the shared empty instance
			// and a non-empty one an immutable copy.
			return MessageHistoryMessageDetailsList.copyOf(list);
		}
	}
}
