/*
 * Models an ICE stack record of a CsObjectTable, whose settings are an IceOptions value. The
 * nested Builder is the only path to an instance: from a name and options, as a copy of a record,
 * or restored from flags and a PbStore, where restoreConfig supplies default options if no config
 * was stored. All table operations are forwarded to the table's iceStacks() collection with this
 * record. Saving passes both includeDefaults and includePrivateData to the options through
 * PbStoreOptions, while the configuration variant is unused.
 */
package de.galberex.xzwo.ice;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

public final class IceStack extends CsObjectRecord<IceOptions> {
	/**
	 * Sort tag for ICE stacks, returned by both getSort overrides and given to the base builder
	 * when restoring.
	 */
	public static final PbSort SORT = PbSort.newInstance("ICE_STACK");

	// -----------------------------------------------------------------------
	// static
	// -----------------------------------------------------------------------

	public static IceStack newInstance(
			final CsObjectRecordName name, final IceOptions config
	) {
		return Builder.newInstance(name, config).build();
	}

	public static IceStack restore(
			final CsObjectRecordName name,
			final boolean enabled,
			final boolean disabledHere,
			final boolean fallback,
			final PbStore store
	)
			throws PbRestorationException {
		// Builds straight from flags the caller has already read; a PbRestorationException from
		// the Builder constructor propagates unchanged.
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	public static IceStack restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException {
		// The generic restore picks the record type from the store's contents, so a store
		// describing another sort returns a different class.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		// Turns a wrong sort into a PbRestorationException that names that sort, before the cast
		// could throw ClassCastException.
		if (!(object instanceof IceStack)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}
		return (IceStack) object;
	}

	// -----------------------------------------------------------------------
	// constructor
	// -----------------------------------------------------------------------

	private IceStack(final Builder builder) {
		// Only Builder.build() can call this private constructor.
		super(builder);
	}

	// -----------------------------------------------------------------------
	// CsObjectRecord
	// -----------------------------------------------------------------------

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");
		// Looks only in the table's ICE stack collection.
		return objectTable.iceStacks().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.iceStacks().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		// The table builder is changed in place; nothing is returned.
		objectTableBuilder.iceStacks().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
			final CsObjectRecordName oldName,
			final CsObjectTable.Builder objectTableBuilder
	) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Puts this record in place of the entry under oldName and returns the collection's
		// optional result as is.
		return objectTableBuilder.iceStacks().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");
		// Both reference directions are resolved by the table's ICE stack collection; this class
		// adds only the null check.
		return objectTable.iceStacks().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(
			final CsObjectTable objectTable, final CsObjectTable.Builder builder
	) {
		checkNotNull(objectTable, "objectTable");
		// Writes the results into the caller's builder instead of returning a table.
		objectTable.iceStacks().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");
		return objectTable.iceStacks().getReferencingObjects(this);
	}

	@Override
	public void traverse(
			final CsObjectTable objectTable,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor
	) {
		checkNotNull(objectTable, "objectTable");
		// parent and visitedObjects pass through untouched, leaving the traversal state with the
		// caller.
		objectTable.iceStacks().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public Builder newBuilder() {
		// Returns a Builder seeded from this record; build() on it creates a new record.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(
			final boolean includeDefaults, final boolean includePrivateData,
			final CsConfigurationVariant variant
	) {
		// Unlike HTTP server options, ICE options receive includePrivateData too, bundled with
		// includeDefaults in a PbStoreOptions; variant is not used.
		return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
	}

	// -----------------------------------------------------------------------
	// static
	// -----------------------------------------------------------------------

	public static final class Builder extends CsObjectRecord.Builder<IceOptions> {

		/**
		 * Three factories, one per private constructor: new from a name and options, a copy of a
		 * record, or restoration from flags and a store.
		 */
		public static Builder newInstance(
				final CsObjectRecordName name, final IceOptions config
		) {
			return new Builder(name, config);
		}

		public static Builder copyOf(final IceStack source) {
			return new Builder(source);
		}

		public static Builder restore(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store
		) throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		// -----------------------------------------------------------------------
		// constructor
		// -----------------------------------------------------------------------

		private Builder(final CsObjectRecordName name, final IceOptions config) {
			super(name, config);
		}

		private Builder(final IceStack source) {
			super(source);
		}

		private Builder(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store
		) throws PbRestorationException {
			// The only constructor that gives SORT to the base class and can throw
			// PbRestorationException.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		// -----------------------------------------------------------------------
		// CsObjectRecord.Builder
		// -----------------------------------------------------------------------

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {
			// Setter overrides just cast the base result to this Builder, so chains keep the
			// concrete type and end in a build() that returns IceStack.
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(final boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(final boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(final boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(final boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public final Builder setName(final String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public final Builder setComment(final PbOptional<String> comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public final Builder setComment(final String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public final Builder setMetaData(final PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final IceOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public IceStack build() {
			return new IceStack(this);
		}

		@Override
		protected IceOptions restoreConfig(final PbOptional<PbStore> store) {
			checkNotNull(store, "store");
			// A missing stored config falls back to IceOptions.getDefaultInstance(); a present one
			// is parsed by IceOptions.restore.
			return store.isPresent() ? IceOptions.restore(store.get())
					: IceOptions.getDefaultInstance();
		}
	}

}
