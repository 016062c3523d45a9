/*
 * Immutable, reference-counted table of IpcxChannel objects keyed by PbIdentifier, with a mutable
 * Builder. The Builder derives each key from the channel itself through extractKey. It keeps
 * entries in a LinkedHashMap and copies them into an ImmutableMap on build, so later Builder
 * changes do not reach a table that was already built.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IpcxChannelTable extends PbRcBaseObjectTable<PbIdentifier, IpcxChannel, IpcxChannelTable.Builder, IpcxChannelTable> {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxChannelTable.class);
	
	public static IpcxChannelTable newEmptyInstance() {
		// Each call returns a new empty table rather than a shared one.
		return new IpcxChannelTable(ImmutableMap.of());
	}
	
	private IpcxChannelTable(ImmutableMap<PbIdentifier, IpcxChannel> table) {
		super(SORT, table);
	}
	
	@Override
	protected IpcxChannelTable copyOfImpl(ImmutableMap<PbIdentifier, IpcxChannel> table) {
		return new IpcxChannelTable(table);
	}
	
	@Override
	protected Builder copyToBuilderImpl(ImmutableMap<PbIdentifier, IpcxChannel> table) {
		return new Builder(table);
	}
	
	public static final class Builder extends PbRcBaseObjectTable.Builder<PbIdentifier, IpcxChannel, IpcxChannelTable, Builder> {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Builder.class);
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		private Builder() {
			super(SORT);
		}
		
		private Builder(Map<PbIdentifier, IpcxChannel> table) {
			super(SORT, table);
		}
		
		private Builder(IpcxChannelTable source) {
			super(SORT, source);
		}
		
		@Override
		protected PbIdentifier extractKey(IpcxChannel channel) {
			// A channel's key is always its own identifier, so two channels with equal identifiers
			// map to the same key.
			return channel.getIdentifier();
		}
		
		@Override
		protected Builder copyOfImpl(Map<PbIdentifier, IpcxChannel> table) {
			return new Builder(table);
		}
		
		@Override
		protected IpcxChannelTable copyToTableImpl(LinkedHashMap<PbIdentifier, IpcxChannel> table) {
			// ImmutableMap.copyOf keeps the LinkedHashMap's insertion order. Its keys are already
			// unique, so the copy cannot fail on a duplicate key.
			return new IpcxChannelTable(ImmutableMap.copyOf(table));
		}
	}
}
