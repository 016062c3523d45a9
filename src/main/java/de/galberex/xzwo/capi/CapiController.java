/*
 * Represents an immutable controller description that holds only a channel count. It is built
 * through its Builder and stored in a PbStore under the single "channels" address. restore reads
 * that address into a builder and builds from it, and a missing or unconvertible value leaves the
 * builder default of zero. newBuilder and Builder.copyOf copy the count, so edits on a builder
 * never reach a built instance.
 */
package de.galberex.xzwo.capi;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CapiController {
	
	/**
	 * Built from a fresh builder, so its channel count is the builder default of zero.
	 */
	private static final CapiController DEFAULT_INSTANCE = new CapiController(Builder.newInstance());
	
	public static CapiController getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static CapiController restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	private final PbIntUnsigned channels;
	
	/**
	 * Cached hash code where 0 means not computed yet.
	 */
	private int hash;
	
	private CapiController(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		channels = builder.channels;
	}
	
	
	
	public PbIntUnsigned getChannels() {
		return channels;
	}
	
	
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Written as a plain int; restore converts it back through PbIntUnsigned.fromInt.
		storeBuilder.setValueInt(Values.CHANNELS.getAddress(), channels.intValue());
		return storeBuilder.build();
	}
	
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}



	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// This is the usual 31-based hash: a channels hash of 4 gives 31 * 1 + 4 = 35. If the
			// result is 0, it is computed again on every call.
			result = prime * result + channels.hashCode();
			hash = result;
		}
		return result;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof CapiController)) return false;
		CapiController other = (CapiController)obj;
		// Differing cached hashes prove inequality without comparing the channel counts.
		if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
		if (!channels.equals(other.channels)) return false;
		return true;
	}


	@Override
	public String toString() {
		return store().toString();
	}



	
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		
		public static Builder copyOf(CapiController source) {
			return new Builder(source);
		}
		
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// fromInt yields an optional, so a value it rejects is skipped and the default count
			// stays.
			PbOptional<PbIntUnsigned> channels = PbIntUnsigned.fromInt(store.getValueInt(Values.CHANNELS.getAddress()));
			if (channels.isPresent()) builder.setChannels(channels.get());
			return builder;
		}
		
		
		
		/**
		 * Default used when nothing sets or restores a count.
		 */
		private PbIntUnsigned channels = PbIntUnsigned.valueOf(0);
		
		private Builder() {
		}
		
		private Builder(CapiController source) {
			PbArguments.checkNotNull(source, "source");
			channels = source.channels;
		}
		
		
		
		public PbIntUnsigned getChannels() {
			return channels;
		}
		
	
		
		
		public Builder setChannels(PbIntUnsigned channels) {
			PbArguments.checkNotNull(channels, "channels");
			this.channels = channels;
			return this;
		}
		
		
		/**
		 * Wraps the int through PbIntUnsigned.valueOf and then goes through the null-checked
		 * setter.
		 */
		public Builder setChannels(int channels) {
			return setChannels(PbIntUnsigned.valueOf(channels));
		}
		
		

		
		
		
		public CapiController build() {
			return new CapiController(this);
		}
		
		
		public PbStore store() {
			return build().store();
		}



		/**
		 * hashCode, equals and toString build a controller each time and work on that, so they
		 * follow the current channel count.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}



		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}



		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
	
	
	
	
	
	
	/**
	 * Store addresses of the persisted fields; store and restore both take the address from here,
	 * which keeps them in step.
	 */
	private enum Values implements PbStoreField {
		CHANNELS("channels");
		
		private final PbStoreAddress address;
		
		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
		
		
		
	
}
