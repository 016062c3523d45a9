/*
 * Holds one HTTP mapping's settings as an immutable object: the supported HTTP methods, a receive
 * buffer size, a version mapping and a map of version mappings, on top of the settings of the
 * IpcxRestMappingOptions superclass. Instances are made only through the nested Builder, either
 * from a path spec, as a copy of an existing instance, or restored from a PbStore, and build()
 * copies the builder's values into final fields. storeImpl writes the superclass entries first and
 * then these fields, leaving out fields that still hold their defaults, and restoreImpl reads them
 * back in the same way. hashCode is computed once and cached, and equals uses the cached hashes to
 * reject unequal objects early.
 */
package de.galberex.ipcx_rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerHttpMethodSet;
import de.galberex.web_server.WebServerRequestDomainSet;

public final class IpcxRestHttpMappingOptions extends IpcxRestMappingOptions {


  /*
  Type.
   */

  public static final IpcxRestMappingOptionsType TYPE = IpcxRestMappingOptionsType.HTTP;

  /*
  Restorer and builder.
   */

  public static IpcxRestHttpMappingOptions restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    // Restores a Builder from the store and builds it at once, so a caller gets a finished object
    // in a single call.
    return Builder.restore(store, options).build();
  }

  public static final class Builder extends IpcxRestMappingOptions.Builder {


    /*
    Newer.
     */

    public static Builder newInstance(String pathSpec) {
      return new Builder(pathSpec);
    }

    public static Builder copyOf(IpcxRestHttpMappingOptions source) {
      return new Builder(source);
    }


    /*
    Restorer.
     */

    public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      // The path spec is restored first because the Builder constructor needs it. restoreImpl then
      // fills in every other field.
      Builder result = newInstance(restorePathSpecImpl(store, options));
      restoreImpl(result, store, options);
      return result;
    }

    /**
     * Runs the superclass restore first, then sets each HTTP field only when the store holds it. A
     * missing entry leaves the builder default in place, which matches storeImpl leaving defaults
     * out, so a round trip gives back the defaults.
     */
    protected static void restoreImpl(Builder result, PbStore src, PbRestoreOptions options) throws PbRestorationException {
      IpcxRestMappingOptions.Builder.restoreImpl(result, src, options);
      // If the stored value is missing or fromString gives no set, the builder keeps its empty
      // set.
      PbOptional<WebServerHttpMethodSet> supportedMethods = WebServerHttpMethodSet.fromString(src.getValue(Values.SUPPORTED_METHODS.getAddress()));
      if (supportedMethods.isPresent()) {
        result.setSupportedMethods(supportedMethods.get());
      }
      // Only a value that PbIntUnsigned.fromInt turns into a present result is set. Otherwise the
      // size stays 0.
      PbOptional<PbIntUnsigned> receiveBufferSize = PbIntUnsigned.fromInt(src.getValueInt(Values.RECEIVE_BUFFER_SIZE.getAddress()));
      if (receiveBufferSize.isPresent()) {
        result.setReceiveBufferSize(receiveBufferSize.get());
      }
      PbOptional<PbStore> versionMapping = src.getStore(Stores.VERSION_MAPPING.getAddress());
      if (versionMapping.isPresent()) {
        // Nested stores are restored by their own types with the same restore options.
        result.setVersionMapping(IpcxRestHttpVersionMappingOptions.restore(versionMapping.get(), options));
      }
      PbOptional<PbStore> versionMappingMap = src.getStore(Stores.VERSION_MAPPING_MAP.getAddress());
      if (versionMappingMap.isPresent()) {
        result.setVersionMappingMap(IpcxRestHttpVersionMappingOptionsMap.restore(versionMappingMap.get(), options));
      }
    }


    /*
    Members.
     */

    private WebServerHttpMethodSet supportedMethods = WebServerHttpMethodSet.getEmptyInstance();

    /**
     * 0 is the default, and storeImpl leaves it out of the store.
     */
    private PbIntUnsigned receiveBufferSize = PbIntUnsigned.valueOf(0);

    private IpcxRestHttpVersionMappingOptions versionMapping = IpcxRestHttpVersionMappingOptions.getDefaultInstance();

    private IpcxRestHttpVersionMappingOptionsMap versionMappingMap = IpcxRestHttpVersionMappingOptionsMap.getEmptyInstance();


    /*
    Setters.
     */

    private Builder(String pathSpec) {
      super(pathSpec);
    }

    /**
     * Copies the source's field references into the builder, so newBuilder() followed by build()
     * without changes gives an equal object.
     */
    private Builder(IpcxRestHttpMappingOptions source) {
      super(source);
      supportedMethods = source.supportedMethods;
      receiveBufferSize = source.receiveBufferSize;
      versionMapping = source.versionMapping;
      versionMappingMap = source.versionMappingMap;
    }

    @Override
    public IpcxRestMappingOptionsType getType() {
      return TYPE;
    }

    @Override
    public Builder setPathSpec(String pathSpec) {
      // Narrows the return type to this Builder so chained calls can go on to the HTTP-specific
      // setters.
      return (Builder) super.setPathSpec(pathSpec);
    }

    @Override
    public Builder setRequestDomains(WebServerRequestDomainSet requestDomains) {
      return (Builder) super.setRequestDomains(requestDomains);
    }

    @Override
    public Builder setRequestType(IpcxRestRequestType requestType) {
      return (Builder) super.setRequestType(requestType);
    }

    @Override
    public Builder setMaxSize(PbLongUnsigned maxSize) {
      return (Builder) super.setMaxSize(maxSize);
    }

    @Override
    public Builder setMaxSize(long maxSize) {
      return (Builder) super.setMaxSize(maxSize);
    }

    public WebServerHttpMethodSet getSupportedMethods() {
      return supportedMethods;
    }

    public Builder setSupportedMethods(WebServerHttpMethodSet supportedMethods) {
      PbArguments.checkNotNull(supportedMethods, "supportedMethods");
      this.supportedMethods = supportedMethods;
      return this;
    }

    public Builder setSupportedMethods(WebServerHttpMethod value0, WebServerHttpMethod... other) {
      PbArguments.checkNotNull(supportedMethods, "supportedMethods");
      // Replaces the whole set with one made from value0 and the further methods. It does not add
      // to the current set.
      supportedMethods = WebServerHttpMethodSet.of(value0, other);
      return this;
    }

    public PbIntUnsigned getReceiveBufferSize() {
      return receiveBufferSize;
    }

    public Builder setReceiveBufferSize(PbIntUnsigned receiveBufferSize) {
      PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");
      this.receiveBufferSize = receiveBufferSize;
      return this;
    }

    public Builder setReceiveBufferSize(int receiveBufferSize) {
      // Wraps the int through PbIntUnsigned.valueOf and passes it to the object overload, which
      // does the null check and assignment.
      return setReceiveBufferSize(PbIntUnsigned.valueOf(receiveBufferSize));
    }

    public IpcxRestHttpVersionMappingOptions getVersionMapping() {
      return versionMapping;
    }

    public Builder setVersionMapping(IpcxRestHttpVersionMappingOptions versionMapping) {
      PbArguments.checkNotNull(versionMapping, "versionMapping");
      this.versionMapping = versionMapping;
      return this;
    }

    public IpcxRestHttpVersionMappingOptionsMap getVersionMappingMap() {
      return versionMappingMap;
    }

    public Builder setVersionMappingMap(IpcxRestHttpVersionMappingOptionsMap versionMappingMap) {
      PbArguments.checkNotNull(versionMappingMap, "versionMappingMap");
      this.versionMappingMap = versionMappingMap;
      return this;
    }


    /*
    Builder.
     */

    @Override
    public IpcxRestHttpMappingOptions build() {
      // Copies the builder's current values into a new immutable object. Later changes to the
      // builder do not reach objects already built.
      return new IpcxRestHttpMappingOptions(this);
    }

  }


  /*
  Getters.
   */

  private final WebServerHttpMethodSet supportedMethods;

  private final PbIntUnsigned receiveBufferSize;

  private final IpcxRestHttpVersionMappingOptions versionMapping;

  private final IpcxRestHttpVersionMappingOptionsMap versionMappingMap;

  @Override
  public IpcxRestMappingOptionsType getType() {
    return TYPE;
  }

  public WebServerHttpMethodSet getSupportedMethods() {
    return supportedMethods;
  }

  public PbIntUnsigned getReceiveBufferSize() {
    return receiveBufferSize;
  }

  public IpcxRestHttpVersionMappingOptions getVersionMapping() {
    return versionMapping;
  }

  public IpcxRestHttpVersionMappingOptionsMap getVersionMappingMap() {
    return versionMappingMap;
  }


  /*
  Store.
   */

  @Override
  public final PbStore store(PbStoreOptions options) {
    // Starts from an empty store builder and lets storeImpl fill in the superclass and HTTP
    // entries.
    PbStore.Builder result = PbStore.Builder.newInstance();
    storeImpl(result, options);
    return result.build();
  }


  /*
  Object.
   */

  private IpcxRestHttpMappingOptions(Builder builder) {
    super(builder);
    supportedMethods = builder.supportedMethods;
    receiveBufferSize = builder.receiveBufferSize;
    versionMapping = builder.versionMapping;
    versionMappingMap = builder.versionMappingMap;
  }

  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cache for hashCode, where 0 means not yet computed. If the real hash happens to be 0, it is
   * computed again on every call.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      int prime = 31;
      result = 1;
      // Uses seed 1 and prime 31, which hashCodeImpl folds over the superclass fields and then the
      // four fields here.
      result = hashCodeImpl(prime, result);
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof IpcxRestHttpMappingOptions))
      return false;
    IpcxRestHttpMappingOptions other = (IpcxRestHttpMappingOptions) obj;
    // Quick rejection that applies only when both hashes are already cached and they differ. If
    // either is still 0, the full field comparison decides.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
      return false;
    if (!equalsImpl(other))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // The text form is the stored form, rendered with the TO_STRING_INSTANCE store options.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }


  /*
  Helpers.
   */

  private enum Values implements PbStoreField {

    /**
     * Values names the scalar entries, written with setValue or setValueInt. Stores names the
     * nested stores.
     */
    SUPPORTED_METHODS("supportedMethods"),

    RECEIVE_BUFFER_SIZE("receiveBufferSize");


    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      // Each constant builds its store address once, when the enum is initialized.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }

  private enum Stores implements PbStoreField {

    VERSION_MAPPING("versionMapping"),

    VERSION_MAPPING_MAP("versionMappingMap");


    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }

  protected void storeImpl(PbStore.Builder result, PbStoreOptions options) {
    super.storeImpl(result, options);
    // An empty method set is not written. For example, with no methods and size 0, only the
    // superclass entries and versionMapping are stored.
    if (!supportedMethods.isEmpty()) {
      result.setValue(Values.SUPPORTED_METHODS.getAddress(), supportedMethods.toString());
    }
    if (receiveBufferSize.intValue() != 0) {
      result.setValueInt(Values.RECEIVE_BUFFER_SIZE.getAddress(), receiveBufferSize.intValue());
    }
    // The version mapping is always written, even when it is the default instance, unlike the
    // other three fields.
    result.setStore(Stores.VERSION_MAPPING.getAddress(), versionMapping.store(options));
    if (!versionMappingMap.isEmpty()) {
      result.setStore(Stores.VERSION_MAPPING_MAP.getAddress(), versionMappingMap.store(options));
    }
  }

  protected int hashCodeImpl(int prime, int result) {
    result = super.hashCodeImpl(prime, result);
    // Each step computes prime * result + field hash, so the order of the fields changes the
    // result. A field added to equalsImpl must also be added here.
    result = prime * result + supportedMethods.hashCode();
    result = prime * result + receiveBufferSize.hashCode();
    result = prime * result + versionMapping.hashCode();
    result = prime * result + versionMappingMap.hashCode();
    return result;
  }

  protected boolean equalsImpl(IpcxRestHttpMappingOptions other) {
    // Compares the superclass fields first and stops at the first field that differs.
    if (!super.equalsImpl(other))
      return false;
    if (!supportedMethods.equals(other.supportedMethods))
      return false;
    if (!receiveBufferSize.equals(other.receiveBufferSize))
      return false;
    if (!versionMapping.equals(other.versionMapping))
      return false;
    if (!versionMappingMap.equals(other.versionMappingMap))
      return false;
    return true;
  }

}
