/*
 * Represents an object record whose configuration is a PbStore kept as is, marked by the CS_STUB
 * sort. Membership, adding, replacing, reference lookups and traversal all delegate to the object
 * table's csStubs collection and pass this record along. Its Builder mirrors the base builder and
 * narrows each setter's return type. On restoration the Builder uses the stored config, or an
 * empty store when there is none, and storeConfig hands the config back unchanged.
 */
package de.galberex.xzwo.cs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

public final class CsStub extends CsObjectRecord<PbStore> {
	/**
	 * Returned by both getSort overrides and passed to the base builder when restoring, so stored
	 * stubs carry this sort.
	 */
	public static final PbSort SORT = PbSort.newInstance("CS_STUB");

	public static CsStub newInstance(final CsObjectRecordName name, final PbStore config) {
		return CsStub.Builder.newInstance(name, config).build();
	}

	/**
	 * Restores from flags that have already been read plus the config store, by way of
	 * Builder.restore.
	 */
	public static CsStub restore(
			final CsObjectRecordName name,
			final boolean enabled,
			final boolean disabledHere,
			final boolean fallback,
			final PbStore store)
	throws PbRestorationException {
		return CsStub.Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	/**
	 * Lets the base class restore whatever record the store holds, then fails with
	 * PbRestorationException naming the found sort if the result is not a stub.
	 */
	public static CsStub restore(final CsObjectRecordName name, final PbStore store)
	throws PbRestorationException {
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

		if (!(object instanceof CsStub)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}

		return (CsStub) object;
	}

	private CsStub(final CsStub.Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Looks only in the table's stub collection.
		return objectTable.csStubs().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.csStubs().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.csStubs().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName,
			final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Returns whatever the stub collection's replace yields for oldName, as an optional
		// record.
		return objectTableBuilder.csStubs().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.csStubs().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final CsObjectTable objectTable,
			final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Delegates to the stub collection, which receives builder as the table to fill.
		objectTable.csStubs().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.csStubs().getReferencingObjects(this);
	}

	@Override
	public void traverse(
			final CsObjectTable objectTable,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// parent, visitedObjects and visitor pass straight through to the stub collection's
		// traversal.
		objectTable.csStubs().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public CsStub.Builder newBuilder() {
		return CsStub.Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(
			final boolean includeDefaults,
			final boolean includePrivateData,
			final CsConfigurationVariant variant) {
		// includeDefaults, includePrivateData and variant have no effect on a stub, since the held
		// store is returned directly.
		return getConfig();
	}

	/**
	 * Each setter override only casts the base result to CsStub.Builder so that chained calls keep
	 * the stub type; the cast relies on the base setters returning this builder.
	 */
	public static final class Builder
	extends CsObjectRecord.Builder<PbStore> {
		public static CsStub.Builder newInstance(
				final CsObjectRecordName name,
				final PbStore config) {
			return new CsStub.Builder(name, config);
		}

		public static CsStub.Builder copyOf(final CsStub source) {
			return new CsStub.Builder(source);
		}

		/**
		 * Passes SORT to the base restoring constructor along with the flags and store, and
		 * propagates any PbRestorationException it throws.
		 */
		public static CsStub.Builder restore(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store)
		throws PbRestorationException {
			return new CsStub.Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(
				final CsObjectRecordName name,
				final PbStore config) {
			super(name, config);
		}

		private Builder(final CsStub source) {
			super(source);
		}

		private Builder(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store)
		throws PbRestorationException {
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public CsStub.Builder setName(final CsObjectRecordName name) {
			return (CsStub.Builder) super.setName(name);
		}

		@Override
		public CsStub.Builder setEnabled(final boolean enabled) {
			return (CsStub.Builder) super.setEnabled(enabled);
		}

		@Override
		public CsStub.Builder setDisabledHere(final boolean disabledHere) {
			return (CsStub.Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public CsStub.Builder setFallback(final boolean fallback) {
			return (CsStub.Builder) super.setFallback(fallback);
		}

		@Override
		public CsStub.Builder setVisible(final boolean visible) {
			return (CsStub.Builder) super.setVisible(visible);
		}

		@Override
		public CsStub.Builder setProtected(final boolean value) {
			return (CsStub.Builder) super.setProtected(value);
		}

		@Override
		public CsStub.Builder setTrMark(final boolean trMark) {
			return (CsStub.Builder) super.setTrMark(trMark);
		}

		@Override
		public CsStub.Builder setName(final String name) {
			return (CsStub.Builder) super.setName(name);
		}

		@Override
		public CsStub.Builder setComment(final PbOptional<String> comment) {
			return (CsStub.Builder) super.setComment(comment);
		}

		@Override
		public CsStub.Builder setComment(final String comment) {
			return (CsStub.Builder) super.setComment(comment);
		}

		@Override
		public CsStub.Builder setMetaData(final PbStore metaData) {
			return (CsStub.Builder) super.setMetaData(metaData);
		}

		@Override
		public CsStub.Builder setConfig(final PbStore config) {
			return (CsStub.Builder) super.setConfig(config);
		}

		@Override
		public CsStub build() {
			return new CsStub(this);
		}

		/**
		 * An absent config becomes PbStore's empty instance, so a restored stub always has a
		 * non-null config.
		 */
		@Override
		protected PbStore restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			return store.orElse(PbStore.getEmptyInstance());
		}
	}
}
