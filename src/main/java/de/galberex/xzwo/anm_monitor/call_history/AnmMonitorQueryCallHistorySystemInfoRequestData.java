/*
 * Models the data of a call-history system-info query request as one of two variants, a continue
 * request or a start request, that share a common immutable base and builder. Restoring from a
 * PbStore picks the variant by checking whether the store holds the continue variant's identifier
 * value, and hands reading to that variant's builder. The protected storeImpl, hashCodeImpl and
 * equalsImpl hooks add no fields here; subclasses call them first and then add their own fields.
 * Builders compare, hash and print themselves by building an instance first.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public abstract class AnmMonitorQueryCallHistorySystemInfoRequestData
{
    public static AnmMonitorQueryCallHistorySystemInfoRequestData restore(final PbStore store)
            throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    protected AnmMonitorQueryCallHistorySystemInfoRequestData(final Builder builder)
    {
        super();
        PbArguments.checkNotNull(builder, "builder");
    }

    public abstract PbStore store();

    public abstract Builder newBuilder();

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(final Object obj);

    @Override
    public abstract String toString();

    /**
     * Base hook for serialization: it contributes no values, so a subclass's storeImpl calls it
     * first and then writes its own fields into the same store builder.
     */
    protected void storeImpl(final PbStore.Builder storeBuilder)
    {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    /**
     * Returns the running hash unchanged because the base has no fields; subclasses fold their
     * fields in after calling this.
     */
    protected int hashCodeImpl(final int prime, final int result)
    {
        return result;
    }

    protected boolean equalsImpl(final AnmMonitorQueryCallHistorySystemInfoRequestData other)
    {
        PbArguments.checkNotNull(other, "other");
        return true;
    }

    public static abstract class Builder
    {
        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");
            // A value at the continue variant's identifier address marks a continue request; any
            // store without it, including an empty store, is restored as a start request.
            if (store.hasValue(AnmMonitorQueryCallHistorySystemInfoRequestContinue.Values.IDENTIFIER.getAddress()))
            {
                return AnmMonitorQueryCallHistorySystemInfoRequestContinue.Builder.restore(store);
            }
            else
            {
                return AnmMonitorQueryCallHistorySystemInfoRequestStart.Builder.restore(store);
            }
        }

        /**
         * Base step of the restore chain; it only checks its arguments, since there are no shared
         * fields to read.
         */
        protected static void restoreImpl(final Builder builder, final PbStore store)
        {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(store, "store");
        }

        protected Builder()
        {
            super();
        }

        protected Builder(final AnmMonitorQueryCallHistorySystemInfoRequestData source)
        {
            super();
            PbArguments.checkNotNull(source, "source");
        }

        public abstract AnmMonitorQueryCallHistorySystemInfoRequestData build();

        /**
         * Builds a fresh instance on each call, so the result reflects the builder's state at that
         * moment.
         */
        public final PbStore store()
        {
            return build().store();
        }

        @Override
        public final int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public final boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            else if (!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder) obj;
            // Two builders are equal when the objects they would currently build are equal, so the
            // result can change as either builder is modified.
            return build().equals(other.build());
        }

        @Override
        public final String toString()
        {
            return build().toString();
        }
    }
}
