/*
 * Defines an immutable routing record that carries AnSiprtOptions and is created either from a
 * name and options or by restoring from a PbStore. Instances come only from the nested Builder:
 * newInstance, both restore variants and newBuilder all end in Builder.build, which hands the
 * builder to the private constructor. Every table operation is delegated to the anSiprtRoutes()
 * section of a CsObjectTable or its builder, so that section holds the actual lookup rules. These
 * operations are membership, adding, renaming, reference lookup and traversal. The SORT constant
 * ties the record and its builder to the same sort tag that restoration checks.
 */
package de.galberex.xzwo.an_siprt.route;

import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreNormalization;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.an_siprt.AnSiprtOptions;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

/**
 * Routing Configuration
 */
public final class AnSiprtRoute extends CsObjectRecord<AnSiprtOptions> {

	/**
	 * getSort returns this constant on both the record and its Builder, and the restoring builder
	 * passes it to the base class, so a stored record and a freshly built one report the same
	 * sort.
	 */
	public final static PbSort SORT = PbSort.newInstance("AN_SIPRT_ROUTE");

	public static AnSiprtRoute newInstance(
			final CsObjectRecordName name,
			final AnSiprtOptions config) {
		return Builder.newInstance(name, config).build();
	}

	/**
	 * The enabled, disabledHere and fallback flags come from the caller, while the store goes to
	 * the base builder together with SORT.
	 */
	public static AnSiprtRoute restore(final CsObjectRecordName name,
			final boolean enabled, final boolean disabledHere,
			final boolean fallback, final PbStore store)
			throws PbRestorationException {
		return Builder.restore(name, enabled, disabledHere, fallback, store)
				.build();
	}

	/**
	 * The generic record restore chooses the concrete type from the store. If the result is any
	 * other record type, a PbRestorationException naming the sort it found is thrown instead of
	 * returning a wrongly typed object.
	 */
	public static AnSiprtRoute restore(final CsObjectRecordName name,
			final PbStore store) throws PbRestorationException {
		CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (object instanceof AnSiprtRoute) {
			return (AnSiprtRoute) object;
		} else {
			throw PbRestorationException
					.newInstance("Invalid sort: " + object.getSort());
		}
	}

	/**
	 * Private, so every instance passes through Builder.build.
	 */
	private AnSiprtRoute(final Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * A null table is rejected by the argument check before any lookup takes place.
	 */
	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anSiprtRoutes().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.anSiprtRoutes().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.anSiprtRoutes().add(this);
	}

	/**
	 * Within the builder, the entry stored under oldName is swapped for this record, and the
	 * optional returned is whatever the section's replace yields.
	 */
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
			final CsObjectRecordName oldName,
			final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.anSiprtRoutes().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(
			final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anSiprtRoutes().getReferencedObjects(this);
	}

	/**
	 * Collects the records that point at this route into the given builder, whereas
	 * getReferencingObjects returns them as a new table.
	 */
	@Override
	public void addReferencingObjects(
			final CsObjectTable objectTable,
			final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.anSiprtRoutes().addReferencingObjects(this,
				objectTableBuilder);
	}

	@Override
	public CsObjectTable getReferencingObjects(
			final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anSiprtRoutes().getReferencingObjects(this);
	}

	/**
	 * The same visitedObjects set is passed through to the section's traversal, so names recorded
	 * during the walk stay visible in the caller's set.
	 */
	@Override
	public void traverse(final CsObjectTable objectTable,
			final PbOptional<CsObjectRecord<?>> referencingObject,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.anSiprtRoutes().traverse(this, referencingObject,
				visitedObjects, visitor);
	}

	/**
	 * Returns a builder preloaded with this record's values; changing it and calling build yields
	 * a separate record.
	 */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Serializes only the options. includeDefaults and includePrivateData are packed into one
	 * PbStoreOptions, and the configuration variant plays no part in the result.
	 */
	@Override
	protected PbStore storeConfig(final boolean includeDefaults,
			final boolean includePrivateData,
			final CsConfigurationVariant variant) {
		return getConfig()
				.store(PbStoreOptions.newInstance(includeDefaults,
						includePrivateData));
	}

	/**
	 * Its setters return this subtype, so call chains keep access to a build() that returns an
	 * AnSiprtRoute.
	 */
	public final static class Builder
			extends CsObjectRecord.Builder<AnSiprtOptions> {

		public static Builder newInstance(final CsObjectRecordName name,
				final AnSiprtOptions config) {
			return new Builder(name, config);
		}

		public static Builder copyOf(final AnSiprtRoute src) {
			return new Builder(src);
		}

		public static Builder restore(final CsObjectRecordName name,
				final boolean enabled, final boolean disabledHere,
				final boolean fallback, final PbStore store)
				throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(final CsObjectRecordName name,
				final AnSiprtOptions config) {
			super(name, config);
		}

		private Builder(final AnSiprtRoute src) {
			super(src);
		}

		private Builder(final CsObjectRecordName name, final boolean enabled,
				final boolean disabledHere, final boolean fallback,
				final PbStore store) throws PbRestorationException {
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public Builder setName(final CsObjectRecordName value) {
			// The cast narrows the base builder type returned by super; each setter below repeats
			// this pattern.
			return (Builder) super.setName(value);
		}

		@Override
		public Builder setEnabled(final boolean value) {
			return (Builder) super.setEnabled(value);
		}

		@Override
		public Builder setDisabledHere(final boolean value) {
			return (Builder) super.setDisabledHere(value);
		}

		@Override
		public Builder setFallback(final boolean value) {
			return (Builder) super.setFallback(value);
		}

		@Override
		public Builder setVisible(final boolean value) {
			return (Builder) super.setVisible(value);
		}

		@Override
		public Builder setProtected(final boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(final boolean value) {
			return (Builder) super.setTrMark(value);
		}

		@Override
		public Builder setName(final String value) {
			return (Builder) super.setName(value);
		}

		@Override
		public Builder setComment(final PbOptional<String> value) {
			return (Builder) super.setComment(value);
		}

		@Override
		public Builder setComment(final String value) {
			return (Builder) super.setComment(value);
		}

		@Override
		public Builder setMetaData(final PbStore store,
				final PbStoreNormalization normalization) {
			return (Builder) super.setMetaData(store, normalization);
		}

		@Override
		public Builder setConfig(final AnSiprtOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public AnSiprtRoute build() {
			return new AnSiprtRoute(this);
		}

		/**
		 * An absent store yields AnSiprtOptions.getDefaultInstance(), so a record restored without
		 * stored options still gets a configuration; a present store is decoded by
		 * AnSiprtOptions.restore.
		 */
		@Override
		protected AnSiprtOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			return store.isPresent() ? AnSiprtOptions
					.restore(store.get()) : AnSiprtOptions
							.getDefaultInstance();
		}

	}

}
