/*
 * An immutable value pairing a PbTagMatchTypeRest with a PbTagSet, convertible to and from JSON
 * and the domain PbTagMatch. Instances are made only through Builder, which starts at OR with an
 * empty tag set. Builder.fromJson, fromPbTagMatch and copyOf fill a builder, and build() copies
 * its two fields into a new instance. toJson writes "type" as the enum's string and "tagSet" as an
 * array of encoded tags. Builder.fromJson reads both back and keeps the builder defaults for parts
 * that are missing or fail to parse. The hash code is computed lazily and cached, and equals
 * compares cached hashes as a quick mismatch test.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.tag.PbTag;
import de.galberex.pb.tag.PbTagMatch;
import de.galberex.pb.tag.PbTagSet;

/**
 * REST representation of a {@link PbTagMatch} object.
 */
public class PbTagMatchRest
{
    /**
     * @return the {@link #DEFAULT_INSTANCE}.
     */
    public static PbTagMatchRest getDefaultInstance()
    {
        return (DEFAULT_INSTANCE);
    }

    /**
     * Creates a {@link PbTagMatchRest} object from a JSON object.
     * 
     * @param json
     *            the source JSON object.
     * @return the {@link PbTagMatchRest}.
     */
    public static PbTagMatchRest fromJson(final JsonObject json)
    {
        // JSON with neither key yields an OR match over an empty tag set, equal to the default
        // instance.
        return (Builder.fromJson(json).build());
    }

    /**
     * Creates a {@link PbTagMatchRest} object from a {@link PbTagMatch} object.
     * 
     * @param tagMatch
     *            the source {@link PbTagMatch} object.
     * @return the {@link PbTagMatchRest}.
     */
    public static PbTagMatchRest fromPbTagMatch(final PbTagMatch tagMatch)
    {
        return (Builder.fromPbTagMatch(tagMatch).build());
    }

    private PbTagMatchRest(final Builder builder)
    {
        super();

        checkNotNull(builder, "builder");

        // No null checks are needed here. Builder fields start non-null and its setters reject
        // null, so type and tagSet are never null, which hashCode and equals rely on.
        this.type = builder.type;

        this.tagSet = builder.tagSet;
    }

    public PbTagMatchTypeRest getType()
    {
        return (type);
    }

    public PbTagSet getTagSet()
    {
        return (tagSet);
    }

    public JsonObject toJson()
    {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // type.toString() gives "or", "xor", "and" or "not", and Builder.fromJson passes that
        // string to PbTagMatchTypeRest.fromString.
        builder.putString(Values.TYPE.getAddress(), type.toString());

        final JsonArray.Builder tagSetArrayBuilder = JsonArray.Builder.newInstance();

        // Each tag is written as its encode() string, in the set's iteration order.
        // Builder.fromJson parses each entry back with PbTag.fromString.
        for (PbTag tag : tagSet)
        {
            tagSetArrayBuilder.add(tag.encode());
        }

        builder.putArray(Stores.TAG_SET.getAddress(), tagSetArrayBuilder.build());

        return (builder.build());
    }

    /**
     * Creates a {@link PbTagMatch} object from this {@link PbTagMatchRest} object.
     * 
     * @return the created {@link PbTagMatch} object.
     */
    public PbTagMatch toTagMatch()
    {
        // The type is mapped back through getPbType. The tag set object is passed on as it is.
        return (PbTagMatch.Builder.newInstance().setType(type.getPbType()).setTagSet(tagSet).build());
    }

    public Builder newBuilder()
    {
        return (Builder.copyOf(this));
    }

    @Override
    public int hashCode()
    {
        // A hash of 0 means "not yet computed". A real result of 0 is not cached and is recomputed
        // on every call, which still gives the same value.
        int result = hash;

        if (result == 0)
        {
            // This is the usual 31-based combination: result = 31 * (31 * 1 + type.hashCode()) +
            // tagSet.hashCode().
            final int prime = 31;
            result = 1;
            result = prime * result + type.hashCode();
            result = prime * result + tagSet.hashCode();

            hash = result;
        }

        return (result);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return (true);
        }

        if (!(obj instanceof PbTagMatchRest))
        {
            return (false);
        }

        final PbTagMatchRest other = (PbTagMatchRest)obj;

        // Cached hashes can only be compared when both objects have already computed them.
        // Different hashes prove inequality, while equal ones still fall through to the field
        // checks.
        if ((hash != 0) && (other.hash != 0))
        {
            if (hash != other.hash)
            {
                return (false);
            }
        }

        if (!type.equals(other.type))
        {
            return (false);
        }

        if (!tagSet.equals(other.tagSet))
        {
            return (false);
        }

