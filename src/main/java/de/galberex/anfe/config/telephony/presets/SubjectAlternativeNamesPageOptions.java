/*
 * Holds immutable page options made of a visibility flag and a CryX509SanList of subject
 * alternative names, created only through the nested Builder. A Builder starts from defaults
 * (hidden, empty list), from an existing instance via newBuilder, or from a PbStore via restore;
 * store turns an instance back into a PbStore under the keys held by the private Valc and Sttc
 * enums. Equality, hashing and toString use both fields, and the Builder's versions delegate to a
 * freshly built instance.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509SanList;

public final class SubjectAlternativeNamesPageOptions {
	private static final SubjectAlternativeNamesPageOptions DEFAULT_INSTANCE =
		new SubjectAlternativeNamesPageOptions(Builder.newInstance());

	public static SubjectAlternativeNamesPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SubjectAlternativeNamesPageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final boolean visible;
	private final CryX509SanList subjectAltNames;
	/**
	 * Lazily cached result of hashCode; 0 means not yet computed, so a state hashing to 0 is
	 * recomputed every time.
	 */
	private int hash;

	private SubjectAlternativeNamesPageOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.visible = builder.visible;
		this.subjectAltNames = builder.subjectAltNames;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public CryX509SanList getSubjectAltNames() {
		return this.subjectAltNames;
	}

	/**
	 * The flag is written every time but the SAN list only when non-empty; restore treats a
	 * missing key as the empty default, so both cases read back as an empty list.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Valc.VISIBLE.getAddress(), this.visible);
		if (!this.subjectAltNames.isEmpty()) {
			storeBuilder.setStore(Sttc.SUBJECT_ALT_NAMES.getAddress(), this.subjectAltNames.store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Example: visible false and a list hashing to s give 31 * (31 + Booleans.hashCode(false))
		// + s, stored in hash for later calls.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = 31 * result + Booleans.hashCode(this.visible);
			result = 31 * result + this.subjectAltNames.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SubjectAlternativeNamesPageOptions)) {
			return false;
		}
		final SubjectAlternativeNamesPageOptions other = (SubjectAlternativeNamesPageOptions) obj;
		// Both hashes cached and different means unequal without comparing fields; a 0 on either
		// side falls through.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (this.visible != other.visible) {
			return false;
		}
		if (!this.subjectAltNames.equals(other.subjectAltNames)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	private static enum Valc implements PbStoreField {
		VISIBLE("visible");

		private final PbStoreAddress address;

		private Valc(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	private static enum Sttc implements PbStoreField {
		SUBJECT_ALT_NAMES("subjectAltNames");

		private final PbStoreAddress address;

		private Sttc(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SubjectAlternativeNamesPageOptions source) {
			return new Builder(source);
		}

		/**
		 * A missing visible value leaves false and a missing subjectAltNames store leaves the
		 * empty list, matching what store omits.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<Boolean> visible = store.getValueBool(Valc.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}
			final PbOptional<PbStore> subjectAltNamesStore = store.getStore(Sttc.SUBJECT_ALT_NAMES.getAddress());
			if (subjectAltNamesStore.isPresent()) {
				builder.setSubjectAltNames(CryX509SanList.restore(subjectAltNamesStore.get()));
			}
			return builder;
		}

		private boolean visible = false;
		private CryX509SanList subjectAltNames = CryX509SanList.getEmptyInstance();

		private Builder() {
		}

		/**
		 * Copies the source's references, so build() on an unchanged copy gives an equal instance.
		 */
		private Builder(final SubjectAlternativeNamesPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.visible = source.visible;
			this.subjectAltNames = source.subjectAltNames;
		}

		public boolean isVisible() {
			return this.visible;
		}

		/**
		 * No null check here, since a primitive boolean cannot be null.
		 */
		public Builder setVisible(final boolean visible) {
			this.visible = visible;
			return this;
		}

		public CryX509SanList getSubjectAltNames() {
			return this.subjectAltNames;
		}

		public Builder setSubjectAltNames(final CryX509SanList subjectAltNames) {
			PbArguments.checkNotNull(subjectAltNames, "subjectAltNames");
			this.subjectAltNames = subjectAltNames;
			return this;
		}

		public SubjectAlternativeNamesPageOptions build() {
			return new SubjectAlternativeNamesPageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a new instance per call, so no hash is cached on the builder.
		 */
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
}
