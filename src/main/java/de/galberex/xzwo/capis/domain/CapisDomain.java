/*
 * Models a CAPI domain as an object record whose configuration is a CapisDomainOptions value and
 * whose sort is the fixed SORT constant. Records are made only through the nested Builder, which
 * starts from a name and options, from a copy of an existing record, or from a store plus the
 * enabled, disabledHere and fallback flags. Every object-table operation hands this record to the
 * table's capisDomains() collection, on either a finished table or a table builder. Writing the
 * configuration is left to the options' own store method.
 */
package de.galberex.xzwo.capis.domain;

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

/**
 * Represents a CAPI domain.
 *
 */
public final class CapisDomain
		extends
		CsObjectRecord<CapisDomainOptions> {
	
	/**
	 * The record and its builder both return this sort, and the restoring builder passes it to its
	 * superclass, so it is what marks a stored or tabled record as a CAPI domain.
	 */
	public static final PbSort SORT = PbSort.newInstance("CAPIS_DOMAIN");
	
	public static CapisDomain newInstance(final CsObjectRecordName name,
	                                      final CapisDomainOptions config) {
		
		return Builder.newInstance(name,
		        config).build();
	}
	
	public static CapisDomain restore(final CsObjectRecordName name,
	                                  final boolean enabled,
	                                  final boolean disabledHere,
	                                  final boolean fallback,
	                                  final PbStore store)
	        throws PbRestorationException {
		
		return Builder.restore(name,
		        enabled,
		        disabledHere,
		        fallback,
		        store).build();
	}
	
	public static CapisDomain restore(final CsObjectRecordName name,
	                                  final PbStore store)
	        throws PbRestorationException {
		
		// The generic restore reads whatever record the store holds; a record of any other sort is
		// rejected with a PbRestorationException that names its sort.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name,
		        store);
		
		if (!(object instanceof CapisDomain))
			throw PbRestorationException.newInstance("Invalid sort: "
			        + object.getSort());
		
		return (CapisDomain) object;
	}
	
	private CapisDomain(final Builder builder) {
		
		super(builder);
	}
	
	@Override
	public PbSort getSort() {
		
		return SORT;
	}
	
	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		
		PbArguments.checkNotNull(objectTable,
		        "objectTable");
		
		// Delegate.
		return objectTable.capisDomains().contains(this);
	}
	
	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		
		PbArguments.checkNotNull(objectTableBuilder,
				"objectTableBuilder");
		
		// Delegate.
		return objectTableBuilder.capisDomains().contains(this);
	}
	
	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		
		PbArguments.checkNotNull(objectTableBuilder,
		        "objectTableBuilder");
		
		// Delegate.
		objectTableBuilder.capisDomains().add(this);
	}
	
	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName,
	                                                         final CsObjectTable.Builder objectTableBuilder) {
		
		PbArguments.checkNotNull(objectTableBuilder,
		        "objectTableBuilder");
		
		// Delegate.
		return objectTableBuilder.capisDomains().replace(oldName,
		        this);
	}
	
	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		
		PbArguments.checkNotNull(objectTable,
		        "objectTable");
		
		return objectTable.capisDomains().getReferencedObjects(this);
	}
	
	@Override
	public void addReferencingObjects(final CsObjectTable objectTable,
	                                  final CsObjectTable.Builder builder) {
		
		PbArguments.checkNotNull(objectTable,
				"objectTable");
		
		// Unlike getReferencingObjects, this fills the caller's builder instead of returning a new
		// table.
		objectTable.capisDomains().addReferencingObjects(this,
				        builder);
	}
	
	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		
		PbArguments.checkNotNull(objectTable,
		        "objectTable");
		
		return objectTable.capisDomains().getReferencingObjects(this);
	}
	
	@Override
	public void traverse(final CsObjectTable objectTable,
	                     final PbOptional<CsObjectRecord<?>> parent,
	                     final HashSet<CsObjectRecordName> visitedObjects,
	                     final CsObjectRecordVisitor visitor) {
		
		PbArguments.checkNotNull(objectTable,
		        "objectTable");
		
		// The parent and the visitedObjects set are passed on unchanged, so the caller's set is
		// the one the collection works with.
		objectTable.capisDomains().traverse(this,
		        parent,
		        visitedObjects,
		        visitor);
	}
	
	@Override
	public Builder newBuilder() {
		
		// A new builder is started from this record's state through copyOf, and a changed record
		// comes from building it.
		return Builder.copyOf(this);
	}
	
	@Override
	protected PbStore storeConfig(final boolean includeDefaults,
	                              final boolean includePrivateData,
	                              final CsConfigurationVariant variant) {
		
		// Delegate.
		return getConfig().store();
	}

	/**
	 * Builds {@link CapisDomain} instances.
	 *
	 */
	public static final class Builder
			extends
			CsObjectRecord.Builder<CapisDomainOptions> {

		/**
		 * Returns a new {@link Builder} instance with the given name and
		 * configuration.
		 */
		public static Builder newInstance(final CsObjectRecordName name,
		                                  final CapisDomainOptions config) {

			return new Builder(name,
			                   config);
		}

		/**
		 * Returns a new {@link Builder} instance initialized with the given
		 * {@link CapisDomain}.
		 */
		public static Builder copyOf(final CapisDomain source) {

			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name,
		                              final boolean enabled,
		                              final boolean disabledHere,
		                              final boolean fallback,
		                              final PbStore store)
				throws PbRestorationException {

			return new Builder(name,
			                   enabled,
			                   disabledHere,
			                   fallback,
			                   store);
		}

		private Builder(final CsObjectRecordName name,
		                final CapisDomainOptions config) {

			super(name,
			      config);
		}

		private Builder(final CapisDomain source) {

			super(source);
		}

		private Builder(final CsObjectRecordName name,
		                final boolean enabled,
		                final boolean disabledHere,
		                final boolean fallback,
		                final PbStore store)
				throws PbRestorationException {

			// SORT is passed here so the superclass restore is told which record sort it is
			// reading.
			super(name,
			      SORT,
			      enabled,
			      disabledHere,
			      fallback,
			      store);
		}

		@Override
		public final PbSort getSort() {

			return SORT;
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {

			// Each setter override narrows the return type to this Builder, so chained calls keep
			// access to build() returning CapisDomain.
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
		public Builder setProtected(final boolean _protected) {

			return (Builder) super.setProtected(_protected);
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
		public Builder setMetaData(final PbStore metaData) {

			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final CapisDomainOptions config) {

			return (Builder) super.setConfig(config);
		}

		@Override
		public CapisDomain build() {

			return new CapisDomain(this);
		}

		@Override
		protected CapisDomainOptions restoreConfig(final PbOptional<PbStore> store)
		        throws PbRestorationException {

			PbArguments.checkNotNull(store,
					"store");

			// With no stored configuration the shared default options are used: no stack names, no
			// IPC server name and no unknown entries.
			return (store.isPresent()) ? CapisDomainOptions.restore(store.get()): CapisDomainOptions.getDefaultInstance();
		}
	}
}
