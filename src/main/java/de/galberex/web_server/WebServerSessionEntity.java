/*
 * Pairs one WebServerSession with the plugins created for it. The constructor retains the session
 * and anchors its own trace stream. It then asks each factory in the table for a plugin, passing
 * the context map, the session, the builder filled so far and an anchor factory taken from the
 * trace stream. Every accessor checks for release under the monitor. The retaining accessors hand
 * the caller a reference it owns, and the retainless ones do not. onRelease drops what the
 * constructor acquired.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

// -----------------------------------------------------------------------------------------

public final class WebServerSessionEntity
   extends BaseReferenceCountedObject
{
   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
                                                                        WebServerSessionEntity.class);

   public static WebServerSessionEntity newInstance(PbRcContextMap contextDb,
                                                    WebServerSession session,
                                                    WebServerSessionPluginFactoryTable pluginFactories,
                                                    TraceAnchorFactory anchorFactory)
   {
      return new WebServerSessionEntity(contextDb,
                                        session,
                                        pluginFactories,
                                        anchorFactory);
   }

   /**
    * Uses the runtime class as the trace source. The constructor anchors it, and onRelease cleans
    * it up.
    */
   private final TraceStream isTrs = Trace.newStream(this.getClass());

   /**
    * Retained in the constructor, so this entity keeps the session alive until onRelease, even if
    * the creator releases its own reference.
    */
   private final WebServerSession fixSession;

   /**
    * Holds only the references that the builder's add calls took, because the constructor releases
    * every factory reference right after adding it.
    */
   private final WebServerSessionPluginTable fixPlugins;

   // -----------------------------------------------------------------------------------------

   private WebServerSessionEntity(PbRcContextMap contextDb,
                                  WebServerSession session,
                                  WebServerSessionPluginFactoryTable pluginFactories,
                                  TraceAnchorFactory anchorFactory)
   {
      super(SORT);

      // --- Argumente pruefen
      PbArguments.checkNotNull(session,
                               "session");
      PbArguments.checkNotNull(pluginFactories,
                               "pluginFactories");
      PbArguments.checkNotNull(anchorFactory,
                               "anchorFactory");

      // --- Referenzen kopieren
      this.fixSession    = References.retain(session);

      // --- Trace-Stream aufbauen
      anchorFactory.createAndComplete(this.isTrs);

      // --- Plugins erzeugen
      final WebServerSessionPluginTable.Builder plugins = WebServerSessionPluginTable.Builder.newInstance();
      // Plugins are created in factory-table order. Each factory receives the builder, so it can
      // see the plugins created before it.
      for (final WebServerSessionPluginFactory pluginFactory : pluginFactories.values()) {
         final WebServerSessionPlugin plugin = pluginFactory.newSessionPlugin(contextDb,
                                                                              this.fixSession,
                                                                              plugins,
                                                                              this.isTrs.parentAnchorFactory());
         // add keeps its own reference, so the factory's reference is always released, even if add
         // throws.
         try {
            plugins.add(plugin);
         }
         finally {
            References.cleanup(plugin);
         }
      }

      // --- Restliche Initialisierung
      this.fixPlugins = plugins.buildAndReleaseReference();
   }

   // -----------------------------------------------------------------------------------------

   public WebServerSession session()
   {
      // Returns the field without retaining it. The caller must not clean it up, and the value is
      // only good while this entity is unreleased.
      synchronized (this.isMonitor) {
         this.checkReleased();

         return this.fixSession;
      }
   }

   public WebServerSession getSession()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();

         // Retains first, so the caller owns the result and must clean it up, unlike session().
         return References.retain(this.fixSession);
      }
   }

   /**
    * The retained counterpart of plugin(). It returns the optional that the table's getCasted
    * produces.
    */
   public final <T extends WebServerSessionPlugin> PbOptional<T> getPlugin(Class<T> clazz)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();

         return this.fixPlugins.getCasted(clazz);
      }
   }

   /**
    * The retainless variants return plugins the caller must not clean up. The get* variants return
    * retained references the caller owns.
    */
   public final <T extends WebServerSessionPlugin> PbOptional<T> plugin(Class<T> clazz)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();

         return this.fixPlugins.getCastedRetainless(clazz);
      }
   }

   /**
    * Returns the plugin itself instead of an optional. What happens when no plugin of that class
    * exists is decided by getCastedOrAssert in the table, not here.
    */
   public final <T extends WebServerSessionPlugin> T getPluginOrAssert(Class<T> clazz)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();

         return this.fixPlugins.getCastedOrAssert(clazz);
      }
   }

   /**
    * The retainless counterpart of getPluginOrAssert, so the same no-cleanup rule as plugin()
    * applies.
    */
   public final <T extends WebServerSessionPlugin> T pluginOrAssert(Class<T> clazz)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();

         return this.fixPlugins.getCastedRetainlessOrAssert(clazz);
      }
   }

   @Override
   protected void onRelease()
   {
      // Releases the three references the constructor took. contextDb is only passed to the
      // factories and never stored, so it needs no cleanup.
      References.cleanup(this.isTrs);

      References.cleanup(this.fixSession);
      References.cleanup(this.fixPlugins);
   }

}
