/*
 * Represents a configuration record of the SIPCAP_AGENT sort that carries SipcapOptions, with a
 * Builder for creating, copying and restoring it. Records are built either from a name and options
 * through newInstance, or from a store through one of two restore paths: one where the caller
 * supplies the flags and the sort is fixed, and one where the generic CsObjectRecord restore reads
 * the sort and the result is type-checked. To change a record, a caller takes newBuilder, applies
 * setters and calls build to get a new record. Every table query on the record passes this
 * instance to the matching sipcapAgents operation of the table or table builder.
 */
package de.galberex.xzwo.sipcap;

import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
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

/**
 * Record of sort SIPCAP_AGENT whose configuration is a SipcapOptions. All table operations are
 * routed to the sipcapAgents section of the object table.
 */
public final class SipcapAgent extends CsObjectRecord<SipcapOptions> {

	/**
	 * Both the record and its Builder report this sort, and the Builder passes it when restoring,
	 * so changing the text changes which stored records are accepted as this type.
	 */
	public static final PbSort SORT = PbSort.newInstance("SIPCAP_AGENT");

	/**
	 * Only the name and options are given here; all other record flags stay as the base builder
	 * sets them.
	 */
	public static SipcapAgent newInstance(final CsObjectRecordName name, final SipcapOptions config) {
		return SipcapAgent.Builder.newInstance(name, config).build();
	}

	/**
	 * Unlike restore(name, store), the caller has already read the flags, and the sort is fixed to
	 * SORT instead of being taken from the store.
	 */
	public static SipcapAgent restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
		return SipcapAgent.Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	/**
	 * Restores a record of whatever sort the store names and rejects it unless that sort is
	 * SipcapAgent. This keeps the cast below from failing.
	 */
	public static SipcapAgent restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (!(object instanceof SipcapAgent)) {
			// The message names the sort that was actually restored, which helps tell a wrong
			// record type from a corrupt store.
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}

		return (SipcapAgent) object;
	}

	/**
	 * Only Builder.build calls this, so every instance is created through a builder.
	 */
	private SipcapAgent(final SipcapAgent.Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// The built-table and table-builder forms of containedIn look in the same section, so they
		// agree for the same contents.
		return objectTable.sipcapAgents().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.sipcapAgents().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		// The record adds itself to its own section, so callers can add records of mixed sorts
		// through one call without knowing each record's section.
		objectTableBuilder.sipcapAgents().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		// Whatever the section's replace returns for oldName is returned unchanged.
		return objectTableBuilder.sipcapAgents().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.sipcapAgents().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// Only objectTable is null-checked here; builder is handed on to the section unchecked.
		objectTable.sipcapAgents().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.sipcapAgents().getReferencingObjects(this);
	}

	@Override
	public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// visitedObjects is the caller's set and is passed through as it is, so one set can be
		// shared across a whole traversal.
		objectTable.sipcapAgents().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public SipcapAgent.Builder newBuilder() {
		// Starts from this record's current state, so an edited copy keeps every field that is not
		// set again.
		return SipcapAgent.Builder.copyOf(this);
	}

	/**
	 * The configuration variant is not used, so every variant stores the same options. Only the
	 * include-defaults and include-private-data flags affect the output.
	 */
	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
		// For example, storeConfig(false, false, anyVariant) gives options stored without defaults
		// and without private data, whatever the variant is.
		return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
	}

	/**
	 * Every setter is overridden only to narrow the return type to this Builder, so chained calls
	 * keep the subtype. A new setter in the base builder needs the same override here.
	 */
	public static final class Builder extends CsObjectRecord.Builder<SipcapOptions> {

		public static SipcapAgent.Builder newInstance(final CsObjectRecordName name, final SipcapOptions config) {
			return new SipcapAgent.Builder(name, config);
		}

		public static SipcapAgent.Builder copyOf(final SipcapAgent source) {
			return new SipcapAgent.Builder(source);
		}

		public static SipcapAgent.Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
			return new SipcapAgent.Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(final CsObjectRecordName name, final SipcapOptions config) {
			super(name, config);
		}

		private Builder(final SipcapAgent source) {
			super(source);
		}

		/**
		 * The sort is passed to the base restore so that stored data can be checked against
		 * SipcapAgent.
		 */
		private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
			// The flags and store are handed on unchanged to the base builder constructor along
			// with the sort.
			super(name, SipcapAgent.SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return SipcapAgent.SORT;
		}

		@Override
		public SipcapAgent.Builder setName(final CsObjectRecordName name) {
			// The cast succeeds only when the base setter returns this same builder, which keeps
			// each chained call on the SipcapAgent.Builder.
			return (SipcapAgent.Builder) super.setName(name);
		}

		@Override
		public SipcapAgent.Builder setEnabled(final boolean enabled) {
			return (SipcapAgent.Builder) super.setEnabled(enabled);
		}

		@Override
		public SipcapAgent.Builder setDisabledHere(final boolean disabledHere) {
			return (SipcapAgent.Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public SipcapAgent.Builder setFallback(final boolean fallback) {
			return (SipcapAgent.Builder) super.setFallback(fallback);
		}

		@Override
		public SipcapAgent.Builder setVisible(final boolean visible) {
			return (SipcapAgent.Builder) super.setVisible(visible);
		}

		@Override
		public SipcapAgent.Builder setProtected(final boolean value) {
			return (SipcapAgent.Builder) super.setProtected(value);
		}

		@Override
		public SipcapAgent.Builder setTrMark(final boolean trMark) {
			return (SipcapAgent.Builder) super.setTrMark(trMark);
		}

		@Override
		public SipcapAgent.Builder setName(final String name) {
			return (SipcapAgent.Builder) super.setName(name);
		}

		@Override
		public SipcapAgent.Builder setComment(final PbOptional<String> comment) {
			return (SipcapAgent.Builder) super.setComment(comment);
		}

		@Override
		public SipcapAgent.Builder setComment(final String comment) {
			return (SipcapAgent.Builder) super.setComment(comment);
		}

		@Override
		public SipcapAgent.Builder setMetaData(final PbStore metaData, final PbStoreNormalization metaDataNormalization) {
			return (SipcapAgent.Builder) super.setMetaData(metaData, metaDataNormalization);
		}

		@Override
		public SipcapAgent.Builder setConfig(final SipcapOptions config) {
			return (SipcapAgent.Builder) super.setConfig(config);
		}

		@Override
		public SipcapAgent build() {
			// The record is built from this builder's state, which the base record constructor
			// receives through super(builder).
			return new SipcapAgent(this);
		}

		/**
		 * A missing configuration store falls back to the default options, so a record saved
		 * without a configuration still restores.
		 */
		@Override
		protected SipcapOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");

			// An absent store gives the shared default options, and a present one is restored in
			// full by SipcapOptions.restore.
			return store.isPresent() ? SipcapOptions.restore(store.get()) : SipcapOptions.getDefaultInstance();
		}
	}
}
