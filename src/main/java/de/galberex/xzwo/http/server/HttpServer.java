/*
 * Models an HTTP server record of a CsObjectTable, whose settings are an HttpServerOptions value.
 * Records are created only through the nested Builder: fresh from a name and options, copied from
 * an existing record, or restored from flags and a PbStore, where restoreConfig falls back to
 * default options if no config was stored. Every table operation is delegated to the table's
 * httpServers() collection with this record as the argument, from membership and insertion to
 * replacement, reference lookup and traversal. Saving writes only the options and honours
 * includeDefaults alone.
 */
package de.galberex.xzwo.http.server;

import static de.galberex.pb.PbArguments.checkNotNull;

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

public final class HttpServer extends CsObjectRecord<HttpServerOptions> {
	/**
	 * Sort tag returned by both getSort overrides and handed to the base builder on restore.
	 */
	public static final PbSort SORT = PbSort.newInstance("HTTP_SERVER");

	// -----------------------------------------------------------------------
	// static
	// -----------------------------------------------------------------------

	public static HttpServer newInstance(
			final CsObjectRecordName name, final HttpServerOptions config
	) {
		return Builder.newInstance(name, config).build();
	}

	public static HttpServer restore(
			final CsObjectRecordName name,
			final boolean enabled,
			final boolean disabledHere,
			final boolean fallback,
			final PbStore store
	)
			throws PbRestorationException {
		// Restores from record flags the caller has already read plus the store. The Builder
		// constructor passes SORT, and any PbRestorationException propagates unchanged.
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	public static HttpServer restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException {
		// The generic restore takes the record type from the store itself, so the result may be a
		// record of another sort.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		// Rejecting here, with the actual sort in the message, gives a PbRestorationException
		// instead of a ClassCastException at the cast below.
		if (!(object instanceof HttpServer)) {
			throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
		}
		return (HttpServer) object;
	}

	// -----------------------------------------------------------------------
	// constructor
	// -----------------------------------------------------------------------

	private HttpServer(final Builder builder) {
		// Private, so build() on the Builder is the only way to create an instance.
		super(builder);
	}

	// -----------------------------------------------------------------------
	// CsObjectRecord
	// -----------------------------------------------------------------------

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");
		// Membership is checked only in the table's HTTP server collection.
		return objectTable.httpServers().contains(this);
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.httpServers().contains(this);
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.httpServers().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
			final CsObjectRecordName oldName,
			final CsObjectTable.Builder objectTableBuilder
	) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Puts this record in place of the entry known under oldName and returns the optional
		// result of the collection's replace unchanged.
		return objectTableBuilder.httpServers().replace(oldName, this);
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");
		// Lookups in both directions are answered by the table's HTTP server collection; this
		// method adds only the null check.
		return objectTable.httpServers().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(
			final CsObjectTable objectTable, final CsObjectTable.Builder builder
	) {
		checkNotNull(objectTable, "objectTable");
		// Fills the caller's builder rather than returning a new table, so several calls can add
		// to the same builder.
		objectTable.httpServers().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");
		return objectTable.httpServers().getReferencingObjects(this);
	}

	@Override
	public void traverse(
			final CsObjectTable objectTable,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor
	) {
		checkNotNull(objectTable, "objectTable");
		// The caller's parent and visitedObjects are passed through unchanged, so all traversal
		// state stays with the caller.
		objectTable.httpServers().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public Builder newBuilder() {
		// Seeds a Builder with this record through copyOf; build() on it then yields a new record.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(
			final boolean includeDefaults, final boolean includePrivateData,
			final CsConfigurationVariant variant
	) {
		// Only includeDefaults reaches the options store; includePrivateData and variant are not
		// used for HTTP server options.
		return getConfig().store(includeDefaults);
	}

	// -----------------------------------------------------------------------
	// static
	// -----------------------------------------------------------------------

	public static final class Builder extends CsObjectRecord.Builder<HttpServerOptions> {

		/**
		 * The three factories mirror the three private constructors: a fresh name and options, a
		 * copy of an existing record, or restoration from a store.
		 */
		public static Builder newInstance(
				final CsObjectRecordName name, final HttpServerOptions config
		) {
			return new Builder(name, config);
		}

		public static Builder copyOf(final HttpServer source) {
			return new Builder(source);
		}

		public static Builder restore(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store
		) throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		// -----------------------------------------------------------------------
		// constructor
		// -----------------------------------------------------------------------

		private Builder(final CsObjectRecordName name, final HttpServerOptions config) {
			super(name, config);
		}

		private Builder(final HttpServer source) {
			super(source);
		}

		private Builder(
				final CsObjectRecordName name,
				final boolean enabled,
				final boolean disabledHere,
				final boolean fallback,
				final PbStore store
		) throws PbRestorationException {
			// Unlike the other two constructors, this one also hands SORT to the base class and
			// may throw PbRestorationException.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		// -----------------------------------------------------------------------
		// CsObjectRecord.Builder
		// -----------------------------------------------------------------------

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {
			// Each setter override only narrows the return type by casting the base result, so
			// chained calls keep returning this Builder type.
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
		public final Builder setName(final String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public final Builder setComment(final PbOptional<String> comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public final Builder setComment(final String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public final Builder setMetaData(final PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final HttpServerOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public HttpServer build() {
			return new HttpServer(this);
		}

		@Override
		protected HttpServerOptions restoreConfig(final PbOptional<PbStore> store) {
			checkNotNull(store, "store");
			// An absent stored config yields HttpServerOptions.getDefaultInstance() instead of an
			// error; a present one is parsed by HttpServerOptions.restore.
			return store.isPresent() ? HttpServerOptions.restore(store.get())
					: HttpServerOptions.getDefaultInstance();
		}
	}

}
