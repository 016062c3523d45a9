/*
 * Holds the metadata shared by config status objects: a note, an optional node wizard, a
 * generated-by text and an optional object information identifier. Subclasses supply version,
 * compatibility and their own fields through abstract hooks. Instances come from the nested
 * Builder, whose shared fields the protected constructor copies, so a subclass Builder must set
 * both the shared fields and its own before build(). store() writes the subclass entries first and
 * then the shared values under the Values and Stores addresses, and Builder(PbStore) and the
 * restore helpers read them back from the same addresses. Equality and hashing combine the
 * subclass hooks with the shared fields, and the hash is cached after its first computation.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/** Abstract anynodefe config status object meta data. */
public abstract class ConfigStatusAnynodefeMetaData {

	/** Version instance. */
	public abstract PbIntUnsigned getVersion();

	/** Compatibility instance. */
	public abstract PbIntUnsigned getCompatibility();

	/** Note instance. */
	public final String getNote() {
		return note;
	}

	/** Node wizard instance. */
	public final PbOptional<NodeWizardMetaData> getNodeWizard() {
		return nodeWizard;
	}

	/**
	 * An empty string stands for no generator: store() leaves the generatedBy address out in that
	 * case, and restoring such a store yields an empty string again.
	 */
	public String getGeneratedBy() {
		return generatedBy;
	}

	/** The object information entry describing the object, if one was recorded. */
	public final PbOptional<PbIdentifier> getObjectInformationId() {
		return objectInformationId;
	}

	/** Returns a {@link Store} which represents {@code this}. */
	public final PbStore store(boolean includeDefaults, boolean includePrivateData) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The subclass writes its own entries first, and only this hook receives the two flags;
		// the shared values below are written regardless of them.
		storeObjectSpecific(storeBuilder, includeDefaults, includePrivateData);

		// Version and compatibility come from the subclass getters and are stored as plain ints,
		// which restoreVersion and restoreCompatibility read back.
		storeBuilder.setValueInt(Values.VERSION.getAddress(), getVersion()
				.intValue());
		storeBuilder.setValueInt(Values.COMPATIBILITY.getAddress(),
				getCompatibility().intValue());
		// The note is written even when it is empty, whereas the node wizard, generatedBy and the
		// identifier below are written only when set.
		storeBuilder.setValue(Values.NOTE.getAddress(), note);
		if (nodeWizard.isPresent()) {
			storeBuilder.setStore(Stores.NODE_WIZARD.getAddress(),
					nodeWizard.get().store());
		}
		if (!generatedBy.isEmpty()) {
			storeBuilder.setValue(Values.GENERATED_BY.getAddress(), generatedBy);
		}
		if (objectInformationId.isPresent()) {
			storeBuilder.setValue(Values.OBJECT_INFORMATION_ID.getAddress(), objectInformationId.get());
		}

