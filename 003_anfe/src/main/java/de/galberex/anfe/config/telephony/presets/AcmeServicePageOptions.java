package de.galberex.anfe.config.telephony.presets;

import de.galberex.acme.AcmeDefaults;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.pb.PbIdentifier;

/**
 * ACME service page options.
 */
public class AcmeServicePageOptions {
  /**
   * Built once from a fresh builder, so all callers share one random service identifier.
   */
  private static final AcmeServicePageOptions DEFAULT_INSTANCE =
    new AcmeServicePageOptions(AcmeServicePageOptions.Builder.newInstance());

  /**
   * Returns the default instance.
   *
   * @return The default instance.
   */
  public static AcmeServicePageOptions getDefaultInstance () {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores a value from a {@link Store store}.
   *
   * @param store The store to restore from.
   * @return The restored value.
   */
  public static AcmeServicePageOptions restore (final Store store) {
    // Missing or unparsable fields keep the builder defaults, including a new random service
    // identifier.
    return Builder.restore(store).build();
  }

  /**
   * Non-null fields: defaults and url are Optional rather than null when unset.
   */
  private final AcmeServiceSelection selection;
  private final PbIdentifier serviceIdentifier;
  private final Optional < AcmeDefaults > defaults;
  private final Optional < Iri > url;
  private final Optional < String > comment;

  /**
   * Sets up a new instance.
   *
   * @param builder The builder with the initial values to use.
   */
  private AcmeServicePageOptions (final Builder builder) {
    Arguments.checkNotNull(builder, "builder");
    this.selection = builder.selection;
    this.serviceIdentifier = builder.serviceIdentifier;
    this.defaults = builder.defaults;
    this.url = builder.url;
    this.comment = builder.comment;
  }

  /**
   * Returns the selection.
   *
   * @return The selection.
   */
  public AcmeServiceSelection getSelection () {
    return this.selection;
  }

  /**
   * Returns the service identifier.
   *
   * @return The service identifier.
   */
  public PbIdentifier getServiceIdentifier () {
    return this.serviceIdentifier;
  }

  /**
   * Returns the defaults.
   *
   * @return The defaults.
   */
  public Optional < AcmeDefaults > getDefaults () {
    return this.defaults;
  }

  /**
   * Returns the URL.
   *
   * @return The URL.
   */
  public Optional < Iri > getUrl () {
    return this.url;
  }

  /**
   * Returns the comment.
   *
   * @return The comment.
   */
  public Optional < String > getComment () {
    return this.comment;
  }

  /**
   * Creates a new store representing this value.
   *
   * @return The newly created store.
   */
  public Store store () {
    // Addresses must match those read in Builder.restore; both use Values.
    final Store.Builder storeBuilder = Store.Builder.newInstance();
    storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
    storeBuilder.setValue(Values.SERVICE_IDENTIFIER.getAddress(), this.serviceIdentifier);
    // Only present values are written. Absent keys restore as empty, which is the builder default.
    if (this.defaults.isPresent()) {
      storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults.get());
    }
    if (this.url.isPresent()) {
      storeBuilder.setValue(Values.URL.getAddress(), this.url.get());
    }
    if (this.comment.isPresent()) {
      // The key is written only when a comment is present.
      storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment.get());
    }
    return storeBuilder.build();
  }

  /**
   * Creates a new ACME service page options instance from these options.
   *
   * @return A newly created instance.
   */
  public de.galberex.anfe.node_wizard.pages.AcmeServicePageOptions toNodeWizardOptions () {
    // Only the service identifier carries over; other wizard fields keep that builder's defaults.
    return de.galberex.anfe.node_wizard.pages.AcmeServicePageOptions.Builder.newInstance()
                                                                             .setServiceIdentifier(this.serviceIdentifier)
                                                                             .build();
  }

  /**
   * Creates a new builder based on this instance.
   *
   * @return A new builder based on this instance.
   */
  public AcmeServicePageOptions.Builder newBuilder () {
    return Builder.copyOf(this);
  }

  /**
   * The pre-computed hash value for this instance.
   */
  private int hash;

  /**
   * Returns the hash value for this instance.
   * <p>
   * Ensures that objects with the equal content will always return the same hash value. Produces a relatively even distribution of the bits returned with the goal to minimize the number of possible clashes.
   *
   * @return The hash value for this instance.
   */
  @Override
  public int hashCode () {
    // A real hash of 0 is recomputed on each call with the same result.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // These fields must match those compared in equals.
      result = prime * result + this.selection.hashCode();
      result = prime * result + this.serviceIdentifier.hashCode();
      result = prime * result + this.defaults.hashCode();
      result = prime * result + this.url.hashCode();
      result = prime * result + this.comment.hashCode();
      this.hash = result;
    }
    return result;
  }

  /**
   * Tells this instance if a specified instance is equal to this instance.
   * <p>
   * Note this will return {@code true} when this instance is equal to the specified instance even if it is not the same instance.
   *
   * @param obj The instance to compare with.
   * @return {@code true} if this instance is equal to the specified instance.
   */
  @Override
  public boolean equals (final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AcmeServicePageOptions)) {
      return false;
    }
    final AcmeServicePageOptions other = (AcmeServicePageOptions) obj;
    // Cached hashes can rule out equality only when both are computed (non-zero).
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.selection.equals(other.selection)) {
      return false;
    }
    if (!this.serviceIdentifier.equals(other.serviceIdentifier)) {
      return false;
    }
    if (!this.defaults.equals(other.defaults)) {
      return false;
    }
    if (!this.url.equals(other.url)) {
      return false;
    }
    if (!this.comment.equals(other.comment)) {
      return false;
    }
    return true;
  }

  /**
   * The string representation for this instance.
   */
  @Override
  public String toString () {
    // The text form comes from store(), so it lists only the keys that store() writes.
    return this.store().toString();
  }

  /**
   * An ACME service page options builder.
   */
  public static final class Builder {
    /**
     * Creates a new instance.
     *
     * @return The new instance.
     */
    public static Builder newInstance () {
      return new Builder();
    }

    /**
     * Creates a new instance from a specified source.
     *
     * @param source The options to use as source.
     * @return The new instance.
     */
    public static Builder copyOf (final AcmeServicePageOptions source) {
      return new Builder(source);
    }

    /**
     * Restores a value from a {@link Store store}.
     *
     * @param store The store to restore from.
     * @return The restored value.
     */
    public static Builder restore (final Store store) {
      // Fields are read separately; each absent or unparsable entry keeps its default.
      Arguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      // An unknown name gives empty, and CREATE_NEW stays.
      final Optional < AcmeServiceSelection > selection = AcmeServiceSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
      if (selection.isPresent()) {
        builder.setSelection(selection.get());
      }
      // An unreadable identifier leaves the builder's random one, so repeated restores of such a
      // store aren't equal.
      final Optional < PbIdentifier > serviceIdentifier = PbIdentifier.fromString(store.getValue(Values.SERVICE_IDENTIFIER.getAddress()));
      if (serviceIdentifier.isPresent()) {
        builder.setServiceIdentifier(serviceIdentifier.get());
      }
      // Passes the Optional itself, already known to be present.
      final Optional < AcmeDefaults > defaults = AcmeDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
      if (defaults.isPresent()) {
        builder.setDefaults(defaults);
      }
      // A URL that Iri.fromString rejects is dropped and url stays empty.
      final Optional < Iri > url = Iri.fromString(store.getValue(Values.URL.getAddress()));
      if (url.isPresent()) {
        builder.setUrl(url);
      }
      final Optional < String > comment = store.getValue(Values.COMMENT.getAddress());
      if (comment.isPresent()) {
        builder.setComment(comment);
      }
      return builder;
    }

    private AcmeServiceSelection selection;
    private PbIdentifier serviceIdentifier;
    private Optional < AcmeDefaults > defaults;
    private Optional < Iri > url;
    private Optional < String > comment;

    /**
     * Sets up a new instance.
     */
    private Builder () {
      // These are the fallbacks for getDefaultInstance() and for keys missing from a store.
      this.selection = AcmeServiceSelection.CREATE_NEW;
      // Random per builder; set it explicitly for reproducible equality.
      this.serviceIdentifier = PbIdentifier.newRandomInstance();
      this.defaults = Optional.empty();
      this.url = Optional.empty();
      this.comment = Optional.empty();
    }

    /**
     * Sets up a new instance with the values of existing options.
     *
     * @param source The options to copy the initial values from.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    private Builder (final AcmeServicePageOptions source) {
      // Shares field references with source.
      Arguments.checkNotNull(source, "source");
      this.selection = source.selection;
      this.serviceIdentifier = source.serviceIdentifier;
      this.defaults = source.defaults;
      this.url = source.url;
      this.comment = source.comment;
    }

    /**
     * Returns the selection.
     *
     * @return The selection.
     */
    public AcmeServiceSelection getSelection () {
      return this.selection;
    }

    /**
     * Sets the selection.
     *
     * @param selection The selection to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setSelection (final AcmeServiceSelection selection) {
      Arguments.checkNotNull(selection, "selection");
      this.selection = selection;
      return this;
    }

    /**
     * Returns the service identifier.
     *
     * @return The service identifier.
     */
    public PbIdentifier getServiceIdentifier () {
      return this.serviceIdentifier;
    }

    /**
     * Sets the service identifier.
     *
     * @param serviceIdentifier The service identifier to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setServiceIdentifier (final PbIdentifier serviceIdentifier) {
      Arguments.checkNotNull(serviceIdentifier, "serviceIdentifier");
      this.serviceIdentifier = serviceIdentifier;
      return this;
    }

    /**
     * Returns the defaults.
     *
     * @return The defaults.
     */
    public Optional < AcmeDefaults > getDefaults () {
      return this.defaults;
    }

    /**
     * Sets the defaults.
     *
     * @param defaults The defaults to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setDefaults (final Optional < AcmeDefaults > defaults) {
      // Optional.empty() clears the defaults.
      Arguments.checkNotNull(defaults, "defaults");
      this.defaults = defaults;
      return this;
    }

    /**
     * Sets the defaults.
     *
     * @param defaults The defaults to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setDefaults (final AcmeDefaults defaults) {
      // Wraps as present; null goes on to Optional.of.
      return this.setDefaults(Optional.of(defaults));
    }

    /**
     * Returns the URL.
     *
     * @return The URL.
     */
    public Optional < Iri > getUrl () {
      return this.url;
    }

    /**
     * Sets the URL.
     *
     * @param url The URL to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setUrl (final Optional < Iri > url) {
      // Optional.empty() clears the URL.
      Arguments.checkNotNull(url, "url");
      this.url = url;
      return this;
    }

    /**
     * Sets the URL.
     *
     * @param url The URL to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setUrl (final Iri url) {
      // Wraps as present; null goes on to Optional.of.
      return this.setUrl(Optional.of(url));
    }

    /**
     * Returns the comment.
     *
     * @return The comment.
     */
    public Optional < String > getComment () {
      return this.comment;
    }

    /**
     * Sets the comment.
     *
     * @param comment The comment to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setComment (final Optional < String > comment) {
      // Optional.empty() clears the comment.
      Arguments.checkNotNull(comment, "comment");
      this.comment = comment;
      return this;
    }

    /**
     * Sets the comment.
     *
     * @param comment The comment to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setComment (final String comment) {
      return this.setComment(Optional.of(comment));
    }

    /**
     * Creates a new instance using the current values of this builder.
     *
     * @return The new instance.
     */
    public AcmeServicePageOptions build () {
      // Snapshots the current field references; later builder changes don't affect the result.
      return new AcmeServicePageOptions(this);
    }

    /**
     * Creates a new store representing this value.
     *
     * @return The newly created store.
     */
    public Store store () {
      return this.build().store();
    }

    /**
     * Returns the hash value for this instance.
     * <p>
     * Ensures that objects with the equal content will always return the same hash value. Produces a relatively even distribution of the bits returned with the goal to minimize the number of possible clashes.
     *
     * @return The hash value for this instance.
     */
    @Override
    public int hashCode () {
      // Recomputed from a new snapshot each call, so it changes whenever the builder changes.
      return this.build().hashCode();
    }

    /**
     * Tells this instance if a specified instance is equal to this instance.
     * <p>
     * Note this will return {@code true} when this instance is equal to the specified instance even if it is not the same instance.
     *
     * @param obj The instance to compare with.
     * @return {@code true} if this instance is equal to the specified instance.
     */
    @Override
    public boolean equals (final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      // Builders compare by the values they would build.
      return this.build().equals(other.build());
    }

    /**
     * The string representation for this instance.
     */
    @Override
    public String toString () {
      return this.build().toString();
    }
  } // Builder

  /**
   * Store keys. Renaming one makes existing stores lose that field on restore, and it falls back
   * to its default.
   */
  private enum Values implements StoreField {
    SELECTION("selection"),
    SERVICE_IDENTIFIER("serviceIdentifier"),
    DEFAULTS("defaults"),
    URL("url"),
    COMMENT("comment");

    private final StoreAddress address;

    /**
     * Sets up a new instance.
     *
     * @param address The address.
     */
    Values (final String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress () {
      return this.address;
    }
  }
}
