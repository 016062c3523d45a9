package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Base class for user entity implementations.
 */
public abstract class UsrUserEntity extends BaseReferenceCountedObject {
    /**
     * The trace stream.
     */
    protected final TraceStream isTrs;

    /**
     * The fix plugins.
     */
    protected final UsrUserPluginMap fixPlugins;

    /**
     * Creates a new user entity.
     * 
     * @param sort           the object sort.
     * @param clazz          the entity class.
     * @param contextDb      the context database.
     * @param optionsProvider the options provider.
     * @param pluginFactories the unified plugin factories.
     * @param anchorFactory  the trace anchor factory.
     * @throws NullPointerException     if clazz, pluginFactories or anchorFactory is null.
     */
    protected UsrUserEntity( //
            ReferenceCountedObjectSort sort, //
            Class<?> clazz, //
            PbRcContextMap contextDb, //
            UsrUserEntityOptionsProvider<? extends UsrUserEntityOptions> optionsProvider, //
            UsrUserPluginUnifiedFactoryMap pluginFactories, //
            TraceAnchorFactory anchorFactory) {
        // The object sort is handed to the reference-counted base before anything else is set up.
        super(sort);

        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(pluginFactories, "pluginFactories");
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // The trace stream is created before the plugins so each plugin factory can receive its
        // parent anchor factory.
        isTrs = Trace.newStream(clazz);

        // The anchor is completed on the stream before plugins are created from it.
        anchorFactory.createAndComplete(isTrs);

        UsrUserPluginMap.Builder plugins = UsrUserPluginMap.Builder.newInstance();

        // Plugins are created in the map's iteration order, and each factory receives the builder
        // holding the plugins created so far, so later plugins can see earlier ones.
        for (PbRcBaseObjectMap.Entry<UsrUserPluginName, UsrUserPluginUnifiedFactory<?>> e : pluginFactories.entrySet()) {
            UsrUserPluginUnifiedFactory<?> factory = e.value();

            // A null contextDb or optionsProvider is passed through unchecked; the factories
            // decide how to handle it.
            UsrUserPlugin plugin = factory.newPlugin(contextDb, plugins, optionsProvider,
                    isTrs.parentAnchorFactory());

            // put takes its own reference; the finally releases the reference returned by
            // newPlugin even when put throws, so none leaks.
            try {
                plugins.put(e.getKey(), plugin);
            } finally {
                References.cleanup(plugin);
            }
        }

        // The builder's reference is given up in the build; fixPlugins then owns the only
        // reference held here, released in onRelease.
        fixPlugins = (UsrUserPluginMap) plugins.buildAndReleaseReference();
    }

    /**
     * Returns this user.
     * <p>
     * <b>ATTENTION:</b> The methods {@linkplain #user()} and {@linkplain #getUser()} are used to access the related user
     * entity. In order to get the user via it's type, you may alternatively use the plugin interface methods
     * {@linkplain UsrUserPlugin#user() user()} resp. {@linkplain UsrUserPlugin#getUser() getUser()} or
     * {@linkplain UsrUserPlugin#getUser(Object) getUser(Object)} resp. {@linkplain UsrUserPlugin#user(Object)
     * user(Object)}. These points out that encapsulation is broken and plugins become dependent of the entity type!
     * Obviously, when the plugins are part of the entity then entity and plugin behave quite similar in terms of
     * encapsulation and dependable. This is just to keep in mind when decide the place where to put some functionality.
     * </p>
     * 
     * @return this user.
     */
    public abstract UsrUser user();

    /**
     * Returns this user.
     * <p>
     * <b>ATTENTION:</b> The methods {@linkplain #user()} and {@linkplain #getUser()} are used to access the related user
     * entity. In order to get the user via it's type, you may alternatively use the plugin interface methods
     * {@linkplain UsrUserPlugin#user() user()} resp. {@linkplain UsrUserPlugin#getUser() getUser()} or
     * {@linkplain UsrUserPlugin#getUser(Object) getUser(Object)} resp. {@linkplain UsrUserPlugin#user(Object)
     * user(Object)}. These points out that encapsulation is broken and plugins become dependent of the entity type!
     * Obviously, when the plugins are part of the entity then entity and plugin behave quite similar in terms of
     * encapsulation and dependable. This is just to keep in mind when decide the place where to put some functionality.
     * </p>
     * 
     * @return this user.
     */
    public abstract UsrUser getUser();

    /**
     * Returns the plugin with the provided name.
     * <p>
     * It is checked whether the plugin is of the provided class.
     * </p>
     * 
     * @param <T>   the plugin type related with the provided class.
     * @param name  the plugin name.
     * @param clazz the plugin type class.
     * @return the plugin otherwise absent if not existing instance of the provided class.
     * @throws ErfRcDefectException     if this user entity is released.
     */
    public final <T extends UsrUserPlugin> PbOptional<T> getPlugin(UsrUserPluginName name, Class<T> clazz) {
        // Locking on the base monitor with checkReleased ensures the plugin map is not read after
        // onRelease has cleaned it up.
        synchronized (isMonitor) {
            checkReleased();

            return fixPlugins.getCasted(name, clazz);
        }
    }

    /**
     * Returns the plugin with the provided name.
     * <p>
     * It is checked whether the plugin is of the provided class.
     * </p>
     * <p>
     * This method does not handle the reference count if succeeded.
     * </p>
     * 
     * @param <T>   the plugin type related with the provided class.
     * @param name  the plugin name.
     * @param clazz the plugin type class.
     * @return the plugin otherwise absent if not existing instance of the provided class.
     * @throws ErfRcDefectException     if this user entity is released.
     */
    public final <T extends UsrUserPlugin> PbOptional<T> plugin(UsrUserPluginName name, Class<T> clazz) {
        synchronized (isMonitor) {
            checkReleased();

            // Unlike getPlugin, no reference is added; the result stays valid only while this
            // entity holds its plugins.
            return fixPlugins.getCastedRetainless(name, clazz);
        }
    }

    /**
     * Returns the plugin with the provided name.
     * <p>
     * It is checked whether the plugin is of the provided class.
     * </p>
     * 
     * @param <T>   the plugin type related with the provided class.
     * @param name  the plugin name.
     * @param clazz the plugin type class.
     * @return the plugin.
     * @throws ErfRcDefectException     if this user entity is released.
     */
    public final <T extends UsrUserPlugin> T getPluginOrAssert(UsrUserPluginName name, Class<T> clazz) {
        synchronized (isMonitor) {
            checkReleased();

            return fixPlugins.getCastedOrAssert(name, clazz);
        }
    }

    /**
     * Returns the plugin with the provided name.
     * <p>
     * It is checked whether the plugin is of the provided class.
     * </p>
     * <p>
     * This method does not handle the reference count if succeeded.
     * </p>
     * 
     * @param <T>   the plugin type related with the provided class.
     * @param name  the plugin name.
     * @param clazz the plugin type class.
     * @return the plugin.
     * @throws ErfRcDefectException     if this user entity is released.
     */
    public final <T extends UsrUserPlugin> T pluginOrAssert(UsrUserPluginName name, Class<T> clazz) {
        synchronized (isMonitor) {
            checkReleased();

            // Retainless like plugin, but a missing or wrongly typed plugin triggers an assertion
            // instead of an absent result.
            return fixPlugins.getCastedRetainlessOrAssert(name, clazz);
        }
    }

    @Override
    protected void onRelease() {
        // Releases the references acquired in the constructor: the trace stream and the plugin
        // map.
        References.cleanup(isTrs);

        References.cleanup(fixPlugins);
    }
}
