/*
 * Holds TEXT_FLOW-format message history output as an immutable list of text lines, with a Builder
 * for creating and editing it. fromBuffer decodes raw bytes as UTF-8 and splits them into lines at
 * CRLF, restore reads a previously stored line list, and the default instance holds an empty list.
 * Each path fills a Builder, whose build() passes the lines into a new instance. store() adds the
 * line list under the content address to the store started by the superclass, and toString prints
 * that store. Equality and hashing combine format and lines, and the hash is cached once computed.
 */
package de.galberex.anfe.monitor.message_history;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryResultFormat;

public class MessageHistoryTextFlowContent
	extends MessageHistoryContent
{

	public static MessageHistoryTextFlowContent getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static MessageHistoryTextFlowContent restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	public static MessageHistoryTextFlowContent fromBuffer(final PbBuffer buffer)
	{
		return Builder.fromBuffer(buffer).build();
	}

	private MessageHistoryTextFlowContent(final Builder builder)
	{
		// The format is supplied here rather than by the builder, so it cannot differ between
		// instances of this class.
		super(AnmMonitorMessageHistoryResultFormat.TEXT_FLOW);
		checkNotNull(builder, "builder");
		this.content = builder.content;
	}

	public PbStringList getContent()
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
		// A computed hash of zero looks the same as one not yet cached, so it is recomputed on
		// each call.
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
		if (!(obj instanceof MessageHistoryTextFlowContent))
		{
			return false;
		}
		// Cached hashes that differ already rule out equality, since equal values always hash
		// alike; otherwise the format and then the line list decide.
		final MessageHistoryTextFlowContent other = (MessageHistoryTextFlowContent) obj;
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

	private final PbStringList content;
	private int hash;
	private static final MessageHistoryTextFlowContent DEFAULT_INSTANCE = new MessageHistoryTextFlowContent(Builder.newInstance());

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
			// For example, the bytes of a\r\nb decode to one string and split into the two lines a
			// and b. The separator itself is not kept.
			builder.setContent(PbStringList.of(PbStrings.fromUtf8(buffer.toByteArray()).split("\r\n")));
			return builder;
		}

		public static Builder copyOf(final MessageHistoryTextFlowContent source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
		{
			checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<PbStore> contentStore = store.getStore(Stores.CONTENT.getAddress());
			// Without a content entry the builder keeps its empty line list.
			if (contentStore.isPresent())
			{
				builder.setContent(PbStringList.restore(contentStore.get()));
			}
			return builder;
		}

		private Builder()
		{
			super();
			this.content = PbStringList.getEmptyInstance();
		}

		private Builder(final MessageHistoryTextFlowContent source)
		{
			super();
			checkNotNull(source, "source");
			// The source's list reference is taken over as is. Replacing it later through
			// setContent does not touch the source, whose field is final.
			this.content = source.content;
		}

		public PbStringList getContent()
		{
			return content;
		}

		public Builder setContent(final PbStringList content)
		{
			checkNotNull(this.content, "this.content");
			this.content = content;
			return this;
		}

		public MessageHistoryTextFlowContent build()
		{
			return new MessageHistoryTextFlowContent(this);
		}

		public PbStore store()
		{
			return build().store();
		}

		@Override
		public int hashCode()
		{
			// Builds a throwaway instance on each call, so a builder's hash follows its current
			// lines and changes after setContent.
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

		private PbStringList content;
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