        return (true);
    }

    @Override
    public String toString()
    {
        // The text form is the JSON object, so it shows the same "type" and "tagSet" keys that
        // toJson writes.
        return (toJson().toString());
    }

    /**
     * Builder of a {@link PbTagMatchRest} object.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return (new Builder());
        }

        public static Builder copyOf(final PbTagMatchRest source)
        {
            return (new Builder(source));
        }

        public static Builder fromJson(final JsonObject json)
        {
            // The builder starts at OR with an empty tag set, so those values remain when the JSON
            // lacks a key or holds an unknown type name.
            final Builder builder = newInstance();

            final PbOptional<PbTagMatchTypeRest> type = PbTagMatchTypeRest
                    .fromString(json.getString(Values.TYPE.getAddress()));

            if (type.isPresent())
            {
                builder.setType(type.get());
            }

            final PbOptional<JsonArray> tagSetArray = json.getArray(Stores.TAG_SET.getAddress());

            if (tagSetArray.isPresent())
            {
                final PbTagSet.Builder tagSetBuilder = PbTagSet.Builder.newInstance();

                // Entries that are not strings, or that PbTag.fromString rejects, are dropped
                // without error.
                for (int i = 0; i < tagSetArray.get().size(); i++)
                {
                    final PbOptional<PbTag> tag = PbTag.fromString(tagSetArray.get().getString(i));

                    if (tag.isPresent())
                    {
                        tagSetBuilder.add(tag.get());
                    }
                }

                // The tag set is replaced only when the array exists. An empty array gives an
                // empty set.
                builder.setTagSet(tagSetBuilder.build());
            }

            return (builder);
        }

        public static Builder fromPbTagMatch(final PbTagMatch tagMatch)
        {
            // fromPbTagMatchType throws UnimplementedEnumError for any PbTagMatchType it does not
            // map.
            return (newInstance().setTagSet(tagMatch.getTagSet()).setType(PbTagMatchTypeRest.fromPbTagMatchType(tagMatch.getType())));
        }

        private Builder()
        {
            super();

            // These defaults also define DEFAULT_INSTANCE.
            this.type = PbTagMatchTypeRest.OR;

            this.tagSet = PbTagSet.getEmptyInstance();
        }

        private Builder(final PbTagMatchRest source)
        {
            super();

            checkNotNull(source, "source");

            this.type = source.type;

            this.tagSet = source.tagSet;
        }

        public PbTagMatchTypeRest getType()
        {
            return (type);
        }

        public Builder setType(final PbTagMatchTypeRest type)
        {
            checkNotNull(type, "type");

            this.type = type;

            return (this);
        }

        public PbTagSet getTagSet()
        {
            return (tagSet);
        }

        /**
         * @param tagSet
         *            the value of PbTagMatch.tagSet. Must not be {@code null}.
         * @return this {@link Builder}.
         */
        public Builder setTagSet(final PbTagSet tagSet)
        {
            checkNotNull(tagSet, "tagSet");

            this.tagSet = tagSet;

            return (this);
        }

        /**
         * Builds the {@link PbTagMatchRest} object.
         * 
         * @return the new {@link PbTagMatchRest} object.
         */
        public PbTagMatchRest build()
        {
            return (new PbTagMatchRest(this));
        }

        @Override
        public int hashCode()
        {
            // hashCode, equals and toString build a fresh PbTagMatchRest on every call, so they
            // reflect the builder's current fields. A builder's hash changes after each setter
            // call.
            return (build().hashCode());
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return (true);
            }

            if (!(obj instanceof Builder))
            {
                return (false);
            }

            final Builder other = (Builder)obj;

            return (build().equals(other.build()));
        }

        @Override
        public String toString()
        {
            return (build().toString());
        }

        /**
         * Builder fields stay mutable until build() copies them. Later setter calls do not affect
         * instances already built.
         */
        private PbTagMatchTypeRest type;

        private PbTagSet tagSet;
    }

    /**
     * Values of {@link PbTagMatchRest} object.
     */
    public enum Values
    {
        /**
         * Each address is a JSON key. Values holds keys for single values, and Stores holds keys
         * for arrays.
         */
        TYPE("type");

        public String getAddress()
        {
            return (address);
        }

        private final String address;

        private Values(final String address)
        {
            checkNotNull(address, "address");

            this.address = address;
        }
    };

    /**
     * Stores of {@link PbTagMatchRest} object.
     */
    public enum Stores
    {
        TAG_SET("tagSet");

        public String getAddress()
        {
            return (address);
        }

        private final String address;

        private Stores(final String address)
        {
            checkNotNull(address, "address");

            this.address = address;
        }
    };

    /**
     * This is built from a fresh builder, giving OR with an empty tag set. getDefaultInstance
     * always returns this one shared object.
     */
    private static final PbTagMatchRest DEFAULT_INSTANCE = new PbTagMatchRest(Builder.newInstance());

    private final PbTagMatchTypeRest type;

    private final PbTagSet tagSet;
    /**
     * This field is not final because hashCode fills it on first use. The value 0 means it has not
     * been computed yet.
     */
    private int hash;
}
