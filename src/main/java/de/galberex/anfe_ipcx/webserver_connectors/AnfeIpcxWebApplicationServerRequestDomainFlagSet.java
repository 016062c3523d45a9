/*
 * Holds an immutable, ordered list of request domain flags that keeps duplicates and input order.
 * The of and copyOf factories return one shared empty instance for empty input, and otherwise copy
 * the input into an ImmutableList. store writes each flag's name as an appended value, and
 * Builder.restore reads those values back and skips any that do not resolve to a flag. The Builder
 * is the mutable counterpart. Both classes override the PbBaseArrayList hooks with copy and
 * conversion methods typed to this pair.
 */
package de.galberex.anfe_ipcx.webserver_connectors;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxWebApplicationServerRequestDomainFlagSet
        extends
        PbBaseArrayList< AnfeIpcxWebApplicationServerRequestDomainFlag, AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder,
                AnfeIpcxWebApplicationServerRequestDomainFlagSet > {

    /**
     * This shared instance lets empty factory calls return the same object instead of allocating a
     * new empty list each time.
     */
    private final static AnfeIpcxWebApplicationServerRequestDomainFlagSet EMPTY_INSTANCE =
            new AnfeIpcxWebApplicationServerRequestDomainFlagSet( ImmutableList.of() );

    public static AnfeIpcxWebApplicationServerRequestDomainFlagSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * The array is copied, so later writes to the caller's array leave the set unchanged. Guava's
     * copyOf rejects null elements, and duplicates are kept, so of(GUI, GUI) has size 2.
     */
    public static AnfeIpcxWebApplicationServerRequestDomainFlagSet of(
            final AnfeIpcxWebApplicationServerRequestDomainFlag... elements ) {
        PbArguments.checkNotNull( elements, "elements" );
        if ( elements.length == 0 ) {
            return getEmptyInstance();
        } else {
            return new AnfeIpcxWebApplicationServerRequestDomainFlagSet( ImmutableList.copyOf( elements ) );
        }
    }

    public static AnfeIpcxWebApplicationServerRequestDomainFlagSet copyOf(
            final Collection< AnfeIpcxWebApplicationServerRequestDomainFlag > collection ) {
        PbArguments.checkNotNull( collection, "collection" );
        if ( collection.isEmpty() ) {
            return getEmptyInstance();
        } else {
            return new AnfeIpcxWebApplicationServerRequestDomainFlagSet( ImmutableList.copyOf( collection ) );
        }
    }

    /**
     * Reads through Builder.restore and then builds, so stored names that resolve to no flag are
     * dropped rather than reported.
     */
    public static AnfeIpcxWebApplicationServerRequestDomainFlagSet restore(
            final PbStore store ) {
        return Builder.restore( store ).build();
    }

    private AnfeIpcxWebApplicationServerRequestDomainFlagSet(
            final ImmutableList< AnfeIpcxWebApplicationServerRequestDomainFlag > list ) {
        super( list );
    }

    /**
     * Values are appended in list order, so restore rebuilds the same sequence for every name that
     * resolves.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        for ( final AnfeIpcxWebApplicationServerRequestDomainFlag element : this.list ) {
            storeBuilder.appendValue( element.toString() );
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxWebApplicationServerRequestDomainFlag[] toArray() {
        // The array is sized exactly, so toArray fills it in place and returns an array with no
        // trailing slots.
        return this.list.toArray( new AnfeIpcxWebApplicationServerRequestDomainFlag[ size() ] );
    }

    @Override
    public String toString() {
        // The text form is the store's text, so what is printed matches what is persisted.
        return store().toString();
    }

    @Override
    protected AnfeIpcxWebApplicationServerRequestDomainFlagSet copyOfImpl(
            final List< AnfeIpcxWebApplicationServerRequestDomainFlag > list ) {
        // Unlike the public copyOf, this allocates every time, so an empty list yields a new
        // instance rather than EMPTY_INSTANCE.
        return new AnfeIpcxWebApplicationServerRequestDomainFlagSet( ImmutableList.copyOf( list ) );
    }

    @Override
    protected AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder copyToBuilderImpl(
            final ImmutableList< AnfeIpcxWebApplicationServerRequestDomainFlag > list ) {
        return new AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder( list );
    }

    public static final class Builder
            extends
            PbBaseArrayList.Builder< AnfeIpcxWebApplicationServerRequestDomainFlag,
                    AnfeIpcxWebApplicationServerRequestDomainFlagSet, AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder > {

        public static AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder newInstance() {
            return new AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder();
        }

        public static AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder newInstance(
                final int initialCapacity ) {
            return new AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder( initialCapacity );
        }

        public static AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder copyOf(
                final Collection< AnfeIpcxWebApplicationServerRequestDomainFlag > collection ) {
            return new AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder( collection );
        }

        public static AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder copyOf(
                final AnfeIpcxWebApplicationServerRequestDomainFlagSet source ) {
            return new AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder( source );
        }

        public static AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder restore(
                final PbStore store ) {
            PbArguments.checkNotNull( store, "store" );
            // The store length is an upper bound for the capacity, since values that do not
            // resolve are skipped.
            final AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder builder =
                    newInstance( store.length() );
            for ( final PbStoreValue value : store.asManagedOrUnmanaged().values() ) {
                final PbOptional< AnfeIpcxWebApplicationServerRequestDomainFlag > flag =
                        AnfeIpcxWebApplicationServerRequestDomainFlag.fromString( value.getValue() );
                // A value for which fromString gives an empty optional is ignored. So three stored
                // values with one unknown among them yield a builder of two flags.
                if ( flag.isPresent() ) {
                    builder.add( flag.get() );
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(
                final int initialCapacity ) {
            super( initialCapacity );
        }

        private Builder(
                final Collection< AnfeIpcxWebApplicationServerRequestDomainFlag > collection ) {
            super( collection );
        }

        private Builder(
                final AnfeIpcxWebApplicationServerRequestDomainFlagSet source ) {
            super( source );
        }

        @Override
        public AnfeIpcxWebApplicationServerRequestDomainFlag[] toArray() {
            return this.list.toArray( new AnfeIpcxWebApplicationServerRequestDomainFlag[ size() ] );
        }

        public PbStore store() {
            // Builds an immutable snapshot first, so the output is identical to storing the built
            // set.
            return build().store();
        }

        @Override
        protected AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder copyOfImpl(
                final List< AnfeIpcxWebApplicationServerRequestDomainFlag > list ) {
            // Routes through the static Builder.copyOf(Collection), which returns a new builder
            // holding a copy of the given list.
            return copyOf( list );
        }

        @Override
        protected AnfeIpcxWebApplicationServerRequestDomainFlagSet copyToListImpl(
                final ArrayList< AnfeIpcxWebApplicationServerRequestDomainFlag > list ) {
            // Uses the outer class's copyOf, so an empty builder turns into the shared empty
            // instance.
            return AnfeIpcxWebApplicationServerRequestDomainFlagSet.copyOf( list );
        }
    }

}
