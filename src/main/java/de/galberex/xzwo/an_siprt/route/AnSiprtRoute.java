/*
 * Defines the configuration object record of sort AN_SIPRT_ROUTE, which carries AnSiprtOptions as
 * its config. Records are made only through the nested Builder: built from a name and options,
 * copied through newBuilder, or restored from a PbStore. Table operations hand this record to the
 * anSiprtRoutes collection of a CsObjectTable or its builder, after a null check on the table.
 * These operations are membership, adding, replacing, reference lookup and traversal. Saving
 * writes the options with both the include-defaults and include-private-data flags.
 */
package de.galberex.xzwo.an_siprt.route;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.an_siprt.AnSiprtOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

public final class AnSiprtRoute extends CsObjectRecord<AnSiprtOptions> {

	/**
	 * Sort tag returned by both the record and its Builder, and passed to the base builder on
	 * restore, so built and restored routes report the same sort.
	 */
	public static final PbSort SORT = PbSort.newInstance("AN_SIPRT_ROUTE");

	public static AnSiprtRoute newInstance(final CsObjectRecordName name, final AnSiprtOptions config) {
		return Builder.newInstance(name, config).build();
	}

	/**
	 * Rebuilds a route from its stored config, with the enabled, disabledHere and fallback flags
	 * supplied separately by the caller. A store that cannot be read surfaces as
	 * PbRestorationException.
	 */
	public static AnSiprtRoute restore(final CsObjectRecordName name, final boolean enabled,
			final boolean disabledHere, final boolean fallback, final PbStore store)
			throws PbRestorationException {

		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	public static AnSiprtRoute restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException {

		// The generic restore can yield a record of any sort, so the result is checked before the
		// cast. A store holding an AN_STANDBY_MASTER record fails here with that sort in the
		// message instead of a ClassCastException.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

		if (!(object instanceof AnSiprtRoute)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}

		return (AnSiprtRoute)object;
	}

	/**
	 * Only Builder.build() calls this constructor, so every route passes through a builder.
	 */
	private AnSiprtRoute(final @SuppressWarnings("hiding") Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		// The null check makes a missing table fail with the argument name before the collection
		// is consulted.
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anSiprtRoutes().contains(this);
	}

	/**
	 * Same test against a table still being built, so a route can be checked before that table is
	 * finished.
	 */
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

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
			final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Puts this record in place of the entry named oldName in the builder's route collection
		// and returns whatever that replace call reports.
		return objectTableBuilder.anSiprtRoutes().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// This and the next two reference methods look only in the route collection, passing this
		// record to it.
		return objectTable.anSiprtRoutes().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(
			final CsObjectTable objectTable, final CsObjectTable.Builder builder) {

		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.anSiprtRoutes().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.anSiprtRoutes().getReferencingObjects(this);
	}

	@Override
	public void traverse(
			final CsObjectTable objectTable,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {

		PbArguments.checkNotNull(objectTable, "objectTable");
		// The caller's visitedObjects set and parent go to the collection's traverse unchanged, so
		// one set can be shared across a whole walk.
		objectTable.anSiprtRoutes().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public Builder newBuilder() {
		// Changes go into the returned builder, and build() then yields a separate route.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(
			final boolean includeDefaults,
			final boolean includePrivateData,
			final CsConfigurationVariant variant) {

		// The variant argument does not affect the output; both flags are wrapped into
		// PbStoreOptions for the options' own store.
		return getConfig().store(
				PbStoreOptions.newInstance(includeDefaults, includePrivateData));
	}

	/**
	 * Its three private constructors match the three static factories: fresh from name and
	 * options, copy of a route, and restore from a store.
	 */
	public static final class Builder extends CsObjectRecord.Builder<AnSiprtOptions> {

		public static Builder newInstance(final CsObjectRecordName name, final AnSiprtOptions config) {
			return new Builder(name, config);
		}

		public static Builder copyOf(final AnSiprtRoute source) {
			return new Builder(source);
		}

		public static Builder restore(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store)
				throws PbRestorationException {

			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(final CsObjectRecordName name, final @SuppressWarnings("hiding") AnSiprtOptions config) {
			super(name, config);
		}

		private Builder(final @SuppressWarnings("hiding") AnSiprtRoute source) {
			super(source);
		}

		private Builder(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store)
				throws PbRestorationException {

			// Only the restoring constructor passes SORT to the base builder, along with the flags
			// and store.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		/**
		 * Each setter override calls the base setter and casts its result to Builder, so a chain
		 * of setters can still end in this Builder's build().
		 */
		@Override
		public Builder setName(final CsObjectRecordName name) {
			return (Builder)super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled) {
			return (Builder)super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(final boolean disabledHere) {
			return (Builder)super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback) {
			return (Builder)super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(final boolean visible) {
			return (Builder)super.setVisible(visible);
		}

		@Override
		public Builder setProtected(final boolean value) {
			return (Builder)super.setProtected(value);
		}

		@Override
		public Builder setTrMark(final boolean trMark) {
			return (Builder)super.setTrMark(trMark);
		}

		@Override
		public Builder setName(final String name) {
			return (Builder)super.setName(name);
		}

		@Override
		public Builder setComment(final PbOptional<String> comment) {
			return (Builder)super.setComment(comment);
		}

		@Override
		public Builder setComment(final String comment) {
			return (Builder)super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData) {
			return (Builder)super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final AnSiprtOptions config) {
			return (Builder)super.setConfig(config);
		}

		@Override
		public AnSiprtRoute build() {
			return new AnSiprtRoute(this);
		}

		@Override
		protected AnSiprtOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			// An absent store yields the default AnSiprtOptions instance, and a present one is
			// parsed by AnSiprtOptions.restore. A null optional fails the check instead.
			return store.isPresent()
					? AnSiprtOptions.restore(store.get())
					: AnSiprtOptions.getDefaultInstance();
		}
	}
}
