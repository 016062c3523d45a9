/*
 * Defines the media-domain kind of record in the CS object table: a CsObjectRecord whose
 * configuration is a MediaDomainOptions value and whose kind is tagged by the MEDIA_DOMAIN sort.
 * Each table-related override forwards to the table's mediaDomains() collection, so generic record
 * code can add, find, replace and walk records without knowing their kind. Records are built or
 * restored through the nested Builder. Its setters narrow the base builder's return type for
 * chaining, and its restoreConfig supplies default options when no config sub-store exists.
 */
package de.galberex.xzwo.media.domain;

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

public final class MediaDomain extends CsObjectRecord<MediaDomainOptions>
{
	/**
	 * The record and its builder both return this sort tag, and the builder passes it to the base
	 * builder on restore, which ties stored data to this record kind.
	 */
	public static final PbSort SORT = PbSort.newInstance("MEDIA_DOMAIN");

	public static MediaDomain newInstance(final CsObjectRecordName name, final MediaDomainOptions config)
	{
		return Builder.newInstance(name, config).build();
	}


	/**
	 * Restores from common flags that were already read out, plus the store. The three booleans go
	 * unchanged to the base builder together with SORT.
	 */
	public static MediaDomain restore(final CsObjectRecordName name,
	                                final boolean        enabled,
	                                final boolean        disabledHere,
	                                final boolean        fallback,
	                                final PbStore           store) throws PbRestorationException
	{
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}


	/**
	 * Lets the generic CsObjectRecord.restore pick the record kind from the store. Any other kind
	 * is rejected with a PbRestorationException that names the sort found, instead of failing on
	 * the cast.
	 */
	public static MediaDomain restore(final CsObjectRecordName name, final PbStore store)
		throws PbRestorationException
	{
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (!(object instanceof MediaDomain))
		{
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}

		return (MediaDomain) object;
	}


	private MediaDomain(final MediaDomain.Builder builder)
	{
		super(builder);
	}


	@Override
	public PbSort getSort()
	{
		return SORT;
	}


