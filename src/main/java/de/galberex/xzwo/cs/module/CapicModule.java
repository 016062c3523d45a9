/*
 * Binds the capic module name and expected version 0.0 to CapicModuleConfig and CapicModuleInfo on
 * top of the generic Module base. The nested Builder supplies typed restore hooks for the config
 * and info parts and narrows each setter's return type so call chains stay on this builder.
 * Storing either part delegates to that part's own store method.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class CapicModule extends Module<CapicModuleConfig, CapicModuleInfo> {

  public static final PbModuleName NAME = PbModuleName.newInstance("capic");

  public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

  /**
   * Shared instance made at class initialization from a builder with nothing set.
   */
  private static final CapicModule DEFAULT_INSTANCE = Builder.newInstance().build();

  public static CapicModule getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static CapicModule restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private CapicModule(final Builder builder) {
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
  protected PbStore storeConfig(final CapicModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
    checkNotNull(config, "config");

    return config.store();
  }

  @Override
  protected PbStore storeInfo(final CapicModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
    checkNotNull(info, "info");

    return info.store();
  }

  public static final class Builder extends Module.Builder<CapicModuleConfig, CapicModuleInfo> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final CapicModule source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      // Restoring is left entirely to the superclass constructor that takes a store.
      return new Builder(store);
    }

    private Builder() {
      super();
    }

    private Builder(final CapicModule source) {
      super(source);
    }

    private Builder(final PbStore store) {
      super(store);
    }

    /**
     * Typed hooks declared by the base builder; each turns a sub-store into the concrete config or
     * info type through that type's restore.
     */
    @Override
    CapicModuleConfig restoreConfig(final PbStore store) {
      return CapicModuleConfig.restore(store);
    }

    @Override
    CapicModuleInfo restoreInfo(final PbStore store) {
      return CapicModuleInfo.restore(store);
    }

    @Override
    public Builder setVersion(final PbModuleVersion version) {
      // The cast succeeds only if the superclass setter returns this builder object; every setter
      // override below depends on the same fact.
      return (Builder) super.setVersion(version);
    }

    @Override
    public Builder setConfig(final PbOptional<CapicModuleConfig> config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setConfig(final CapicModuleConfig config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setInfo(final PbOptional<CapicModuleInfo> info) {
      return (Builder) super.setInfo(info);
    }

    @Override
    public Builder setInfo(final CapicModuleInfo info) {
      return (Builder) super.setInfo(info);
    }

    @Override
    public Builder delInfo() {
      return (Builder) super.delInfo();
    }

    @Override
    public CapicModule build() {
      return new CapicModule(this);
    }
  }
}
