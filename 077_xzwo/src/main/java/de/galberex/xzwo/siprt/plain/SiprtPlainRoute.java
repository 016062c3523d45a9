/*
 * Defines a named object record whose configuration is a SiprtPlainOptions value, and lets it be
 * created, copied and restored from a PbStore through its nested Builder. Every object-table
 * operation (membership, add, replace, reference lookup, traversal) is handed to the table's
 * siprtPlainRoutes() section, so this record type lives only in that section. Restoring goes
 * through the base CsObjectRecord.Builder, which calls back into restoreConfig to rebuild the
 * options.
 */
package de.galberex.xzwo.siprt.plain;

import de.galberex.cs.CsConfigurationVariant;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreNormalization;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

@SuppressWarnings({ "javadoc" })
public final class SiprtPlainRoute extends CsObjectRecord<SiprtPlainOptions> {

	public static final PbSort SORT = PbSort.newInstance("SIPRT_PLAIN_ROUTE");

	//
	// Static Methods
	//

	public static SiprtPlainRoute newInstance(final CsObjectRecordName name, final SiprtPlainOptions config) {
		// A new builder is built at once, so the record takes the given name and options with the
		// base builder's other settings.
		return Builder.newInstance(name, config).build();
	}

	public static SiprtPlainRoute restore(final CsObjectRecordName name, final boolean enabled,
			final boolean disabledHere, final boolean fallback, final PbStore store)
			throws PbRestorationException {
		// The stored flags are passed through unchanged, and only the config part is read from the
		// store, via restoreConfig.
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	public static SiprtPlainRoute restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException {
		// The generic restore picks the record type itself, so the result may be another kind of
		// record; the check below turns that case into a restoration error instead of a
		// ClassCastException.
		final CsObjectRecord<?> record = CsObjectRecord.restore(name, store);
		if (!(record instanceof SiprtPlainRoute)) {
			throw PbRestorationException.newInstance("Invalid sort: " + record.getSort());
		}
		return (SiprtPlainRoute) record;
	}

	//
	// Constructors
	//

	private SiprtPlainRoute(final Builder builder) {
		super(builder);
	}

	//
	// Public Methods
	//

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Only the siprtPlainRoutes() section is searched, so a record of this type in any other
		// section is not found.
		return objectTable.siprtPlainRoutes().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.siprtPlainRoutes().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Adding goes only into this type's section; any handling of duplicates is left to that
		// section's add.
		objectTableBuilder.siprtPlainRoutes().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName,
			final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// The result is what the section returns for the record replaced under oldName.
		return objectTableBuilder.siprtPlainRoutes().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// References are resolved within this record's own section of the given table, not by
		// scanning every section.
		return objectTable.siprtPlainRoutes().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Records that refer to this one are added into the caller's builder, not returned, so
		// repeated calls can collect into one builder.
		objectTable.siprtPlainRoutes().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.siprtPlainRoutes().getReferencingObjects(this);
	}

	@Override
	public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// The section does the walk; the shared visitedObjects set lets one traversal over many
		// records skip names it has already seen.
		objectTable.siprtPlainRoutes().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public Builder newBuilder() {
		// A copy builder starts from this record's current state, so setters then build a changed
		// record and leave this one as it is.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
		// The two flags become PbStoreOptions, which decide whether default values and private
		// data are written.
		return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
	}

	//
	// Builder
	//

	public static final class Builder extends CsObjectRecord.Builder<SiprtPlainOptions> {

		//
		// Static Methods
		//

		public static Builder newInstance(final CsObjectRecordName name, final SiprtPlainOptions config) {
			return new Builder(name, config);
		}

		public static Builder copyOf(final SiprtPlainRoute source) {
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final boolean enabled,
				final boolean disabledHere, final boolean fallback, final PbStore store)
				throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		//
		// Constructors
		//

		private Builder(final CsObjectRecordName name, final SiprtPlainOptions config) {
			super(name, config);
		}

		private Builder(final SiprtPlainRoute source) {
			super(source);
		}

		private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
				final boolean fallback, final PbStore store) throws PbRestorationException {
			// SORT is passed so the base restore knows the sort of record it is rebuilding,
			// alongside the stored flags.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		//
		// Public Methods
		//

		@Override
		public final PbSort getSort() {
			return SiprtPlainRoute.SORT;
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {
			// Each setter narrows the base builder's return type to this Builder, so a chain such
			// as setName(...).setConfig(...) keeps returning this type and build() returns a
			// SiprtPlainRoute.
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
		public Builder setConfig(final SiprtPlainOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public SiprtPlainRoute build() {
			return new SiprtPlainRoute(this);
		}

		//
		// Protected Methods
		//

		@Override
		protected SiprtPlainOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			// With no stored config the default options are used, so a record saved without a
			// config section restores with defaults instead of failing.
			return store.isPresent()
					? SiprtPlainOptions.restore(store.get())
					: SiprtPlainOptions.getDefaultInstance();
		}

	}

}
