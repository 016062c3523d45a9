/*
 * Abstract base for backend UI option types. It declares the contract subclasses must implement
 * (newBuilder, equals, hashCode, toString). It also supplies hook methods (storeImpl,
 * hashCodeImpl, equalsImpl and Builder.restoreImpl) that only check their arguments and contribute
 * nothing, so subclasses can chain to them through super. The Builder's equality, hash and text
 * are final and always go through build().
 */
package de.galberex.anfe.backend.ui;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public abstract class BackendUiOptions {
	protected BackendUiOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
	}

	public abstract Builder newBuilder();

	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract String toString();

	protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * Returns result unchanged because the base class holds no fields.
	 */
	protected int hashCodeImpl(int prime, int result) {
		return result;
	}

	/**
	 * Always true, since the base class has no state to compare.
	 */
	protected boolean equalsImpl(BackendUiOptions other) {
		PbArguments.checkNotNull(other, "other");

		return true;
	}

	public static abstract class Builder {
		protected static void restoreImpl(Builder builder, PbStore store) {
			PbArguments.checkNotNull(builder, "builder");
			PbArguments.checkNotNull(store, "store");
		}

		protected Builder() {
		}

		protected Builder(BackendUiOptions source) {
			PbArguments.checkNotNull(source, "source");
		}

		public abstract BackendUiOptions build();

		/**
		 * Final and computed by building a fresh instance each time, so it changes whenever the
		 * builder's fields change.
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

			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public final String toString() {
			return build().toString();
		}
	}
}
