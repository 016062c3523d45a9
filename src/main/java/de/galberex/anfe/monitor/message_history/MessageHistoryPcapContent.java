/*
 * Wraps a PCAP-format message history payload as an immutable value holding one PbBuffer, with a
 * Builder for creating and editing it. Values come from a raw buffer through fromBuffer, from a
 * PbStore through restore, or from the default instance, whose content is the empty buffer. Each
 * of these paths fills a Builder and calls build(), which passes the builder's content into a new
 * instance. store() adds the buffer under the content address to the store begun by the
 * superclass, and toString prints that store. Equality and hashing cover format and content, and
 * the hash is cached after first use.
 */
package de.galberex.anfe.monitor.message_history;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryResultFormat;

public class MessageHistoryPcapContent
	extends MessageHistoryContent
{

	public static MessageHistoryPcapContent getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static MessageHistoryPcapContent restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	/**
	 * Declared to return the base type, but the built object is always a
	 * MessageHistoryPcapContent.
	 */
	public static MessageHistoryContent fromBuffer(final PbBuffer buffer)
	{
		return Builder.fromBuffer(buffer).build();
	}

	private MessageHistoryPcapContent(final Builder builder)
	{
		// The format is fixed here, so it is not part of the builder's state.
		super(AnmMonitorMessageHistoryResultFormat.PCAP);
		checkNotNull(builder, "builder");
		this.content = builder.content;
	}

	public PbBuffer getContent()
	{
		return content;
	}

	@Override
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = super.storeBuilder();
		storeBuilder.setStore(Stores.CONTENT.getAddress(), content.store());
		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// Cached in hash, where zero means not yet computed, so a result that happens to be zero
		// is recomputed on every call.
		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + format.hashCode();
			result = prime * result + content.hashCode();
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
		if (!(obj instanceof MessageHistoryPcapContent))
		{
			return false;
		}
		// Equal objects always get equal hashes, so two cached hashes that differ prove inequality
		// without comparing the buffers.
		final MessageHistoryPcapContent other = (MessageHistoryPcapContent) obj;
		// fast fail, if all hash codes already exist
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}
		if (!format.equals(other.format))
		{
			return false;
		}
		if (!content.equals(other.content))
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

	private final PbBuffer content;
	private int hash;
	/**
	 * Built from a fresh builder, so its content is the empty buffer.
	 */
	private static final MessageHistoryPcapContent DEFAULT_INSTANCE = new MessageHistoryPcapContent(Builder.newInstance());

	public static final class Builder
	{

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder fromBuffer(final PbBuffer buffer)
		{
			checkNotNull(buffer, "buffer");
			final Builder builder = newInstance();
			builder.setContent(buffer);
			return builder;
		}

		public static Builder copyOf(final MessageHistoryPcapContent source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
		{
			checkNotNull(store, "store");
			final Builder builder = newInstance();
			// A store without a content entry leaves the builder's empty buffer in place.
			final PbOptional<PbStore> contentStore = store.getStore(Stores.CONTENT.getAddress());
			if (contentStore.isPresent())
			{
				try
				{
					builder.setContent(PbBuffer.restore(contentStore.get()));
				}
				catch (final PbRestorationException exception)
				{
					// an unrestorable content keeps the empty buffer
				}
			}
			return builder;
		}

		private Builder()
		{
			super();
			this.content = PbBuffer.getEmptyInstance();
		}

		private Builder(final MessageHistoryPcapContent source)
		{
			super();
			checkNotNull(source, "source");
			// Takes the source's buffer reference directly. The source is unaffected by later
			// setContent calls, because its field is final and the builder only replaces its own
			// reference.
			this.content = source.content;
		}

		public PbBuffer getContent()
		{
			return content;
		}

		public Builder setContent(final PbBuffer content)
		{
			checkNotNull(this.content, "this.content");
			this.content = content;
			return this;
		}

		public MessageHistoryPcapContent build()
		{
			return new MessageHistoryPcapContent(this);
		}

		public PbStore store()
		{
			return build().store();
		}

		@Override
		public int hashCode()
		{
			// Hashing and equality build a fresh instance on each call and compare by content. Two
			// builders holding the same buffer are therefore equal, and a builder's hash changes
			// after setContent.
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

		private PbBuffer content;
	}

	private static enum Values implements PbStoreField
	{
		FORMAT("format");

		private final PbStoreAddress address;

		private Values(final String address)
		{
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	private static enum Stores implements PbStoreField
	{
		CONTENT("content");

		private final PbStoreAddress address;

		private Stores(final String address)
		{
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
}
