package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class IppCodecsModule extends Module<IppCodecsModuleConfig, IppCodecsModuleInfo> {

  public final static PbModuleName NAME =
      PbModuleName.newInstance("ipp_codecs");

  public final static PbModuleVersion EXPECTED_VERSION =
      PbModuleVersion.newInstance(0, 0);

  /**
   * Created once at class initialisation from an empty builder; every getDefaultInstance call
   * returns this same object.
   */
  private final static IppCodecsModule DEFAULT_INSTANCE =
      IppCodecsModule.Builder.newInstance().build();

  public static IppCodecsModule getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Delegates to Builder.restore, so reading the store happens in the base builder's store-based
   * constructor, followed by build().
   */
  public static IppCodecsModule restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private IppCodecsModule(Builder builder) {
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

  /**
   * Copies this module's state into a new builder through copyOf, so changes made there do not
   * alter this instance.
   */
  @Override
  public Builder newBuilder() {
    return IppCodecsModule.Builder.copyOf(this);
  }

  /**
   * includeDefaults and includePrivateData are ignored here; a null config is rejected, and
   * otherwise config.store() is returned unchanged.
   */
  @Override
  protected PbStore storeConfig(IppCodecsModuleConfig config, boolean includeDefaults,
      boolean includePrivateData) {
    PbArguments.checkNotNull(config, "config");
    return config.store();
  }

  @Override
  protected PbStore storeInfo(IppCodecsModuleInfo info, boolean includeDefaults,
      boolean includePrivateData) {
    PbArguments.checkNotNull(info, "info");
    return info.store();
  }

  public final static class Builder
      extends Module.Builder<IppCodecsModuleConfig, IppCodecsModuleInfo> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(IppCodecsModule source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      return new Builder(store);
    }

    private Builder() {}

    private Builder(IppCodecsModule source) {
      super(source);
    }

    private Builder(PbStore store) {
      super(store);
    }

    /**
     * Package-private hook from the base builder; it delegates to IppCodecsModuleConfig.restore,
     * which keeps the sub-store's remaining entries as unknown options.
     */
    @Override
    IppCodecsModuleConfig restoreConfig(PbStore config) {
      return IppCodecsModuleConfig.restore(config);
    }

    @Override
    IppCodecsModuleInfo restoreInfo(PbStore info) {
      return IppCodecsModuleInfo.restore(info);
    }

    /**
     * These overrides change only the declared return type, so chained setters keep the
     * IppCodecsModule.Builder type through to build().
     */
    @Override
    public Builder setVersion(PbModuleVersion version) {
      return (Builder) super.setVersion(version);
    }

    @Override
    public Builder setConfig(PbOptional<IppCodecsModuleConfig> configOpt) {
      return (Builder) super.setConfig(configOpt);
    }

    @Override
    public Builder setConfig(IppCodecsModuleConfig config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setInfo(PbOptional<IppCodecsModuleInfo> infoOpt) {
      return (Builder) super.setInfo(infoOpt);
    }

    @Override
    public Builder setInfo(IppCodecsModuleInfo info) {
      return (Builder) super.setInfo(info);
    }

    @Override
    public Builder delInfo() {
      return (Builder) super.delInfo();
    }

    @Override
    public IppCodecsModule build() {
      return new IppCodecsModule(this);
    }

  }

}
