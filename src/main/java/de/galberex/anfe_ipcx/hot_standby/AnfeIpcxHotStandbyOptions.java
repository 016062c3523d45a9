/*
 * Holds an immutable set of hot-standby options: an optional record id, a name, nested main-system
 * and standby-system option objects, and a standby backend name. Each is kept as a PbOptional that
 * is empty when unset. Instances come from the nested Builder in one of three ways: set field by
 * field, copied from an existing instance through newBuilder, or read from a PbStore through
 * restore. store writes only the present fields back under the addresses in the Values and Stores
 * enums, so store and restore mirror each other. equals, hashCode and toString all work over the
 * same five fields.
 */
package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxHotStandbyOptions implements PbToStoreConvertible {
	/**
	 * No field is ever null, because the builder starts them as empty optionals and its setters
	 * reject null. Absence is expressed only as an empty PbOptional.
	 */
	private final PbOptional<CsObjectRecordName> id;
	private final PbOptional<String> name;

	private final PbOptional<AnfeIpcxHotStandbyMasterOptions> mainSystem;
	private final PbOptional<AnfeIpcxHotStandbyStandbyOptions> standbySystem;

	private final PbOptional<String> standbySystemBackendName;

	/**
	 * This shared instance is built from an untouched Builder, so every field is empty and store
	 * writes no entries for it.
	 */
	public static AnfeIpcxHotStandbyOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Missing entries in the store leave the matching field empty rather than causing a failure.
	 */
	public static AnfeIpcxHotStandbyOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Takes the builder's current optionals by reference. Later setter calls on the same builder
	 * reassign the builder's fields, so they don't change this instance.
	 */
	public AnfeIpcxHotStandbyOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.id = builder.id;
		this.name = builder.name;
		this.mainSystem = builder.mainSystem;
		this.standbySystem = builder.standbySystem;
		this.standbySystemBackendName = builder.standbySystemBackendName;
	}

	public PbOptional<CsObjectRecordName> getId() {
		return this.id;
	}

	public PbOptional<String> getName() {
		return this.name;
	}

	public PbOptional<AnfeIpcxHotStandbyMasterOptions> getMainSystem() {
		return this.mainSystem;
	}

	public PbOptional<AnfeIpcxHotStandbyStandbyOptions> getStandbySystem() {
		return this.standbySystem;
	}

	public PbOptional<String> getStandbySystemBackendName() {
		return this.standbySystemBackendName;
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (this.id.isPresent())
			storeBuilder.setValue(Values.ID.getAddress(), this.id.get().toString());
		if (this.name.isPresent())
			storeBuilder.setValue(Values.NAME.getAddress(), this.name.get());

		if (this.mainSystem.isPresent())
			storeBuilder.setStore(Stores.MAIN_SYSTEM.getAddress(), this.mainSystem.get().store());
		if (this.standbySystem.isPresent())
			storeBuilder.setStore(Stores.STANDBY_SYSTEM.getAddress(), this.standbySystem.get().store());

		if (this.standbySystemBackendName.isPresent())
			storeBuilder.setValue(Values.STANDBY_SYSTEM_BACKEND_NAME.getAddress(), this.standbySystemBackendName.get());

		return storeBuilder.build();
	}

	/**
	 * Changing the returned builder and building it leaves this instance as it is.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Caches the hashCode result, with zero meaning not yet computed. A hash that really works out
	 * to zero is therefore recomputed on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.id.hashCode();
			result = prime * result + this.name.hashCode();

			result = prime * result + this.mainSystem.hashCode();
			result = prime * result + this.standbySystem.hashCode();

			result = prime * result + this.standbySystemBackendName.hashCode();

			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxHotStandbyOptions)) {
			return false;
		}
		AnfeIpcxHotStandbyOptions other = (AnfeIpcxHotStandbyOptions) obj;
		// When both hashes are already cached and they differ, the objects can't be equal, so the
		// field comparisons are skipped. A zero on either side means that hash isn't cached, and
		// this shortcut is not taken.
		if (((this.hash != 0) && (other.hash != 0)) && (this.hash != other.hash)) {
			return false;
		}
		if (!this.id.equals(other.id)) {
			return false;
		}
		if (!this.name.equals(other.name)) {
			return false;
		}

		if (!this.mainSystem.equals(other.mainSystem)) {
			return false;
		}
		if (!this.standbySystem.equals(other.standbySystem)) {
			return false;
		}

		if (!this.standbySystemBackendName.equals(other.standbySystemBackendName)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Goes through store with TO_STRING_INSTANCE, so the text shows the same fields that store
		// would write.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * A mutable builder whose fields start empty. Each property has two setters: one takes a
	 * PbOptional, where empty clears the field and null is rejected; the other takes a plain value
	 * and wraps it with PbOptional.of. Every setter returns the builder for chaining.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxHotStandbyOptions source) {
			return new Builder(source);
		}

		/**
		 * Looks up each known address in the store and skips any absent value or sub-store, so
		 * those fields stay empty. The id text is set only if CsObjectRecordName.fromString yields
		 * a present value. Nested stores are rebuilt by the nested options classes' own restore
		 * methods.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();
			PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
			if (id.isPresent()) {
				builder.setId(id.get());
			}
			PbOptional<String> name = store.getValue(Values.NAME.getAddress());
			if (name.isPresent()) {
				builder.setName(name.get());
			}

			PbOptional<PbStore> mainSystemStore = store.getStore(Stores.MAIN_SYSTEM.getAddress());
			if (mainSystemStore.isPresent()) {
				builder.setMainSystem(AnfeIpcxHotStandbyMasterOptions.restore(mainSystemStore.get()));
			}
			PbOptional<PbStore> standbySystemStore = store.getStore(Stores.STANDBY_SYSTEM.getAddress());
			if (standbySystemStore.isPresent()) {
				builder.setStandbySystem(AnfeIpcxHotStandbyStandbyOptions.restore(standbySystemStore.get()));
			}

			PbOptional<String> standbySystemBackendName = store
					.getValue(Values.STANDBY_SYSTEM_BACKEND_NAME.getAddress());
			if (standbySystemBackendName.isPresent()) {
				builder.setStandbySystemBackendName(standbySystemBackendName);
			}

			return builder;
		}

		private Builder() {
		}

		/**
		 * Shares the source's optionals by reference. Setters replace a field instead of modifying
		 * it, so the source instance stays as it was.
		 */
		private Builder(AnfeIpcxHotStandbyOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.id = source.id;
			this.name = source.name;

			this.mainSystem = source.mainSystem;
			this.standbySystem = source.standbySystem;

			this.standbySystemBackendName = source.standbySystemBackendName;
		}

		private PbOptional<CsObjectRecordName> id = PbOptional.empty();
		private PbOptional<String> name = PbOptional.empty();

		private PbOptional<AnfeIpcxHotStandbyMasterOptions> mainSystem = PbOptional.empty();
		private PbOptional<AnfeIpcxHotStandbyStandbyOptions> standbySystem = PbOptional.empty();

		private PbOptional<String> standbySystemBackendName = PbOptional.empty();

		public PbOptional<CsObjectRecordName> getId() {
			return this.id;
		}

		public Builder setId(PbOptional<CsObjectRecordName> id) {
			PbArguments.checkNotNull(id, "id");
			this.id = id;
			return this;
		}

		public Builder setId(CsObjectRecordName id) {
			return setId(PbOptional.of(id));
		}

		public PbOptional<String> getName() {
			return this.name;
		}

		public Builder setName(PbOptional<String> name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
			return this;
		}

		public Builder setName(String name) {
			return setName(PbOptional.of(name));
		}

		public PbOptional<AnfeIpcxHotStandbyMasterOptions> getMainSystem() {
			return this.mainSystem;
		}

		public Builder setMainSystem(PbOptional<AnfeIpcxHotStandbyMasterOptions> mainSystem) {
			PbArguments.checkNotNull(mainSystem, "mainSystem");
			this.mainSystem = mainSystem;
			return this;
		}

		public Builder setMainSystem(AnfeIpcxHotStandbyMasterOptions mainSystem) {
			return setMainSystem(PbOptional.of(mainSystem));
		}

		public PbOptional<AnfeIpcxHotStandbyStandbyOptions> getStandbySystem() {
			return this.standbySystem;
		}

		public Builder setStandbySystem(PbOptional<AnfeIpcxHotStandbyStandbyOptions> standbySystem) {
			PbArguments.checkNotNull(standbySystem, "standbySystem");
			this.standbySystem = standbySystem;
			return this;
		}

		public Builder setStandbySystem(AnfeIpcxHotStandbyStandbyOptions standbySystem) {
			return setStandbySystem(PbOptional.of(standbySystem));
		}

		public PbOptional<String> getStandbySystemBackendName() {
			return this.standbySystemBackendName;
		}

		public Builder setStandbySystemBackendName(PbOptional<String> standbySystemBackendName) {
			PbArguments.checkNotNull(standbySystemBackendName, "standbySystemBackendName");
			this.standbySystemBackendName = standbySystemBackendName;
			return this;
		}

		public Builder setStandbySystemBackendName(String standbySystemBackendName) {
			return setStandbySystemBackendName(PbOptional.of(standbySystemBackendName));
		}

		public AnfeIpcxHotStandbyOptions build() {
			return new AnfeIpcxHotStandbyOptions(this);
		}

		/**
		 * store, hashCode, equals and toString each build a new instance and delegate to it. Two
		 * builders are therefore equal exactly when the instances they would build are equal, and
		 * every such call pays for one build.
		 */
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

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

	/**
	 * Holds the keys of the plain string entries, which store writes and restore reads. Renaming
	 * one would stop restore from finding entries stored under the old key.
	 */
	private enum Values implements PbStoreField {
		ID("id"), NAME("name"), STANDBY_SYSTEM_BACKEND_NAME("standbySystemBackendName");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Holds the keys of the nested sub-store entries for the main and standby option objects. They
	 * are used the same way as Values.
	 */
	private enum Stores implements PbStoreField {
		MAIN_SYSTEM("mainSystem"), STANDBY_SYSTEM("standbySystem");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * getDefaultInstance returns this shared instance, in which every field is empty.
	 */
	private static final AnfeIpcxHotStandbyOptions DEFAULT_INSTANCE = new AnfeIpcxHotStandbyOptions(
			Builder.newInstance());
}
