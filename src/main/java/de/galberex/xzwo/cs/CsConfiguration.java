/*
 * Holds a configuration as four parts: optional runtime info, a module table, an object table and
 * a sort set, all set through its Builder. restore reads each part from a sub-store addressed by a
 * Stores constant, and store writes the parts back to the same addresses, so the two stay
 * symmetric. The Builder starts either empty or from an existing configuration and offers bulk
 * edits, each of which replaces a whole table with a rebuilt one. The hash is computed lazily and
 * equals reuses it as a quick mismatch test.
 */
package de.galberex.xzwo.cs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo.pb.PbSortSet;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectTable;

public final class CsConfiguration {

	/**
	 * Built from a fresh Builder, so it holds empty info and the empty module, object and sort
	 * instances.
	 */
	private static final CsConfiguration DEFAULT_INSTANCE = new CsConfiguration(Builder.newInstance());

	public static CsConfiguration getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Parts absent from the store keep the Builder's empty defaults rather than causing a failure.
	 */
	public static CsConfiguration restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<PbRuntimeInfo> info;
	private final ModuleTable modules;
	private final CsObjectTable objects;
	private final PbSortSet sorts;
	/**
	 * Cached result of hashCode, where 0 means not yet computed; a configuration whose real hash
	 * is 0 therefore recomputes it on every call.
	 */
	private int hash;

	private CsConfiguration(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.info = builder.info;
		this.modules = builder.modules;
		this.objects = builder.objects;
		this.sorts = builder.sorts;
	}

	public PbOptional<PbRuntimeInfo> getInfo() {
		return info;
	}

	public ModuleTable getModules() {
		return modules;
	}

	public CsObjectTable getObjects() {
		return objects;
	}

	public PbSortSet getSorts() {
		return sorts;
	}

	/**
	 * A configuration without info is judged by its modules alone.
	 */
	public boolean isCompatible() {
		// If store has been saved by a xzwo version at least this are compatible...
		if (info.isPresent() && !info.get().isCompatible(true)) {
			// Store has been saved by some other incompatible xzwo version...
			return false;
		}

		if (getModules().containsIncompatibleModules()) {
			return false;
		}

		return true;
	}

	/**
	 * Compares this object table against other's table, with other required to be non-null.
	 */
	public CsObjectRecordNameSet findUnmodifiedObjects(final CsConfiguration other) {
		PbArguments.checkNotNull(other, "other");
		return objects.findUnmodifiedObjects(other.getObjects());
	}

	/**
	 * Info and sorts are written only when includeInfo is true, while modules and objects are
	 * always written with the flags passed on. unmodifiedObjects and variant reach only the object
	 * table.
	 */
	public PbStore store(final boolean includeDefaults, final boolean includePrivateData, final boolean includeInfo,
			final CsObjectRecordNameSet unmodifiedObjects, final CsConfigurationVariant variant) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (info.isPresent() && includeInfo) {
			storeBuilder.setStore(Stores.INFO.getAddress(), info.get().store());
		}
		storeBuilder.setStore(Stores.MODULES.getAddress(), modules.store(includeDefaults, includePrivateData, includeInfo));
		storeBuilder.setStore(Stores.OBJECTS.getAddress(),
				objects.store(includeDefaults, includePrivateData, unmodifiedObjects, variant));

