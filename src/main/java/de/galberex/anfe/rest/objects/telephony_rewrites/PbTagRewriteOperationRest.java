/*
 * Immutable REST value that pairs a rewrite operation type with a tag. It converts to and from
 * JSON under the keys held in Values, and to and from the domain PbTagRewriteOperation. Every
 * instance is made through Builder, whose type defaults to SET. hashCode is computed lazily and
 * cached, and equals uses the cached values as a shortcut.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.tag.PbTag;
import de.galberex.pb.tag.PbTagRewriteOperation;

public class PbTagRewriteOperationRest {
    private final PbTagRewriteOperationTypeRest type;
    private final PbTag tag;
    /**
     * Lazily cached hash code, where 0 means not yet computed. It is not final because hashCode
     * fills it on first use.
     */
    private int hash;

    /**
     * Fails with PbRestorationException only when no tag can be restored; a missing or unmatched
     * type leaves the Builder default SET.
     */
    public static PbTagRewriteOperationRest fromJson(final JsonObject json) throws PbRestorationException {
        return Builder.fromJson(json).build();
    }

    public static PbTagRewriteOperationRest newInstance(final PbTag tag) {
        return Builder.newInstance(tag).build();
    }

    public static PbTagRewriteOperationRest fromPbTagRewriteOperation(final PbTagRewriteOperation pbTagRewriteOperation) {
        return Builder.fromPbTagRewriteOperation(pbTagRewriteOperation).build();
    }

    @SuppressWarnings("synthetic-access")
    private PbTagRewriteOperationRest(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.type = builder.type;
        this.tag = builder.tag;
    }

    public PbTagRewriteOperationTypeRest getType() {
        return this.type;
    }

    public PbTag getTag() {
        return this.tag;
    }

    public JsonObject toJson() {
        final JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();
        // The type is written through its toString, which gives the REST name ("add", "delete" or
        // "keep") rather than the enum constant name.
        jsonBuilder.putString(Values.TYPE.getAddress(), this.type.toString());
        // fromJson reads this encoded text back through PbTag.fromString.
        jsonBuilder.putString(Values.TAG.getAddress(), this.tag.encode());
        return jsonBuilder.build();
    }

    public PbTagRewriteOperation toPbTagRewriteOperation() {
        final PbTagRewriteOperation.Builder builder = PbTagRewriteOperation.Builder.newInstance(this.tag);
        // The REST type maps to the domain type through its stored counterpart, the reverse of
        // fromPbTagRewriteOperationType.
        builder.setType(this.type.getPbTagRewriteOperationType());
        return builder.build();
    }

    public PbTagRewriteOperationRest.Builder newBuilder() {
        return PbTagRewriteOperationRest.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // For example, result = 31 * (31 * 1 + typeHash) + tagHash. If that sum happens to be 0,
        // nothing is cached and it is simply recomputed on each call, which is still correct.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.type.hashCode();
            result = prime * result + this.tag.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbTagRewriteOperationRest)) {
            return false;
        }
        final PbTagRewriteOperationRest other = (PbTagRewriteOperationRest) obj;
        // Cached hashes are compared only when both objects have already computed theirs. Two
        // different cached values prove inequality without comparing fields; otherwise the check
        // falls through to the field comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.type.equals(other.type)) {
            return false;
        }
        if (!this.tag.equals(other.tag)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Yields the JSON text, for example type and tag under their Values keys.
        return toJson().toString();
    }

    @SuppressWarnings("javadoc")
    public static final class Builder {
        public static Builder newInstance(final PbTag tag) {
            return new Builder(tag);
        }

        public static Builder copyOf(final PbTagRewriteOperationRest source) {
            return new Builder(source);
        }

        public static Builder fromJson(final JsonObject json) throws PbRestorationException {
            PbArguments.checkNotNull(json, "json");
            PbOptional<PbTag> telTag = PbOptional.empty();
            final PbOptional<String> tagStr = json.getString(Values.TAG.getAddress());
            // The optional string is passed straight to PbTag.fromString, so an absent key and a
            // tag that yields no value both lead to the exception below.
            telTag = PbTag.fromString(tagStr);
            if (!telTag.isPresent()) {
                throw PbRestorationException.newInstance("Tag is missing.");
            }

            final PbTagRewriteOperationRest.Builder builder = Builder.newInstance(telTag.get());

            // Unlike the tag, the type is optional. When it does not resolve, the builder keeps
            // SET.
            final PbOptional<PbTagRewriteOperationTypeRest> operationType = PbTagRewriteOperationTypeRest.fromString(json.getString(Values.TYPE
                        .getAddress()));
            if (operationType.isPresent()) {
                builder.setType(operationType.get());
            }

            return builder;
        }

        public static Builder fromPbTagRewriteOperation(final PbTagRewriteOperation pbTagRewriteOperation) {
            PbArguments.checkNotNull(pbTagRewriteOperation, "pbTagRewriteOperation");
            // Goes through the switch in PbTagRewriteOperationTypeRest, which throws
            // UnimplementedEnumError for a domain type it does not list.
            return Builder.newInstance(pbTagRewriteOperation.getTag())
                        .setType(PbTagRewriteOperationTypeRest.fromPbTagRewriteOperationType(pbTagRewriteOperation.getType()));
        }

        /**
         * Default used by newInstance and by fromJson when the JSON holds no recognised type.
         */
        private PbTagRewriteOperationTypeRest type = PbTagRewriteOperationTypeRest.SET;
        private PbTag tag;

        private Builder(final PbTag tag) {
            this.tag = tag;
        }

        private Builder(final PbTagRewriteOperationRest source) {
            PbArguments.checkNotNull(source, "source");
            this.type = source.type;
            this.tag = source.tag;
        }

        public PbTagRewriteOperationTypeRest getType() {
            return this.type;
        }

        public PbTagRewriteOperationRest.Builder setType(final PbTagRewriteOperationTypeRest type) {
            PbArguments.checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        public PbTag getTag() {
            return this.tag;
        }

        public PbTagRewriteOperationRest.Builder setTag(final PbTag tag) {
            PbArguments.checkNotNull(tag, "tag");
            this.tag = tag;
            return this;
        }

        public PbTagRewriteOperationRest build() {
            return new PbTagRewriteOperationRest(this);
        }

        /**
         * hashCode, equals and toString each build a fresh instance and delegate to it. As a
         * result, two builders are equal when they would build equal objects, and a builder's hash
         * changes whenever its fields change.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PbTagRewriteOperationRest.Builder)) {
                return false;
            }
            final PbTagRewriteOperationRest.Builder other = (PbTagRewriteOperationRest.Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * JSON key names shared by toJson and fromJson. Renaming one stops JSON written with the old
     * key from being read back.
     */
    private enum Values {
        TYPE("type"),
        TAG("tag");

        private final String address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = address;
        }

        public String getAddress() {
            return this.address;
        }
    }
}
