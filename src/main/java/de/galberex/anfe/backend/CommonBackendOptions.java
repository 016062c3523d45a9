package de.galberex.anfe.backend;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The common options shared by multiple backend preferences.
 */
public abstract class CommonBackendOptions {
	
	private final boolean readOnly;
	private final boolean ignoreIncompatibility;
	
	protected CommonBackendOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.readOnly = builder.readOnly;
		this.ignoreIncompatibility = builder.ignoreIncompatibility;
	}
	
	/**
	 * @return Whether to open the backend in read-only mode.
	 */
	public final boolean isReadOnly() {
		return readOnly;
	}
	
	public boolean isIgnoreIncompatibility() {
		return ignoreIncompatibility;
	}
	
	public abstract Builder newBuilder();
	
	@Override
	public abstract int hashCode();
	
	@Override
	public abstract boolean equals(Object obj);
	
	@Override
	public abstract String toString();
	
	/**
	 * Subclasses call this to add the shared fields to their own store builder; includeDefaults is
	 * accepted but not used here, so readOnly and ignoreIncompatibility are always written.
	 */
	protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		storeBuilder.setValueBool(Values.READ_ONLY.getAddress(), readOnly);
		storeBuilder.setValueBool(Values.IGNORE_INCOMPATIBILITY.getAddress(), ignoreIncompatibility);
	}
	
	/**
	 * Folds the shared fields into a subclass hash chain. Example with prime 31 and result 1, the
	 * readOnly step gives 31 * 1 + Booleans.hashCode(true) = 31 + 1231 = 1262.
	 */
	protected int hashCodeImpl(int prime, int result) {
		result = prime * result + Booleans.hashCode(readOnly);
		result = prime * result + Booleans.hashCode(ignoreIncompatibility);
		return result;
	}
	
	/**
	 * Compares only the shared fields; subclasses must still check their own fields and the
	 * concrete type.
	 */
	protected final boolean equalsImpl(CommonBackendOptions other) {
		PbArguments.checkNotNull(other, "other");
		if (readOnly != other.readOnly) {
			return false;
		}
		if (ignoreIncompatibility != other.ignoreIncompatibility) {
			return false;
		}
		return true;
	}
	
	private enum Values implements PbStoreField {
		READ_ONLY("readOnly"),
		IGNORE_INCOMPATIBILITY("ignoreIncompatibility"),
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
	
	public abstract static class Builder {
		
		/**
		 * Sets readOnly and ignoreIncompatibility only when the store holds them, so an absent value
		 * keeps the builder default (true for readOnly, false for ignoreIncompatibility).
		 */
		protected static void restoreImpl(Builder builder, PbStore store) {
			PbArguments.checkNotNull(builder, "builder");
			PbArguments.checkNotNull(store, "store");
			final PbOptional<Boolean> readOnly = store.getValueBool(Values.READ_ONLY.getAddress());
			if (readOnly.isPresent()) {
				builder.setReadOnly(readOnly.get());
			}
			final PbOptional<Boolean> ignoreIncompatibility = store.getValueBool(Values.IGNORE_INCOMPATIBILITY.getAddress());
			if (ignoreIncompatibility.isPresent()) {
				builder.setIgnoreIncompatibility(ignoreIncompatibility.get());
			}
		}
		
		private boolean readOnly;
		private boolean ignoreIncompatibility;
		
		/**
		 * New builders start read-only, so a backend is writable only when this is set to false
		 * explicitly.
		 */
		protected Builder() {
			this.readOnly = true;
		}
		
		protected Builder(CommonBackendOptions source) {
			PbArguments.checkNotNull(source, "source");
			readOnly = source.readOnly;
			ignoreIncompatibility = source.ignoreIncompatibility;
		}
		
		public boolean isReadOnly() {
			return readOnly;
		}
		
		public Builder setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
			return this;
		}
		
		public boolean isIgnoreIncompatibility() {
			return ignoreIncompatibility;
		}
		
		public Builder setIgnoreIncompatibility(boolean ignoreIncompatibility) {
			this.ignoreIncompatibility = ignoreIncompatibility;
			return this;
		}
		
		public abstract CommonBackendOptions build();
		
		@Override
		public final int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof Builder == false) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public final String toString() {
			return build().toString();
		}
		
	}
}