		return storeBuilder.build();
	}

	/** Returns a {@link ConfigStatusAnynodefeMetaData.Builder} which represents {@code this}. */
	public abstract ConfigStatusAnynodefeMetaData.Builder newBuilder();

	@Override
	@SuppressWarnings("null") // NOTE cache<hash>
	public final int hashCode() {
		// A hash of 0 means "not yet computed", so an instance whose real hash works out to 0
		// recomputes it on every call.
		int result = hash;

		if (result == 0) {
			final int prime = 31;

			// The fields fold in steps of 31 starting from the subclass hash; for example, a
			// subclass hash of 1 and a version hash of 2 give 31*1+2 = 33 before compatibility is
			// folded in.
			result = hashCodeObjectSpecific();
			result = prime * result + getVersion().hashCode();
			result = prime * result + getCompatibility().hashCode();
			result = prime * result + note.hashCode();
			result = prime * result + nodeWizard.hashCode();
			result = prime * result + generatedBy.hashCode();
			result = prime * result + objectInformationId.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	@SuppressWarnings("null") // NOTE instanceof<this>
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Because the classes must match exactly, instances of two different subclasses are never
		// equal even when their shared fields are equal, and equalsObjectSpecific can rely on
		// other having the same concrete type.
		if (getClass() != obj.getClass()) {
			return false;
		}

		ConfigStatusAnynodefeMetaData other = (ConfigStatusAnynodefeMetaData) obj;

		// Cached hashes are compared only when both sides have computed one; differing hashes
		// prove inequality, while matching ones still fall through to the full field comparison.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!equalsObjectSpecific(other)) {
			return false;
		}
		if (!getVersion().equals(other.getVersion())) {
			return false;
		}
		if (!getCompatibility().equals(other.getCompatibility())) {
			return false;
		}
		if (!note.equals(other.note)) {
			return false;
		}
		if (!nodeWizard.equals(other.nodeWizard)) {
			return false;
		}
		if (!generatedBy.equals(other.generatedBy)) {
			return false;
		}
		if (!objectInformationId.equals(other.objectInformationId)) {
			return false;
		}

		return true;
	}

	@Override
	public final String toString() {
		// Renders without defaults or private data, so toString leaves out whatever the subclass
		// writes only under those flags.
		return store(false, false).toString();
	}

	// -- Inner Classes ---------------------------------------------------

	public static enum Values implements PbStoreField {
		/**
		 * The string of each constant becomes the store address used by both store() and the
		 * restoring code, so renaming one changes the stored format and stores written under the
		 * old key are no longer read back.
		 */
		VERSION("version"),
		COMPATIBILITY("compatibility"),
		NOTE("note"),
		GENERATED_BY("generatedBy"),
		OBJECT_INFORMATION_ID("objectInformationId"),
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

	public static enum Stores implements PbStoreField {
		/**
		 * The node wizard is written as a nested store produced by NodeWizardMetaData.store() and
		 * is read back with NodeWizardMetaData.restore.
		 */
		NODE_WIZARD("nodeWizard"),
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

	/** Builder for {@link ConfigStatusAnynodefeMetaData} instances. */
	public static abstract class Builder {

		/**
		 * These defaults stand for the unset state: empty strings and empty optionals, the same
		 * values that store() treats as absent, except the note, which it writes even when empty.
		 */
		private String note = "";
		private PbOptional<NodeWizardMetaData> nodeWizard = PbOptional.empty();
		private String generatedBy = "";
		private PbOptional<PbIdentifier> objectInformationId = PbOptional.empty();

		protected Builder() {
			super();
		}

		/**
		 * Copies only the shared fields; version and compatibility come from the subclass
		 * Builder's own getters.
		 */
		protected Builder(ConfigStatusAnynodefeMetaData source) {
			super();
			PbArguments.checkNotNull(source, "source");

			note = source.note;
			nodeWizard = source.nodeWizard;
			generatedBy = source.generatedBy;
			objectInformationId = source.objectInformationId;
		}

		/**
		 * Reads the shared fields back from a store written by store(); an absent entry keeps the
		 * default from the field declaration, so a store with no note yields an empty note.
		 */
		protected Builder(PbStore store) {
			super();
			PbArguments.checkNotNull(store, "store");

			PbOptional<String> note = store.getValue(Values.NOTE.getAddress());

			if (note.isPresent()) {
				this.note = note.get();
			}

			PbOptional<PbStore> nodeWizardStore = store
					.getStore(Stores.NODE_WIZARD.getAddress());
			if (nodeWizardStore.isPresent()) {
				// If the nested store cannot be restored, the exception is swallowed and the node
				// wizard stays empty, so the rest of the object still restores.
				try {
					nodeWizard = PbOptional.of(NodeWizardMetaData
							.restore(nodeWizardStore.get()));
				} catch (PbRestorationException e) { /* ignored */ }
			}

			PbOptional<String> generatedBy = store
					.getValue(Values.GENERATED_BY.getAddress());
			if (generatedBy.isPresent()) {
				this.generatedBy = generatedBy.get();
			}

			// fromString receives the optional stored text, and its result replaces the default
			// outright, so whatever it yields for a missing entry is what the builder holds.
			this.objectInformationId = PbIdentifier.fromString(store
					.getValue(Values.OBJECT_INFORMATION_ID.getAddress()));
		}

		/** Version instance. */
		public abstract PbIntUnsigned getVersion();

		/** Compatibility instance. */
		public abstract PbIntUnsigned getCompatibility();

		/** Note instance. */
		public final String getNote() {
			return note;
		}

		/** Note instance. */
		public Builder setNote(String note) {
			PbArguments.checkNotNull(note, "note");
			this.note = note;
			return this;
		}

		/** NodeWizard instance. */
		public PbOptional<NodeWizardMetaData> getNodeWizard() {
			return nodeWizard;
		}

		/** NodeWizard instance. */
		public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
			PbArguments.checkNotNull(nodeWizard, "nodeWizard");
			this.nodeWizard = nodeWizard;
			return this;
		}

		/** NodeWizard instance. */
		public Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
			return setNodeWizard(PbOptional.of(nodeWizard));
		}

		/** GeneratedBy instance. */
		public String getGeneratedBy() {
			return generatedBy;
		}

		/** GeneratedBy instance. */
		public Builder setGeneratedBy(String generatedBy) {
			PbArguments.checkNotNull(generatedBy, "generatedBy");
			this.generatedBy = generatedBy;
			return this;
		}

		/** ObjectInformationId instance. */
		public PbOptional<PbIdentifier> getObjectInformationId() {
			return objectInformationId;
		}

		/** ObjectInformationId instance. */
		public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
			PbArguments.checkNotNull(objectInformationId, "objectInformationId");
			this.objectInformationId = objectInformationId;
			return this;
		}

		/** ObjectInformationId instance. */
		public Builder setObjectInformationId(PbIdentifier objectInformationId) {
			return setObjectInformationId(PbOptional.of(objectInformationId));
		}

		/** Builds a new {@link ConfigStatusAnynodefeMetaData} instance. */
		public abstract ConfigStatusAnynodefeMetaData build();

		/** Returns a {@link Store} which represents {@code this}. */
		public final PbStore store(boolean includeDefaults, boolean includePrivateData) {
			// Builds a fresh instance on every call, so the store reflects the builder's current
			// state; the same holds for hashCode, equals and toString below.
			return build().store(includeDefaults, includePrivateData);
		}

		@Override
		public final int hashCode() {
			// Because the builder is mutable, its hash changes whenever one of its fields changes,
			// so a builder kept in a hash-based collection must not be altered while it is there.
			return build().hashCode();
		}

		@Override
		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ConfigStatusAnynodefeMetaData.Builder)) {
				return false;
			}

			ConfigStatusAnynodefeMetaData.Builder other = (ConfigStatusAnynodefeMetaData.Builder) obj;
			// Builders of different concrete subclasses compare unequal, because equals on the
			// built instances requires the same class.
			return build().equals(other.build());
		}

		@Override
		public final String toString() {
			return build().toString();
		}

		// -- Protected Inner Lib

		protected static final PbIntUnsigned restoreVersion(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// When fromInt yields nothing, the version falls back to 0 instead of failing the
			// restore.
			return PbIntUnsigned
					.fromInt(store.getValueInt(Values.VERSION.getAddress()))
					.orElse(PbIntUnsigned.valueOf(0));
		}

		protected static final PbIntUnsigned restoreCompatibility(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Applies the same fallback to 0 as restoreVersion, here to the compatibility entry.
			return PbIntUnsigned
					.fromInt(
							store.getValueInt(Values.COMPATIBILITY.getAddress()))
					.orElse(PbIntUnsigned.valueOf(0));
		}
	}

	// -- Protected Operations --------------------------------------------

	protected abstract void storeObjectSpecific(PbStore.Builder storeBuilder,
			boolean includeDefaults, boolean includePrivateData);

	/**
	 * Called only after the exact class check in equals, so an implementation may cast other to
	 * its own type.
	 */
	protected abstract boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData other);

	/**
	 * Seeds the fold in hashCode, so it must depend only on fields that equalsObjectSpecific
	 * compares, or equal objects could hash differently.
	 */
	protected abstract int hashCodeObjectSpecific();

	/** Constructor for use by subclasses. */
	protected ConfigStatusAnynodefeMetaData(ConfigStatusAnynodefeMetaData.Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");

		// Takes the shared fields straight from the builder; reassigning a builder field
		// afterwards does not affect this instance.
		note = builder.note;
		nodeWizard = builder.nodeWizard;
		generatedBy = builder.generatedBy;
		objectInformationId = builder.objectInformationId;
	}

	// -- Fields ----------------------------------------------------------

	private final String note;
	private final PbOptional<NodeWizardMetaData> nodeWizard;
	private final String generatedBy;
	private final PbOptional<PbIdentifier> objectInformationId;

	/**
	 * Cache for hashCode, where 0 means not yet computed.
	 */
	private transient int hash;

}
