package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * Module protobuf for the 'capiwin' module.
 */
public final class CapiwinModule extends Module<CapiwinModuleConfig, CapiwinModuleInfo> {

  public final static PbModuleName NAME = PbModuleName.newInstance("capiwin");

  /**
   * Version 0.0 returned by getExpectedVersion for this module.
   */
  public final static PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

  public final static class Builder extends Module.Builder<CapiwinModuleConfig, CapiwinModuleInfo> {

    /**
     * Creates a new default instance of {@code CapiwinModule.Builder}.
     *
     * @return Newly created default instance of {@code CapiwinModule.Builder}.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Creates a new instance of {@code CapiwinModule.Builder} by copying values from a given
     * {@code CapiwinModule}.
     *
     * @param source Source object.
     *
     * @return Newly created instance of {@code CapiwinModule.Builder} as value copy of {@code source}.
     */
    public static Builder copyOf(final CapiwinModule source) {
      return new Builder(source);
    }

    /**
     * Restores an instance of {@code CapiwinModule.Builder} from serialized
     * data stored in {@code store}.
     *
     * @param store Store with serialized data.
     *
     * @return Builder with restored data.
     */
    public static Builder restore(final PbStore store) {
      // The store is handed to Module.Builder, which calls back restoreConfig and restoreInfo
      // below to parse the typed parts.
      return new Builder(store);
    }

    private Builder() {
      super();
    }

    private Builder(final CapiwinModule source) {
      super(source);
    }

    private Builder(final PbStore store) {
      super(store);
    }

    @Override
    CapiwinModuleConfig restoreConfig(final PbStore store) {
      return CapiwinModuleConfig.restore(store);
    }

    @Override
    CapiwinModuleInfo restoreInfo(final PbStore store) {
      return CapiwinModuleInfo.restore(store);
    }

    @Override
    public Builder setVersion(final PbModuleVersion version) {
      // Narrows the return type so chained calls keep CapiwinModule.Builder; the cast holds
      // because the parent returns this builder.
      return (Builder) super.setVersion(version);
    }

    @Override
    public Builder setConfig(final PbOptional<CapiwinModuleConfig> config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setConfig(final CapiwinModuleConfig config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setInfo(final PbOptional<CapiwinModuleInfo> info) {
      return (Builder) super.setInfo(info);
    }

    @Override
    public Builder setInfo(final CapiwinModuleInfo info) {
      return (Builder) super.setInfo(info);
    }

    @Override
    public Builder delInfo() {
      return (Builder) super.delInfo();
    }

    @Override
    public CapiwinModule build() {
      return new CapiwinModule(this);
    }

  }

  /**
   * Built from an empty builder, so config and info take whatever defaults Module.Builder sets.
   */
  private final static CapiwinModule DEFAULT_INSTANCE = Builder.newInstance().build();

  /**
   * Returns a default instance of {@code CapiwinModule}.
   *
   * @return Default instance of {@code CapiwinModule}.
   */
  public static CapiwinModule getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores an instance of {@code CapiwinModule} from serialized
   * data stored in {@code store}.
   *
   * @param store Store with serialized data.
   *
   * @return Restored instance.
   */
  public static CapiwinModule restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private CapiwinModule(final CapiwinModule.Builder builder) {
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

  /**
   * Both flags are ignored: the config holds only unknown options, and store() writes them all.
   */
  @Override
  protected PbStore storeConfig(final CapiwinModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
    PbArguments.checkNotNull(config, "config");
    return config.store();
  }

  @Override
  protected PbStore storeInfo(final CapiwinModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
    PbArguments.checkNotNull(info, "info");
    return info.store();
  }

}
