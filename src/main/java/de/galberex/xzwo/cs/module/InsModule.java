/*
 * Binds the generic Module base to the "ins" module's config and info types, with expected version
 * 1.1. The module and its builder supply the name and version, turn config and info into stores,
 * and provide restore hooks that turn nested stores back into InsModuleConfig and InsModuleInfo.
 * The builder's setter overrides only narrow the return type, so chained calls keep
 * InsModule.Builder.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class InsModule extends Module<InsModuleConfig, InsModuleInfo> {

   public static final PbModuleName NAME = PbModuleName.newInstance("ins");
   public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 1);

   private static final InsModule DEFAULT_INSTANCE = InsModule.Builder.newInstance().build();

   public static InsModule getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static InsModule restore(PbStore store) {
      return InsModule.Builder.restore(store).build();
   }

   private InsModule(InsModule.Builder builder) {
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
   public InsModule.Builder newBuilder() {
      return InsModule.Builder.copyOf(this);
   }

   @Override
   protected PbStore storeConfig(InsModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
      PbArguments.checkNotNull(config, "config");
      return config.store(includeDefaults);
   }

   @Override
   protected PbStore storeInfo(InsModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
      PbArguments.checkNotNull(info, "info");
      return info.store();
   }

   public static final class Builder extends Module.Builder<InsModuleConfig, InsModuleInfo> {

      public static InsModule.Builder newInstance() {
         return new InsModule.Builder();
      }

      public static InsModule.Builder copyOf(InsModule source) {
         return new InsModule.Builder(source);
      }

      /**
       * Hands the store to the base constructor; restoreConfig and restoreInfo below supply the
       * concrete config and info types.
       */
      public static InsModule.Builder restore(PbStore store) {
         return new InsModule.Builder(store);
      }

      private Builder() {
         super();
      }

      private Builder(InsModule source) {
         super(source);
      }

      private Builder(PbStore store) {
         super(store);
      }

      @Override
      InsModuleConfig restoreConfig(PbStore store) {
         return InsModuleConfig.restore(store);
      }

      @Override
      InsModuleInfo restoreInfo(PbStore store) {
         return InsModuleInfo.restore(store);
      }

      /**
       * The cast holds only while the base setter returns the receiving builder.
       */
      @Override
      public InsModule.Builder setVersion(PbModuleVersion version) {
         return (InsModule.Builder) super.setVersion(version);
      }

      @Override
      public InsModule.Builder setConfig(PbOptional<InsModuleConfig> config) {
         return (InsModule.Builder) super.setConfig(config);
      }

      @Override
      public InsModule.Builder setConfig(InsModuleConfig config) {
         return (InsModule.Builder) super.setConfig(config);
      }

      @Override
      public InsModule.Builder setInfo(PbOptional<InsModuleInfo> info) {
         return (InsModule.Builder) super.setInfo(info);
      }

      @Override
      public InsModule.Builder setInfo(InsModuleInfo info) {
         return (InsModule.Builder) super.setInfo(info);
      }

      @Override
      public InsModule.Builder delInfo() {
         return (InsModule.Builder) super.delInfo();
      }

      @Override
      public InsModule build() {
         return new InsModule(this);
      }
   }
}
