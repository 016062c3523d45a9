/*
 * Holds one IPC server group: a mandatory set of common IPC settings plus four optional per-system
 * option sets (anynode, anynodemon, anynodead, anynodeucma). Instances are built only through the
 * nested Builder. A Builder starts from default common options and four empty optionals, and
 * newBuilder copies an existing group back into a Builder for changes. store writes each part
 * under a fixed address from the Stores enum, and Builder.restore reads the same addresses back,
 * so the two must stay in step. hashCode is computed lazily and cached, and equals uses both
 * cached hashes to reject mismatches early.
 */
package de.galberex.anfe.rpc_server_client.ipc_servers;

import de.galberex.anfe.ipc_servers.IpcServerCommonOptions;
import de.galberex.anfe.ipc_servers.IpcServerXzwoSystemOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Representation of different IPC server definition for one system.
 */
public final class IpcServerGroup {
  /**
   * Built from a fresh Builder, so it has the default common options and no system options at all.
   */
  private static final IpcServerGroup DEFAULT_INSTANCE = new IpcServerGroup(Builder.newInstance());

  public static IpcServerGroup getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Goes through Builder.restore, so any address missing from the store keeps the Builder default
   * instead of failing.
   */
  public static IpcServerGroup restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final IpcServerCommonOptions common;
  private final PbOptional<IpcServerXzwoSystemOptions> anynode;
  private final PbOptional<IpcServerXzwoSystemOptions> anynodemon;
  private final PbOptional<IpcServerXzwoSystemOptions> anynodead;
  private final PbOptional<IpcServerXzwoSystemOptions> anynodeucma;

  /**
   * Cached hash code, where 0 means "not computed yet". A real hash of 0 is simply recomputed on
   * every call. Because every field it depends on is final, threads that race here only compute
   * the same value twice.
   */
  private int hash;

  /**
   * References are taken from the builder as they are. Later setter calls on the builder replace
   * the builder's fields but cannot change this instance.
   */
  private IpcServerGroup(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    common = builder.common;
    anynode = builder.anynode;
    anynodemon = builder.anynodemon;
    anynodead = builder.anynodead;
    anynodeucma = builder.anynodeucma;
  }

  /**
   * Return common settings for anynode, anynodemon, anynodead and
   * anynodeucma IPC servers.
   *
   * @return Common settings
   */
  public IpcServerCommonOptions getCommon() {
    return common;
  }

  /**
   * Return anynode IPC server.
   *
   * @return anynode IPC server
   */
  public PbOptional<IpcServerXzwoSystemOptions> getAnynode() {
    return anynode;
  }

  /**
   * Return anynodemon IPC server.
   *
   * @return anynodemon IPC server
   */
  public PbOptional<IpcServerXzwoSystemOptions> getAnynodemon() {
    return anynodemon;
  }

  /**
   * Return anynodead IPC server.
   *
   * @return anynodead IPC server
   */
  public PbOptional<IpcServerXzwoSystemOptions> getAnynodead() {
    return anynodead;
  }

  /**
   * Return anynodeucma IPC server.
   *
   * @return anynodeucma IPC server
   */
  public PbOptional<IpcServerXzwoSystemOptions> getAnynodeucma() {
    return anynodeucma;
  }

  /**
   * Return storage state of this object.
   *
   * @param includeDefaults include default values of this object
   * @param includePrivateData include credentials
   *
   * @return Storage state
   */
  public PbStore store(
    final boolean includeDefaults,
    final boolean includePrivateData
  ) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Common settings are written even when they equal the defaults. Their store call takes only
    // includeDefaults, so private data applies to the system options alone.
    storeBuilder.setStore(
      Stores.COMMON.getAddress(),
      common.store(includeDefaults)
    );
    // An absent optional is left out of the store entirely. Restoring that store therefore yields
    // an empty optional again, not a default value.
    if (anynode.isPresent()) {
      storeBuilder.setStore(
        Stores.ANYNODE.getAddress(),
        anynode.get().store(includeDefaults, includePrivateData)
      );
    }
    if (anynodemon.isPresent()) {
      storeBuilder.setStore(
        Stores.ANYNODEMON.getAddress(),
        anynodemon.get().store(includeDefaults, includePrivateData)
      );
    }
    if (anynodead.isPresent()) {
      storeBuilder.setStore(
        Stores.ANYNODEAD.getAddress(),
        anynodead.get().store(includeDefaults, includePrivateData)
      );
    }
    if (anynodeucma.isPresent()) {
      storeBuilder.setStore(
        Stores.ANYNODEUCMA.getAddress(),
        anynodeucma.get().store(includeDefaults, includePrivateData)
      );
    }

