/*
 * Builds an endpoint task that owns one channel and a table of plugins, both set once in the Imp
 * constructor and fixed afterwards. The outer class is a facade: each public method takes the
 * monitor, checks release and forwards to the Imp, which repeats the check before reading its
 * final fields. Accessors come in pairs: getChannel, getPlugin and getPluginOrAssert retain what
 * they return, while channel, plugin and pluginOrAssert return it without retaining, so their
 * caller must not clean it up. Starting runs runImpl once, and release closes the channel before
 * dropping both fields.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

/**
 *     Thread-safety:                                                  <br>
 *       All implementations must be thread-safe.                      <br>
 */
public abstract class IpcxEndpoint extends AsyncHaltTaskTemplate {
   /**
    * The task base stores the Imp in the imp field that imp() casts back.
    */
   protected IpcxEndpoint(final ReferenceCountedObjectSort sort, final Imp imp) {
      super(sort, imp);
   }

   /**
    * @see #getChannel()
    */
   public final IpcxChannel channel() {
      synchronized (isMonitor) {
         checkReleased();

         // Borrowed reference: the endpoint keeps ownership, so the caller must not clean it up.
         return imp().channel();
      }
   }

   public final IpcxChannel getChannel() {
      synchronized (isMonitor) {
         checkReleased();

         // Retained reference: the caller owns it and must clean it up.
         return imp().getChannel();
      }
   }

   /**
    * @see #plugin(Class)                                                       <br>
    * @see #getPluginOrAssert(Class)                                            <br>
    * @see #pluginOrAssert(Class)                                               <br>
    */
   public final <T extends IpcxEndpointPlugin> PbOptional<T> getPlugin(final Class<T> clazz) {
      synchronized (isMonitor) {
         checkReleased();

         // Lookup is by exact runtime class, because the builder keys each plugin by
         // value.getClass(); asking for an interface or superclass of a registered plugin gives an
         // empty result.
         return imp().getPlugin(clazz);
      }
   }

   /**
    * @param  clazz                                                            <br>
    *         This argument must not be {@code null} .                         <br>
    *                                                                          <br>
    * @return result                                                           <br>
    *         This result must not be {@code null} .                           <br>
    *         This result may be an empty instance .                           <br>
    *         The returned object is not retained .                            <br>
    *                                                                          <br>
    * @see #getPlugin(Class)                                                    <br>
    * @see #getPluginOrAssert(Class)                                            <br>
    * @see #pluginOrAssert(Class)                                               <br>
    */
   public final <T extends IpcxEndpointPlugin> PbOptional<T> plugin(final Class<T> clazz) {
      synchronized (isMonitor) {
         checkReleased();

         return imp().plugin(clazz);
      }
   }

   /**
    * @see #pluginOrAssert(Class)                                               <br>
    */
   public final <T extends IpcxEndpointPlugin> T getPluginOrAssert(final Class<T> clazz) {
      synchronized (isMonitor) {
         checkReleased();

         // Fails the assertion in the table when no plugin is registered under exactly clazz,
         // instead of returning null.
         return imp().getPluginOrAssert(clazz);
      }
   }

   /**
    * @param  clazz                                                            <br>
    *         This argument must not be {@code null} .                         <br>
    *                                                                          <br>
    * @return result                                                           <br>
    *         This result must not be {@code null} .                           <br>
    *         The returned object is not retained .                            <br>
    *                                                                          <br>
    * @see #getPluginOrAssert(Class)                                            <br>
    */
   public final <T extends IpcxEndpointPlugin> T pluginOrAssert(final Class<T> clazz) {
      synchronized (isMonitor) {
         checkReleased();

         return imp().pluginOrAssert(clazz);
      }
   }

   //
   // Helper
   //

   private Imp imp() {
      // The cast holds because the only constructor accepts an Imp of this nested type.
      return ((Imp) this.imp);
   }

   //
   // Nested types
   //

