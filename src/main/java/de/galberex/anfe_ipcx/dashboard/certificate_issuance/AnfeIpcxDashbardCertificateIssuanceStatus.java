/*
 * Immutable snapshot of a certificate issuance status: an optional URL, comment, account state and
 * order state. It can be converted to and from a keyed PbStore. The Builder gathers fields, either
 * set one by one or read from a store in restore, and build() copies them into a new instance.
 * store writes only the fields that are present, and restore leaves absent keys empty, so an unset
 * field reads back as unset. Hash codes are cached lazily and also speed up unequal checks in
 * equals.
 */
package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDashbardCertificateIssuanceStatus implements PbToStoreConvertible {

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final AnfeIpcxDashbardCertificateIssuanceStatus source) {
      return new Builder(source);
    }

    /**
     * Each field is read on its own; a missing key leaves that field empty rather than failing the
     * restore.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      {
        // The URL is kept as text in the store and parsed back here; if parsing yields no value,
        // the url stays empty.
        final PbOptional<Iri> value = Iri.fromString(store.getValue(Values.URL.getAddress()));
        if(value.isPresent()) {
          builder.setUrl(value.get());
        }
      }
      {
        final PbOptional<String> value = store.getValue(Values.COMMENT.getAddress());
        if(value.isPresent()) {
          builder.setComment(value.get());
        }
      }
      {
        // Account and order are nested stores, restored by their own types rather than read as
        // plain values.
        final PbOptional<PbStore> storeValue = store.getStore(Stores.ACCOUNT.getAddress());
        if(storeValue.isPresent()) {
          builder.setAccount(AnfeIpcxDashboardCertificateIssuanceAccountState.restore(storeValue.get()));
        }
      }
      {
        final PbOptional<PbStore> storeValue = store.getStore(Stores.ORDER.getAddress());
        if(storeValue.isPresent()) {
          builder.setOrder(AnfeIpcxDashboardCertificateIssuanceOrderState.restore(storeValue.get()));
        }
      }
      return builder;
    }


    /**
     * Every field starts empty, and each setter replaces the field rather than changing it, so an
     * object built earlier keeps its values.
     */
    private PbOptional<Iri> url = PbOptional.empty();
    private PbOptional<String> comment = PbOptional.empty();
    private PbOptional<AnfeIpcxDashboardCertificateIssuanceAccountState> account = PbOptional.empty();
    private PbOptional<AnfeIpcxDashboardCertificateIssuanceOrderState> order = PbOptional.empty();


    private Builder() {
      super();
    }

    /**
     * Copies the four field references from an existing instance, which is how newBuilder lets a
     * caller change a copy.
     */
    private Builder(final AnfeIpcxDashbardCertificateIssuanceStatus source) {
      PbArguments.checkNotNull(source, "source");
      this.url = source.url;
      this.comment = source.comment;
      this.account = source.account;
      this.order = source.order;
    }

    public PbOptional<Iri> getUrl() {
      return this.url;
    }

    /**
     * Takes an empty optional to clear the field; null itself is rejected.
     */
    public Builder setUrl(final PbOptional<Iri> value) {
      PbArguments.checkNotNull(value, "url");
      this.url = value;
      return this;
    }

    /**
     * Convenience form that wraps the value via PbOptional.of.
     */
    public Builder setUrl(final Iri value) {
      return setUrl(PbOptional.<Iri>of(value));
    }

    public PbOptional<String> getComment() {
      return this.comment;
    }

    public Builder setComment(final PbOptional<String> value) {
      PbArguments.checkNotNull(value, "comment");
      this.comment = value;
      return this;
    }

    public Builder setComment(final String value) {
      return setComment(PbOptional.<String>of(value));
    }

    public PbOptional<AnfeIpcxDashboardCertificateIssuanceAccountState> getAccount() {
      return this.account;
    }

    public Builder setAccount(final PbOptional<AnfeIpcxDashboardCertificateIssuanceAccountState> value) {
      PbArguments.checkNotNull(value, "account");
      this.account = value;
      return this;
    }

    public Builder setAccount(final AnfeIpcxDashboardCertificateIssuanceAccountState value) {
      return setAccount(PbOptional.<AnfeIpcxDashboardCertificateIssuanceAccountState>of(value));
    }

    public PbOptional<AnfeIpcxDashboardCertificateIssuanceOrderState> getOrder() {
      return this.order;
    }

    public Builder setOrder(final PbOptional<AnfeIpcxDashboardCertificateIssuanceOrderState> value) {
      PbArguments.checkNotNull(value, "order");
      this.order = value;
      return this;
    }

    public Builder setOrder(final AnfeIpcxDashboardCertificateIssuanceOrderState value) {
      return setOrder(PbOptional.<AnfeIpcxDashboardCertificateIssuanceOrderState>of(value));
    }


    /**
     * Each call makes a new instance from the current fields, so the builder can be reused and
     * built again.
     */
    public AnfeIpcxDashbardCertificateIssuanceStatus build() {
      return new AnfeIpcxDashbardCertificateIssuanceStatus(this);
    }

    public PbStore store(final PbStoreOptions options) {
      return build().store(options);
    }

    /**
     * Builds a full instance on each call, so the builder's hash always agrees with the value it
     * would build.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Two builders are equal exactly when the objects they would build are equal; only other
     * Builders can match.
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }


  /**
   * Keys for fields stored as plain string values.
   */
  private enum Values implements PbStoreField {

    URL("url"),
    COMMENT("comment");


    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

  /**
   * Keys for fields stored as nested sub-stores.
   */
  private enum Stores implements PbStoreField {

    ACCOUNT("account"),
    ORDER("order");


    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

  /**
   * All four fields empty; its store output has no entries.
   */
  private static final AnfeIpcxDashbardCertificateIssuanceStatus DEFAULT_INSTANCE = new AnfeIpcxDashbardCertificateIssuanceStatus(Builder.newInstance());

  public static AnfeIpcxDashbardCertificateIssuanceStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static AnfeIpcxDashbardCertificateIssuanceStatus restore(final PbStore store) {
    return Builder.restore(store).build();
  }


  private final PbOptional<Iri> url;
  private final PbOptional<String> comment;
  private final PbOptional<AnfeIpcxDashboardCertificateIssuanceAccountState> account;
  private final PbOptional<AnfeIpcxDashboardCertificateIssuanceOrderState> order;

  /**
   * Lazily computed hash; 0 means not yet computed, so a true hash of 0 is recomputed on every
   * call.
   */
  private int hash;


  /**
   * Public but needs a builder; it copies the builder's current field references.
   */
  public AnfeIpcxDashbardCertificateIssuanceStatus(final Builder builder) {
    super();
    PbArguments.checkNotNull(builder, "builder");
    this.url = builder.url;
    this.comment = builder.comment;
    this.account = builder.account;
    this.order = builder.order;
  }

  public PbOptional<Iri> getUrl() {
    return this.url;
  }

  public PbOptional<String> getComment() {
    return this.comment;
  }

  public PbOptional<AnfeIpcxDashboardCertificateIssuanceAccountState> getAccount() {
    return this.account;
  }

  public PbOptional<AnfeIpcxDashboardCertificateIssuanceOrderState> getOrder() {
    return this.order;
  }


  /**
   * Absent fields are left out of the store completely; the URL is written through its toString
   * form.
   */
  @Override
  public PbStore store(final PbStoreOptions options) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if(this.url.isPresent()) {
      storeBuilder.setValue(Values.URL.getAddress(), this.url.get().toString());
    }
    if(this.comment.isPresent()) {
      storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment.get());
    }
    if(this.account.isPresent()) {
      storeBuilder.setStore(Stores.ACCOUNT.getAddress(), this.account.get().store(options));
    }
    if(this.order.isPresent()) {
      storeBuilder.setStore(Stores.ORDER.getAddress(), this.order.get().store(options));
    }
    return storeBuilder.build();
  }

  /**
   * Starts a builder with this object's fields, the way to derive a changed copy.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }


  @Override
  public int hashCode() {
    int result = this.hash;
    if(result == 0) {
      // Standard 31-based mix: with field hashes a, b, c and d the result is 923521 + 29791a +
      // 961b + 31c + d, with int overflow wrapping.
      final int prime = 31;
      result = 1;
      result = prime * result + this.url.hashCode();
      result = prime * result + this.comment.hashCode();
      result = prime * result + this.account.hashCode();
      result = prime * result + this.order.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnfeIpcxDashbardCertificateIssuanceStatus)) {
      return false;
    }
    final AnfeIpcxDashbardCertificateIssuanceStatus other = (AnfeIpcxDashbardCertificateIssuanceStatus)obj;
    // The shortcut only applies when both hashes are already cached; differing hashes prove
    // inequality, while equal or uncached hashes still need the field checks.
    if((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.url.equals(other.url)) {
      return false;
    }
    if (!this.comment.equals(other.comment)) {
      return false;
    }
    if (!this.account.equals(other.account)) {
      return false;
    }
    if (!this.order.equals(other.order)) {
      return false;
    }
    return true;
  }

  /**
   * Renders the store built with the to-string options, so the text shows only present fields.
   */
  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

}
