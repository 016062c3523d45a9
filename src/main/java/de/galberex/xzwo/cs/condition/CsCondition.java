/*
 * Represents a condition record of sort CS_CONDITION whose configuration is a CsConditionOptions
 * and which exposes one boolean status item. Instances come only from the nested Builder, which
 * can start fresh, copy an existing record, or restore one from a PbStore. Every table operation
 * is handed to the csConditions() section of a CsObjectTable or its builder, with this record
 * passed along. Saving the configuration writes just the options' own store.
 */
package de.galberex.xzwo.cs.condition;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;

import java.util.HashSet;

public final class CsCondition extends CsObjectRecord<CsConditionOptions> {

	// Fields

	public static final PbSort SORT = PbSort.newInstance("CS_CONDITION");

	/**
	 * Sole entry of the status table built below, typed BOOL.
	 */
	public static final CsStatusItemName STATUS_ITEM_NAME_VALUE = CsStatusItemName.newInstance("csConditionValue");

	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;
	static {
		// Runs once at class load, so every instance returns this same shared table from
		// getCsStatusItemNameAndTypes.
		final CsStatusItemNameAndTypeTable.Builder b = CsStatusItemNameAndTypeTable.Builder.newInstance();
		b.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_VALUE, CsStatusItemType.BOOL));
		STATUS_ITEM_NAME_AND_TYPE_TABLE = b.build();
	}

	// Factories

	public static CsCondition newInstance(final CsObjectRecordName name, final CsConditionOptions config) {
		return CsCondition.Builder.newInstance(name, config).build();
	}

	/**
	 * The record flags go to the base builder together with SORT, and the configuration is rebuilt
	 * through Builder.restoreConfig.
	 */
	public static CsCondition restore(final CsObjectRecordName name, final boolean enabled,
			final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
		return CsCondition.Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	/**
	 * The generic restore picks the record kind from the stored data, so a store holding some
	 * other sort must be rejected here with a PbRestorationException naming that sort instead of
	 * failing at the cast.
	 */
	public static CsCondition restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException {
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (!(object instanceof CsCondition)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}
		return (CsCondition) object;
	}

	// Constructors

	private CsCondition(final CsCondition.Builder builder) {
		super(builder);
	}

	// Methods

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Membership is decided only by the condition section of the table, not by other sections.
	 */
	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.csConditions().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.csConditions().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.csConditions().add(this);
	}

	/**
	 * Asks the condition section to put this record in place of the entry registered under oldName
	 * and returns whatever PbOptional that section yields.
	 */
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName,
			final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.csConditions().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.csConditions().getReferencedObjects(this);
	}

	/**
	 * Adds results into the caller's builder instead of returning a new table, so several lookups
	 * can gather into one result.
	 */
	@Override
	public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder result) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.csConditions().addReferencingObjects(this, result);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.csConditions().getReferencingObjects(this);
	}

	/**
	 * The caller's visitedObjects set is handed on unchanged, so one set can be shared across a
	 * walk that spans several records.
	 */
	@Override
	public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.csConditions().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	@Override
	public CsCondition.Builder newBuilder() {
		return CsCondition.Builder.copyOf(this);
	}

	/**
	 * Only withDefaults affects the output; full and configVariant are ignored for conditions.
	 */
	@Override
	protected PbStore storeConfig(final boolean withDefaults, final boolean full,
			final CsConfigurationVariant configVariant) {
		return getConfig().store(withDefaults);
	}

	// Builder

	public static final class Builder extends CsObjectRecord.Builder<CsConditionOptions> {

		// Factories

		public static Builder newInstance(final CsObjectRecordName name, final CsConditionOptions config) {
			// New builder with the given name and options; the record flags start at whatever the
			// base builder sets.
			return new Builder(name, config);
		}

		public static Builder copyOf(final CsCondition source) {
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final boolean enabled,
				final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		// Constructors

		private Builder(final CsObjectRecordName name, final CsConditionOptions config) {
			super(name, config);
		}

		private Builder(final CsCondition source) {
			super(source);
		}

		/**
		 * Passing SORT lets the base class check or read the stored data for this record kind
		 * while restoring the flags and configuration.
		 */
		private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
				final boolean fallback, final PbStore store) throws PbRestorationException {
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		// Methods

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {
			// Narrows the base return type so chained calls stay on this Builder; the cast
			// succeeds only if the base setter returns a CsCondition.Builder.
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
		public Builder setProtected(final boolean protected_) {
			return (Builder) super.setProtected(protected_);
		}

		@Override
		public Builder setTrMark(final boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		/**
		 * Same narrowing as the other setters, for the String form of the name.
		 */
		@Override
		public Builder setName(final String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(final PbOptional<String> comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setComment(final String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		/**
		 * The options object is stored as given; it is immutable, so later builder changes cannot
		 * alter it.
		 */
		@Override
		public Builder setConfig(final CsConditionOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public CsCondition build() {
			return new CsCondition(this);
		}

		@Override
		protected CsConditionOptions restoreConfig(final PbOptional<PbStore> store) {
			// A null wrapper is rejected, while an absent store yields the shared default options
			// (default ruleset, no hysteresis ruleset, hold times at default) rather than an
			// error.
			PbArguments.checkNotNull(store, "store");
			return store.isPresent() ? CsConditionOptions.restore(store.get()) : CsConditionOptions
					.getDefaultInstance();
		}

	}

}
