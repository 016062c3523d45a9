/*
 * Immutable options for a remote backend, extending the base backend options with a display name,
 * three session-establisher option sets and one config-replication option set. Instances come only
 * from the nested Builder, either through newInstance or copyOf, then setters, then build, which
 * copies the builder's current values into final fields. store writes the base entries and then
 * these five into a PbStore, and restore reads such a store back through a fresh builder, so
 * absent entries keep their defaults. hashCode is computed lazily and cached, and equals uses both
 * cached values as a quick mismatch test before comparing fields.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.backend.anynode.replication.AnynodeConfigReplicationServiceOptions;
import de.galberex.anfe.community_license_updater.CommunityLicenseUpdateOptions;
import de.galberex.anfe.product_update.AvailableProductUpdatesServiceOptions;
import de.galberex.anfe.user_experience_program.UserExperienceProgramServiceOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimezone;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptions;

public final class RemoteBackendOptions extends BackendOptions {

  /**
   * super(builder) fills the base fields first. Because builder setters replace references rather
   * than mutate them, setting a field on the same builder later leaves this instance unchanged.
   */
  private RemoteBackendOptions(RemoteBackendOptions.Builder builder) {
    super(builder);

    displayName = builder.displayName;
    anynodeSessionEstablisher = builder.anynodeSessionEstablisher;
    anynodeadSessionEstablisher = builder.anynodeadSessionEstablisher;
    anynodemonSessionEstablisher = builder.anynodemonSessionEstablisher;
    anynodeConfigReplication = builder.anynodeConfigReplication;
  }

  @Override
  public RemoteBackendOptions.Builder newBuilder() {
    // Returns a builder preloaded with every value of this instance, so a caller can change one
    // field and build a new instance while this one stays as it is.
    return RemoteBackendOptions.Builder.copyOf(this);
  }

  public static final class Builder extends BackendOptions.Builder {
    private Builder() {
      super();
    }

    private Builder(RemoteBackendOptions source) {
      super(source);
      this.displayName = source.displayName;
      this.anynodeSessionEstablisher = source.anynodeSessionEstablisher;
      this.anynodeadSessionEstablisher = source.anynodeadSessionEstablisher;
      this.anynodemonSessionEstablisher = source.anynodemonSessionEstablisher;
      this.anynodeConfigReplication = source.anynodeConfigReplication;
    }

    /**
     * These overrides only narrow the return type to this Builder so chained calls can continue
     * into the remote-specific setters. Each cast relies on the base setter returning the builder
     * it was called on.
     */
    @Override
    public Builder setCommunityLicenseUpdate(CommunityLicenseUpdateOptions communityLicenseUpdate) {
      return (Builder) super.setCommunityLicenseUpdate(communityLicenseUpdate);
    }

    @Override
    public Builder setProductUpdatesRefreshService(AvailableProductUpdatesServiceOptions productUpdatesRefreshService) {
      return (Builder) super.setProductUpdatesRefreshService(productUpdatesRefreshService);
    }

    @Override
    public Builder setLastSetTimezone(PbOptional<PbTimezone.Iana> lastSetTimezone) {
      return (Builder) super.setLastSetTimezone(lastSetTimezone);
    }

    @Override
    public Builder setLastSetTimezone(PbTimezone.Iana lastSetTimezone) {
      return (Builder) super.setLastSetTimezone(lastSetTimezone);
    }

    @Override
    public Builder setUserExperienceProgramService(UserExperienceProgramServiceOptions userExperienceProgramService) {
      return (Builder) super.setUserExperienceProgramService(userExperienceProgramService);
    }

    public String getDisplayName() {
      return displayName;
    }

    /**
     * Null is rejected, but an empty name is accepted. storeImpl then leaves the name out of the
     * store.
     */
    public Builder setDisplayName(String displayName) {
      PbArguments.checkNotNull(displayName, "displayName"); //$NON-NLS-1$
      this.displayName = displayName;
      return this;
    }

    public XzwoSystemSessionEstablisherOptions getAnynodeSessionEstablisher() {
      return anynodeSessionEstablisher;
    }

    public Builder setAnynodeSessionEstablisher(XzwoSystemSessionEstablisherOptions anynodeSessionEstablisher) {
      PbArguments.checkNotNull(anynodeSessionEstablisher, "anynodeSessionEstablisher"); //$NON-NLS-1$
      this.anynodeSessionEstablisher = anynodeSessionEstablisher;
      return this;
    }

    public XzwoSystemSessionEstablisherOptions getAnynodeadSessionEstablisher() {
      return anynodeadSessionEstablisher;
    }

    public Builder setAnynodeadSessionEstablisher(XzwoSystemSessionEstablisherOptions anynodeadSessionEstablisher) {
      PbArguments.checkNotNull(anynodeadSessionEstablisher, "anynodeadSessionEstablisher"); //$NON-NLS-1$
      this.anynodeadSessionEstablisher = anynodeadSessionEstablisher;
      return this;
    }

    public XzwoSystemSessionEstablisherOptions getAnynodemonSessionEstablisher() {
      return anynodemonSessionEstablisher;
    }

    public Builder setAnynodemonSessionEstablisher(XzwoSystemSessionEstablisherOptions anynodemonSessionEstablisher) {
      PbArguments.checkNotNull(anynodemonSessionEstablisher, "anynodemonSessionEstablisher"); //$NON-NLS-1$
      this.anynodemonSessionEstablisher = anynodemonSessionEstablisher;
      return this;
    }

    public AnynodeConfigReplicationServiceOptions getAnynodeConfigReplication() {
      return anynodeConfigReplication;
    }

    public Builder setAnynodeConfigReplication(AnynodeConfigReplicationServiceOptions anynodeConfigReplication) {
      PbArguments.checkNotNull(anynodeConfigReplication, "anynodeConfigReplication"); //$NON-NLS-1$
      this.anynodeConfigReplication = anynodeConfigReplication;
      return this;
    }

    @Override
    public RemoteBackendOptions build() {
      return new RemoteBackendOptions(this);
    }

    /**
     * Builds a temporary instance on every call and stores that, so the result reflects the
     * builder's values at the moment of the call.
     */
    public PbStore store(boolean mask) {
      return build().store(mask);
    }

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(RemoteBackendOptions source) {
      return new Builder(source);
    }

    /**
     * The store itself must be non-null, but any of its entries may be missing. A missing entry
     * leaves that field at the builder default.
     */
    public static Builder restore(PbStore state) {
      PbArguments.checkNotNull(state, "store"); //$NON-NLS-1$
      Builder builder = newInstance();
      restoreImpl(builder, state);
      return builder;
    }

    /**
     * Restores the base fields first, then each field of this class under its own key. Nested
     * option sets are rebuilt from their sub-stores by their own restore methods. For example, a
     * store holding only displayName "X" yields a builder with that name and the default instance
     * for the other four fields.
     */
    protected static void restoreImpl(Builder builder, PbStore state) {
      BackendOptions.Builder.restoreImpl(builder, state);

      PbOptional<String> displayName = state.getValue(Values.DISPLAY_NAME.getAddress());
      if (displayName.isPresent()) {
        builder.setDisplayName(displayName.get());
      }

      PbOptional<PbStore> anynodeSessionEstablisher = state.getStore(Stores.ANYNODE_SESSION_ESTABLISHER.getAddress());
      if (anynodeSessionEstablisher.isPresent()) {
        builder.setAnynodeSessionEstablisher(XzwoSystemSessionEstablisherOptions.restore(anynodeSessionEstablisher.get()));
      }

      PbOptional<PbStore> anynodeadSessionEstablisher = state.getStore(Stores.ANYNODEAD_SESSION_ESTABLISHER.getAddress());
      if (anynodeadSessionEstablisher.isPresent()) {
        builder.setAnynodeadSessionEstablisher(XzwoSystemSessionEstablisherOptions.restore(anynodeadSessionEstablisher.get()));
      }

      PbOptional<PbStore> anynodemonSessionEstablisher = state.getStore(Stores.ANYNODEMON_SESSION_ESTABLISHER.getAddress());
      if (anynodemonSessionEstablisher.isPresent()) {
        builder.setAnynodemonSessionEstablisher(XzwoSystemSessionEstablisherOptions.restore(anynodemonSessionEstablisher.get()));
      }

      PbOptional<PbStore> anynodeConfigReplication = state.getStore(Stores.ANYNODE_CONFIG_REPLICATION.getAddress());
      if (anynodeConfigReplication.isPresent()) {
        builder.setAnynodeConfigReplication(AnynodeConfigReplicationServiceOptions.restore(anynodeConfigReplication.get()));
      }
    }

    //
    // Members
    //

    private String displayName = ""; //$NON-NLS-1$

    /**
     * Starting every nested option at its default instance means build() never sees a null field,
     * which equalsImpl, hashCodeImpl and storeImpl rely on when they call methods on these fields
     * without checks.
     */
    private XzwoSystemSessionEstablisherOptions anynodeSessionEstablisher = XzwoSystemSessionEstablisherOptions.getDefaultInstance();

    private XzwoSystemSessionEstablisherOptions anynodeadSessionEstablisher = XzwoSystemSessionEstablisherOptions.getDefaultInstance();

    private XzwoSystemSessionEstablisherOptions anynodemonSessionEstablisher = XzwoSystemSessionEstablisherOptions.getDefaultInstance();

    private AnynodeConfigReplicationServiceOptions anynodeConfigReplication = AnynodeConfigReplicationServiceOptions.getDefaultInstance();
  }

  /**
   * Returns the one shared instance, built from a fresh builder, so every field holds its default.
   */
  public static RemoteBackendOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Equivalent to Builder.restore followed by build. Fields missing from the store take their
   * defaults.
   */
  public static RemoteBackendOptions restore(PbStore state) {
    return Builder.restore(state).build();
  }

  public final String getDisplayName() {
    return displayName;
  }

  public final XzwoSystemSessionEstablisherOptions getAnynodeSessionEstablisher() {
    return anynodeSessionEstablisher;
  }

  public final XzwoSystemSessionEstablisherOptions getAnynodeadSessionEstablisher() {
    return anynodeadSessionEstablisher;
  }

  public final XzwoSystemSessionEstablisherOptions getAnynodemonSessionEstablisher() {
    return anynodemonSessionEstablisher;
  }

  public AnynodeConfigReplicationServiceOptions getAnynodeConfigReplication() {
    return anynodeConfigReplication;
  }

  /**
   * The mask flag is handed on to the base storeImpl and to the three session-establisher stores.
   */
  public PbStore store(boolean mask) {
    PbStore.Builder state = PbStore.Builder.newInstance();
    storeImpl(state, mask);
    return state.build();
  }

  @Override
  public int hashCode() {
    // A hash of 0 means the value has not been computed yet. An object whose real hash is 0
    // therefore recomputes it on each call, which still returns the same number.
    int h = hash;
    if (h == 0) {
      final int prime = 31;
      h = 1;
      h = hashCodeImpl(prime, h);
      hash = h;
    }
    return h;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof RemoteBackendOptions)) {
      return false;
    }
    RemoteBackendOptions other = (RemoteBackendOptions)obj;
    // Only when both hashes are cached and they differ can the objects be unequal without
    // comparing fields, since equal objects produce equal hashes. In every other case the field
    // comparison decides.
    if (this.hash != 0 &&
        other.hash != 0 &&
        this.hash != other.hash) {
      return false;
    }
    if (!equalsImpl(other)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text is the unmasked store, so it shows every stored entry.
    return store(false).toString();
  }

  @Override
  protected void storeImpl(PbStore.Builder state, boolean mask) {
    super.storeImpl(state, mask);

    // The name is written only when non-empty. Restoring a store without it leaves the builder's
    // empty default, so "" survives a round trip. The four nested stores are always written, even
    // when they hold defaults.
    if (!displayName.isEmpty()) {
      state.setValue(Values.DISPLAY_NAME.getAddress(), displayName);
    }
    state.setStore(Stores.ANYNODE_SESSION_ESTABLISHER.getAddress(), anynodeSessionEstablisher.store(mask));
    state.setStore(Stores.ANYNODEAD_SESSION_ESTABLISHER.getAddress(), anynodeadSessionEstablisher.store(mask));
    state.setStore(Stores.ANYNODEMON_SESSION_ESTABLISHER.getAddress(), anynodemonSessionEstablisher.store(mask));
    // The replication options are stored through a store() that takes no mask argument, so the
    // mask flag does not reach them.
    state.setStore(Stores.ANYNODE_CONFIG_REPLICATION.getAddress(), anynodeConfigReplication.store());
  }

  @Override
  protected int hashCodeImpl(int prime, int value) {
    // Continues the base hash with the same prime. If the base returns v, the first step gives
    // 31*v + displayName.hashCode(), and each further field multiplies by 31 again and adds its
    // own hash, in declaration order.
    value = super.hashCodeImpl(prime, value);
    {
      int h = value;
      h = prime * h + displayName.hashCode();
      h = prime * h + anynodeSessionEstablisher.hashCode();
      h = prime * h + anynodeadSessionEstablisher.hashCode();
      h = prime * h + anynodemonSessionEstablisher.hashCode();
      h = prime * h + anynodeConfigReplication.hashCode();
      value = h;
    }
    return value;
  }

  /**
   * The base fields are compared first. This method stops at the first field that differs, and it
   * uses equals on every field, relying on none of them being null.
   */
  protected boolean equalsImpl(RemoteBackendOptions other) {
    if (!super.equalsImpl(other)) {
      return false;
    }
    if (!this.displayName.equals(other.displayName)) {
      return false;
    }
    if (!this.anynodeSessionEstablisher.equals(other.anynodeSessionEstablisher)) {
      return false;
    }
    if (!this.anynodeadSessionEstablisher.equals(other.anynodeadSessionEstablisher)) {
      return false;
    }
    if (!this.anynodemonSessionEstablisher.equals(other.anynodemonSessionEstablisher)) {
      return false;
    }
    if (!this.anynodeConfigReplication.equals(other.anynodeConfigReplication)) {
      return false;
    }
    return true;
  }

  /**
   * Cached result of hashCode. It is not final because it is filled in on first use, and 0 stands
   * for not yet computed.
   */
  private int hash;

  private final String displayName;

  private final XzwoSystemSessionEstablisherOptions anynodeSessionEstablisher;

  private final XzwoSystemSessionEstablisherOptions anynodeadSessionEstablisher;

  private final XzwoSystemSessionEstablisherOptions anynodemonSessionEstablisher;

  private final AnynodeConfigReplicationServiceOptions anynodeConfigReplication;

  /**
   * Keys for plain values, read and written with getValue and setValue. Stores below holds the
   * keys for nested sub-stores. Changing a key string changes where the entry is written, so
   * stores saved under the previous key would no longer be read back.
   */
  private enum Values implements PbStoreField {
    DISPLAY_NAME("displayName"); //$NON-NLS-1$

    Values(String address) {
      PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

    private final PbStoreAddress address;
  }

  /**
   * One key per nested option set. storeImpl and restoreImpl must use the same constant for each
   * field, or a round trip would lose that field.
   */
  private enum Stores implements PbStoreField {
    ANYNODE_SESSION_ESTABLISHER("anynodeSessionEstablisher"), //$NON-NLS-1$
    ANYNODEAD_SESSION_ESTABLISHER("anynodeadSessionEstablisher"), //$NON-NLS-1$
    ANYNODEMON_SESSION_ESTABLISHER("anynodemonSessionEstablisher"), //$NON-NLS-1$
    ANYNODE_CONFIG_REPLICATION("anynodeConfigReplication"); //$NON-NLS-1$

    Stores(String address) {
      PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

    private final PbStoreAddress address;
  }

  /**
   * Built straight from a new builder, so it carries an empty name and the default instance of
   * each nested option set.
   */
  private static final RemoteBackendOptions DEFAULT_INSTANCE = new RemoteBackendOptions(Builder.newInstance());
}
