/*
 * Holds six per-user settings sections as one immutable value and converts it to and from a
 * PbStore. A Builder starts from defaults, from a copy of an existing config, or from a store, and
 * build() freezes its current references into a new UserConfig. store() writes each section under
 * an address from the private Stores enum, and Builder.restore reads those same addresses back, so
 * a config written by store(true) restores to an equal config. equals and hashCode work section by
 * section, with a cached hash, and the Builder's equals, hashCode and toString delegate to a built
 * snapshot.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.api.call_history.export.wizard.CallHistoryExportWizardOptions;
import de.galberex.anfe.user_management.detail_level.DetailLevels;
import de.galberex.anfe.user_management.expanded_sections.ExpandedSections;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of per-user UI settings. Each section falls back to its own default instance, so
 * no field is ever null.
 */
public final class UserConfig
{
   /**
    * Built from a fresh Builder, so every section holds its default. The builders' shared starting
    * point relies on this.
    */
   private static final UserConfig DEFAULT_INSTANCE = new UserConfig(UserConfig.Builder.newInstance());

   /**
    * These final fields are copied once from the builder, and hashCode and equals call methods on
    * them without null checks. That relies on the builder setters rejecting null.
    */
   private final MainPageOptions mainPage;
   private final CallHistoryExportWizardOptions callHistoryExportWizard;
   private final DetailLevels detailLevels;
   private final ExpandedSections expandedSections;
   private final Dashboard dashboard;
   private final SessionOptions session;
   /**
    * Lazily cached hash code; zero means it has not been computed yet.
    */
   private int hash;

   /**
    * Returns one shared instance, which equals any config built from a fresh Builder with no
    * setters called.
    */
   public static UserConfig getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   /**
    * Sections missing from the store keep their defaults. See Builder.restore.
    */
   public static UserConfig restore(PbStore store)
   {
      // A null store is rejected by the checkNotNull in Builder.restore.
      return Builder.restore(store).build();
   }

   /**
    * Only the builder's references are copied, so later setter calls on the same builder do not
    * change a config that was already built.
    */
   private UserConfig(UserConfig.Builder builder)
   {
      PbArguments.checkNotNull(builder, "builder");

      this.mainPage = builder.mainPage;
      this.callHistoryExportWizard = builder.callHistoryExportWizard;
      this.session = builder.session;
      this.detailLevels = builder.detailLevels;
      this.expandedSections = builder.expandedSections;
      this.dashboard = builder.dashboard;
   }

   public MainPageOptions getMainPage()
   {
      return this.mainPage;
   }

   public CallHistoryExportWizardOptions getCallHistoryExportWizard()
   {
      return this.callHistoryExportWizard;
   }

   public SessionOptions getSession()
   {
      return this.session;
   }

   public DetailLevels getDetailLevels()
   {
      return this.detailLevels;
   }

   public ExpandedSections getExpandedSections()
   {
      return this.expandedSections;
   }

   public Dashboard getDashboard()
   {
      return this.dashboard;
   }

   /**
    * Every section is written under its fixed address, and restore reads the same addresses back.
    * Renaming an address in Stores orphans settings that were already saved.
    */
   public PbStore store(boolean includeDefaults)
   {
      // The sub-stores are collected in a new builder, and the finished store holds one entry per
      // Stores constant.
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // Only the main page section takes includeDefaults; the other sections write their full
      // state.
      storeBuilder.setStore(Stores.MAIN_PAGE.getAddress(), this.mainPage.store(includeDefaults));
      storeBuilder.setStore(Stores.CALL_HISTORY_EXPORT.getAddress(), this.callHistoryExportWizard.store());
      storeBuilder.setStore(Stores.SESSION.getAddress(), this.session.store());
      storeBuilder.setStore(Stores.DETAIL_LEVELS.getAddress(), this.detailLevels.store());
      storeBuilder.setStore(Stores.EXPANDED_SECTIONS.getAddress(), this.expandedSections.store());
      storeBuilder.setStore(Stores.DASHBOARD.getAddress(), this.dashboard.store());

      return storeBuilder.build();
   }

   public UserConfig.Builder newBuilder()
   {
      // The copy shares this config's section objects, and its setters only replace references, so
      // this config stays unchanged.
      return UserConfig.Builder.copyOf(this);
   }

   @Override
   public int hashCode()
   {
      // There is no lock here. Racing threads compute the same value, and an int write cannot
      // tear, so the worst case is repeated work.
      int result = this.hash;

      // If the real hash comes out as zero, it is recomputed on every call but stays correct.
      if (result == 0)
      {
         // Standard 31-multiplier fold over the sections in a fixed order. If every section hash
         // were 0, the result would be 31^6 = 887503681. Larger section hashes wrap around
         // silently in int arithmetic.
         final int prime = 31;

         result = 1;
         result = prime * result + this.mainPage.hashCode();
         result = prime * result + this.callHistoryExportWizard.hashCode();
         result = prime * result + this.session.hashCode();
         result = prime * result + this.detailLevels.hashCode();
         result = prime * result + this.expandedSections.hashCode();
         result = prime * result + this.dashboard.hashCode();

         // The value is built in a local and published in one write, so another thread never reads
         // a partly folded hash.
         this.hash = result;
      }

      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }

