/*
 * Represents an HTTP client record of sort HTTP_CLIENT whose configuration is an HttpClientOptions
 * value, and fits it into the generic CsObjectRecord methods. Instances come only from the nested
 * Builder: by newInstance for fresh records, by newBuilder for copies, or by the restore methods
 * for stored ones. Every table method checks its argument and then hands the record to the
 * httpClients() part of the given table or table builder, so membership, replacement, reference
 * lookups and traversal are all decided there. Stored configuration is written and read back
 * through HttpClientOptions.
 */
package de.galberex.xzwo.http.client;

import de.galberex.cs.CsConfigurationVariant;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreNormalization;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

public final class HttpClient extends CsObjectRecord<HttpClientOptions> {

  /**
   * Sort tag reported by both the record and its builder, and passed to the base restore
   * constructor so the stored data is read as this sort.
   */
  public final static PbSort SORT = PbSort.newInstance("HTTP_CLIENT");

  public static HttpClient newInstance(CsObjectRecordName name, HttpClientOptions options) {
    return HttpClient.Builder.newInstance(name, options).build();
  }

  /**
   * Use when the caller has already read the record flags; output is passed on unchanged to the
   * builder's restore constructor.
   */
  public static HttpClient restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
      PbStore output) throws PbRestorationException {

    return HttpClient.Builder.restore(name, enabled, disabledHere, fallback, output).build();
  }

  /**
   * Goes through the generic CsObjectRecord.restore, which can yield a record of any sort.
   * Anything that is not an HttpClient is rejected with a PbRestorationException that names the
   * sort found, so this overload also fits when the stored sort is not known in advance.
   */
  public static HttpClient restore(CsObjectRecordName name, PbStore output)
      throws PbRestorationException {

    CsObjectRecord<?> object = CsObjectRecord.restore(name, output);
    if (!(object instanceof HttpClient))
      throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
    return (HttpClient) object;
  }

  /**
   * Private so that records are created only through Builder.build.
   */
  private HttpClient(final HttpClient.Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Delegates to the httpClients part of the table, so an HTTP client is looked up only among
    // other HTTP clients.
    return objectTable.httpClients().contains(this);
  }

  @Override
  public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    return objectTableBuilder.httpClients().contains(this);
  }

  @Override
  public void addTo(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    objectTableBuilder.httpClients().add(this);
  }

  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
      CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    // The optional result comes from the httpClients part for oldName and is returned as is.
    return objectTableBuilder.httpClients().replace(oldName, this);
  }

  @Override
  public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.httpClients().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder referencingObjectsBuilder) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    objectTable.httpClients().addReferencingObjects(this, referencingObjectsBuilder);
  }

  @Override
  public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.httpClients().getReferencingObjects(this);
  }

  @Override
  public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
      HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // parent and visitedObjects are handed on unchanged; this method adds no state of its own to
    // the walk.
    objectTable.httpClients().traverse(this, parent, visitedObjects, visitor);
  }

  @Override
  public HttpClient.Builder newBuilder() {
    // Starts a builder from this record's current values, which is how a changed copy is made.
    return HttpClient.Builder.copyOf(this);
  }

  /**
   * Only the options are serialized; debug and configurationVariant do not affect the output for
   * this sort, and includeDefaults goes straight to HttpClientOptions.store.
   */
  @Override
  protected PbStore storeConfig(boolean includeDefaults, boolean debug, CsConfigurationVariant configurationVariant) {
    return getConfig().store(includeDefaults);
  }

  /**
   * Builder for HTTP client records with three entry points: new from a name and options, a copy
   * of an existing record, or a restore from stored flags and data.
   */
  public static final class Builder extends CsObjectRecord.Builder<HttpClientOptions> {

    public static HttpClient.Builder newInstance(CsObjectRecordName name, HttpClientOptions options) {
      return new Builder(name, options);
    }

    public static HttpClient.Builder copyOf(HttpClient object) {
      return new Builder(object);
    }

    public static HttpClient.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere,
        boolean fallback, PbStore output) throws PbRestorationException {

      return new Builder(name, enabled, disabledHere, fallback, output);
    }

    private Builder(CsObjectRecordName name, HttpClientOptions options) {
      super(name, options);
    }

    private Builder(HttpClient object) {
      super(object);
    }

    private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore output)
        throws PbRestorationException {

      // Passing SORT here ties the restored data to this record type.
      super(name, SORT, enabled, disabledHere, fallback, output);
    }

    @Override
    public final PbSort getSort() {
      return SORT;
    }

    /**
     * Each setter below calls the base setter and narrows its result to HttpClient.Builder, so
     * chained calls need no casts from the caller.
     */
    @Override
    public HttpClient.Builder setName(CsObjectRecordName name) {
      return (HttpClient.Builder) super.setName(name);
    }

    @Override
    public HttpClient.Builder setEnabled(boolean enabled) {
      return (HttpClient.Builder) super.setEnabled(enabled);
    }

    @Override
    public HttpClient.Builder setDisabledHere(boolean disabledHere) {
      return (HttpClient.Builder) super.setDisabledHere(disabledHere);
    }

    @Override
    public HttpClient.Builder setFallback(boolean fallback) {
      return (HttpClient.Builder) super.setFallback(fallback);
    }

    @Override
    public HttpClient.Builder setVisible(boolean visible) {
      return (HttpClient.Builder) super.setVisible(visible);
    }

    @Override
    public HttpClient.Builder setProtected(boolean internal) {
      return (HttpClient.Builder) super.setProtected(internal);
    }

    @Override
    public HttpClient.Builder setTrMark(boolean trMark) {
      return (HttpClient.Builder) super.setTrMark(trMark);
    }

    @Override
    public HttpClient.Builder setName(String name) {
      return (HttpClient.Builder) super.setName(name);
    }

    @Override
    public Builder setComment(PbOptional<String> comment) {
      return (HttpClient.Builder) super.setComment(comment);
    }

    @Override
    public HttpClient.Builder setComment(String comment) {
      return (HttpClient.Builder) super.setComment(comment);
    }

    @Override
    public HttpClient.Builder setMetaData(PbStore metaData, PbStoreNormalization metaDataNormalization) {
      return (HttpClient.Builder) super.setMetaData(metaData, metaDataNormalization);
    }

    @Override
    public HttpClient.Builder setConfig(HttpClientOptions options) {
      return (HttpClient.Builder) super.setConfig(options);
    }

    @Override
    public HttpClient build() {

      // Every call returns a new record built from the builder's current state.
      return new HttpClient(this);
    }

    /**
     * Turns an optional stored configuration into options: an absent store yields the shared
     * default instance, with all fields empty, and a present one is parsed by
     * HttpClientOptions.restore.
     */
    @Override
    protected HttpClientOptions restoreConfig(PbOptional<PbStore> store) {
      PbArguments.checkNotNull(store, "store");

      return store.isPresent() ? HttpClientOptions.restore(store.get()) : HttpClientOptions.getDefaultInstance();
    }

  }

}
