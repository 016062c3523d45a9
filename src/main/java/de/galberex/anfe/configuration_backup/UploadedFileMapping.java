/*
 * Records one uploaded file as a required cache ResName plus an optional target ResName, in an
 * immutable value with a mutable Builder. store() writes both names as encoded strings under the
 * addresses of the nested Values enum, leaving the target out when absent. Builder.restore parses
 * them back and fails with PbRestorationException only when the cache entry yields no ResName.
 * hashCode is cached lazily and used by equals as a quick mismatch test.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;

public class UploadedFileMapping {
	/**
	 * Passes on the PbRestorationException from Builder.restore when no cache name can be read.
	 */
	public static UploadedFileMapping restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}
	
	/**
	 * Wraps the target with PbOptional.of; use the PbOptional overload to make a mapping with no
	 * target.
	 */
	public static UploadedFileMapping newInstance(ResName cacheResName, ResName targetResName) {
		return newInstance(cacheResName, PbOptional.of(targetResName));
	}

	public static UploadedFileMapping newInstance(ResName cacheResName, PbOptional<ResName> targetResName) {
		return Builder.newInstance(cacheResName, targetResName).build();
	}

	private final ResName cacheResName;
	private final PbOptional<ResName> targetResName;
	
	private int hash;

	private UploadedFileMapping(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.cacheResName = builder.cacheResName;
		this.targetResName = builder.targetResName;
	}

	public ResName getCacheResName() {
		return cacheResName;
	}

	public PbOptional<ResName> getTargetResName() {
		return targetResName;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The cache name is always written, and Builder.restore depends on it: a store without it
		// cannot be restored.
		storeBuilder.setValue(Values.CACHE_RES_NAME.getAddress(), cacheResName.encode());
		if (targetResName.isPresent()) {
			storeBuilder.setValue(Values.TARGET_RES_NAME.getAddress(), targetResName.get().encode());
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Cached fold over two fields: result = 31 * (31 + h(cache)) + h(target), so hashes 1 and
		// 2 give 31 * 32 + 2 = 994.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + cacheResName.hashCode();
			result = prime * result + targetResName.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UploadedFileMapping)) {
			return false;
		}
		final UploadedFileMapping other = (UploadedFileMapping) obj;
		// Differing cached hashes prove inequality early; 0 on either side means not computed and
		// skips this test.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!this.cacheResName.equals(other.cacheResName)) {
			return false;
		}
		if (!this.targetResName.equals(other.targetResName)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance(ResName cacheResName, PbOptional<ResName> targetResName) {
			return new Builder(cacheResName, targetResName);
		}
		
		public static Builder copyOf(UploadedFileMapping source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			// Any case where fromString yields no ResName for the cache entry is reported as a
			// missing CACHE_RES_NAME address, whatever the cause.
			final PbOptional<ResName> cacheResName = ResName.fromString(store.getValue(Values.CACHE_RES_NAME.getAddress()));
			if (!cacheResName.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.CACHE_RES_NAME.getAddress());
			}
			// The target is optional, so whatever fromString yields, present or empty, is kept as
			// is and raises no exception.
			final PbOptional<ResName> targetResName = ResName.fromString(store.getValue(Values.TARGET_RES_NAME.getAddress()));
			final Builder builder = newInstance(cacheResName.get(), targetResName);
			return builder;
		}
		
		private ResName cacheResName;
		private PbOptional<ResName> targetResName;

		private Builder(ResName cacheResName, PbOptional<ResName> targetResName) {
			this.cacheResName = cacheResName;
			this.targetResName = targetResName;
		}
		
		private Builder(UploadedFileMapping source) {
			PbArguments.checkNotNull(source, "source");
			this.cacheResName = source.cacheResName;
			this.targetResName = source.targetResName;
		}
		
		public ResName getCacheResName() {
			return cacheResName;
		}

		public Builder setCacheResName(ResName cacheResName) {
			PbArguments.checkNotNull(cacheResName, "cacheResName");
			this.cacheResName = cacheResName;
			return this;
		}

		public PbOptional<ResName> getTargetResName() {
			return targetResName;
		}

		/**
		 * Rejects a null optional; pass PbOptional.empty() to remove the target, or use the
		 * ResName overload below, which wraps its argument with PbOptional.of.
		 */
		public Builder setTargetResName(PbOptional<ResName> targetResName) {
			PbArguments.checkNotNull(targetResName, "targetResName");
			this.targetResName = targetResName;
			return this;
		}

		public Builder setTargetResName(ResName targetResName) {
			return setTargetResName(PbOptional.of(targetResName));
		}

		public UploadedFileMapping build() {
			return new UploadedFileMapping(this);
		}

		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Built anew on every call, so the value follows later setter calls.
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
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	private static enum Values implements PbStoreField {
		/**
		 * Address keys for the two encoded names; stores written under other strings would not be
		 * found by restore.
		 */
		CACHE_RES_NAME("cacheResName"),
		TARGET_RES_NAME("targetResName"),
		;
		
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
}
