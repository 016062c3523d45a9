package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.sets.PbBaseEnumSet;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Immutable set of {@link WebServerHttpMethod http methods}.
 */
public final class WebServerHttpMethodSet
    extends PbBaseEnumSet<WebServerHttpMethod, WebServerHttpMethodSet.Builder, WebServerHttpMethodSet> {

    /**
     * Shared instances, so empty and full sets are returned without allocating a new set.
     */
    private static final WebServerHttpMethodSet EMPTY_INSTANCE
        = new WebServerHttpMethodSet(Sets.immutableEnumSet(EnumSet.noneOf(WebServerHttpMethod.class)));

    private static final WebServerHttpMethodSet FULL_INSTANCE
        = new WebServerHttpMethodSet(Sets.immutableEnumSet(EnumSet.allOf(WebServerHttpMethod.class)));

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Returns the web server http method set with no entries.
     *
     * @return The web server http method set with no entries.
     */
    public static WebServerHttpMethodSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns the web server http method set with all entries.
     *
     * @return The web server http method set with all entries.
     */
    public static WebServerHttpMethodSet getFullInstance() {
        return FULL_INSTANCE;
    }

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new web server http method set with the contents of the specified value
     * arguments.
     *
     * @param value0 The first value.
     * @param other The other values (may be omitted).
     *
     * @return The new web server http method set with the contents of the specified value
     * arguments.
     */
    public static WebServerHttpMethodSet of(final WebServerHttpMethod value0, final WebServerHttpMethod... other) {
        return Builder.of(value0, other).build();
    }

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new web server http method set with the specified values.
     *
     * @param collection The values (must not be {@code null}).
     *
     * @return The new web server http method set with the specified values (never {@code null}).
     */
    public static WebServerHttpMethodSet copyOf(final Collection<WebServerHttpMethod> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // Sets.immutableEnumSet drops duplicates and keeps enum declaration order.
        final ImmutableSet<WebServerHttpMethod> set = Sets.immutableEnumSet(collection);
        // The distinct elements decide fullness here: a collection holding every constant maps to
        // FULL_INSTANCE. Duplicates in a list do not count.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else if (set.size() == FULL_INSTANCE.size()) {
            return getFullInstance();
        } else {
            return new WebServerHttpMethodSet(set);
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Creates an optional of the specified string as a web server http method set.
     *
     * @param string The source string (must not be {@code null}).
     *
     * @return The optional of the specified string as a web server http method set
     * (never {@code null}).
     */
    public static PbOptional<WebServerHttpMethodSet> fromString(final PbOptional<String> string) {
        PbArguments.checkNotNull(string, "string");
        if (string.isPresent()) {
            // Only a present string is parsed; an empty optional stays empty instead of becoming
            // an empty set.
            return PbOptional.of(fromString(string.get()));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Creates the specified string as a web server http method set.
     *
     * @param string The source string.
     *
     * @return The specified string as a web server http method set (never {@code null}).
     */
    public static WebServerHttpMethodSet fromString(final String string) {
        return Builder.fromString(string).build();
    }

    //------------------------------------------------------------------------------------------------------------------

    private WebServerHttpMethodSet(final ImmutableSet<WebServerHttpMethod> set) {
        super(set);
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public WebServerHttpMethod[] toArray() {
        // Sized to the set, so the set's contents fill the array in enum order.
        return set.toArray(new WebServerHttpMethod[size()]);
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Formatted by PbEnumSets, the helper fromString parses with.
        return PbEnumSets.toString(set);
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    protected WebServerHttpMethodSet copyOfImpl(final ImmutableSet<WebServerHttpMethod> set) {
        return new WebServerHttpMethodSet(set);
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    protected WebServerHttpMethodSet.Builder copyToBuilderImpl(final ImmutableSet<WebServerHttpMethod> set) {
        return new WebServerHttpMethodSet.Builder(set);
    }

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Builder of {@link WebServerHttpMethodSet}.
     */
    public static final class Builder
        extends PbBaseEnumSet.Builder<WebServerHttpMethod, WebServerHttpMethodSet, WebServerHttpMethodSet.Builder> {

        /**
         * Creates a new web server http method set builder with no entries.
         *
         * @return The new web server http method set builder with no entries.
         */
        public static WebServerHttpMethodSet.Builder newInstance() {
            return new Builder();
        }

        //------------------------------------------------------------------------------------------------------------------

        /**
         * Creates a new web server http method set builder with the specified values.
         *
         * @param collection The values.
         *
         * @return The new web server http method set builder with the specified values (never {@code null}).
         */
        public static WebServerHttpMethodSet.Builder copyOf(final Collection<WebServerHttpMethod> collection) {
            return new Builder(collection);
        }

        /**
         * Creates a new web server http method set builder with the contents of the specified
         * source.
         *
         * @param source The source.
         *
         * @return The new web server http method set builder with the contents of the specified
         * source (never {@code null}).
         */
        public static WebServerHttpMethodSet.Builder copyOf(final WebServerHttpMethodSet source) {
            return new Builder(source);
        }

        //------------------------------------------------------------------------------------------------------------------

        /**
         * Creates a new web server http method set builder with the contents of the specified
         * value arguments.
         *
         * @param value0 The first value.
         * @param other The other values (may be omitted).
         *
         * @return The new web server http method set builder with the contents of the specified
         * value arguments (never {@code null}).
         */
        public static WebServerHttpMethodSet.Builder of(final WebServerHttpMethod value0, final WebServerHttpMethod... other) {
            return new Builder(value0, other);
        }

        //------------------------------------------------------------------------------------------------------------------

        /**
         * Creates an optional of the specified string as a web server http method set builder.
         *
         * @param string The source string (must not be {@code null}).
         *
         * @return The optional of the specified string as a web server http method set builder
         * (never {@code null}).
         */
        public static PbOptional<WebServerHttpMethodSet.Builder> fromString(final PbOptional<String> string) {
            PbArguments.checkNotNull(string, "string");
            if (string.isPresent()) {
                return PbOptional.of(fromString(string.get()));
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * Creates the specified string as a web server http method set builder.
         *
         * @param string The source string.
         *
         * @return The specified string as a web server http method set builder (never {@code null}).
         */
        public static WebServerHttpMethodSet.Builder fromString(final String string) {
            final WebServerHttpMethodSet.Builder builder = newInstance();
            // The string is parsed against all WebServerHttpMethod constants and every parsed
            // value is added to the new builder.
            builder.addAll(PbEnumSets.parseEnums(string, WebServerHttpMethod.values(), WebServerHttpMethod.class));
            return builder;
        }

        //------------------------------------------------------------------------------------------------------------------

        /**
         * Creates a new web server http method set builder with no entries.
         */
        private Builder() {
            super(WebServerHttpMethod.class);
        }

        private Builder(final Collection<WebServerHttpMethod> collection) {
            super(collection, WebServerHttpMethod.class);
        }

        private Builder(final WebServerHttpMethodSet source) {
            super(source, WebServerHttpMethod.class);
        }

        private Builder(final WebServerHttpMethod value0, final WebServerHttpMethod... other) {
            super(value0, other);
        }

        //------------------------------------------------------------------------------------------------------------------

        @Override
        public WebServerHttpMethod[] toArray() {
            return set.toArray(new WebServerHttpMethod[size()]);
        }

        //------------------------------------------------------------------------------------------------------------------

        @Override
        protected WebServerHttpMethodSet copyOfImpl(final EnumSet<WebServerHttpMethod> set) {
            // Goes through copyOf so empty and full results reuse the shared instances.
            return WebServerHttpMethodSet.copyOf(set);
        }
    }
}