      // instanceof is false for null, so equals(null) returns false. The class is final, so this
      // check also keeps equals symmetric.
      if (!(obj instanceof UserConfig))
      {
         return false;
      }

      UserConfig other = (UserConfig)obj;

      // Shortcut: unequal cached hashes prove inequality. It is only used when both hashes were
      // already computed.
      if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
      {
         return false;
      }

      // Equal configs have equal sections and so equal hashes, which is what makes the cached-hash
      // shortcut above valid.
      if (!this.mainPage.equals(other.mainPage))
      {
         return false;
      }

      if (!this.callHistoryExportWizard.equals(other.callHistoryExportWizard))
      {
         return false;
      }

      if (!this.session.equals(other.session))
      {
         return false;
      }

      if (!this.detailLevels.equals(other.detailLevels))
      {
         return false;
      }

      if (!this.expandedSections.equals(other.expandedSections))
      {
         return false;
      }

      if (!this.dashboard.equals(other.dashboard))
      {
         return false;
      }

      return true;
   }

   /**
    * Shows only stored values without defaults, so the text matches what store(false) saves.
    */
   @Override
   public String toString()
   {
      // Builds a full store on every call, so this is not cheap for frequent logging.
      return this.store(false).toString();
   }

   // --------------------------------------------------------------------------

   public static final class Builder
   {
      public static UserConfig.Builder newInstance()
      {
         return new UserConfig.Builder();
      }

      /**
       * A null source is rejected by the copying constructor.
       */
      public static UserConfig.Builder copyOf(UserConfig source)
      {
         return new UserConfig.Builder(source);
      }

      /**
       * Starts from defaults and overrides only the sections present in the store, so older stores
       * missing newer sections still load.
       */
      public static UserConfig.Builder restore(PbStore store)
      {
         PbArguments.checkNotNull(store, "store");

         // Starting from a fresh builder means a store with none of the addresses restores to a
         // config equal to getDefaultInstance().
         UserConfig.Builder builder = UserConfig.Builder.newInstance();
         PbOptional<PbStore> mainPageStore = store.getStore(Stores.MAIN_PAGE.getAddress());

         if (mainPageStore.isPresent())
         {
            // A present sub-store is passed whole to the section's own restore, and how malformed
            // content is handled is up to that method.
            builder.setMainPage(MainPageOptions.restore(mainPageStore.get()));
         }

         PbOptional<PbStore> callHistoryExportWizardStore = store.getStore(Stores.CALL_HISTORY_EXPORT.getAddress());

         if (callHistoryExportWizardStore.isPresent())
         {
            builder.setCallHistoryExportWizard(CallHistoryExportWizardOptions.restore(callHistoryExportWizardStore.get()));
         }

         PbOptional<PbStore> sessionStore = store.getStore(Stores.SESSION.getAddress());

         if (sessionStore.isPresent())
         {
            builder.setSession(SessionOptions.restore(sessionStore.get()));
         }

         PbOptional<PbStore> detailLevelsStore = store.getStore(Stores.DETAIL_LEVELS.getAddress());

         if (detailLevelsStore.isPresent())
         {
            builder.setDetailLevels(DetailLevels.restore(detailLevelsStore.get()));
         }

         PbOptional<PbStore> expandedSectionsStore = store.getStore(Stores.EXPANDED_SECTIONS.getAddress());

         if (expandedSectionsStore.isPresent())
         {
            builder.setExpandedSections(ExpandedSections.restore(expandedSectionsStore.get()));
         }

         PbOptional<PbStore> dashboardWorkspaceUserConfigStore = store.getStore(Stores.DASHBOARD.getAddress());

         if (dashboardWorkspaceUserConfigStore.isPresent())
         {
            builder.setDashboard(Dashboard.restore(dashboardWorkspaceUserConfigStore.get()));
         }

         return builder;
      }

      /**
       * The builder's state is mutable and unsynchronized, and it is replaced freely until build()
       * is called.
       */
      private MainPageOptions mainPage;
      private CallHistoryExportWizardOptions callHistoryExportWizard;
      private SessionOptions session;
      private DetailLevels detailLevels;
      private ExpandedSections expandedSections;
      private Dashboard dashboard;

      /**
       * New builders start with every section at its default, the same as getDefaultInstance.
       */
      private Builder()
      {
         // This constructor must not read UserConfig.getDefaultInstance(). DEFAULT_INSTANCE is
         // created through it during class initialization and would still be null at that point.
         this.mainPage = MainPageOptions.getDefaultInstance();
         this.callHistoryExportWizard = CallHistoryExportWizardOptions.getDefaultInstance();
         this.session = SessionOptions.getDefaultInstance();
         this.detailLevels = DetailLevels.getDefaultInstance();
         this.expandedSections = ExpandedSections.getDefaultInstance();
         this.dashboard = Dashboard.getDefaultInstance();
      }

      /**
       * Shares the section objects with the source rather than copying them.
       */
      private Builder(UserConfig source)
      {
         PbArguments.checkNotNull(source, "source");

         this.mainPage = source.mainPage;
         this.callHistoryExportWizard = source.callHistoryExportWizard;
         this.session = source.session;
         this.detailLevels = source.detailLevels;
         this.expandedSections = source.expandedSections;
         this.dashboard = source.dashboard;
      }

      public MainPageOptions getMainPage()
      {
         return this.mainPage;
      }

      public UserConfig.Builder setMainPage(MainPageOptions mainPage)
      {
         PbArguments.checkNotNull(mainPage, "mainPage");

         // Each setter returns the builder so that calls can be chained before build().
         this.mainPage = mainPage;

         return this;
      }

      public CallHistoryExportWizardOptions getCallHistoryExportWizard()
      {
         return this.callHistoryExportWizard;
      }

      public UserConfig.Builder setCallHistoryExportWizard(CallHistoryExportWizardOptions callHistoryExportWizard)
      {
         PbArguments.checkNotNull(callHistoryExportWizard, "callHistoryExportWizard");

         this.callHistoryExportWizard = callHistoryExportWizard;

         return this;
      }

      public SessionOptions getSession()
      {
         return this.session;
      }

      public UserConfig.Builder setSession(SessionOptions session)
      {
         PbArguments.checkNotNull(session, "session");

         this.session = session;

         return this;
      }

      public DetailLevels getDetailLevels()
      {
         return this.detailLevels;
      }

      public UserConfig.Builder setDetailLevels(DetailLevels detailLevels)
      {
         PbArguments.checkNotNull(detailLevels, "detailLevels");

         this.detailLevels = detailLevels;

         return this;
      }

      public ExpandedSections getExpandedSections()
      {
         return this.expandedSections;
      }

      public UserConfig.Builder setExpandedSections(ExpandedSections expandedSections)
      {
         PbArguments.checkNotNull(expandedSections, "expandedSections");

         this.expandedSections = expandedSections;

         return this;
      }

      public Dashboard getDashboard()
      {
         return this.dashboard;
      }

      public UserConfig.Builder setDashboard(Dashboard dashboardWorkspaceUserConfig)
      {
         PbArguments.checkNotNull(dashboardWorkspaceUserConfig, "dashboardWorkspaceUserConfig");

         // The parameter name differs from the field, but it sets the same dashboard section that
         // store() writes under the "dashboard" address.
         this.dashboard = dashboardWorkspaceUserConfig;

         return this;
      }

      public UserConfig build()
      {
         // Each call creates a new UserConfig, so one builder can produce several configs that are
         // independent of each other.
         return new UserConfig(this);
      }

      /**
       * These methods build a snapshot first, so two builders compare, hash and print exactly like
       * the configs they would build.
       */
      public PbStore store(boolean includeDefaults)
      {
         return this.build().store(includeDefaults);
      }

      @Override
      public int hashCode()
      {
         // A new snapshot has no cached hash, so this value is recomputed on every call. Changing
         // a builder after putting it in a hash-based collection makes it unfindable there.
         return this.build().hashCode();
      }

      @Override
      public boolean equals(Object obj)
      {
         if (this == obj)
         {
            return true;
         }

         if (!(obj instanceof UserConfig.Builder))
         {
            return false;
         }

         UserConfig.Builder other = (UserConfig.Builder)obj;

         // Two builders are equal exactly when the configs they would build now are equal,
         // whatever their construction history.
         return this.build().equals(other.build());
      }

      @Override
      public String toString()
      {
         return this.build().toString();
      }
   }

   // --------------------------------------------------------------------------

   private static enum Stores implements PbStoreField
   {
      /**
       * These strings are the keys written into persisted stores. Changing one makes
       * Builder.restore miss previously saved data for that section, which then falls back to its
       * default.
       */
      MAIN_PAGE("mainPage"), CALL_HISTORY_EXPORT("callHistoryExportWizard"), SESSION("session"), DETAIL_LEVELS("detailLevels"), EXPANDED_SECTIONS("expandedSections"), DASHBOARD("dashboard");

      private final PbStoreAddress address;

      private Stores(String address)
      {
         PbArguments.checkNotNull(address, "address");

         // The address is built once per constant when the enum is initialized and then shared by
         // every store and restore call.
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return this.address;
      }
   }
}
