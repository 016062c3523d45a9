/*
 * Holds an immutable value with one optional record name and converts it to and from a `PbStore`.
 * The nested `Builder` is the only way to create instances: `restore` reads the `recStackName`
 * address declared in `Values` into a builder, and `store()` writes the name back under that same
 * address. Hash codes are computed lazily and cached in `hash`, and `equals` uses the cached
 * values of both sides to reject unequal objects early.
 */
package de.galberex.xzwo.recmux;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class RecmuxTarget {
	
	/**
	 * Built from a fresh builder, so its record name is empty and its `store()` result contains no
	 * values.
	 */
	private static final RecmuxTarget DEFAULT_INSTANCE = new RecmuxTarget(Builder.newInstance());
	
	private final PbOptional<CsObjectRecordName> recStackName;
	
	/**
	 * Cache for `hashCode`, where 0 means not yet computed; if the real hash is 0, it is
	 * recomputed on every call.
	 */
	private int hash;
	
	public static RecmuxTarget getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static RecmuxTarget restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private RecmuxTarget(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.recStackName = builder.recStackName;
	}

	public PbOptional<CsObjectRecordName> getRecStackName() {
		return recStackName;
	}
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// An absent name writes no entry at all, so `Builder.restore` sees no value and leaves the
		// name empty, which round-trips the empty case.
		if (recStackName.isPresent()) {
			storeBuilder.setValue(Values.REC_STACK_NAME.getAddress(), recStackName.get());
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Example: with an empty name the result is 31 * 1 + `recStackName.hashCode()`, which is
		// stored in `hash` so that later calls skip the arithmetic.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + recStackName.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RecmuxTarget)) {
			return false;
		}
		RecmuxTarget other = (RecmuxTarget) obj;
		// The shortcut applies only when both sides have already cached a hash; unequal hashes
		// prove inequality, while equal hashes still fall through to the real field comparison.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!recStackName.equals(other.recStackName)) {
			return false;
		}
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
		
		public static Builder copyOf(RecmuxTarget source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// The raw value at the `recStackName` address is parsed by
			// `CsObjectRecordName.fromString`, and only a present result replaces the builder's
			// empty default.
			PbOptional<CsObjectRecordName> recStackName = CsObjectRecordName.fromString(store.getValue(RecmuxTarget.Values.REC_STACK_NAME.getAddress()));
			if (recStackName.isPresent()) {
				builder.setRecStackName(recStackName);
			}
			return builder;
		}
		
		/**
		 * Starts empty, so a builder from `newInstance` produces the same value as
		 * `getDefaultInstance`.
		 */
		private PbOptional<CsObjectRecordName> recStackName = PbOptional.empty();
		
		private Builder() {
			super();
		}
		
		private Builder(RecmuxTarget source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.recStackName = source.recStackName;
		}

		public PbOptional<CsObjectRecordName> getRecStackName() {
			return recStackName;
		}
		
		public Builder setRecStackName(PbOptional<CsObjectRecordName> recStackName) {
			PbArguments.checkNotNull(recStackName, "recStackName");
			this.recStackName = recStackName;
			return this;
		}
		
		/**
		 * Wraps the name in `PbOptional.of` and reuses the optional setter and its null check.
		 */
		public Builder setRecStackName(CsObjectRecordName recStackName) {
			return setRecStackName(PbOptional.of(recStackName));
		}
		
		public RecmuxTarget build() {
			return new RecmuxTarget(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Builds a snapshot on each call, so the hash and equality of a builder follow its current
		 * state and change when a setter is called.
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
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
	private static enum Values implements PbStoreField {
		REC_STACK_NAME("recStackName");
		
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
	
	@SuppressWarnings("unused")
	private static enum Stores implements PbStoreField {
		/**
		 * Declares no constants, so this type has no nested store addresses.
		 */
		;
		
		private final PbStoreAddress address;
		
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
		
	}

}