	@Override
	public boolean containedIn(final CsObjectTable objectTable)
	{
		// Each table operation from here on forwards to mediaDomains(), the collection for this
		// record kind, and passes this record for that collection to act on.
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.mediaDomains().contains(this);
	}


	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.mediaDomains().contains(this);
	}


	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		objectTableBuilder.mediaDomains().add(this);
	}


	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName prevName, final CsObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		// The earlier name is passed apart from this record, because the record's own name can
		// differ after setName on its builder.
		return objectTableBuilder.mediaDomains().replace(prevName, this);
	}


	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");

		// Reference queries read from the given table and return a table of related records.
		// addReferencingObjects instead writes into the caller's target builder.
		return objectTable.mediaDomains().getReferencedObjects(this);
	}


	@Override
	public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder targetObjectTableBuilder)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.mediaDomains().addReferencingObjects(this, targetObjectTableBuilder);
	}


	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.mediaDomains().getReferencingObjects(this);
	}


	@Override
	public void traverse(final CsObjectTable         objectTable,
	                      final PbOptional<    CsObjectRecord<?>> parent,
	                      final HashSet<CsObjectRecordName>          visitedObjects,
			              final CsObjectRecordVisitor                visitor)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");

		// The caller's visitedObjects set is handed on as the same mutable set, together with the
		// parent and the visitor.
		objectTable.mediaDomains().traverse(this, parent, visitedObjects, visitor);
	}


	@Override
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}


	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant configurationVariant)
	{
		// The config is serialised by MediaDomainOptions itself, with includeDefaults passed
		// through.
		return getConfig().store(includeDefaults);
	}


	/**
	 * Builder for media domains. Each overridden setter calls the base setter and casts its result
	 * back, so chains such as setName(..).setConfig(..) keep this type and end in a MediaDomain
	 * from build().
	 */
	public static final class Builder extends CsObjectRecord.Builder<MediaDomainOptions>
	{
		public static MediaDomain.Builder newInstance(final CsObjectRecordName name, final MediaDomainOptions config)
		{
			return new MediaDomain.Builder(name, config);
		}


		public static MediaDomain.Builder copyOf(final MediaDomain source)
		{
			return new MediaDomain.Builder(source);
		}


		public static MediaDomain.Builder restore(final CsObjectRecordName name,
		                                        final boolean               enabled,
		                                        final boolean               disabledHere,
		                                        final boolean               fallback,
		                                        final PbStore                  store)
			throws PbRestorationException
		{
			return new MediaDomain.Builder(name, enabled, disabledHere, fallback, store);
		}


		private Builder(final CsObjectRecordName name, final MediaDomainOptions config)
		{
			super(name, config);
		}


		private Builder(final MediaDomain source)
		{
			super(source);
		}


		private Builder(final CsObjectRecordName name,
		                final boolean               enabled,
		                final boolean               disabledHere,
		                final boolean               fallback,
		                final PbStore                  store)
			throws PbRestorationException
		{
			// The base constructor receives SORT alongside the three flags and the store, and it
			// may throw PbRestorationException as declared.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}


		/**
		 * Declared final so the builder's sort cannot drift from the record's getSort().
		 */
		@Override
		public final PbSort getSort()
		{
			return SORT;
		}


		@Override
		public MediaDomain.Builder setName(final CsObjectRecordName name)
		{
			return (MediaDomain.Builder) super.setName(name);
		}


		@Override
		public MediaDomain.Builder setEnabled(final boolean enabled)
		{
			return (MediaDomain.Builder) super.setEnabled(enabled);
		}


		@Override
		public MediaDomain.Builder setFallback(final boolean fallback)
		{
			return (MediaDomain.Builder) super.setFallback(fallback);
		}


		@Override
		public MediaDomain.Builder setDisabledHere(final boolean disabledHere)
		{
			return (MediaDomain.Builder) super.setDisabledHere(disabledHere);
		}


		@Override
		public MediaDomain.Builder setVisible(final boolean visible)
		{
			return (MediaDomain.Builder) super.setVisible(visible);
		}


		@Override
		public MediaDomain.Builder setProtected(final boolean _protected)
		{
			return (MediaDomain.Builder) super.setProtected(_protected);
		}


		@Override
		public MediaDomain.Builder setTrMark(final boolean trMark)
		{
			return (MediaDomain.Builder) super.setTrMark(trMark);
		}


		@Override
		public MediaDomain.Builder setName(final String name)
		{
			return (MediaDomain.Builder) super.setName(name);
		}


		@Override
		public MediaDomain.Builder setComment(final PbOptional<String> comment)
		{
			return (MediaDomain.Builder) super.setComment(comment);
		}


		@Override
		public MediaDomain.Builder setComment(final String comment)
		{
			return (MediaDomain.Builder) super.setComment(comment);
		}


		@Override
		public MediaDomain.Builder setMetaData(final PbStore metaData)
		{
			return (MediaDomain.Builder) super.setMetaData(metaData);
		}


		@Override
		public MediaDomain.Builder setConfig(final MediaDomainOptions config)
		{
			return (MediaDomain.Builder) super.setConfig(config);
		}


		/**
		 * Creates a new MediaDomain from the builder's current state; the private constructor
		 * hands the builder to the base class.
		 */
		@Override
		public MediaDomain build()
		{
			return new MediaDomain(this);
		}


		@Override
		protected MediaDomainOptions restoreConfig(final PbOptional<PbStore> store)
		{
			PbArguments.checkNotNull(store, "store");


			// An absent config store is not an error and yields
			// MediaDomainOptions.getDefaultInstance(), while a store that is present is parsed by
			// MediaDomainOptions.restore.
			return store.isPresent() ? MediaDomainOptions.restore(store.get()) : MediaDomainOptions.getDefaultInstance();
		}
	}
}
