/*
 * Defines the object record for a telephone route service whose configuration is a
 * TelrtRouteSvOptions, tagged with the sort TELRT_ROUTE_SV. It inherits name, enablement flags,
 * metadata and the store layout from CsObjectRecord. Each table operation here is passed to the
 * telrtRouteSvs section of a CsObjectTable or its builder. newInstance and the five-argument
 * restore go through the nested Builder, whose build hands itself to the private constructor. The
 * two-argument restore instead relies on the generic record restore and then checks the class of
 * the result.
 */
package de.galberex.xzwo.telrt.route;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.cs.CsConfigurationVariant;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreNormalization;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.restrt.route.RestrtRouteSv;

import java.util.HashSet;

public final class TelrtRouteSv extends CsObjectRecord<TelrtRouteSvOptions> {

	/**
	 * Sort tag handed to the superclass when restoring and returned by getSort on both the record
	 * and its builder.
	 */
	public static final PbSort SORT = PbSort.newInstance("TELRT_ROUTE_SV");
	/**
	 * Reuses the status item table of RestrtRouteSv, so both record kinds report the same status
	 * item names and types.
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = RestrtRouteSv.STATUS_ITEM_NAME_AND_TYPE_TABLE;

	public static TelrtRouteSv newInstance(final CsObjectRecordName name, final TelrtRouteSvOptions config) {
		return Builder.newInstance(name, config).build();
	}

	public static TelrtRouteSv restore(final CsObjectRecordName name, final boolean isEnabled, final boolean isDisabledHere, final boolean isFallback, final PbStore store) throws PbRestorationException {
		return Builder.restore(name, isEnabled, isDisabledHere, isFallback, store).build();
	}

	/**
	 * Lets the generic CsObjectRecord.restore pick the record class from the store, then accepts
	 * the result only if it is a TelrtRouteSv; any other record is refused with a
	 * PbRestorationException naming its sort.
	 */
	public static TelrtRouteSv restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (object instanceof TelrtRouteSv) {
			return (TelrtRouteSv) object;
		}
		throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
	}

	private TelrtRouteSv(final Builder builder) {
		super(builder);
	}

	@Override public PbSort getSort() { return SORT; }
	@Override public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() { return STATUS_ITEM_NAME_AND_TYPE_TABLE; }

	// ---------------------------------------------------------------------------------------------------------------
	// Object Table Selector Methods
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");
		// Membership is checked in the telrtRouteSvs section only, so a record held in another
		// section of the table is not found here.
		return objectTable.telrtRouteSvs().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.telrtRouteSvs().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.telrtRouteSvs().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Delegates the swap to the telrtRouteSvs section, keyed by oldName rather than this
		// record's own name, and passes the section's optional result back unchanged.
		return objectTableBuilder.telrtRouteSvs().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");
		// The reference queries and the traversal below all resolve links through the
		// telrtRouteSvs section, with this record as the starting point.
		return objectTable.telrtRouteSvs().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
		checkNotNull(objectTable, "objectTable");
		objectTable.telrtRouteSvs().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");
		return objectTable.telrtRouteSvs().getReferencingObjects(this);
	}

	@Override
	public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		checkNotNull(objectTable, "objectTable");
		// parent, visitedObjects and visitor are handed on untouched to the section's traverse.
		objectTable.telrtRouteSvs().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Store Methods
	// ---------------------------------------------------------------------------------------------------------------
	
	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
		// Stores the whole options value whatever includeDefaults, includePrivateData and variant
		// say, since none of the three is passed on.
		return getConfig().store();
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	// Builder
	// ---------------------------------------------------------------------------------------------------------------
	
	public static final class Builder extends CsObjectRecord.Builder<TelrtRouteSvOptions> {
		public static Builder newInstance(final CsObjectRecordName name, final TelrtRouteSvOptions config) {
			return new Builder(name, config);
		}

		public static Builder copyOf(final TelrtRouteSv source) {
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final boolean isEnabled, final boolean isDisabledHere, final boolean isFallback, final PbStore store) throws PbRestorationException {
			return new Builder(name, isEnabled, isDisabledHere, isFallback, store);
		}

		private Builder(final CsObjectRecordName name, final TelrtRouteSvOptions config) {
			super(name, config);
		}

		private Builder(final TelrtRouteSv source) {
			super(source);
		}

		private Builder(final CsObjectRecordName name, final boolean isEnabled, final boolean isDisabledHere, final boolean isFallback, final PbStore store) throws PbRestorationException {
			// Hands SORT together with the enablement flags and the store to the superclass, which
			// may throw PbRestorationException while reading the store.
			super(name, SORT, isEnabled, isDisabledHere, isFallback, store);
		}

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {
			// Each setter override calls the superclass setter and casts its result to this
			// Builder, so a chain of setters keeps this type and its build returns a TelrtRouteSv.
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
		public Builder setMetaData(final PbStore metaData, final PbStoreNormalization metaDataNormalization) {
			return (Builder) super.setMetaData(metaData, metaDataNormalization);
		}

		@Override
		public Builder setConfig(final TelrtRouteSvOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public TelrtRouteSv build() {
			return new TelrtRouteSv(this);
		}

		@Override
		protected TelrtRouteSvOptions restoreConfig(final PbOptional<PbStore> store) {
			checkNotNull(store, "store");
			// An absent config store yields the shared default options instead of failing, so a
			// stored record without a config still restores.
			return store.isPresent() ? TelrtRouteSvOptions.restore(store.get()) : TelrtRouteSvOptions.getDefaultInstance();
		}
	}
}
