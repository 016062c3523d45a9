/*
 * Base for per-plugin option values and their builders, with a static registry that maps each
 * plugin name to the factory that restores its builder from a PbStore. restore looks the name up
 * and builds the result; names with no registered factory get UsrUserPluginEmptyOptions instead.
 * Subclasses implement the abstract members and can chain hashCodeImpl, equalsImpl, storeImpl and
 * restoreImpl, which add the plugin name or check arguments. A Builder answers store, hashCode,
 * equals and toString by building an options object and delegating to it.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import java.util.concurrent.ConcurrentHashMap;

public abstract class UsrUserPluginOptions implements PbToStoreConvertible {

    /**
     * Registering a name again replaces its previous factory, because this is a plain put.
     */
    public static <T extends Builder> void registerRestoreFactory(UsrUserPluginName pluginName, PbRestoreThrowableFactory<T> restoreFactory) {
        PbArguments.checkNotNull(pluginName, "pluginName");
        PbArguments.checkNotNull(restoreFactory, "restoreFactory");
        restoreFactories.put(pluginName, restoreFactory);
    }

    public static <T extends Builder> void deregisterRestoreFactory(UsrUserPluginName pluginName) {
        PbArguments.checkNotNull(pluginName, "pluginName");
        restoreFactories.remove(pluginName);
    }

    /**
     * ConcurrentHashMap lets registration and restore run on different threads without extra
     * locking. It also rejects null keys, so restoring with a null plugin name throws.
     */
    private static ConcurrentHashMap<UsrUserPluginName, PbRestoreThrowableFactory<? extends Builder>> restoreFactories = new ConcurrentHashMap<>();

    public static UsrUserPluginOptions restore(UsrUserPluginName pluginName, PbStore store, PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(pluginName, store, options).build();
    }

    protected UsrUserPluginOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
    }

    public abstract UsrUserPluginName getPluginName();

    @Override
    public abstract PbStore store(PbStoreOptions options);

    public abstract Builder newBuilder();

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract String toString();

    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    /**
     * Mixes the plugin name into a subclass's running hash: with prime 31 and result 1, the
     * outcome is 31 plus the name's hash.
     */
    protected int hashCodeImpl(int prime, int result) {
        result = prime * result + getPluginName().hashCode();
        return result;
    }

    protected boolean equalsImpl(UsrUserPluginOptions other) {
        PbArguments.checkNotNull(other, "other");
        if (!getPluginName().equals(other.getPluginName())) {
            return false;
        }
        return true;
    }

    public static abstract class Builder implements PbToStoreConvertible {

        public static Builder restore(UsrUserPluginName pluginName, PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            PbRestoreThrowableFactory<? extends Builder> restoreFactory = restoreFactories.get(pluginName);
            // Plugins without a registered factory fall back to empty options
            if (restoreFactory == null) {
                return UsrUserPluginEmptyOptions.Builder.newInstance(pluginName);
            }
            return restoreFactory.restore(store, options);
        }

        protected static void restoreImpl(Builder builder, PbStore store, PbRestoreOptions options) {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(store, "store");
        }

        protected Builder() {
        }

        protected Builder(UsrUserPluginOptions source) {
            PbArguments.checkNotNull(source, "source");
        }

        public abstract UsrUserPluginName getPluginName();

        public abstract UsrUserPluginOptions build();

        /**
         * Each of these final methods builds a fresh options object per call, so two builders are
         * equal exactly when their built options are, and hashing a builder costs one build.
         */
        @Override
        public final PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public final int hashCode() {
            return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }
}