		if (includeInfo) {
			storeBuilder.setStore(Stores.SORTS.getAddress(), sorts.store());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computed on the first call and cached in hash; concurrent first calls may each compute
		// it.
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + info.hashCode();
			result = prime * result + modules.hashCode();
			result = prime * result + objects.hashCode();
			result = prime * result + sorts.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CsConfiguration)) {
			return false;
		}
		final CsConfiguration other = (CsConfiguration) obj;
		// Cached hashes can only rule out equality early when both sides are already computed; if
		// either is 0, the full comparison runs.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!info.equals(other.info)) {
			return false;
		}
		if (!modules.equals(other.modules)) {
			return false;
		}
		if (!objects.equals(other.objects)) {
			return false;
		}
		if (!sorts.equals(other.sorts)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders the stored form with defaults and private data left out, info included, no
		// objects marked unmodified, and the XZWO variant.
		return store(false, false, true, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.XZWO).toString();
	}

	/**
	 * Top-level addresses of the four sub-stores. Both store and Builder.restore use them, so
	 * changing one makes stores written earlier read back without that part.
	 */
	public static enum Stores implements PbStoreField {

		INFO("info"),
		MODULES("modules"),
		OBJECTS("objects"),
		SORTS("sorts");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Mutable counterpart whose setters reject null and return this for chaining. build may be
	 * called repeatedly, and each call yields a new configuration from the current fields.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final CsConfiguration source) {
			return new Builder(source);
		}

		/**
		 * Each sub-store is optional, and an absent one leaves the default set by the no-argument
		 * constructor; an empty store therefore restores to parts equal to the default instance.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			final PbOptional<PbStore> infoStore = store.getStore(Stores.INFO.getAddress());
			if (infoStore.isPresent()) {
				builder.setInfo(PbRuntimeInfo.restore(infoStore.get()));
			}

			final PbOptional<PbStore> modulesStore = store.getStore(Stores.MODULES.getAddress());
			if (modulesStore.isPresent()) {
				builder.setModules(ModuleTable.restore(modulesStore.get()));
			}

			final PbOptional<PbStore> objectsStore = store.getStore(Stores.OBJECTS.getAddress());
			if (objectsStore.isPresent()) {
				builder.setObjects(CsObjectTable.restore(objectsStore.get()));
			}

			final PbOptional<PbStore> sortsStore = store.getStore(Stores.SORTS.getAddress());
			if (sortsStore.isPresent()) {
				builder.setSorts(PbSortSet.restore(sortsStore.get()));
			}

			return builder;
		}

		private PbOptional<PbRuntimeInfo> info;
		private ModuleTable modules;
		private CsObjectTable objects;
		private PbSortSet sorts;

		/**
		 * These defaults are what DEFAULT_INSTANCE and partial restores end up holding.
		 */
		private Builder() {
			info = PbOptional.empty();
			modules = ModuleTable.getEmptyInstance();
			objects = CsObjectTable.getEmptyInstance();
			sorts = PbSortSet.getEmptyInstance();
		}

		/**
		 * Shares the source's parts by reference; the setters later replace parts whole instead of
		 * changing them.
		 */
		private Builder(final CsConfiguration source) {
			PbArguments.checkNotNull(source, "source");

			info = source.info;
			modules = source.modules;
			objects = source.objects;
			sorts = source.sorts;
		}

		public PbOptional<PbRuntimeInfo> getInfo() {
			return info;
		}

		public Builder setInfo(final PbOptional<PbRuntimeInfo> info) {
			PbArguments.checkNotNull(info, "info");
			this.info = info;
			return this;
		}

		public Builder setInfo(final PbRuntimeInfo info) {
			return setInfo(PbOptional.of(info));
		}

		public ModuleTable getModules() {
			return modules;
		}

		public Builder setModules(final ModuleTable modules) {
			PbArguments.checkNotNull(modules, "modules");
			this.modules = modules;
			return this;
		}

		public CsObjectTable getObjects() {
			return objects;
		}

		public Builder setObjects(final CsObjectTable objects) {
			PbArguments.checkNotNull(objects, "objects");
			this.objects = objects;
			return this;
		}

		public PbSortSet getSorts() {
			return sorts;
		}

		public Builder setSorts(final PbSortSet sorts) {
			PbArguments.checkNotNull(sorts, "sorts");
			this.sorts = sorts;
			return this;
		}

		/**
		 * Removes runtime info at all three levels: the configuration's own info, the info inside
		 * each module, and the sort set.
		 */
		public Builder delAllInfos() {
			setInfo(PbOptional.empty());
			setModules(modules.newBuilder().delAllModuleInfos().build());
			setSorts(PbSortSet.getEmptyInstance());
			return this;
		}

		/**
		 * Info and sorts are taken from other as they are, while modules keep this builder's table
		 * with only their infos replaced from other's modules.
		 */
		public Builder replaceAllInfos(final CsConfiguration other) {
			setInfo(other.getInfo());
			setModules(modules.newBuilder().replaceAllModuleInfos(other.getModules()).build());
			setSorts(other.getSorts());
			return this;
		}

		/**
		 * Rebuilds only the module table, leaving info, objects and sorts unchanged.
		 */
		public Builder preserveCsSystemIdentifierFrom(final CsConfiguration sourceConfiguration) {
			PbArguments.checkNotNull(sourceConfiguration, "sourceConfiguration");

			modules = modules.newBuilder().preserveCsSystemIdentifierFrom(sourceConfiguration.getModules()).build();

			return this;
		}

		/**
		 * Renames all objects to their UUIDs.
		 *
		 * @return this builder for fluent interface.
		 */
		public Builder renameAllObjectsToUuids() {
			return renameAllObjectsToUuids(CsObjectRecordNameSet.getEmptyInstance());
		}

		/**
		 * Renames all objects to their UUIDs.
		 *
		 * @param blacklist
		 *            these objects will not be renamed
		 * @return this builder for fluent interface.
		 */
		public Builder renameAllObjectsToUuids(final CsObjectRecordNameSet blacklist) {
			// Rebuilds the object table through its own builder and swaps in the result; the other
			// parts are untouched.
			final CsObjectTable.Builder objectTableBuilder = getObjects().newBuilder();
			objectTableBuilder.renameAllToUuids(blacklist);
			setObjects(objectTableBuilder.build());
			return this;
		}

		/**
		 * Renames all objects to their friendly names.
		 *
		 * @return this builder for fluent interface.
		 */
		public Builder renameAllObjectsToFiendlyNames() {
			return renameAllObjectsToFiendlyNames(CsObjectRecordNameSet.getEmptyInstance());
		}

		/**
		 * Renames all objects to their friendly names.
		 *
		 * @param blacklist
		 *            these objects will not be renamed
		 * @return this builder for fluent interface.
		 */
		public Builder renameAllObjectsToFiendlyNames(final CsObjectRecordNameSet blacklist) {
			// Same pattern as the UUID renaming, using the table builder's friendly-name rename
			// instead.
			final CsObjectTable.Builder objectTableBuilder = getObjects().newBuilder();
			objectTableBuilder.renameAllToFriendlyNames(blacklist);
			setObjects(objectTableBuilder.build());
			return this;
		}

		public CsConfiguration build() {
			return new CsConfiguration(this);
		}

		/**
		 * Builds a configuration first, so the output matches storing the built instance.
		 */
		public PbStore store(final boolean includeDefaults, final boolean includePrivateData, final boolean includeInfo,
				final CsObjectRecordNameSet unmodifiedObjects, final CsConfigurationVariant variant) {
			return build().store(includeDefaults, includePrivateData, includeInfo, unmodifiedObjects, variant);
		}

		@Override
		public int hashCode() {
			// Hashing and equality go through a freshly built configuration on each call. Two
			// builders with equal parts are therefore equal, and the hash follows the current
			// state, but every call allocates a new configuration.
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
