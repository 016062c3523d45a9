/*
 * Represents the key of the super user with no state of its own beyond its type. getInstance hands
 * out one shared instance. hashCode, equals and compareTo lean on the superclass's hashCodeImpl,
 * equalsImpl and compareImpl. Builder.restore reads only what UsrUserKey.Builder.restoreImpl
 * handles. _startup and _shutdown add and remove the restore factory under TYPE in UsrUserKey.
 */
package de.galberex.usr.super_user;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrUserKey;

/**
 * User key of the super user. There is one super user, so the key carries no fields beyond its
 * type and all instances are equal; registered under TYPE so stored keys of this type can be
 * restored through UsrUserKey.
 */
public final class UsrSuperUserKey extends UsrUserKey {

    public static final PbRestoreThrowableFactory<UsrSuperUserKey.Builder> RESTORE_FACTORY = (s, o) -> {
        return UsrSuperUserKey.Builder.restore(s, o);
    };

    public static final String TYPE = "SUPER_USER_KEY";

    /**
     * Built through the builder like any other instance, so it compares equal to keys that are
     * restored or copied.
     */
    private static final UsrSuperUserKey INSTANCE = UsrSuperUserKey.Builder.newInstance().build();

    public static UsrSuperUserKey getInstance() {
        return INSTANCE;
    }

    public static UsrSuperUserKey restore(PbStore store, PbRestoreOptions restoreOptions) throws PbRestorationException {
        return UsrSuperUserKey.Builder.restore(store, restoreOptions).build();
    }

    public static void _startup() {
        UsrUserKey.registerRestoreFactory(TYPE, RESTORE_FACTORY);
    }

    public static void _shutdown() {
        UsrUserKey.deregisterRestoreFactory(TYPE);
    }

    private UsrSuperUserKey(UsrSuperUserKey.Builder builder) {
        super(builder);
        PbArguments.checkNotNull(builder, "builder");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toDisplayText() {
        // Returns fixed text, since the key holds no name or other field to show.
        return "<super user>";
    }

    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        this.storeImpl(storeBuilder, storeOptions);
        return storeBuilder.build();
    }

    @Override
    public UsrSuperUserKey.Builder newBuilder() {
        return UsrSuperUserKey.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Seeds the inherited hashCodeImpl with 31 and 1, the same seeds the options classes use,
        // and does not cache the result.
        return this.hashCodeImpl(31, 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof UsrSuperUserKey))
            return false;
        return equalsImpl((UsrSuperUserKey) obj);
    }

    @Override
    public int compareTo(UsrUserKey o) {
        // The base comparison orders by type, so only another super user key compares as equal.
        int result = super.compareImpl(o);
        if (result != 0) {
            return result;
        }
        // Reached only when the base comparison ties; the assert checks that the tie came from
        // another super user key before 0 is reported.
        PbAsserts.assertInstanceOf(o instanceof UsrSuperUserKey, "o", UsrSuperUserKey.class);
        return 0;
    }

    @Override
    public String toString() {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder extends UsrUserKey.Builder {

        public static UsrSuperUserKey.Builder newInstance() {
            return new UsrSuperUserKey.Builder();
        }

        public static UsrSuperUserKey.Builder copyOf(UsrSuperUserKey source) {
            PbArguments.checkNotNull(source, "source");
            // source is only checked for null: the key has no field of its own to copy, so a fresh
            // builder serves as the copy.
            return new UsrSuperUserKey.Builder();
        }

        public static UsrSuperUserKey.Builder restore(PbStore store, PbRestoreOptions restoreOptions) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            UsrSuperUserKey.Builder builder = UsrSuperUserKey.Builder.newInstance();
            // Only the stored parts that UsrUserKey reads are restored, and restoreOptions is not
            // passed on to it.
            UsrUserKey.Builder.restoreImpl(builder, store);
            return builder;
        }

        private Builder() {
        }

        @Override
        public String getType() {
            return UsrSuperUserKey.TYPE;
        }

        @Override
        public UsrSuperUserKey build() {
            return new UsrSuperUserKey(this);
        }
    }
}
