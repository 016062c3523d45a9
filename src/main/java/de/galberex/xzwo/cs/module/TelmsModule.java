/*
 * Ties the telms module name and its expected version to the generic Module base, using
 * TelmsModuleConfig and TelmsModuleInfo as its parts. Instances are created by the nested Builder,
 * which inherits its state handling from Module.Builder and supplies the typed restore step for
 * each part. storeConfig and storeInfo serialize the parts through their own store() methods, and
 * every Builder setter override narrows the base return type by casting.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TelmsModule
      extends
      Module<TelmsModuleConfig, TelmsModuleInfo> {

   public static final PbModuleName NAME = PbModuleName.newInstance("telms");

   /**
    * getExpectedVersion returns this value unchanged for every instance.
    */
   public static final PbModuleVersion EXPECTED_VERSION = //
   PbModuleVersion.newInstance(4, 0);

   /**
    * Built once from an empty builder and shared by all callers of getDefaultInstance.
    */
   private static final TelmsModule DEFAULT_INSTANCE = Builder.newInstance()
         .build();

   public static TelmsModule getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static TelmsModule restore(final PbStore store) {
      return Builder.restore(store).build();
   }

   // -------------------------------------------------------------------------

   private TelmsModule(final Builder builder) {
      super(builder);
   }

   // -------------------------------------------------------------------------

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
      // copyOf goes through the base copy constructor, so the new builder starts from this
      // module's current state.
      return Builder.copyOf(this);
   }

   // -------------------------------------------------------------------------

   @Override
   protected PbStore storeConfig(final TelmsModuleConfig config,
         final boolean includeDefaults, final boolean includePrivateData) {
      // Rejects null before the call below would dereference it; otherwise the output is the
      // config's own store.
      PbArguments.checkNotNull(config, "config");
      return config.store();
   }

   @Override
   protected PbStore storeInfo(final TelmsModuleInfo info,
         final boolean includeDefaults, final boolean includePrivateData) {
      PbArguments.checkNotNull(info, "info");
      return info.store();
   }

   // -------------------------------------------------------------------------

   public static final class Builder
         extends Module.Builder<TelmsModuleConfig, TelmsModuleInfo> {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(final TelmsModule source) {
         return new Builder(source);
      }

      public static Builder restore(final PbStore store) {
         return new Builder(store);
      }

      private Builder() {
         super();
      }

      private Builder(final TelmsModule source) {
         super(source);
      }

      /**
       * Store-based constructor, used only by restore; the conversion of the two parts into typed
       * objects is supplied by the overrides below.
       */
      private Builder(final PbStore store) {
         super(store);
      }

      // ---------------------------------------------------------------------

      @Override
      TelmsModuleConfig restoreConfig(final PbStore store) {
         return TelmsModuleConfig.restore(store);
      }

      @Override
      TelmsModuleInfo restoreInfo(final PbStore store) {
         // Info counterpart of restoreConfig, delegating to TelmsModuleInfo.restore.
         return TelmsModuleInfo.restore(store);
      }

      // ---------------------------------------------------------------------

      @Override
      public Builder setVersion(final PbModuleVersion version) {
         return (Builder) super.setVersion(version);
      }

      @Override
      public Builder setConfig(final PbOptional<TelmsModuleConfig> config) {
         return (Builder) super.setConfig(config);
      }

      @Override
      public Builder setConfig(final TelmsModuleConfig config) {
         return (Builder) super.setConfig(config);
      }

      @Override
      public Builder setInfo(final PbOptional<TelmsModuleInfo> info) {
         return (Builder) super.setInfo(info);
      }

      @Override
      public Builder setInfo(final TelmsModuleInfo info) {
         return (Builder) super.setInfo(info);
      }

      @Override
      public Builder delInfo() {
         // Same narrowing as the other setters: the cast only holds if the base method returns
         // this builder.
         return (Builder) super.delInfo();
      }

      @Override
      public TelmsModule build() {
         return new TelmsModule(this);
      }

   }

}
