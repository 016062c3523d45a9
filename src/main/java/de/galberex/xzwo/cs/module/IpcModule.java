/*
 * Describes a module named "ipc" with expected version 4.0, carrying an IpcModuleConfig and an
 * IpcModuleInfo through the generic Module base. Instances come only from the nested Builder,
 * which starts empty, copies an existing module, or restores one from a PbStore. The Builder
 * passes typed config and info restoration to IpcModuleConfig.restore and IpcModuleInfo.restore,
 * and storing passes each part to its own store().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class IpcModule extends Module<IpcModuleConfig, IpcModuleInfo> {

  public final static PbModuleName NAME =
      PbModuleName.newInstance("ipc");

  public final static PbModuleVersion EXPECTED_VERSION =
      PbModuleVersion.newInstance(4, 0);

  /**
   * Built once when the class loads, from an empty builder, and shared by every getDefaultInstance
   * caller.
   */
  private final static IpcModule DEFAULT_INSTANCE =
      IpcModule.Builder.newInstance().build();

  public static IpcModule getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Goes through Builder.restore, so the store is handed to the base builder's store-based
   * constructor before build() runs.
   */
  public static IpcModule restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private IpcModule(Builder builder) {
    super(builder);
  }

  @Override
  public final PbModuleName getName() {
    return NAME;
  }

  @Override
  public PbModuleVersion getExpectedVersion() {
    return EXPECTED_VERSION;
  }

  @Override
  public Builder newBuilder() {
    return IpcModule.Builder.copyOf(this);
  }

  /**
   * Neither flag is consulted here: the result is whatever config.store() returns, and a null
   * config fails fast in checkNotNull.
   */
  @Override
  protected PbStore storeConfig(IpcModuleConfig config, boolean includeDefaults,
      boolean includePrivateData) {
    PbArguments.checkNotNull(config, "config");
    return config.store();
  }

  @Override
  protected PbStore storeInfo(IpcModuleInfo info, boolean includeDefaults,
      boolean includePrivateData) {
    PbArguments.checkNotNull(info, "info");
    return info.store();
  }

  public final static class Builder
      extends Module.Builder<IpcModuleConfig, IpcModuleInfo> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(IpcModule source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      return new Builder(store);
    }

    private Builder() {}

    private Builder(IpcModule source) {
      super(source);
    }

    private Builder(PbStore store) {
      super(store);
    }

    /**
     * Package-private override of the base builder's hook; it delegates to
     * IpcModuleConfig.restore, which keeps the sub-store's remaining entries as unknown options.
     */
    @Override
    IpcModuleConfig restoreConfig(PbStore config) {
      return IpcModuleConfig.restore(config);
    }

    @Override
    IpcModuleInfo restoreInfo(PbStore info) {
      return IpcModuleInfo.restore(info);
    }

    /**
     * Each setter override only narrows the return type, so a chain of calls still ends in a
     * build() that returns IpcModule.
     */
    @Override
    public Builder setVersion(PbModuleVersion version) {
      return (Builder) super.setVersion(version);
    }

    @Override
    public Builder setConfig(PbOptional<IpcModuleConfig> configOpt) {
      return (Builder) super.setConfig(configOpt);
    }

    @Override
    public Builder setConfig(IpcModuleConfig config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setInfo(PbOptional<IpcModuleInfo> infoOpt) {
      return (Builder) super.setInfo(infoOpt);
    }

    @Override
    public Builder setInfo(IpcModuleInfo info) {
      return (Builder) super.setInfo(info);
    }

    @Override
    public Builder delInfo() {
      return (Builder) super.delInfo();
    }

    /**
     * The private constructor passes this builder to the Module base, which takes its version,
     * config and info from it.
     */
    @Override
    public IpcModule build() {
      return new IpcModule(this);
    }

  }

}
