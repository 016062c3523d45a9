/*
 * Holds the two boolean flags, readOnly and ignoreIncompatibility, for concrete product preference
 * subclasses, which read them through the getters and reuse the protected helpers inside their own
 * store, restore, hashCode and equals. A flag is written to a PbStore only when true, and
 * restoreImpl leaves a missing key at the builder's false default. So a store-then-restore round
 * trip gives back the same two flags. Builder equality, hashing and text all go through build(),
 * so they follow the subclass's own equals, hashCode and toString.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public abstract class XzwoProductPreferences {

	private enum Values implements PbStoreField {
		READ_ONLY("readOnly"), IGNORE_INCOMPATIBILITY("ignoreIncompatibility");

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

	protected final boolean readOnly;

	protected final boolean ignoreIncompatibility;

	/**
	 * Copies the builder's flags at construction, so later setter calls on that builder do not
	 * change this instance.
	 */
	protected XzwoProductPreferences(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.readOnly = builder.readOnly;
		this.ignoreIncompatibility = builder.ignoreIncompatibility;
	}

	public final boolean isReadOnly() {
		return readOnly;
	}

	public final boolean isIgnoreIncompatibility() {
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
	 * Writes nothing when both flags are false, so such an instance adds no keys to the store.
	 */
	protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");

		// only non-default (true) values are written
		if (this.readOnly) {
			storeBuilder.setValueBool(Values.READ_ONLY.getAddress(), readOnly);
		}

		if (this.ignoreIncompatibility) {
			storeBuilder.setValueBool(Values.IGNORE_INCOMPATIBILITY.getAddress(),
					ignoreIncompatibility);
		}

	}

	/**
	 * Folds the two flags into a running hash supplied by the subclass; with prime 31 and result 1
	 * it returns 31*(31*1 + h(readOnly)) + h(ignoreIncompatibility), which the subclass can keep
	 * extending with its own fields.
	 */
	protected int hashCodeImpl(int prime, int result) {

		result = prime * result + Booleans.hashCode(readOnly);
		result = prime * result + Booleans.hashCode(ignoreIncompatibility);

		return result;
	}

	/**
	 * Compares only the two base flags; the type check and any subclass fields stay with the
	 * caller.
	 */
	protected boolean equalsImpl(XzwoProductPreferences other) {
		PbArguments.checkNotNull(other, "other");

		if (this.readOnly != other.readOnly) {
			return false;
		}

		if (this.ignoreIncompatibility != other.ignoreIncompatibility) {
			return false;
		}

		return true;
	}

	public static abstract class Builder {

		private boolean readOnly;

		private boolean ignoreIncompatibility;

		/**
		 * A key absent from the store leaves the builder's current value untouched, so a fresh
		 * builder keeps false.
		 */
		protected static void restoreImpl(Builder builder, PbStore store) {
			PbArguments.checkNotNull(builder, "builder");
			PbArguments.checkNotNull(store, "store");

			PbOptional<Boolean> readOnly = store
					.getValueBool(Values.READ_ONLY.getAddress());
			if (readOnly.isPresent()) {
				builder.setReadOnly(readOnly.get());
			}

			PbOptional<Boolean> ignoreIncompatibility = store
					.getValueBool(Values.IGNORE_INCOMPATIBILITY.getAddress());
			if (ignoreIncompatibility.isPresent()) {
				builder.setIgnoreIncompatibility(ignoreIncompatibility.get());
			}
		}

		protected Builder() {
		}

		/**
		 * Lets a subclass's newBuilder start from an existing instance's flags.
		 */
		protected Builder(XzwoProductPreferences source) {
			PbArguments.checkNotNull(source, "source");

			this.readOnly = source.readOnly;
			this.ignoreIncompatibility = source.ignoreIncompatibility;
		}

		public final boolean isReadOnly() {
			return readOnly;
		}

		public Builder setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
			return this;
		}

		public final boolean isIgnoreIncompatibility() {
			return ignoreIncompatibility;
		}

		public Builder setIgnoreIncompatibility(
				boolean ignoreIncompatibility) {
			this.ignoreIncompatibility = ignoreIncompatibility;
			return this;
		}

		public abstract XzwoProductPreferences build();

		/**
		 * Each call builds a new instance and hashes it, so two builders with equal content hash
		 * alike.
		 */
		@Override
		public final int hashCode() {
			return build().hashCode();
		}

		@Override
		public final boolean equals(Object obj) {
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
		public final String toString() {
			return build().toString();
		}
	}
}
