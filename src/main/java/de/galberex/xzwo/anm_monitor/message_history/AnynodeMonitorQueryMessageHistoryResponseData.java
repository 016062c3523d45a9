/*
 * Holds a window of messages together with two unsigned counts as one immutable value, and
 * converts it to and from a PbStore. Objects come only from the nested Builder: callers either
 * fill a builder with setters or restore one from a store, then call build, which copies the
 * builder's three fields into a new object. store writes the two counts as ints and the message
 * buffer as a nested store, under addresses kept in two private enums. restore reads them back
 * from the same addresses, and any entry it cannot read keeps the builder's default.
 */
package de.galberex.xzwo.anm_monitor.message_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Contains a window of messages and the total number of messages in the message history.
 */
public final class AnynodeMonitorQueryMessageHistoryResponseData
{
	/**
	 * Total number of messages in the history; the builder starts it at 0.
	 */
	private final PbIntUnsigned totalCount;
	/**
	 * Number of messages in this window; the builder starts it at 0.
	 */
	private final PbIntUnsigned count;
	/**
	 * The messages themselves, written to the store as a nested store under "messages".
	 */
	private final PbBuffer messages;
	
	/**
	 * Built from a fresh builder, so it holds counts of 0 and an empty message buffer.
	 */
	private static final AnynodeMonitorQueryMessageHistoryResponseData DEFAULT_INSTANCE = new AnynodeMonitorQueryMessageHistoryResponseData(Builder.newInstance());
	
	public static AnynodeMonitorQueryMessageHistoryResponseData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	public static AnynodeMonitorQueryMessageHistoryResponseData restore(PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	/**
	 * An absent buffer becomes the empty buffer, so the result matches a response that has no
	 * messages.
	 */
	public static AnynodeMonitorQueryMessageHistoryResponseData restore(PbStore store, PbOptional<PbBuffer> messages)
	{
		return restore(store, messages.orElse(PbBuffer.getEmptyInstance()));
	}
	
	/**
	 * The messages come from the caller, not from the store, so any "messages" entry inside the
	 * store is not read here.
	 */
	public static AnynodeMonitorQueryMessageHistoryResponseData restore(PbStore store, PbBuffer messages)
	{
		return Builder.restore(store, messages).build();
	}
	
	private AnynodeMonitorQueryMessageHistoryResponseData(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		
		this.totalCount = builder.totalCount;
		this.count = builder.count;
		this.messages = builder.messages;
	}
	
	public PbIntUnsigned getTotalCount()
	{
		return totalCount;
	}
	
	public PbIntUnsigned getCount()
	{
		return count;
	}
	
	public PbBuffer getMessages()
	{
		return messages;
	}
	
	/**
	 * The result is a new store each call; restore on that store yields an object equal to this
	 * one.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValueInt(Values.TOTAL_COUNT.getAddress(), totalCount.intValue());
		storeBuilder.setValueInt(Values.COUNT.getAddress(), count.intValue());
		storeBuilder.setStore(Stores.MESSAGES.getAddress(), messages.store());
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	/**
	 * Lazily filled by hashCode; 0 means not yet computed.
	 */
	private int hash;
	
	@Override
	public int hashCode()
	{
		int result = hash;
		
		// If the computed hash is itself 0, it is simply recomputed on each call.
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + totalCount.hashCode();
			result = prime * result + count.hashCode();
			result = prime * result + messages.hashCode();
			this.hash = result;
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
		
		if (!(obj instanceof AnynodeMonitorQueryMessageHistoryResponseData))
		{
			return false;
		}
		
		final AnynodeMonitorQueryMessageHistoryResponseData other = (AnynodeMonitorQueryMessageHistoryResponseData)obj;
		
		// The hashes are compared only when both sides have cached them, and differing hashes
		// prove inequality without comparing the fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}
		
		if (!totalCount.equals(other.totalCount))
		{
			return false;
		}
		
		if (!count.equals(other.count))
		{
			return false;
		}
		
		if (!messages.equals(other.messages))
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString()
	{
		// The text is the store's text, so it shows the same addressed entries that store writes.
		return store().toString();
	}
	
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(AnynodeMonitorQueryMessageHistoryResponseData source)
		{
			return new Builder(source);
		}
		
		/**
		 * Each entry is read on its own: a count that fromInt does not yield stays 0, and a
		 * messages store that is missing or fails to restore leaves the empty buffer, so this
		 * method never fails on bad content.
		 */
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();
			
			final PbOptional<PbIntUnsigned> totalCount = PbIntUnsigned.fromInt(store.getValueInt(Values.TOTAL_COUNT.getAddress()));
			if (totalCount.isPresent())
			{
				builder.setTotalCount(totalCount.get());
			}
			
			final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
			if (count.isPresent())
			{
				builder.setCount(count.get());
			}
			
			final PbOptional<PbStore> messagesStore = store.getStore(Stores.MESSAGES.getAddress());
			if (messagesStore.isPresent())
			{
				// A PbRestorationException from the nested store is caught here, so a broken
				// buffer gives an empty message list rather than an error.
				try
				{
					builder.setMessages(PbBuffer.restore(messagesStore.get()));
				}
				catch (PbRestorationException e)
				{
				}
			}
			
			return builder;
		}
		
		/**
		 * Reads the counts the same way as restore(PbStore) but takes the buffer as given.
		 */
		public static Builder restore(PbStore store, PbBuffer messages)
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();
			
			final PbOptional<PbIntUnsigned> totalCount = PbIntUnsigned.fromInt(store.getValueInt(Values.TOTAL_COUNT.getAddress()));
			if (totalCount.isPresent())
			{
				builder.setTotalCount(totalCount.get());
			}
			
			final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
			if (count.isPresent())
			{
				builder.setCount(count.get());
			}
			
			builder.setMessages(messages);
			
			return builder;
		}
		
