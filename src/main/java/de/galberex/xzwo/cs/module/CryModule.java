package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * The cry module with its config and info. Use the {@link Builder} class to
 * create instances.
 * 
 */
public final class CryModule
   extends Module<CryModuleConfig, CryModuleInfo> {
   
   /**
    * See {@link Module#getName()}.
    */
   @Override
   public final PbModuleName getName() {
      return NAME;
   }
   
   /**
    * See {@link Module#getExpectedVersion()}.
    */
   @Override
   public PbModuleVersion getExpectedVersion() {
      return EXPECTED_VERSION;
   }
   
   /**
    * See {@link Module#storeConfig}.
    */
   @Override
   protected PbStore storeConfig(
          final CryModuleConfig config,
          final boolean includeDefaults,
          final boolean includePrivateData) {
      
      // Config serialization is delegated to CryModuleConfig.store(), which ignores
      // includeDefaults and includePrivateData.
      PbArguments.checkNotNull(config, "config");
      
      return config.store();
   }
   
   /**
    * See {@link Module#storeInfo}.
    */
   @Override
   protected PbStore storeInfo(
          final CryModuleInfo info,
          final boolean includeDefaults,
          final boolean includePrivateData) {
      
      // Info serialization is delegated to CryModuleInfo.store(), which ignores both flags.
      PbArguments.checkNotNull(info, "info");
      
      return info.store();
   }
   
   /**
    * See {@link Module#newBuilder()}.
    */
   @Override
   public CryModule.Builder newBuilder() {
      // The builder starts from this module's state, so an unchanged build gives an equivalent
      // module.
      return CryModule.Builder.copyOf(this);
   }
   
   /**
    * Builder to create a new cry module or to base one on an existing one.
    * 
    * <p>Use {@link #restore(PbStore)} when you want to restore a module.
    * 
    */
   public static final class Builder
      extends Module.Builder<CryModuleConfig, CryModuleInfo> {
      
      /**
       * Creates a new {@link Builder} instance.
       * 
       */
      public static CryModule.Builder newInstance() {
         return new CryModule.Builder();
      }
      
      /**
       * Creates a new {@link Builder} instance, using the field values from the given instance.
       * 
       * @param source
       *            instance to copy the field values from
       */
      public static CryModule.Builder copyOf(final CryModule source) {
         return new CryModule.Builder(source);
      }
      
      /**
       * Creates a new {@link Builder} instance, using the field values from the given store.
       * 
       * @param source
       *            store to create the new builder from
       */
      public static CryModule.Builder restore(final PbStore source) {
         return new CryModule.Builder(source);
      }
      
      private Builder() {
      }
      
      private Builder(final CryModule source) {
         super(source);
      }
      
      private Builder(final PbStore source) {
         super(source);
      }
      
      /**
       * See {@link Module.Builder#restoreConfig(PbStore)}.
       */
      @Override
      CryModuleConfig restoreConfig(final PbStore source) {
         // Called by the base builder when restoring from a store. Unknown entries are kept as
         // config unknown options.
         return CryModuleConfig.restore(source);
      }
      
      /**
       * See {@link Module.Builder#restoreInfo(PbStore)}.
       */
      @Override
      CryModuleInfo restoreInfo(final PbStore source) {
         // Unknown entries in the info store are kept as unknown options of the info.
         return CryModuleInfo.restore(source);
      }
      
      /**
       * See {@link Module.Builder#setVersion(PbModuleVersion)}.
       */
      @Override
      public CryModule.Builder setVersion(final PbModuleVersion version) {
         // The cast only narrows the return type for chaining. It throws ClassCastException if the
         // super call returns a different builder type.
         return (CryModule.Builder) super.setVersion(version);
      }
      
      /**
       * See {@link Module.Builder#setConfig(PbOptional)}.
       */
      @Override
      public CryModule.Builder setConfig(final PbOptional<CryModuleConfig> config) {
         // The cast narrows the type so chained calls keep CryModule.Builder methods.
         return (CryModule.Builder) super.setConfig(config);
      }
      
      /**
       * See {@link Module.Builder#setConfig(Object)}.
       */
      @Override
      public CryModule.Builder setConfig(final CryModuleConfig config) {
         return (CryModule.Builder) super.setConfig(config);
      }
      
      /**
       * See {@link Module.Builder#setInfo(PbOptional)}.
       */
      @Override
      public CryModule.Builder setInfo(final PbOptional<CryModuleInfo> info) {
         return (CryModule.Builder) super.setInfo(info);
      }
      
      /**
       * See {@link Module.Builder#setInfo(Object)}.
       */
      @Override
      public CryModule.Builder setInfo(final CryModuleInfo info) {
         return (CryModule.Builder) super.setInfo(info);
      }
      
      /**
       * See {@link Module.Builder#delInfo()}.
       */
      @Override
      public CryModule.Builder delInfo() {
         // This is narrowed like the setters, so delInfo can be chained with CryModule.Builder
         // calls.
         return (CryModule.Builder) super.delInfo();
      }
      
      /**
       * See {@link Module.Builder#build()}.
       */
      @Override
      public CryModule build() {
         // The concrete module type is produced here. The base builder only supplies the shared
         // state.
         return new CryModule(this);
      }
   }
   
   /**
    * Name of this module.
    */
   public static final PbModuleName NAME
         = PbModuleName.newInstance("cry");
   
   /**
    * Expected version of this module.
    */
   public static final PbModuleVersion EXPECTED_VERSION
         = PbModuleVersion.newInstance(0, 0);
   
   /**
    * Get the pre-defined default instance. It is guaranteed, that there is
    * always a default instance.
    * 
    * @return the pre-defined default instance
    */
   public static CryModule getDefaultInstance() {
      // This is built once during class initialization and shared.
      return DEFAULT_INSTANCE;
   }
   
   /**
    * Restores a module from the given store.
    * 
    * @param store
    *            the store to restore from
    * @return the new module
    */
   public static CryModule restore(final PbStore store) {
      
      // The typed builder is used so config and info are restored through the Cry-specific
      // restoreConfig and restoreInfo.
      return CryModule.Builder.restore(store).build();
   }
   
   private CryModule(CryModule.Builder builder) {
      super(builder);
   }
   
   /**
    * Static fields initialize in textual order, so NAME and EXPECTED_VERSION are set before this
    * default is built.
    */
   private static final CryModule DEFAULT_INSTANCE
         = CryModule.Builder.newInstance().build();
}
