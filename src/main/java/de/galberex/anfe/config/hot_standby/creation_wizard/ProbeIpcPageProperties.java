/*
 * Records which backend the IPC probe page targets and converts that choice to and from a PbStore
 * of string values. The store method writes a variant string, plus the name for a remote backend.
 * Builder.restore reads the variant back and rebuilds the nested optional from it. Equality and
 * hashing cover only that one field, and the hash is cached lazily. The Builder hands store,
 * equals, hashCode and toString to a freshly built instance.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable properties of the IPC probe page of the hot standby creation wizard. The nested
 * optional has three states: empty means not chosen, empty inside present means local, and a
 * present name means remote.
 */
public final class ProbeIpcPageProperties {
	public static final ProbeIpcPageProperties getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static final ProbeIpcPageProperties restore(final PbStore store) {
		return ProbeIpcPageProperties.Builder.restore(store).build();
	}

	private final PbOptional<PbOptional<AnynodefeBackendName>> backendName;

	private int hash;

	private ProbeIpcPageProperties(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		backendName = builder.backendName;
	}

	public PbOptional<PbOptional<AnynodefeBackendName>> getBackendName() {
		return backendName;
	}

	/**
	 * The outer empty writes nothing; local writes only the variant. Remote writes the variant and
	 * the name.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (backendName.isPresent()) {
			if (!backendName.get().isPresent()) {
				// These literals must match the exact, case-sensitive equals checks in
				// Builder.restore, or a stored choice will not restore.
				storeBuilder.setValue(Values.BACKEND_VARIANT.getAddress(), "local");
			}
			else {
				storeBuilder.setValue(Values.BACKEND_VARIANT.getAddress(), "remote");
				// The double get is reached only after the inner optional was checked present in
				// the branch above.
				storeBuilder.setValue(Values.BACKEND_NAME.getAddress(), backendName.get().get());
			}
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		// A hash of 0 means not yet computed; the same caching as in ProbeIpcPageOptions applies.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + backendName.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ProbeIpcPageProperties)) {
			return false;
		}
		final ProbeIpcPageProperties other = (ProbeIpcPageProperties) obj;
		// Unequal cached hashes settle inequality early, but only when both sides have already
		// computed theirs.
		if (((hash != 0) && (other.hash != 0)) && (hash != other.hash)) {
			return false;
		}
		if (!backendName.equals(other.backendName)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Built from the builder's field initializer, so the default backend is not chosen and its
	 * store is empty.
	 */
	private static final ProbeIpcPageProperties DEFAULT_INSTANCE = new ProbeIpcPageProperties(Builder.newInstance());

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final ProbeIpcPageProperties source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<String> backendVariant = store.getValue(Values.BACKEND_VARIANT.getAddress());
			if (backendVariant.isPresent()) {
				// Any variant other than "local" or "remote" is ignored, leaving the backend not
				// chosen.
				if (backendVariant.get().equals("local")) {
					// A local variant ignores any stored name, so a leftover backendName entry
					// does not turn local into remote.
					builder.setBackendName(PbOptional.of(PbOptional.<AnynodefeBackendName>empty()));
				}
				else if (backendVariant.get().equals("remote")) {
					// If the name is missing or does not parse, nothing is set, so "remote"
					// without a valid name restores as not chosen rather than local.
					final PbOptional<AnynodefeBackendName> backendName = AnynodefeBackendName.fromString(
							store.getValue(Values.BACKEND_NAME.getAddress()));
					if (backendName.isPresent()) {
						builder.setBackendName(PbOptional.of(backendName));
					}
				}
			}
			return builder;
		}

		/**
		 * Outer empty is the not-chosen state and is what a new builder starts with.
		 */
		private PbOptional<PbOptional<AnynodefeBackendName>> backendName = PbOptional.empty();

		private Builder() {
		}

		private Builder(final ProbeIpcPageProperties source) {
			PbArguments.checkNotNull(source, "source");
			// Copying the reference is enough because the source's field is final and the nested
			// optionals are not changed here.
			backendName = source.backendName;
		}

		public PbOptional<PbOptional<AnynodefeBackendName>> getBackendName() {
			return backendName;
		}

		public Builder setBackendName(final PbOptional<PbOptional<AnynodefeBackendName>> backendName) {
			PbArguments.checkNotNull(backendName, "backendName");
			this.backendName = backendName;
			return this;
		}

		public ProbeIpcPageProperties build() {
			return new ProbeIpcPageProperties(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Each call builds a new instance, so the builder gains nothing from the cached hash.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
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
		BACKEND_VARIANT("backendVariant"),
		BACKEND_NAME("backendName");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
