/*
 * Holds filters in an immutable, reference-counted map keyed by each filter's runtime class, plus
 * a builder that derives those keys itself. The base classes call the copy hooks to turn a table
 * into a builder and a builder back into a table. Because the builder hands over a LinkedHashMap
 * and ImmutableMap.copyOf keeps its iteration order, a finished table iterates its filters in the
 * builder's order, and that order is the order in which the filter service asks them. Since the
 * keys are classes, a table holds at most one filter of any one class.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable map distinct by the class
 * of {@link WebServerFilterTable table values}.
 */
public final class WebServerFilterTable
    extends PbRcBaseObjectTable<Class<? extends WebServerFilter>, WebServerFilter, WebServerFilterTable.Builder, WebServerFilterTable> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerFilterTable.class);

    //---------------------------------------------------------------------------------------------

    /**
     * Creates a new table with no entries.
     *
     * @return The new table with no entries.
     */
    public static WebServerFilterTable newEmptyInstance() {
        // The table has no entries, so iterating it yields no filters, and the filter service then
        // lets every connection pass.
        return new WebServerFilterTable(ImmutableMap.of());
    }

    //---------------------------------------------------------------------------------------------

    private WebServerFilterTable(final ImmutableMap<Class<? extends WebServerFilter>, WebServerFilter> table) {
        super(SORT, table);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    protected WebServerFilterTable copyOfImpl(final ImmutableMap<Class<? extends WebServerFilter>, WebServerFilter> table) {
        // Wraps the given map directly, without copying; the base class passes it an ImmutableMap.
        return new WebServerFilterTable(table);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    protected Builder copyToBuilderImpl(
        final ImmutableMap<Class<? extends WebServerFilter>, WebServerFilter> table) {
        // Starts a builder from the table's entries, so a table can be edited without changing the
        // original.
        return new Builder(table);
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Builder of {@link WebServerFilterTable}.
     */
    public static final class Builder extends
        PbRcBaseObjectTable.Builder<Class<? extends WebServerFilter>, WebServerFilter, WebServerFilterTable, Builder> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            WebServerModule.INSTANCE, Builder.class);

        //---------------------------------------------------------------------------------

        /**
         * Creates a new table builder with no entries.
         *
         * @return The new table builder with no entries.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        //---------------------------------------------------------------------------------

        private Builder() {
            super(SORT);
        }

        /**
         * Accepts any Map, and copyOfImpl uses it to copy an existing builder's entries.
         */
        private Builder(final Map<Class<? extends WebServerFilter>, WebServerFilter> table) {
            super(SORT, table);
        }

        private Builder(final WebServerFilterTable source) {
            super(SORT, source);
        }

        //---------------------------------------------------------------------------------

        @Override
        protected Class<? extends WebServerFilter> extractKey(final WebServerFilter value) {
            // The key is the exact runtime class, so a subclass instance gets its own key,
            // separate from its superclass, and two instances of the same class share one key.
            return value.getClass();
        }

        //---------------------------------------------------------------------------------

        @Override
        protected Builder copyOfImpl(final Map<Class<? extends WebServerFilter>, WebServerFilter> table) {
            return new Builder(table);
        }

        //---------------------------------------------------------------------------------

        @Override
        protected WebServerFilterTable copyToTableImpl(
            final LinkedHashMap<Class<? extends WebServerFilter>, WebServerFilter> table) {
            // ImmutableMap.copyOf keeps the LinkedHashMap's insertion order, which fixes the order
            // in which filters run.
            return new WebServerFilterTable(ImmutableMap.copyOf(table));
        }
    }
}
