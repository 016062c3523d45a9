/*
 * Represents an HTTP client as an object record whose configuration is an HttpClientOptions value
 * and whose sort is SORT. Every table-related override passes this record to
 * objectTable.httpClients() (or the builder's equivalent), so membership, adding, renaming,
 * reference lookup and traversal are all handled by that collection. Records are created through
 * the nested Builder: newInstance from a name and options, restore from stored flags and a store,
 * and copyOf through newBuilder for edits; build wraps the builder in a new HttpClient. The
 * Builder setters only narrow the return type so chained calls keep the subclass.
 */
package de.galberex.xzwo.http.client;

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

public final class HttpClient extends CsObjectRecord<HttpClientOptions> {

	/**
	 * Sort tag of this record kind; it is returned by getSort on both the record and its builder
	 * and passed to the base restore constructor.
	 */
	public final static PbSort SORT = PbSort.newInstance("HTTP_CLIENT");

	public static HttpClient newInstance(final CsObjectRecordName name, final HttpClientOptions config) {
		return Builder.newInstance(name, config).build();
	}

	public static HttpClient restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	public static HttpClient restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
		// The generic restore chooses the record type from the store; this overload then accepts
		// only an HttpClient and otherwise throws, naming the sort that was found.
		final CsObjectRecord<?> record = CsObjectRecord.restore(name, store);
		if (!(record instanceof HttpClient))
			throw PbRestorationException.newInstance("Invalid sort: " + record.getSort());
		return (HttpClient) record;
	}

	private HttpClient(final Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.httpClients().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.httpClients().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.httpClients().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.httpClients().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.httpClients().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder referencingObjectTableBuilder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.httpClients().addReferencingObjects(this, referencingObjectTableBuilder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.httpClients().getReferencingObjects(this);
	}

	@Override
	public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.httpClients().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final boolean includeDefaultValues, final boolean includePrivateData, final CsConfigurationVariant configVariant) {
		// Serialises only the options object through its own store method, passing on
		// includeDefaultValues.
		return getConfig().store(includeDefaultValues);
	}

	public static final class Builder extends CsObjectRecord.Builder<HttpClientOptions> {

		public static Builder newInstance(final CsObjectRecordName name, final HttpClientOptions config) {
			return new Builder(name, config);
		}

		public static Builder copyOf(final HttpClient objectRecord) {
			return new Builder(objectRecord);
		}

		public static Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store)
				throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(final CsObjectRecordName name, final HttpClientOptions config) {
			super(name, config);
		}

		private Builder(final HttpClient objectRecord) {
			super(objectRecord);
		}

		private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
			super(name, HttpClient.SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return HttpClient.SORT;
		}

		@Override
		protected HttpClientOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			if (store.isPresent())
				return HttpClientOptions.restore(store.get());
			return HttpClientOptions.getDefaultInstance();
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(boolean fallback) {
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
		public Builder setConfig(final HttpClientOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public HttpClient build() {
			return new HttpClient(this);
		}

	}

}
