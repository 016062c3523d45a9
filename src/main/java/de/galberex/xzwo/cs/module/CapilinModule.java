/*
 * Registers the capilin module, expected at version 0.0, as a Module over CapilinModuleConfig and
 * CapilinModuleInfo. Serialising a part calls that part's own store method. Restoring goes through
 * the nested Builder, whose hooks name the concrete restore methods of the config and info types,
 * while its setter overrides only narrow return types.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class CapilinModule extends Module<CapilinModuleConfig, CapilinModuleInfo> {

  public static final PbModuleName NAME = PbModuleName.newInstance("capilin");

  public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

  /**
   * Created once during class initialization from an untouched builder.
   */
  private static final CapilinModule DEFAULT_INSTANCE = Builder.newInstance().build();

  public static CapilinModule getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static CapilinModule restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private CapilinModule(final Builder builder) {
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
    return Builder.copyOf(this);
  }

  @Override
  protected PbStore storeConfig(final CapilinModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
    checkNotNull(config, "config");

    return config.store();
  }

  @Override
  protected PbStore storeInfo(final CapilinModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
    checkNotNull(info, "info");

    return info.store();
  }

  public static final class Builder extends Module.Builder<CapilinModuleConfig, CapilinModuleInfo> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final CapilinModule source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      // Hands the whole store to the base builder's store-taking constructor.
      return new Builder(store);
    }

    private Builder() {
      super();
    }

    private Builder(final CapilinModule source) {
      super(source);
    }

    private Builder(final PbStore store) {
      super(store);
    }

    @Override
    CapilinModuleConfig restoreConfig(final PbStore store) {
      return CapilinModuleConfig.restore(store);
    }

    @Override
    CapilinModuleInfo restoreInfo(final PbStore store) {
      return CapilinModuleInfo.restore(store);
    }

    @Override
    public Builder setVersion(final PbModuleVersion version) {
      return (Builder) super.setVersion(version);
    }

    @Override
    public Builder setConfig(final PbOptional<CapilinModuleConfig> config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setConfig(final CapilinModuleConfig config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setInfo(final PbOptional<CapilinModuleInfo> info) {
      return (Builder) super.setInfo(info);
    }

    @Override
    public Builder setInfo(final CapilinModuleInfo info) {
      return (Builder) super.setInfo(info);
    }

    @Override
    public Builder delInfo() {
      return (Builder) super.delInfo();
    }

    @Override
    public CapilinModule build() {
      return new CapilinModule(this);
    }
  }
}
