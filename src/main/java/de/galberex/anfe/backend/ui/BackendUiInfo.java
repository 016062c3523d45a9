/*
 * Immutable record of one backend as shown in the UI: an optional backend name, a comment string
 * that is never null, and an optional system identifier. Instances come from the nested Builder,
 * and each Builder setter rejects null. store() turns an instance into a PbStore under the three
 * Values addresses, and Builder.restore reads such a store back. Equality, hashing and ordering
 * all compare name, then comment, then system identifier. The Builder's equals, hashCode and
 * toString build a fresh instance and delegate to it.
 */
package de.galberex.anfe.backend.ui;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class BackendUiInfo implements Comparable<BackendUiInfo> {
	/**
	 * Built from a fresh Builder, so it holds an empty name, an empty comment and an empty system
	 * identifier.
	 */
	private static final BackendUiInfo DEFAULT_INSTANCE = new BackendUiInfo(Builder.newInstance());

	private final PbOptional<AnynodefeBackendName> name;
	private final String comment;
	private final PbOptional<PbIdentifier> systemIdentifier;

	/**
	 * Lazily cached result of hashCode; zero means not yet computed, so a field set whose hash
	 * really is 0 is recomputed on every call.
	 */
	private int hash;

	public static BackendUiInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static BackendUiInfo restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private BackendUiInfo(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.name = builder.name;
		this.comment = builder.comment;
		this.systemIdentifier = builder.systemIdentifier;
	}

	public PbOptional<AnynodefeBackendName> getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public PbOptional<PbIdentifier> getSystemIdentifier() {
		return systemIdentifier;
	}

	/**
	 * The comment is written even when it is the empty string, while the two optionals are written
	 * only when present; restore leaves absent fields at the Builder defaults.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (name.isPresent()) {
			storeBuilder.setValue(Values.NAME.getAddress(), name.get());
		}
		storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
		if (systemIdentifier.isPresent()) {
			storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		// Computes and caches on first use; instances are immutable, so the cached value stays
		// valid.
		if (result == 0) {
			final int prime = 31;

			result = 1;
			result = prime * result + name.hashCode();
			result = prime * result + comment.hashCode();
			result = prime * result + systemIdentifier.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof BackendUiInfo)) {
			return false;
		}

		final BackendUiInfo other = (BackendUiInfo) obj;
		// Shortcut taken only when both hashes are already cached and differ; an uncached hash of
		// 0 proves nothing, so the fields are compared instead.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!name.equals(other.name)) {
			return false;
		}
		if (!comment.equals(other.comment)) {
			return false;
		}
		if (!systemIdentifier.equals(other.systemIdentifier)) {
			return false;
		}

		return true;
	}

	@Override
	public int compareTo(BackendUiInfo o) {
		int result;

		// Name decides first, then comment, then system identifier; the final return is 0 when all
		// three tie.
		result = PbOptional.compare(name, o.getName());
		if (result != 0) {
			return result;
		}

		result = comment.compareTo(o.getComment());
		if (result != 0) {
			return result;
		}

		result = PbOptional.compare(systemIdentifier, o.getSystemIdentifier());
		if (result != 0) {
			return result;
		}

		return result;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(BackendUiInfo source) {
			return new Builder(source);
		}

		/**
		 * Each field is converted from its stored value and set only when present, so a store
		 * missing a field yields the Builder default for it.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			PbOptional<AnynodefeBackendName> name = AnynodefeBackendName
					.fromString(store.getValue(Values.NAME.getAddress()));
			if (name.isPresent()) {
				builder.setName(name);
			}

			PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}

			PbOptional<PbIdentifier> systemIdentifier = PbIdentifier
					.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
			if (systemIdentifier.isPresent()) {
				builder.setSystemIdentifier(systemIdentifier);
			}

			return builder;
		}

		private PbOptional<AnynodefeBackendName> name;
		private String comment;
		private PbOptional<PbIdentifier> systemIdentifier;

		/**
		 * Defaults match DEFAULT_INSTANCE: both optionals empty and comment "".
		 */
		private Builder() {
			this.name = PbOptional.empty();
			this.comment = "";
			this.systemIdentifier = PbOptional.empty();
		}

		private Builder(BackendUiInfo source) {
			PbArguments.checkNotNull(source, "source");

			this.name = source.getName();
			this.comment = source.getComment();
			this.systemIdentifier = source.getSystemIdentifier();
		}

		public PbOptional<AnynodefeBackendName> getName() {
			return name;
		}

		public Builder setName(PbOptional<AnynodefeBackendName> name) {
			PbArguments.checkNotNull(name, "name");

			this.name = name;

			return this;
		}

		/**
		 * Convenience overload that wraps the name with PbOptional.of.
		 */
		public Builder setName(AnynodefeBackendName name) {
			return setName(PbOptional.of(name));
		}

		public String getComment() {
			return comment;
		}

		public Builder setComment(String comment) {
			PbArguments.checkNotNull(comment, "comment");

			this.comment = comment;

			return this;
		}

		public PbOptional<PbIdentifier> getSystemIdentifier() {
			return systemIdentifier;
		}

		public Builder setSystemIdentifier(PbOptional<PbIdentifier> systemIdentifier) {
			PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

			this.systemIdentifier = systemIdentifier;

			return this;
		}

		/**
		 * Convenience overload that wraps the identifier with PbOptional.of.
		 */
		public Builder setSystemIdentifier(PbIdentifier systemIdentifier) {
			return setSystemIdentifier(PbOptional.of(systemIdentifier));
		}

		public BackendUiInfo build() {
			return new BackendUiInfo(this);
		}

		/**
		 * Builds a temporary instance on every call, so the result reflects the builder's current
		 * fields.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// The hash follows the builder's current fields, so a builder used as a hash key must
			// not be modified while it is stored.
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

	/**
	 * Addresses under which store writes each field and restore reads it back; changing one of the
	 * strings means previously stored data can no longer be restored.
	 */
	private static enum Values implements PbStoreField {
		NAME("name"),
		COMMENT("comment"),
		SYSTEM_IDENTIFIER("systemIdentifier");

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
