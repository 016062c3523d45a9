/*
 * Abstract base for the start and continue statistics query requests, declaring store, newBuilder
 * and the value methods that each subclass implements. The protected storeImpl, hashCodeImpl and
 * equalsImpl hooks only check arguments or pass the seed through, and the subclasses call them
 * first before adding their own fields. The nested Builder's static restore picks the concrete
 * type from the store's content, and its store, hashCode, equals and toString each build a fresh
 * object and defer to it.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public abstract class AnmMonitorQueryStatisticsRequestData {

    public static AnmMonitorQueryStatisticsRequestData restore(PbStore store)
    throws PbRestorationException {
        return Builder.restore(store).build();
    }


    protected AnmMonitorQueryStatisticsRequestData(Builder builder) {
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
        // Returns the seed unchanged, so the base adds nothing to a subclass hash.
        return result;
    }

    protected boolean equalsImpl(AnmMonitorQueryStatisticsRequestData other) {
        PbArguments.checkNotNull(other, "other");
        return true;
    }


    public static abstract class Builder {

        public static Builder restore(PbStore store)
        throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // A store carrying the continue request's identifier address restores as a continue
            // request; every other store is handed to the start request's builder.
            if (store.hasValue(AnmMonitorQueryStatisticsRequestContinue.Values.IDENTIFIER.getAddress())) {
                return AnmMonitorQueryStatisticsRequestContinue.Builder.restore(store);
            }
            return AnmMonitorQueryStatisticsRequestStart.Builder.restore(store);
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

        protected Builder(AnmMonitorQueryStatisticsRequestData source) {
            PbArguments.checkNotNull(source, "source");
        }

        public abstract AnmMonitorQueryStatisticsRequestData build();

        public final PbStore store() {
            return build().store();
        }

        @Override
        public final int hashCode() {
            // Each call builds a new object, so builder hashing and equality cost a full build and
            // follow the built objects' own rules.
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
            // Two builders are equal when the objects they would build are equal, even if the
            // builder instances differ.
            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }

    } // Builder

}