    return storeBuilder.build();
  }

  /**
   * Builder.copyOf starts from this group's current fields, so only the setters called afterwards
   * change the result.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    // Combines fields in the order common, anynode, anynodemon, anynodead, anynodeucma. These must
    // be the same fields that equals compares, or equal groups could hash differently.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + common.hashCode();
      result = prime * result + anynode.hashCode();
      result = prime * result + anynodemon.hashCode();
      result = prime * result + anynodead.hashCode();
      result = prime * result + anynodeucma.hashCode();

      hash = result;
    }

    return result;
  }

  /** {@inheritDoc} */
  @SuppressWarnings("checkstyle:needbraces")
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof IpcServerGroup)) {
      return false;
    }
    final IpcServerGroup other = (IpcServerGroup) obj;

    // Rejects early only when both hashes are already cached and differ. Equal groups always
    // produce equal hashes, so this shortcut never rejects a true match.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }

    // compare mandatory fields
    if (!common.equals(other.common)) {
      return false;
    }

    // compare optional fields
    if (!anynode.equals(other.anynode)) {
      return false;
    }

    if (!anynodemon.equals(other.anynodemon)) {
      return false;
    }

    if (!anynodead.equals(other.anynodead)) {
      return false;
    }

    if (!anynodeucma.equals(other.anynodeucma)) {
      return false;
    }

    return true;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // Renders the store without defaults and without private data, so credentials never end up in
    // the text.
    return store(false, false).toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final IpcServerGroup source) {
      return new Builder(source);
    }

    /**
     * Reads each of the five addresses independently. An empty store leaves every builder default
     * untouched, so it builds a group equal to getDefaultInstance().
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      PbOptional<PbStore> optionalStore;

      // restore common settings
      optionalStore = store.getStore(Stores.COMMON.getAddress());
      if (optionalStore.isPresent()) {
        builder.setCommon(
          IpcServerCommonOptions.restore(optionalStore.get())
        );
      }

      // restore anynode
      optionalStore = store.getStore(Stores.ANYNODE.getAddress());
      if (optionalStore.isPresent()) {
        builder.setAnynode(
          IpcServerXzwoSystemOptions.restore(optionalStore.get())
        );
      }

      // restore anynodemon
      optionalStore = store.getStore(Stores.ANYNODEMON.getAddress());
      if (optionalStore.isPresent()) {
        builder.setAnynodemon(
          IpcServerXzwoSystemOptions.restore(optionalStore.get())
        );
      }

      // restore anynodead
      optionalStore = store.getStore(Stores.ANYNODEAD.getAddress());
      if (optionalStore.isPresent()) {
        builder.setAnynodead(
          IpcServerXzwoSystemOptions.restore(optionalStore.get())
        );
      }

      // restore anynodeucma
      optionalStore = store.getStore(Stores.ANYNODEUCMA.getAddress());
      if (optionalStore.isPresent()) {
        builder.setAnynodeucma(
          IpcServerXzwoSystemOptions.restore(optionalStore.get())
        );
      }

      return builder;
    }

    private IpcServerCommonOptions common;
    private PbOptional<IpcServerXzwoSystemOptions> anynode;
    private PbOptional<IpcServerXzwoSystemOptions> anynodemon;
    private PbOptional<IpcServerXzwoSystemOptions> anynodead;
    private PbOptional<IpcServerXzwoSystemOptions> anynodeucma;

    /**
     * Defaults are the default common options and empty optionals. Build right after this gives a
     * group equal to DEFAULT_INSTANCE.
     */
    private Builder() {
      common = IpcServerCommonOptions.getDefaultInstance();
      anynode = PbOptional.empty();
      anynodemon = PbOptional.empty();
      anynodead = PbOptional.empty();
      anynodeucma = PbOptional.empty();
    }

    /**
     * Copies the source's references, so the builder begins identical to the source group.
     */
    private Builder(final IpcServerGroup source) {
      PbArguments.checkNotNull(source, "source");

      common = source.common;
      anynode = source.anynode;
      anynodemon = source.anynodemon;
      anynodead = source.anynodead;
      anynodeucma = source.anynodeucma;
    }

    public IpcServerCommonOptions getCommon() {
      return common;
    }

    public Builder setCommon(final IpcServerCommonOptions common) {
      PbArguments.checkNotNull(common, "common");

      this.common = common;
      return this;
    }

    public PbOptional<IpcServerXzwoSystemOptions> getAnynode() {
      return anynode;
    }

    public Builder setAnynode(
      final PbOptional<IpcServerXzwoSystemOptions> anynode
    ) {
      PbArguments.checkNotNull(anynode, "anynode");

      this.anynode = anynode;
      return this;
    }

    /**
     * Convenience overload that wraps a present value. To clear the field, pass PbOptional.empty()
     * to the other overload instead.
     */
    public Builder setAnynode(final IpcServerXzwoSystemOptions anynode) {
      return setAnynode(PbOptional.of(anynode));
    }

    public PbOptional<IpcServerXzwoSystemOptions> getAnynodemon() {
      return anynodemon;
    }

    public Builder setAnynodemon(
      final PbOptional<IpcServerXzwoSystemOptions> anynodemon
    ) {
      PbArguments.checkNotNull(anynodemon, "anynodemon");

      this.anynodemon = anynodemon;
      return this;
    }

    public Builder setAnynodemon(final IpcServerXzwoSystemOptions anynodemon) {
      return setAnynodemon(PbOptional.of(anynodemon));
    }

    public PbOptional<IpcServerXzwoSystemOptions> getAnynodead() {
      return anynodead;
    }

    public Builder setAnynodead(
      final PbOptional<IpcServerXzwoSystemOptions> anynodead
    ) {
      PbArguments.checkNotNull(anynodead, "anynodead");

      this.anynodead = anynodead;
      return this;
    }

    public Builder setAnynodead(final IpcServerXzwoSystemOptions anynodead) {
      return setAnynodead(PbOptional.of(anynodead));
    }

    public PbOptional<IpcServerXzwoSystemOptions> getAnynodeucma() {
      return anynodeucma;
    }

    public Builder setAnynodeucma(
      final PbOptional<IpcServerXzwoSystemOptions> anynodeucma
    ) {
      PbArguments.checkNotNull(anynodeucma, "anynodeucma");

      this.anynodeucma = anynodeucma;
      return this;
    }

    public Builder setAnynodeucma(
      final IpcServerXzwoSystemOptions anynodeucma
    ) {
      return setAnynodeucma(PbOptional.of(anynodeucma));
    }

    public IpcServerGroup build() {
      return new IpcServerGroup(this);
    }

    /**
     * Builds a fresh group on every call and stores that, so the result reflects the builder's
     * current fields.
     */
    public PbStore store(
      final boolean includeDefaults,
      final boolean includePrivateData
    ) {
      return build().store(includeDefaults, includePrivateData);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
      // Builder hashCode and equals are derived from a freshly built group, so they change
      // whenever a setter is called. A builder should not be used as a hash key while it is still
      // being modified.
      return build().hashCode();
    }

    /** {@inheritDoc} */
    @SuppressWarnings("checkstyle:needbraces")
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;

      // compare the built instances
      return build().equals(other.build());
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Address names shared by store and Builder.restore. Changing one of these strings makes
   * previously stored data unreadable at that address.
   */
  private static enum Stores implements PbStoreField {
    COMMON("common"),
    ANYNODE("anynode"),
    ANYNODEMON("anynodemon"),
    ANYNODEAD("anynodead"),
    ANYNODEUCMA("anynodeucma");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    /** {@inheritDoc} */
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
