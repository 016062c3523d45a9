/*
 * Represents a configured SMTP client as a named object record of sort SMTP_CLIENT whose
 * configuration is an SmtpClientOptions value. Records come into being only through the nested
 * Builder, either from a name and options, from a copy of an existing record, or by restoring from
 * a PbStore. Every table operation checks its argument and then hands itself to the SMTP client
 * section of a CsObjectTable or its builder, so lookup, replacement, reference queries and
 * traversal all live in that section. Storing and restoring the options go through
 * SmtpClientOptions.
 */
package de.galberex.xzwo.smtp.client;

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
 * The class is final and the constructor is private, so build() on the nested Builder is the only
 * way to create an instance.
 */
public final class SmtpClient extends CsObjectRecord<SmtpClientOptions> {

	// ---------------------------------- Constants -------------------------------------------------------------------

	public static final PbSort SORT = PbSort.newInstance("SMTP_CLIENT");

	// ---------------------------------- Factory Access --------------------------------------------------------------

	public static SmtpClient newInstance(CsObjectRecordName name, SmtpClientOptions config) {
		return Builder.newInstance(name, config).build();
	}

	public static SmtpClient restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
		PbStore store)
		throws PbRestorationException {
		// Restores the base record fields from the given flags and store in the builder, then
		// builds.
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	public static SmtpClient restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		// The generic restore can produce a record of any sort, so the result is checked before it
		// is cast. For example, a store holding a record of another sort ends in the exception
		// below, whose message names that sort.
		CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (!(object instanceof SmtpClient)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}
		return (SmtpClient)object;
	}

	// ---------------------------------- Construction ----------------------------------------------------------------

	private SmtpClient(Builder builder) {
		super(builder);
	}

	// ---------------------------------- CsObjectRecord --------------------------------------------------------------

	@Override
	public final PbSort getSort() {
		return SORT;
	}

	@Override
	public final boolean containedIn(CsObjectTable objectTable) {
		// Every table method checks its argument here before touching the smtpClients section, so
		// a null table fails at this check.
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.smtpClients().contains(this);
	}

	@Override
	public final boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.smtpClients().contains(this);
	}

	@Override
	public final void addTo(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.smtpClients().add(this);
	}

	@Override
	public final PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
		CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// The returned optional comes straight from the section's replace call for the record
		// stored under oldName.
		return objectTableBuilder.smtpClients().replace(oldName, this);
	}

	@Override
	public final CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.smtpClients().getReferencedObjects(this);
	}

	@Override
	public final void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.smtpClients().addReferencingObjects(this, builder);
	}

	@Override
	public final CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.smtpClients().getReferencingObjects(this);
	}

	@Override
	public final void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
		HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// visitedObjects and parent are passed through unchanged, and the section drives the
		// visitor.
		objectTable.smtpClients().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public final Builder newBuilder() {
		// Copies this record into a fresh builder, so edits there lead to a new record through
		// build() and leave this one as it is.
		return Builder.copyOf(this);
	}

	@Override
	protected final PbStore storeConfig(boolean includeDefaults,
		boolean includePrivateData,
		CsConfigurationVariant variant) {
		// Serialization of the configuration is left entirely to the options, which receive both
		// inclusion flags.
		return getConfig().store(includeDefaults, includePrivateData);
	}

	// ---------------------------------- Builder ---------------------------------------------------------------------

	public static final class Builder extends CsObjectRecord.Builder<SmtpClientOptions> {

		// ---------------------------------- Factory Access ----------------------------------------------------------

		public static Builder newInstance(CsObjectRecordName name, SmtpClientOptions config) {
			return new Builder(name, config);
		}

		public static Builder copyOf(SmtpClient source) {
			return new Builder(source);
		}

		public static Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
			PbStore store)
			throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		// ---------------------------------- Construction ------------------------------------------------------------

		private Builder(CsObjectRecordName name, SmtpClientOptions config) {
			super(name, config);
		}

		private Builder(SmtpClient source) {
			super(source);
		}

		private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
			throws PbRestorationException {
			// SORT is passed so that the base builder restores the record as an SMTP client. The
			// options part is obtained through restoreConfig below.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		// ---------------------------------- CsObjectRecord.Builder --------------------------------------------------

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public final Builder setName(CsObjectRecordName name) {
			// The base setter's result is cast back to Builder, so chained calls keep this type
			// and end in this class's build(). The same pattern holds for every setter that
			// follows.
			return (Builder)super.setName(name);
		}

		@Override
		public final Builder setEnabled(boolean enabled) {
			return (Builder)super.setEnabled(enabled);
		}

		@Override
		public final Builder setDisabledHere(boolean disabledHere) {
			return (Builder)super.setDisabledHere(disabledHere);
		}

		@Override
		public final Builder setFallback(boolean fallback) {
			return (Builder)super.setFallback(fallback);
		}

		@Override
		public final Builder setVisible(boolean visible) {
			return (Builder)super.setVisible(visible);
		}

		@Override
		public final Builder setProtected(boolean value) {
			return (Builder)super.setProtected(value);
		}

		@Override
		public final Builder setTrMark(boolean trMark) {
			return (Builder)super.setTrMark(trMark);
		}

		@Override
		public final Builder setName(String name) {
			return (Builder)super.setName(name);
		}

		@Override
		public final Builder setComment(PbOptional<String> comment) {
			return (Builder)super.setComment(comment);
		}

		@Override
		public final Builder setComment(String comment) {
			return (Builder)super.setComment(comment);
		}

		@Override
		public final Builder setMetaData(PbStore metaData) {
			return (Builder)super.setMetaData(metaData);
		}

		@Override
		public final Builder setConfig(SmtpClientOptions config) {
			return (Builder)super.setConfig(config);
		}

		// ---------------------------------- Operational Methods -----------------------------------------------------

		@Override
		public final SmtpClient build() {
			// Passes the whole builder state to the private constructor, which hands it to the
			// base record.
			return new SmtpClient(this);
		}

		// ---------------------------------- Implementation Details --------------------------------------------------

		@Override
		protected final SmtpClientOptions restoreConfig(PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			// A present store is decoded into options, while an empty one yields the default
			// options, so a record without stored configuration still gets a usable config.
			return store.isPresent() ? SmtpClientOptions.restore(store.get()) : SmtpClientOptions.getDefaultInstance();
		}
	}
}
