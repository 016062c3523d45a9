/*
 * Caps how many entries of an active calls list are kept, using one MonitorActiveSessionLimit that
 * is stored in and restored from a PbStore under a single address. Instances are immutable and
 * made through the Builder, which starts at UNLIMITED. apply returns either the input list, an
 * empty list, or a copy trimmed from the front. The hash code is cached lazily in a field that
 * equals also uses as a shortcut.
 */
package de.galberex.anfe.monitor.active_sessions;

import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntryList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;

/**
 * Limits the number of entries in a list of active sessions.
 */
public final class MonitorActiveSessionsFilter {
	
	private static enum Values implements PbStoreField {
		COUNT("count");
		
		private final PbStoreAddress address;
		
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		
		public static Builder copyOf(MonitorActiveSessionsFilter source) {
			return new Builder(source);
		}
		
		
		/**
		 * When fromString yields nothing for the stored value, the builder keeps its UNLIMITED
		 * default instead of failing.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			PbOptional<MonitorActiveSessionLimit> count = MonitorActiveSessionLimit.fromString(
				store.getValue(Values.COUNT.getAddress())
			);
			if (count.isPresent()) {
				builder.setCount(count.get());
			}
			return builder;
		}
		
		
		private MonitorActiveSessionLimit count = MonitorActiveSessionLimit.UNLIMITED;
		
		
		private Builder() {}
		
		
		private Builder(MonitorActiveSessionsFilter source) {
			PbArguments.checkNotNull(source, "source");
			
			count = source.count;
		}
		
		
		public MonitorActiveSessionLimit getCount() {
			return count;
		}
		
		
		public Builder setCount(MonitorActiveSessionLimit count) {
			PbArguments.checkNotNull(count, "count");
			
			this.count = count;
			return this;
		}
		
		
		public MonitorActiveSessionsFilter build() {
			return new MonitorActiveSessionsFilter(this);
		}
		
		
		public PbStore store() {
			return build().store();
		}
		
		
		/**
		 * Builder equality and hashing go through a freshly built filter, so two builders compare
		 * by their current count.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}
		
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Built straight from a fresh Builder, so its count is UNLIMITED.
	 */
	private static final MonitorActiveSessionsFilter DEFAULT_INSTANCE = new MonitorActiveSessionsFilter(Builder.newInstance());
	
	
	public static MonitorActiveSessionsFilter getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	
	public static MonitorActiveSessionsFilter restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	private final MonitorActiveSessionLimit count;
	/**
	 * Lazily cached hash, where 0 means not yet computed; a result that really is 0 is simply
	 * recomputed on each call.
	 */
	private int                             hash;
	
	
	private MonitorActiveSessionsFilter(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		count = builder.count;
	}
	
	
	public MonitorActiveSessionLimit getCount() {
		return count;
	}
	
	
	public ActiveCallsEntryList apply(ActiveCallsEntryList source) {
		PbArguments.checkNotNull(source, "source");
		
		// Local cap that shadows the field. UNLIMITED sets it to the source size, so the size
		// check below returns the source itself.
		int count;
		switch (this.count) {
			case NONE:
				return ActiveCallsEntryList.getEmptyInstance();
			case COUNT_10:
				count = 10;
				break;
			case COUNT_25:
				count = 25;
				break;
			case COUNT_50:
				count = 50;
				break;
			case COUNT_100:
				count = 100;
				break;
			case UNLIMITED:
				count = source.size();
				break;
			// Reached only if a constant is added to the enum without a matching case here.
			default:
				throw new UnimplementedEnumError(this.count);
		}
		
		// Returns the same list object when it already fits; for example, 8 entries under COUNT_10
		// come back untouched.
		if (source.size() <= count) {
			return source;
		}
		
		// Drop entries from the front until the limit is met
		ActiveCallsEntryList.Builder resultBuilder = source.newBuilder();
		// Each pass removes index 0, keeping the last entries: 30 entries under COUNT_25 lose
		// index 0 five times, leaving the final 25.
		while (resultBuilder.size() > count) {
			resultBuilder.remove(0);
		}
		return resultBuilder.build();
	}
	
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.COUNT.getAddress(), count);

		return storeBuilder.build();
	}
	
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	@Override
	public int hashCode() {
		if (hash == 0) {
			final int prime = 31;
			int result = 1;
			result = prime * result + count.hashCode();
			
			hash = result;
		}
		
		return hash;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MonitorActiveSessionsFilter)) {
			return false;
		}
		MonitorActiveSessionsFilter other = (MonitorActiveSessionsFilter)obj;
		// Cached hashes are compared only when both sides have one. Differing hashes prove
		// inequality, while equal or missing ones fall through to the count check.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!count.equals(other.count)) {
			return false;
		}
		return true;
	}
	
	
	@Override
	public String toString() {
		return store().toString();
	}
}
