/*
 * Abstract base for the pending and completed statistics query responses, declaring store,
 * newBuilder and the value methods that each subclass implements. The protected storeImpl,
 * hashCodeImpl and equalsImpl hooks only check arguments or pass the seed through, and subclasses
 * call them before adding their own fields. The nested Builder's static restore chooses the
 * concrete response by inspecting the store, and its store, hashCode, equals and toString each
 * build a fresh object and defer to it.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public abstract class AnmMonitorQueryStatisticsResponseData {

    public static AnmMonitorQueryStatisticsResponseData restore(PbStore store)
    throws PbRestorationException {
        return Builder.restore(store).build();
    }


    protected AnmMonitorQueryStatisticsResponseData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
    }


    public abstract PbStore store();

    public abstract Builder newBuilder();


    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract String toString();


    protected void storeImpl(PbStore.Builder storeBuilder) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    protected int hashCodeImpl(int prime, int result) {
        // Returns the seed unchanged, so the base contributes nothing to a subclass hash.
        return result;
    }

    protected boolean equalsImpl(AnmMonitorQueryStatisticsResponseData other) {
        PbArguments.checkNotNull(other, "other");
        return true;
    }


    public static abstract class Builder {

        public static Builder restore(PbStore store)
        throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // A store holding the pending response's identifier address restores as a pending
            // response; every other store goes to the completed builder.
            if (store.hasValue(AnmMonitorQueryStatisticsResponsePending.Values.IDENTIFIER.getAddress())) {
                return AnmMonitorQueryStatisticsResponsePending.Builder.restore(store);
            }
            return AnmMonitorQueryStatisticsResponseCompleted.Builder.restore(store);
        }

        protected static void restoreImpl(
            Builder builder,
            PbStore store
        ) {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(store, "store");
        }

        protected Builder() {
            super();
        }

        protected Builder(AnmMonitorQueryStatisticsResponseData source) {
            PbArguments.checkNotNull(source, "source");
        }

        public abstract AnmMonitorQueryStatisticsResponseData build();

        public final PbStore store() {
            return build().store();
        }

        @Override
        public final int hashCode() {
            // Each call builds a new response, so builder hashing follows the built object's
            // hashCode.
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
            final Builder other = (Builder) obj;
            // Builders compare by the responses they would build, so two distinct builders with
            // equal content are equal.
            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }

    } // Builder

}