		/**
		 * These defaults are what the default instance and any unread store entry end up with.
		 */
		private PbIntUnsigned totalCount = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned count = PbIntUnsigned.valueOf(0);
		private PbBuffer messages = PbBuffer.getEmptyInstance();
		
		private Builder()
		{
		}
		
		private Builder(AnynodeMonitorQueryMessageHistoryResponseData source)
		{
			PbArguments.checkNotNull(source, "source");
			
			this.totalCount = source.totalCount;
			this.count = source.count;
			this.messages = source.messages;
		}
		
		public PbIntUnsigned getTotalCount()
		{
			return totalCount;
		}
		
		public Builder setTotalCount(PbIntUnsigned totalCount)
		{
			PbArguments.checkNotNull(totalCount, "totalCount");
			this.totalCount = totalCount;
			
			return this;
		}
		
		public PbIntUnsigned getCount()
		{
			return count;
		}
		
		public Builder setCount(PbIntUnsigned count)
		{
			PbArguments.checkNotNull(this.count, "this.count");
			this.count = count;
			
			return this;
		}
		
		public PbBuffer getMessages()
		{
			return messages;
		}
		
		public Builder setMessages(PbBuffer messages)
		{
			PbArguments.checkNotNull(this.messages, "this.messages");
			this.messages = messages;
			
			return this;
		}
		
		/**
		 * Each call makes a new immutable object, so later setter calls on this builder do not
		 * change objects already built.
		 */
		public AnynodeMonitorQueryMessageHistoryResponseData build()
		{
			return new AnynodeMonitorQueryMessageHistoryResponseData(this);
		}
		
		public PbStore store()
		{
			return build().store();
		}
		
		/**
		 * hashCode, equals and toString all build a fresh object on each call, so two builders are
		 * equal when they would build equal objects, and a builder's hash changes whenever a
		 * setter changes its fields.
		 */
		@Override
		public int hashCode()
		{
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
			
			final Builder other = (Builder)obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString()
		{
			return build().toString();
		}
	}
	
	/**
	 * Addresses of the plain int entries in the store; restore and store must use the same ones
	 * for a round trip to work.
	 */
	private static enum Values implements PbStoreField
	{
		TOTAL_COUNT("totalCount"),
		COUNT("count");
		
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
	
	/**
	 * Address of the nested store that holds the message buffer.
	 */
	private static enum Stores implements PbStoreField
	{
		MESSAGES("messages");
		
		private final PbStoreAddress address;
		
		private Stores(String address)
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
