package de.galberex.anfe.config.websocket_controller;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.inws.InwsOptions;

/**
 * An immutable container for the configuration of a websocket_controller
 * object.
 * The object provides accessors to all configuration options of websocket_controller
 * configuration objects.
 */
public class WebsocketControllerOptions
  implements PbToStoreConvertible {
  /**
   * Builder for constructing new {@linkplain WebsocketControllerOptions}
   * instances.
   */
  public static final class Builder {
    /**
     * Retrieves a new default-initialized (empty) builder instance.
     *
     * @return The builder
     */
    public static Builder newInstance() {
      // The new builder has no backend name and an empty unknown-options store, so building it
      // right away gives an object equal to the default instance.
      return new Builder();
    }

    /**
     * Retrieves a new builder instance using
     * an {@linkplain InwsOptions} object as source.
     *
     * @param xzwoOptions The InwsOptions object to use as source of settings
     * @return The new builder instance.
     */
    public static Builder fromXzwo(final InwsOptions xzwoOptions) {
      // Only the backend stack name and the unknown options are taken over from the source. A null
      // source fails when its getter is called, before any argument check.
      return newInstance()
          .setBackendName(xzwoOptions.getBackendStackName())
          .setUnknownOptions(xzwoOptions.getUnknownOptions());
    }

    /**
     * Retrieves a new builder instance which is equally initialized
     * as the given source object.
     *
     * @param source The source object to retrieve the values from
     * @return The new builder instance.
     */
    public static Builder copyOf(final WebsocketControllerOptions source) {
      return new Builder(source);
    }

    /**
     * Retrieves a new builder instance with values initialized as retrieved
     * from the given {@linkplain PbStore}.
     *
     * @param store The store to retrieve the values from
     * @return The new builder instance.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // The unknown options start as a full copy of the store. Every field named in Values is then
      // deleted, so known options are not kept a second time next to their parsed values.
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      // Any field added to Values later is removed here too, so it never shows up among the
      // unknown options.
      for (final Values value : Values.values()) {
        unknownOptionsBuilder.delValue(value.getAddress());
      }

      // The backend name is only set when the stored text parses to a record name. Otherwise the
      // builder keeps its empty default.
      final PbOptional<CsObjectRecordName> backendName =
          CsObjectRecordName.fromString(store.getValue(Values.BACKEND_NAME.getAddress()));
      if (backendName.isPresent()) {
        builder.setBackendName(backendName);
      }

      // This step comes after the known fields are stripped, so the unknown options hold only what
      // this class does not interpret itself.
      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    /**
     * Both fields start non-null, and the setters reject null, so build() never sees a null field.
     */
    private PbOptional<CsObjectRecordName> backendName = PbOptional.empty();
    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {
      // Nothing to do
    }

    private Builder(final WebsocketControllerOptions source) {
      PbArguments.checkNotNull(source, "source");

      // Both values are immutable, so the new builder can share them with the source object.
      backendName = source.backendName;
      unknownOptions = source.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getBackendName() {
      return backendName;
    }

    /**
     * Passing PbOptional.empty() clears the backend name. A null optional is rejected.
     */
    public Builder setBackendName(final PbOptional<CsObjectRecordName> backendName) {
      PbArguments.checkNotNull(backendName, "backendName");
      this.backendName = backendName;

      return this;
    }

    /**
     * This is the plain-value variant, which always marks the name as present.
     */
    public Builder setBackendName(final CsObjectRecordName backendName) {
      return setBackendName(PbOptional.of(backendName));
    }

    public PbStore getUnknownOptions() {
      return unknownOptions;
    }

    public Builder setUnknownOptions(final PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;

      return this;
    }

    /**
     * Creates a new <code>WebsocketControllerOptions</code> instance, using the current builder configuration.
     *
     * @return The new WebsocketControllerOptions object.
     */
    public WebsocketControllerOptions build() {
      return new WebsocketControllerOptions(this);
    }

    /**
     * Retrieves a full store representation of the WebsocketControllerOptions object,
     * as it is used within configuration files and to store the WebsocketControllerOptions object persistently.
     *
     * @param storeOptions The store options to use
     * @return The store representation.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
      // A temporary object is built so the builder stores exactly like the finished options would.
      return build()
          .store(storeOptions);
    }

    /**
     * Hash, equality and text all come from a temporary built object. Two builders are equal
     * exactly when the objects they would build are equal.
     */
    @Override
    public int hashCode() {
      return build()
          .hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!Builder.class.isInstance(obj)) {
        return false;
      }

      final Builder other = Builder.class.cast(obj);
      return build()
          .equals(other.build());
    }

    @Override
    public String toString() {
      return build()
          .toString();
    }

  }

  /**
   * Field names for the configuration of websocket_controller
   * configuration objects.
   */
  public enum Values
    implements PbStoreField {
      /**
       * Address to set/get the <code>backendName</code> option of an websocket_controller
       * configuration object.
       */
      BACKEND_NAME("backendName");

    /**
     * The address is created once per constant and reused by every store and restore call.
     */
    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }

  /**
   * This shared default is built from an empty builder. It has no backend name and no unknown
   * options.
   */
  private static final WebsocketControllerOptions DEFAULT_INSTANCE = new WebsocketControllerOptions(Builder.newInstance());

  /**
   * Retrieves the default websocket_controller configuration
   * object options.
   *
   * @return The default instance of the options.
   */
  public static WebsocketControllerOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Retrieves configuration object options for an websocket_controller
   * object using the given <code>xzwoOptions</code> object as
   * source of the configuration values.
   *
   * @param xzwoOptions The source xzwo options object
   * @return The restored WebsocketControllerOptions object.
   */
  public static WebsocketControllerOptions fromXzwo(final InwsOptions xzwoOptions) {
    return Builder.fromXzwo(xzwoOptions)
        .build();
  }

  /**
   * Restores configuration object options for an websocket_controller
   * object from the given <code>store</code> object.
   *
   * @param store The source store object
   * @return The restored WebsocketControllerOptions object.
   */
  public static WebsocketControllerOptions restore(final PbStore store) {
    return Builder.restore(store)
        .build();
  }

  private final PbOptional<CsObjectRecordName> backendName;
  private final PbStore unknownOptions;

  private WebsocketControllerOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    // The builder's values are taken as they are. Later changes to the builder only replace its
    // fields, so they do not reach this object.
    backendName = builder.backendName;
    unknownOptions = builder.unknownOptions;
  }

  /**
   * Retrieves the <code>backendName</code> option from the given websocket_controller configuration object options.
   *
   * @return The value for the <code>backendName</code> option or an empty optional if not defined.
   */
  public PbOptional<CsObjectRecordName> getBackendName() {
    return backendName;
  }

  /**
   * Retrieves the options which are not known to
   * this options object as store itself.
   *
   * @return The unknown options as store.
   */
  public PbStore getUnknownOptions() {
    return unknownOptions;
  }

  @Override
  public PbStore store(final PbStoreOptions storeOptions) {
    // The known field is written first. The unknown options are merged in after it.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (backendName.isPresent()) {
      // The backend name is only written when present. An absent name leaves no key, so restore()
      // reads it back as empty.
      storeBuilder.setValue(Values.BACKEND_NAME.getAddress(), backendName.get().toString());
    }
    storeBuilder.merge(unknownOptions, false);

    return storeBuilder.build();
  }

  /**
   * Constructs a new InwsOptions object from these options.
   *
   * @return The new InwsOptions object.
   */
  public InwsOptions toXzwo() {
    final InwsOptions.Builder builder = InwsOptions.Builder.newInstance();
    // The optional is passed on unchanged, so an absent backend name stays absent in the result.
    builder.setBackendStackName(backendName);
    builder.setUnknownOptions(unknownOptions);

    return builder.build();
  }

  /**
   * Retrieves a new builder initialized with the values from this {@linkplain WebsocketControllerOptions} instance.
   *
   * @return The new builder instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * This caches the hash code, with 0 meaning "not computed yet". If the real hash is 0, it is
   * recomputed on every call, which gives the same value each time.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // This uses the usual 31-based combination over both fields. For example, with field hashes
      // 2 and 3 the result is (31*1+2)*31+3 = 1026.
      result = prime * result + backendName.hashCode();
      result = prime * result + unknownOptions.hashCode();

      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!WebsocketControllerOptions.class.isInstance(obj)) {
      return false;
    }

    final WebsocketControllerOptions other = WebsocketControllerOptions.class.cast(obj);
    // This is a shortcut for when both hashes are already cached: different hashes mean the
    // objects differ. A missing cache never decides the result.
    if (hash != 0
        && other.hash != 0
        && hash != other.hash) {
      return false;
    }

    if (!backendName.equals(other.backendName)) {
      return false;
    }
    if (!unknownOptions.equals(other.unknownOptions)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // The text form is the store form made with the to-string options.
    return store(PbStoreOptions.TO_STRING_INSTANCE)
        .toString();
  }

}
