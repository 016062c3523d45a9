package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable properties of the IPC probe page of the hot standby creation wizard. The nested
 * optional has three states: empty means not chosen, empty inside present means local, and a
 * present name means remote.
 */
public final class ProbeIpcPageProperties {
	public static final ProbeIpcPageProperties getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static final ProbeIpcPageProperties restore(final Store store) {
		return ProbeIpcPageProperties.Builder.restore(store).build();
	}

	private final Optional<Optional<AnynodefeBackendName>> backendName;

	private int hash;

	private ProbeIpcPageProperties(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		backendName = builder.backendName;
	}

	public Optional<Optional<AnynodefeBackendName>> getBackendName() {
		return backendName;
	}

	/**
	 * The outer empty writes nothing; local writes only the variant. Remote writes the variant and
	 * the name.
	 */
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		if (backendName.isPresent()) {
			if (!backendName.get().isPresent()) {
				storeBuilder.setValue(Values.BACKEND_VARIANT.getAddress(), "local");
			}
			else {
				storeBuilder.setValue(Values.BACKEND_VARIANT.getAddress(), "remote");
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

	private static final ProbeIpcPageProperties DEFAULT_INSTANCE = new ProbeIpcPageProperties(Builder.newInstance());

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final ProbeIpcPageProperties source) {
			return new Builder(source);
		}

		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final Optional<String> backendVariant = store.getValue(Values.BACKEND_VARIANT.getAddress());
			if (backendVariant.isPresent()) {
				// Any variant other than "local" or "remote" is ignored, leaving the backend not
				// chosen.
				if (backendVariant.get().equals("local")) {
					builder.setBackendName(Optional.of(Optional.<AnynodefeBackendName>empty()));
				}
				else if (backendVariant.get().equals("remote")) {
					final Optional<AnynodefeBackendName> backendName = AnynodefeBackendName.fromString(
							store.getValue(Values.BACKEND_NAME.getAddress()));
					if (backendName.isPresent()) {
						builder.setBackendName(Optional.of(backendName));
					}
				}
			}
			return builder;
		}

		private Optional<Optional<AnynodefeBackendName>> backendName = Optional.empty();

		private Builder() {
		}

		private Builder(final ProbeIpcPageProperties source) {
			Arguments.checkNotNull(source, "source");
			backendName = source.backendName;
		}

		public Optional<Optional<AnynodefeBackendName>> getBackendName() {
			return backendName;
		}

		public Builder setBackendName(final Optional<Optional<AnynodefeBackendName>> backendName) {
			Arguments.checkNotNull(backendName, "backendName");
			this.backendName = backendName;
			return this;
		}

		public ProbeIpcPageProperties build() {
			return new ProbeIpcPageProperties(this);
		}

		public Store store() {
			return build().store();
		}

		@Override
		public int hashCode() {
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

	private static enum Values implements StoreField {
		BACKEND_VARIANT("backendVariant"),
		BACKEND_NAME("backendName");

		private final StoreAddress address;

		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
