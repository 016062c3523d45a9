/*
 * Defines the record of sort TELRT_ROUTE_SV, whose configuration is a TelrtRouteSvOptions and
 * which is created only through its nested Builder. Every creation path (new instance, restore
 * from flags and store, copy) ends in Builder.build, which hands the builder to the superclass
 * constructor. Table membership, insertion, replacement, reference lookups and traversal each
 * delegate to the telrtRouteSvs section of a CsObjectTable or its builder, so that section holds
 * the record's relationships. Status items are shared with RestrtRouteSv, and the stored config is
 * always the options' full store.
 */
package de.galberex.xzwo.telrt.route;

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
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.restrt.route.RestrtRouteSv;

import java.util.HashSet;

/**
 * TEL route
 * 
 */
public final class TelrtRouteSv extends CsObjectRecord<TelrtRouteSvOptions>
{

	/* types */

	public static final PbSort SORT = PbSort.newInstance("TELRT_ROUTE_SV");

	/**
	 * This is the same table object as RestrtRouteSv's, so both sorts report identical status item
	 * names and types, and any change to that table applies here too.
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = //
			RestrtRouteSv.STATUS_ITEM_NAME_AND_TYPE_TABLE;

	/* functions */

	public static TelrtRouteSv newInstance(final CsObjectRecordName name, final TelrtRouteSvOptions config)
	{
		return Builder.newInstance(name, config).build();
	}

	/**
	 * @throws PbRestorationException
	 *             if failed
	 */
	public static TelrtRouteSv restore( //
			final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
			final PbStore store) throws PbRestorationException
	{
		// Flags come from the arguments and the config from the store; the Builder's restore
		// constructor also passes SORT to the superclass.
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	/**
	 * @throws PbRestorationException
	 *             if failed
	 */
	public static TelrtRouteSv restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException
	{
		// The generic restore picks the concrete record from the store, so this overload accepts
		// only a TelrtRouteSv and reports any other sort as a PbRestorationException naming that
		// sort.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (object instanceof TelrtRouteSv)
		{
			return (TelrtRouteSv) object;
		}
		throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
	}

	/* constructor */

	private TelrtRouteSv(final Builder builder)
	{
		super(builder);
	}

	/* queries */

	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes()
	{
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/**
	 * All three parameters are ignored: unknown options are always written because
	 * TelrtRouteSvOptions.store merges them back in, and the variant does not change the result.
	 */
	@Override
	protected PbStore storeConfig( //
			final boolean storeUnknownOptions, final boolean storeHiddenOptions, //
			final CsConfigurationVariant variant)
	{
		return getConfig().store();
	}

	/**
	 * Looks only in the telrtRouteSvs section, matching the section that addTo and replaceIn write
	 * to.
	 */
	@Override
	public boolean containedIn(final CsObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telrtRouteSvs().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.telrtRouteSvs().contains(this);
	}

	/* commands */

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.telrtRouteSvs().add(this);
	}

	/**
	 * The returned optional is whatever the section's replace yields for oldName and this record;
	 * nothing is added here.
	 */
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn( //
			final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.telrtRouteSvs().replace(oldName, this);
	}

	/* object relationships */

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telrtRouteSvs().getReferencedObjects(this);
	}

	/**
	 * Unlike getReferencingObjects, this fills the caller's builder instead of returning a new
	 * table, so several records can add into one result.
	 */
	@Override
	public void addReferencingObjects( //
			final CsObjectTable objectTable, final CsObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.telrtRouteSvs().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telrtRouteSvs().getReferencingObjects(this);
	}

	/**
	 * parent, visitedObjects and visitor are forwarded unchanged, so the caller's set carries the
	 * visited names across the whole walk.
	 */
	@Override
	public void traverse( //
			final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent, //
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.telrtRouteSvs().traverse(this, parent, visitedObjects, visitor);
	}

	/* builder constructor */

	@Override
	public Builder newBuilder()
	{
		// Seeds a builder with this record's current state; build on it yields a separate record.
		return Builder.copyOf(this);
	}

	/* builder nested classes */

	public final static class Builder //
			extends CsObjectRecord.Builder<TelrtRouteSvOptions>
	{

		/* functions */

		public static Builder newInstance(final CsObjectRecordName name, final TelrtRouteSvOptions config)
		{
			return new Builder(name, config);
		}

		public static Builder copyOf(final TelrtRouteSv source)
		{
			return new Builder(source);
		}

		/**
		 * @throws PbRestorationException
		 *             if failed
		 */
		public static Builder restore( //
				final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
				final PbStore store) throws PbRestorationException
		{
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		/* constructor */

		private Builder(final CsObjectRecordName name, final TelrtRouteSvOptions config)
		{
			super(name, config);
		}

		private Builder(final TelrtRouteSv source)
		{
			super(source);
		}

		/**
		 * @throws PbRestorationException
		 *             if failed
		 */
		private Builder( //
				final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
				final PbStore store) throws PbRestorationException
		{
			// Only this constructor passes SORT to the superclass together with the restored flags
			// and store.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		/* queries */

		@Override
		public final PbSort getSort()
		{
			return SORT;
		}

		/* commands */

		@Override
		public Builder setName(final CsObjectRecordName name)
		{
			// Each setter overrides only to narrow the return type so chained calls keep this
			// Builder type; the cast relies on the superclass setter returning this builder.
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled)
		{
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(final boolean disabledHere)
		{
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback)
		{
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(final boolean visible)
		{
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(final boolean protect)
		{
			return (Builder) super.setProtected(protect);
		}

		@Override
		public Builder setTrMark(final boolean trMark)
		{
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(final String name)
		{
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(final PbOptional<String> comment)
		{
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setComment(final String comment)
		{
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData)
		{
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final TelrtRouteSvOptions config)
		{
			return (Builder) super.setConfig(config);
		}

		/* builder constructor */

		@Override
		public TelrtRouteSv build()
		{
			return new TelrtRouteSv(this);
		}

		/* utility methods */

		@Override
		protected TelrtRouteSvOptions restoreConfig(final PbOptional<PbStore> store)
		{
			// An absent store gives the shared default options (empty backend name, empty unknown
			// options); a present one is parsed by TelrtRouteSvOptions.restore.
			PbArguments.checkNotNull(store, "store");
			return store.isPresent() ? //
					TelrtRouteSvOptions.restore(store.get()) : //
					TelrtRouteSvOptions.getDefaultInstance();
		}

	}

}