   /**
    *     <b>Rc-Components:</b>                                                <br>
    *                                                                          <br>
    *         mandatory  fixChannel                                            <br>
    *         mandatory  fixPlugins                                            <br>
    *                                                                          <br>
    *                                                                          <br>
    *     <b>Threading artifacts:</b>                                          <br>
    *                                                                          <br>
    *         thread-safety                                                    <br>
    *              Assume thread-safety through synchronization with global    <br>
    *              isMonitor .                                                 <br>
    */
   protected static abstract class Imp extends AsyncHaltTaskTemplate.Imp {
      /**
       * Retained in the constructor, closed and released in onReleaseImpl.
       */
      protected final IpcxChannel              fixChannel;
      /**
       * Immutable after construction; filled from the plugin factories.
       */
      protected final IpcxEndpointPluginTable  fixPlugins;

      protected Imp(final ReferenceCountedObjectSort sort,
                    final Class<?> detailedClass,
                    final PbRcContextMap contextDb,
                    final IpcxChannel channel,
                    final IpcxEndpointPluginFactoryMap pluginFactories,
                    final TraceAnchorFactory anchorFactory) {
         super(sort, detailedClass, anchorFactory);

         PbArguments.checkNotNull(channel, "channel");

         // Retained so the endpoint holds its own reference, independent of the caller's.
         this.fixChannel = References.retain(channel);
         // Hangs the channel's trace below this endpoint's trace stream.
         this.fixChannel.completeAnchor(this.isTrs.childAnchorFactory());

         {
            // The builder doubles as the plugin database passed to every factory, so a factory can
            // look up plugins added by the factories before it in the iteration order of
            // pluginFactories.values().
            final IpcxEndpointPluginTable.Builder plugins = IpcxEndpointPluginTable.Builder.newInstance();

            try {
               for (final IpcxEndpointPluginFactory pluginFactory : pluginFactories.values()) {
                  final IpcxEndpointPlugin plugin =
                     pluginFactory.newPlugin(contextDb, plugins, this.isTrs.parentAnchorFactory());

                  try {
                     // The builder keys the plugin by its runtime class through extractKey.
                     plugins.add(plugin);
                  } finally {
                     // Drops the reference returned by newPlugin whether or not add succeeds, so
                     // the plugin lives on only through what the builder keeps.
                     References.cleanup(plugin);
                  }
               }

               // Freezes the collected plugins into an immutable table; if a factory throws first,
               // the constructor fails and the builder is still cleaned up by the finally block.
               this.fixPlugins = plugins.build();
            } finally {
               References.cleanup(plugins);
            }
         }

      }

      public final IpcxChannel channel() {
         synchronized (isMonitor) {
            checkReleased();

            return this.fixChannel;
         }
      }

      public final IpcxChannel getChannel() {
         synchronized (isMonitor) {
            checkReleased();

            // Retained here, unlike channel(), so getChannel callers own a reference.
            return References.retain(this.fixChannel);
         }
      }

      public final <T extends IpcxEndpointPlugin> PbOptional<T> getPlugin(final Class<T> clazz) {
         synchronized (isMonitor) {
            checkReleased();

            return this.fixPlugins.getCasted(clazz);
         }
      }

      public final <T extends IpcxEndpointPlugin> PbOptional<T> plugin(final Class<T> clazz) {
         synchronized (isMonitor) {
            checkReleased();

            return this.fixPlugins.getCastedRetainless(clazz);
         }
      }

      public final <T extends IpcxEndpointPlugin> T getPluginOrAssert(final Class<T> clazz) {
         synchronized (isMonitor) {
            checkReleased();

            return this.fixPlugins.getCastedOrAssert(clazz);
         }
      }

      public final <T extends IpcxEndpointPlugin> T pluginOrAssert(final Class<T> clazz) {
         synchronized (isMonitor) {
            checkReleased();

            return this.fixPlugins.getCastedRetainlessOrAssert(clazz);
         }
      }

      //
      // AsyncHaltTaskTemplate.Imp
      //

      @Override
      protected void startImpl() {
         // Start performs a single run, which halts the task only if a halt was already requested.
         runImpl();
      }

      @Override
      protected void onReleaseImpl() {
         // Closing comes before the release of the reference, since holders of getChannel results
         // may keep the channel object alive.
         this.fixChannel.close();

         //
         // Cleanups
         //

         References.cleanup(this.fixChannel);
         References.cleanup(this.fixPlugins);
      }

      @Override
      protected void runImpl() {
         // extHalt is inherited from the task base; when it is false the method returns without
         // doing anything and the task is not halted.
         if (this.extHalt) {
            haltTask();

            return;
         }
      }
   }
}
