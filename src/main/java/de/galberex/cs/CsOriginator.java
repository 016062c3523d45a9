/*
 * Originator type that marks changes made by the CS layer; it adds no fields beyond PbOriginator.
 * A single shared instance is used as the source of updates. It can be serialized to a PbStore and
 * rebuilt from one, and the Friend hooks register or remove its restore factory under TYPE.
 * Hashing, equality and ordering all defer to the base class, and the hash is computed lazily and
 * cached.
 */
package de.galberex.cs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOriginator;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

public final class CsOriginator
    extends PbOriginator {
    /**
     * Factory that PbOriginator uses to rebuild a builder from a store tagged with TYPE; it is
     * only reachable once Friend.startup has registered it.
     */
    public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = (store,options) -> Builder.restore(store,
                                                                                                                options);

    public static final String TYPE = "CS_ORIGINATOR";

    /**
     * Shared instance built once at class load and handed out by getInstance.
     */
    private static final CsOriginator instance = Builder.newInstance()
                                                    .build();

    public static CsOriginator getInstance() {
        return instance;
    }

    public static CsOriginator restore(PbStore store,
                                       PbRestoreOptions options)
        throws PbRestorationException {
        return Builder.restore(store,options)
            .build();
    }

    /**
     * Cached hash code; 0 means it has not been computed yet.
     */
    private int hash;

    private CsOriginator(Builder builder) {
        super(builder);

        PbArguments.checkNotNull(builder,"builder");
    }

    public String getType() {
        return TYPE;
    }

    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder,options);
        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        // When the computed hash happens to be 0, it is not distinguishable from "not computed",
        // so it is recalculated on every call.
        if(result == 0) {
            final int prime = 31;
            result = 1;

            result = hashCodeImpl(prime,result);

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }

        if(!(obj instanceof CsOriginator)) {
            return false;
        }

        CsOriginator other = (CsOriginator)obj;

        // Quick rejection that only applies when both hashes are already cached and differ;
        // otherwise the field comparison below decides.
        if((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if(!equalsImpl(other)) {
            return false;
        }

        return true;
    }

    @Override
    public int compareTo(PbOriginator o) {
        // Orders first by the base class fields. Only when those tie does it require o to be a
        // CsOriginator, and then compares the CS-specific part.
        int result = super.compareImpl(o);

        if(result != 0) {
            return result;
        }

        PbAsserts.assertInstanceOf(o instanceof CsOriginator,
                                   "o",
                                   CsOriginator.class);

        return compareImpl((CsOriginator)o);
    }

    @Override
    public String toString() {
        // Builds the string from a store made with the to-string options, so it shows the same
        // fields as serialization.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder,
                             PbStoreOptions options) {
        super.storeImpl(storeBuilder,options);
    }

    @Override
    protected int hashCodeImpl(int prime,
                               int result) {
        result = super.hashCodeImpl(prime,result);
        return result;
    }

    protected boolean equalsImpl(CsOriginator other) {
        if(!super.equalsImpl(other)) {
            return false;
        }

        return true;
    }

    protected int compareImpl(CsOriginator other) {
        return super.compareImpl(other);
    }

    /**
     * Builder for CsOriginator, created empty, as a copy of an instance, or restored from a store.
     */
    public static final class Builder
        extends PbOriginator.Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CsOriginator source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store,
                                      PbRestoreOptions options)
            throws PbRestorationException {
            // A null store is rejected before any builder is created; the base restore then fills
            // the new builder from the store.
            PbArguments.checkNotNull(store,"store");

            Builder builder = newInstance();
            restoreImpl(builder,store,options);
            return builder;
        }

        protected static void restoreImpl(Builder builder,
                                          PbStore store,
                                          PbRestoreOptions options)
            throws PbRestorationException {
            PbOriginator.Builder.restoreImpl(builder,store);
        }

        private Builder() {
            super();
        }

        private Builder(CsOriginator source) {
            PbArguments.checkNotNull(source,"source");
        }

        public String getType() {
            return TYPE;
        }

        @Override
        public CsOriginator build() {
            return new CsOriginator(this);
        }
    }

    /**
     * Hooks that register the restore factory under TYPE and remove it again. startup must run
     * before a store of this type can be restored through PbOriginator.
     */
    public interface Friend {
        public static void startup() {
            PbOriginator.registerRestoreFactory(TYPE,RESTORE_FACTORY);
        }

        public static void shutdown() {
            PbOriginator.deregisterRestoreFactory(TYPE);
        }
    }
}
