package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * The cryipc module with its config and info. Use the {@link Builder} class to
 * create instances.
 * 
 */
public final class CryipcModule
   extends Module<CryipcModuleConfig, CryipcModuleInfo> {
   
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
          final CryipcModuleConfig config,
          final boolean includeDefaults,
          final boolean includePrivateData) {
      
      // Config serialization is delegated to CryipcModuleConfig.store(), which ignores
      // includeDefaults and includePrivateData.
      PbArguments.checkNotNull(config, "config");
      
      return config.store();
   }
   
   /**
    * See {@link Module#storeInfo}.
    */
   @Override
   protected PbStore storeInfo(
          final CryipcModuleInfo info,
          final boolean includeDefaults,
          final boolean includePrivateData) {
      
      // Info serialization is delegated to CryipcModuleInfo.store(), which ignores both flags.
      PbArguments.checkNotNull(info, "info");
      
      return info.store();
   }
   
   /**
    * See {@link Module#newBuilder()}.
    */
   @Override
   public CryipcModule.Builder newBuilder() {
      // The builder starts from this module's state, so an unchanged build gives an equivalent
      // module.
      return CryipcModule.Builder.copyOf(this);
   }
   
   /**
    * Builder to create a new cryipc module or to base one on an existing one.
    * 
    * <p>Use {@link #restore(PbStore)} when you want to restore a module.
    * 
    */
   public static final class Builder
      extends Module.Builder<CryipcModuleConfig, CryipcModuleInfo> {
      
      /**
       * Creates a new {@link Builder} instance.
       * 
       */
      public static CryipcModule.Builder newInstance() {
         return new CryipcModule.Builder();
      }
      
      /**
       * Creates a new {@link Builder} instance, using the field values from the given instance.
       * 
       * @param source
       *            instance to copy the field values from
       */
      public static CryipcModule.Builder copyOf(final CryipcModule source) {
         return new CryipcModule.Builder(source);
      }
      
      /**
       * Creates a new {@link Builder} instance, using the field values from the given store.
       * 
       * @param source
       *            store to create the new builder from
       */
      public static CryipcModule.Builder restore(final PbStore source) {
         return new CryipcModule.Builder(source);
      }
      
      private Builder() {
      }
      
      private Builder(final CryipcModule source) {
         super(source);
      }
      
      private Builder(final PbStore source) {
         super(source);
      }
      
      /**
       * See {@link Module.Builder#restoreConfig(PbStore)}.
       */
      @Override
      CryipcModuleConfig restoreConfig(final PbStore source) {
         // Called by the base builder when restoring. Unknown entries are kept as config unknown
         // options.
         return CryipcModuleConfig.restore(source);
      }
      
      /**
       * See {@link Module.Builder#restoreInfo(PbStore)}.
       */
      @Override
      CryipcModuleInfo restoreInfo(final PbStore source) {
         // Unknown entries in the info store are kept as unknown options of the info.
         return CryipcModuleInfo.restore(source);
      }
      
      /**
       * See {@link Module.Builder#setVersion(PbModuleVersion)}.
       */
      @Override
      public CryipcModule.Builder setVersion(final PbModuleVersion version) {
         // The cast only narrows the return type for chaining. It throws ClassCastException if the
         // super call returns another builder type.
         return (CryipcModule.Builder) super.setVersion(version);
      }
      
      /**
       * See {@link Module.Builder#setConfig(PbOptional)}.
       */
      @Override
      public CryipcModule.Builder setConfig(final PbOptional<CryipcModuleConfig> config) {
         // The cast narrows the type so chained calls keep CryipcModule.Builder methods.
         return (CryipcModule.Builder) super.setConfig(config);
      }
      
      /**
       * See {@link Module.Builder#setConfig(Object)}.
       */
      @Override
      public CryipcModule.Builder setConfig(final CryipcModuleConfig config) {
         return (CryipcModule.Builder) super.setConfig(config);
      }
      
      /**
       * See {@link Module.Builder#setInfo(PbOptional)}.
       */
      @Override
      public CryipcModule.Builder setInfo(final PbOptional<CryipcModuleInfo> info) {
         return (CryipcModule.Builder) super.setInfo(info);
      }
      
      /**
       * See {@link Module.Builder#setInfo(Object)}.
       */
      @Override
      public CryipcModule.Builder setInfo(final CryipcModuleInfo info) {
         return (CryipcModule.Builder) super.setInfo(info);
      }
      
      /**
       * See {@link Module.Builder#delInfo()}.
       */
      @Override
      public CryipcModule.Builder delInfo() {
         // This is narrowed like the setters, so delInfo chains with CryipcModule.Builder calls.
         return (CryipcModule.Builder) super.delInfo();
      }
      
      /**
       * See {@link Module.Builder#build()}.
       */
      @Override
      public CryipcModule build() {
         // The concrete module type is produced here. The base builder supplies the shared state.
         return new CryipcModule(this);
      }
   }
   
   /**
    * Name of this module.
    */
   public static final PbModuleName NAME
         = PbModuleName.newInstance("cryipc");
   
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
   public static CryipcModule getDefaultInstance() {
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
   public static CryipcModule restore(final PbStore store) {
      
      // The typed builder is used so config and info are restored through the Cryipc-specific
      // restoreConfig and restoreInfo.
      return CryipcModule.Builder.restore(store).build();
   }
   
   private CryipcModule(CryipcModule.Builder builder) {
      super(builder);
   }
   
   /**
    * Static fields initialize in textual order, so NAME and EXPECTED_VERSION are set before this
    * default is built.
    */
   private static final CryipcModule DEFAULT_INSTANCE
         = CryipcModule.Builder.newInstance().build();
}
