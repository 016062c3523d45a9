/*
 * Describes an SRV load balancer transport connection as an immutable value. It holds an optional
 * id, display name, SIP transport id, domain, transport protocol and nested target template
 * options, plus a connection type handed to the AnfeIpcxTransportConnection superclass. The nested
 * Builder collects the fields, and build() passes the builder to the constructor, which gives the
 * superclass the builder's type and copies every optional. store(options) writes the type and each
 * present field into a PbStore, and Builder.restore reads them back, leaving absent fields empty.
 * Equality and hashing cover all seven fields, and the hash is cached after first computation.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxSrvLoadBalancerOptions
    extends AnfeIpcxTransportConnection
    implements PbToStoreConvertible {

  /**
   * Built from a fresh builder, so it has type SRV_LOAD_BALANCER and every optional field empty;
   * getDefaultInstance returns this one shared object.
   */
  private static final AnfeIpcxSrvLoadBalancerOptions DEFAULT_INSTANCE =
      new AnfeIpcxSrvLoadBalancerOptions(Builder.newInstance());

  public static AnfeIpcxSrvLoadBalancerOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Goes through the builder, so the type always comes from the builder's default rather than from
   * the store.
   */
  public static AnfeIpcxSrvLoadBalancerOptions restore(PbStore store) throws PbRestorationException {

    return Builder.restore(store).build();
  }

  /**
   * Sub-store key for the target template options, which are written in their own nested store
   * format.
   */
  private enum Stores implements PbStoreField {

    TARGET_TEMPLATE_OPTIONS("targetTemplateOptions"),
    ;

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

  /**
   * Keys of the string values; TYPE is written by store but not read back by restore.
   */
  private enum Values implements PbStoreField {

    ID("id"),
    DISPLAY_NAME("displayName"),
    TYPE("type"),
    SIP_TRANSPORT_ID("sipTransportId"),
    DOMAIN("domain"),
    TRANSPORT_PROTOCOL("transportProtocol"),
    ;

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  private final PbOptional<CsObjectRecordName> id;
  private final PbOptional<String> displayName;
  private final PbOptional<CsObjectRecordName> sipTransportId;
  private final PbOptional<IdnaDomainName> domain;
  private final PbOptional<AnfeIpcxSipbnTransport> transportProtocol;
  private final PbOptional<AnfeIpcxSrvLoadBalancerTargetTemplateOptions> targetTemplateOptions;

  /**
   * Cached hash; zero marks it as not yet computed, so a real hash of zero is recomputed on every
   * call.
   */
  private int hash;

  /**
   * The superclass receives the builder's type, and store, hashCode and equals later read it as
   * type.
   */
  public AnfeIpcxSrvLoadBalancerOptions(Builder builder) {
    super(builder.type);
    PbArguments.checkNotNull(builder, "builder");

    this.id = builder.id;
    this.displayName = builder.displayName;
    this.sipTransportId = builder.sipTransportId;
    this.domain = builder.domain;
    this.transportProtocol = builder.transportProtocol;
    this.targetTemplateOptions = builder.targetTemplateOptions;
  }

  public PbOptional<CsObjectRecordName> getSipTransportId() {
    return sipTransportId;
  }

  public PbOptional<IdnaDomainName> getDomain() {
    return domain;
  }

  public PbOptional<AnfeIpcxSipbnTransport> getTransportProtocol() {
    return transportProtocol;
  }

  public PbOptional<AnfeIpcxSrvLoadBalancerTargetTemplateOptions> getTargetTemplateOptions() {
    return targetTemplateOptions;
  }

  /**
   * Type is always written; every other field is written only when present, each as its toString
   * text, and the target template options as a nested store produced by their own store().
   */
  @Override
  public PbStore store(PbStoreOptions options) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Written even though restore ignores it and relies on the builder default.
    storeBuilder.setValue(Values.TYPE.getAddress(), type.toString());

    if (id.isPresent()) {
      storeBuilder.setValue(Values.ID.getAddress(), id.get().toString());
    }

    if (displayName.isPresent()) {
      storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
    }

    if (sipTransportId.isPresent()) {
      storeBuilder.setValue(Values.SIP_TRANSPORT_ID.getAddress(), sipTransportId.get().toString());
    }

    if (domain.isPresent()) {
      storeBuilder.setValue(Values.DOMAIN.getAddress(), domain.get().toString());
    }

    if (transportProtocol.isPresent()) {
      storeBuilder.setValue(
          Values.TRANSPORT_PROTOCOL.getAddress(), transportProtocol.get().toString());
    }

    if (targetTemplateOptions.isPresent()) {
      storeBuilder.setStore(Stores.TARGET_TEMPLATE_OPTIONS.getAddress(),
          targetTemplateOptions.get().store());
    }

    return storeBuilder.build();
  }

  /**
   * Returns a builder seeded from this instance, so callers can change a copy and build a new
   * instance while this one stays unchanged.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      // Starting from 1, each field folds in as result = 31 * result + fieldHash: the first step
      // gives 31 + typeHash, the second 31*(31 + typeHash) + idHash, and so on through all seven
      // fields.
      final int prime = 31;
      result = 1;
      result = prime * result + type.hashCode();
      result = prime * result + id.hashCode();
      result = prime * result + displayName.hashCode();
      result = prime * result + sipTransportId.hashCode();
      result = prime * result + domain.hashCode();
      result = prime * result + transportProtocol.hashCode();
      result = prime * result + targetTemplateOptions.hashCode();

      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnfeIpcxSrvLoadBalancerOptions)) {
      return false;
    }
    AnfeIpcxSrvLoadBalancerOptions other = (AnfeIpcxSrvLoadBalancerOptions) obj;
    // Used only when both hashes are cached: differing cached hashes prove inequality, and
    // otherwise every field is compared in turn.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }

    if (!type.equals(other.type)) {
      return false;
    }
    if (!id.equals(other.id)) {
      return false;
    }
    if (!displayName.equals(other.displayName)) {
      return false;
    }
    if (!sipTransportId.equals(other.sipTransportId)) {
      return false;
    }
    if (!domain.equals(other.domain)) {
      return false;
    }
    if (!transportProtocol.equals(other.transportProtocol)) {
      return false;
    }
    if (!targetTemplateOptions.equals(other.targetTemplateOptions)) {
      return false;
    }

    return true;
  }

  /**
   * Uses the store form built with PbStoreOptions.TO_STRING_INSTANCE, so the text shows the type
   * and only the present fields.
   */
  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(AnfeIpcxSrvLoadBalancerOptions source) {
      return new Builder(source);
    }

    /**
     * Reads each field as a string and converts it with that field type's fromString; a field that
     * is missing, or whose conversion yields nothing, stays empty. No field is required, so an
     * empty store restores to the same field values as the default instance.
     */
    public static Builder restore(PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      Builder builder = Builder.newInstance();

      PbOptional<CsObjectRecordName> id =
          CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
      if (id.isPresent()) {
        builder.setId(id.get());
      }

      // The display name is taken as stored text, with no conversion step.
      PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
      if (displayName.isPresent()) {
        builder.setDisplayName(displayName.get());
      }

      // Type is defaulted by builder

      PbOptional<CsObjectRecordName> sipTransportId =
          CsObjectRecordName.fromString(store.getValue(Values.SIP_TRANSPORT_ID.getAddress()));
      if (sipTransportId.isPresent()) {
        builder.setSipTransportId(sipTransportId.get());
      }

      // Only a domain that IdnaDomainName.fromString accepts is set; otherwise the domain stays
      // empty.
      PbOptional<IdnaDomainName> domain =
          IdnaDomainName.fromString(store.getValue(Values.DOMAIN.getAddress()));
      if (domain.isPresent()) {
        builder.setDomain(domain.get());
      }

      PbOptional<AnfeIpcxSipbnTransport> transportProtocol =
          AnfeIpcxSipbnTransport.fromString(store.getValue(Values.TRANSPORT_PROTOCOL.getAddress()));
      if (transportProtocol.isPresent()) {
        builder.setTransportProtocol(transportProtocol.get());
      }

      // The nested options are restored recursively, and a PbRestorationException from them
      // propagates out of this method.
      PbOptional<PbStore> targetTemplateOptionsStore
          = store.getStore(Stores.TARGET_TEMPLATE_OPTIONS.getAddress());
      if (targetTemplateOptionsStore.isPresent()) {
        builder.setTargetTemplateOptions(
            AnfeIpcxSrvLoadBalancerTargetTemplateOptions.restore(targetTemplateOptionsStore.get()));
      }

      return builder;
    }

    /**
     * Has no setter; its value comes only from this default or from a source copied by copyOf.
     */
    private AnfeIpcxTransportConnectionType type =
        AnfeIpcxTransportConnectionType.SRV_LOAD_BALANCER;
    private PbOptional<CsObjectRecordName> id = PbOptional.empty();
    private PbOptional<String> displayName = PbOptional.empty();
    private PbOptional<CsObjectRecordName> sipTransportId = PbOptional.empty();
    private PbOptional<IdnaDomainName> domain = PbOptional.empty();
    private PbOptional<AnfeIpcxSipbnTransport> transportProtocol = PbOptional.empty();
    private PbOptional<AnfeIpcxSrvLoadBalancerTargetTemplateOptions> targetTemplateOptions
        = PbOptional.empty();

    private Builder() {
    }

    /**
     * Copies the source's optional references; the setters replace whole fields, so later builder
     * changes do not reach the source.
     */
    private Builder(AnfeIpcxSrvLoadBalancerOptions source) {
      PbArguments.checkNotNull(source, "source");

      this.type = source.type;
      this.id = source.id;
      this.displayName = source.displayName;
      this.sipTransportId = source.sipTransportId;
      this.domain = source.domain;
      this.transportProtocol = source.transportProtocol;
      this.targetTemplateOptions = source.targetTemplateOptions;
    }

    public PbOptional<CsObjectRecordName> getId() {
      return id;
    }

    public Builder setId(PbOptional<CsObjectRecordName> id) {
      PbArguments.checkNotNull(id, "id");

      this.id = id;

      return this;
    }

    /**
     * Wraps the value with PbOptional.of; to clear the id, pass an empty optional to the other
     * overload.
     */
    public Builder setId(CsObjectRecordName id) {
      return setId(PbOptional.of(id));
    }

    public PbOptional<String> getDisplayName() {
      return displayName;
    }

    public Builder setDisplayName(PbOptional<String> displayName) {
      PbArguments.checkNotNull(displayName, "displayName");

      this.displayName = displayName;

      return this;
    }

    public Builder setDisplayName(String displayName) {
      return setDisplayName(PbOptional.of(displayName));
    }

    public AnfeIpcxTransportConnectionType getType() {
      return type;
    }

    public PbOptional<CsObjectRecordName> getSipTransportId() {
      return sipTransportId;
    }

    public Builder setSipTransportId(PbOptional<CsObjectRecordName> sipTransportId) {
      PbArguments.checkNotNull(sipTransportId, "sipTransportId");

      this.sipTransportId = sipTransportId;

      return this;
    }

    public Builder setSipTransportId(CsObjectRecordName sipTransportId) {
      return setSipTransportId(PbOptional.of(sipTransportId));
    }

    public PbOptional<IdnaDomainName> getDomain() {
      return domain;
    }

    public Builder setDomain(PbOptional<IdnaDomainName> domain) {
      PbArguments.checkNotNull(domain, "domain");

      this.domain = domain;

      return this;
    }

    public Builder setDomain(IdnaDomainName domain) {
      return setDomain(PbOptional.of(domain));
    }

    public PbOptional<AnfeIpcxSipbnTransport> getTransportProtocol() {
      return transportProtocol;
    }

    public Builder setTransportProtocol(PbOptional<AnfeIpcxSipbnTransport> transportProtocol) {
      PbArguments.checkNotNull(transportProtocol, "transportProtocol");

      this.transportProtocol = transportProtocol;

      return this;
    }

    public Builder setTransportProtocol(AnfeIpcxSipbnTransport transportProtocol) {
      return setTransportProtocol(PbOptional.of(transportProtocol));
    }

    public PbOptional<AnfeIpcxSrvLoadBalancerTargetTemplateOptions> getTargetTemplateOptions() {
      return targetTemplateOptions;
    }

    public Builder setTargetTemplateOptions(
        PbOptional<AnfeIpcxSrvLoadBalancerTargetTemplateOptions> targetTemplateOptions) {
      PbArguments.checkNotNull(targetTemplateOptions, "targetTemplateOptions");

      this.targetTemplateOptions = targetTemplateOptions;

      return this;
    }

    public Builder setTargetTemplateOptions(
        AnfeIpcxSrvLoadBalancerTargetTemplateOptions targetTemplateOptions) {
      return setTargetTemplateOptions(PbOptional.of(targetTemplateOptions));
    }

    /**
     * Each call creates a new instance from the builder's current fields, so one builder can
     * produce several differing instances over time.
     */
    public AnfeIpcxSrvLoadBalancerOptions build() {
      return new AnfeIpcxSrvLoadBalancerOptions(this);
    }

    /**
     * Builds a throwaway instance and stores it with the given options.
     */
    public PbStore store(PbStoreOptions options) {
      return build().store(options);
    }

    /**
     * Recomputed from a freshly built instance on each call, so it follows the builder's current
     * fields; a builder kept in a hash-based collection must not be changed while it is there.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Two builders are equal when the instances they would build right now are equal, including
     * the type.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;

      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
