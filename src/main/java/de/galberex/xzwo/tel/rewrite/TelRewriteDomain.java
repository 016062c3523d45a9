/*
 * Defines an object record whose configuration is a TelRewriteDomainOptions, tagged with the sort
 * TEL_REWRITE_DOMAIN. Instances come only from the nested Builder: fresh from a name and options,
 * copied from an existing record, or restored from stored flags and a PbStore. Membership,
 * insertion, replacement, reference lookups and traversal all hand this record to the
 * telRewriteDomains collection of the table or table builder passed in. The record itself holds no
 * table state.
 */
package de.galberex.xzwo.tel.rewrite;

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

import java.util.HashSet;

public final class TelRewriteDomain extends CsObjectRecord<TelRewriteDomainOptions> {
	/**
	 * Passed to the superclass when restoring, and returned by getSort on both the builder and the
	 * record.
	 */
	public static final PbSort SORT = PbSort.newInstance("TEL_REWRITE_DOMAIN");
	public static final class Builder
		extends CsObjectRecord.Builder<TelRewriteDomainOptions>
	{
		public static Builder newInstance(final CsObjectRecordName name, final TelRewriteDomainOptions config) {
			return new Builder(name, config);
		}
		public static Builder copyOf(final TelRewriteDomain source) {
			return new Builder(source);
		}
		/**
		 * Rebuilds from persisted state: the three flags are taken as given, and config is handed,
		 * together with SORT, to the superclass constructor, which may throw
		 * PbRestorationException.
		 */
		public static TelRewriteDomain.Builder restore(
			final CsObjectRecordName name,
			final boolean enabled,
			final boolean disabledHere,
			final boolean fallback,
			final PbStore config
		)
			throws PbRestorationException
		{
			return new TelRewriteDomain.Builder(name, enabled, disabledHere, fallback, config);
		}
		private Builder(final CsObjectRecordName name, final TelRewriteDomainOptions config) {
			super(name, config);
		}
		private Builder(final TelRewriteDomain source) {
			super(source);
		}
		private Builder(
			final CsObjectRecordName name,
			final boolean enabled,
			final boolean disabledHere,
			final boolean fallback,
			final PbStore config
		)
			throws PbRestorationException
		{
			super(name, SORT, enabled, disabledHere, fallback, config);
		}
		@Override
		public final PbSort getSort() {
			return SORT;
		}
		/**
		 * Each setter override only narrows the return type by casting the superclass result, so
		 * calls can chain and still end in a TelRewriteDomain build(). The cast succeeds only if
		 * the superclass returns a TelRewriteDomain.Builder.
		 */
		@Override
		public Builder setName(final CsObjectRecordName name) {
			return (Builder) super.setName(name);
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
		public Builder setMetaData(final PbStore value) {
			return (Builder) super.setMetaData(value);
		}
		@Override
		public Builder setConfig(final TelRewriteDomainOptions value) {
			return (Builder) super.setConfig(value);
		}
		@Override
		public TelRewriteDomain build() {
			return new TelRewriteDomain(this);
		}
		/**
		 * A null optional is rejected. A missing store yields the shared default options rather
		 * than an error, and a present one is parsed by TelRewriteDomainOptions.restore.
		 */
		@Override
		protected TelRewriteDomainOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			return store.isPresent()
				? TelRewriteDomainOptions.restore(store.get())
				: TelRewriteDomainOptions.getDefaultInstance();
		}
	}
	public static TelRewriteDomain newInstance(final CsObjectRecordName name, final TelRewriteDomainOptions config) {
		return TelRewriteDomain.Builder.newInstance(name, config).build();
	}
	public static TelRewriteDomain restore(
		final CsObjectRecordName name,
		final boolean enabled,
		final boolean disabledHere,
		final boolean fallback,
		final PbStore config
	)
		throws PbRestorationException
	{
		return TelRewriteDomain.Builder.restore(name, enabled, disabledHere, fallback, config).build();
	}
	/**
	 * Restores through the generic CsObjectRecord.restore, whose result may be any record type,
	 * then rejects anything that is not a TelRewriteDomain. A store of another sort therefore
	 * throws PbRestorationException naming that sort instead of failing with a ClassCastException.
	 */
	public static TelRewriteDomain restore(final CsObjectRecordName name, final PbStore config)
		throws PbRestorationException
	{
		final CsObjectRecord<?> base = CsObjectRecord.restore(name, config);
		if (!(base instanceof TelRewriteDomain)) {
			throw PbRestorationException.newInstance(
				"Invalid sort: " + base.getSort()
			);
		}
		return (TelRewriteDomain) base;
	}
	private TelRewriteDomain(final TelRewriteDomain.Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * The membership, add, replace and reference methods below all pass this record to the table's
	 * telRewriteDomains part, so matching and duplicate handling are decided there, not here.
	 */
	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telRewriteDomains().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.telRewriteDomains().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.telRewriteDomains().add(this);
	}

	/**
	 * oldName is not checked here and is passed through as is; the optional result comes straight
	 * from the collection's replace.
	 */
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
		final CsObjectRecordName oldName,
		final CsObjectTable.Builder objectTableBuilder
	) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.telRewriteDomains().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telRewriteDomains().getReferencedObjects(this);
	}

	/**
	 * Unlike the query methods, this writes into the supplied resultTable instead of returning a
	 * new table. Only objectTable is null-checked.
	 */
	@Override
	public void addReferencingObjects(
		final CsObjectTable objectTable,
		final CsObjectTable.Builder resultTable
	) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.telRewriteDomains().addReferencingObjects(this, resultTable);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telRewriteDomains().getReferencingObjects(this);
	}

	/**
	 * The caller's visitedObjects set, parent and visitor are passed on as is; only objectTable is
	 * null-checked here.
	 */
	@Override
	public void traverse(
		final CsObjectTable objectTable,
		final PbOptional<CsObjectRecord<?>> parent,
		final HashSet<CsObjectRecordName> visitedObjects,
		final CsObjectRecordVisitor visitor
	) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.telRewriteDomains().traverse(
			this,
			parent,
			visitedObjects,
			visitor
		);
	}

	/**
	 * Starts a builder from this record's current values; build() on it yields a separate
	 * TelRewriteDomain.
	 */
	@Override
	public TelRewriteDomain.Builder newBuilder() {
		return TelRewriteDomain.Builder.copyOf(this);
	}

	/**
	 * The result depends only on the options: includeDefaults, includePrivate and variant are
	 * ignored. Every call therefore stores the same full options, including any unknown options
	 * kept from restore.
	 */
	@Override
	protected PbStore storeConfig(
		final boolean includeDefaults,
		final boolean includePrivate,
		final CsConfigurationVariant variant
	) {
		return getConfig().store();
	}
}
