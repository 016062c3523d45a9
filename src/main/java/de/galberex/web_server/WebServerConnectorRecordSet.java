/*
 * Immutable, reference-counted set of connector records, paired with a builder. The base class
 * moves contents between the two. The set hands its immutable contents to copyToBuilderImpl for
 * editing, and the builder produces a new set through copyToSetImpl by taking an immutable copy.
 * The builder can start empty, from a set, from a collection or from an existing record set. Set
 * and builder each register their own sort constant under the web server module.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

public final class WebServerConnectorRecordSet
        extends PbRcBaseObjectSet<WebServerConnectorRecord, WebServerConnectorRecordSet.Builder, WebServerConnectorRecordSet>
{
    //
    // Consts
    //

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
            WebServerConnectorRecordSet.class);

    //
    // WebServerConnectorRecordSet
    //

    public static WebServerConnectorRecordSet newEmptyInstance() {
        // Returns a new empty set on each call rather than a shared instance.
        return new WebServerConnectorRecordSet(ImmutableSet.of());
    }

    private WebServerConnectorRecordSet(ImmutableSet<WebServerConnectorRecord> fixSet) {
        super(SORT, fixSet);
    }

    //
    // PbRcBaseObjectSet
    //

    @Override
    protected WebServerConnectorRecordSet copyOfImpl(ImmutableSet<WebServerConnectorRecord> fixSet) {
        // Wraps the given immutable set as it is, without copying.
        return new WebServerConnectorRecordSet(fixSet);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSet<WebServerConnectorRecord> fixSet) {
        return new Builder(fixSet);
    }

    //
    // Builder
    //

    public static final class Builder
            extends PbRcBaseObjectSet.Builder<WebServerConnectorRecord, WebServerConnectorRecordSet, Builder> {
        //
        // Consts
        //

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
                Builder.class);

        //
        // Builder
        //

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(Set<WebServerConnectorRecord> values) {
            // The only public way to seed a builder with existing records; the other constructors
            // are reached through the base class or this class.
            return new Builder(values);
        }

        private Builder() {
            super(SORT);
        }

        private Builder(Set<WebServerConnectorRecord> set) {
            super(SORT, set);
        }

        private Builder(Collection<WebServerConnectorRecord> values) {
            super(SORT, values);
        }

        private Builder(WebServerConnectorRecordSet set) {
            super(SORT, set);
        }

        //
        // PbRcBaseObjectSet.Builder
        //

        @Override
        protected Builder copyOfImpl(Set<WebServerConnectorRecord> valueSet) {
            // Gives a fresh builder over the given set, keeping the builder's own sort.
            return new Builder(valueSet);
        }

        @Override
        protected WebServerConnectorRecordSet copyToSetImpl(Set<WebServerConnectorRecord> fixValues) {
            // Guava's copyOf takes a snapshot that keeps the source's iteration order and rejects
            // nulls, so later builder changes do not reach the built set.
            return new WebServerConnectorRecordSet(ImmutableSet.copyOf(fixValues));
        }
    }
}
