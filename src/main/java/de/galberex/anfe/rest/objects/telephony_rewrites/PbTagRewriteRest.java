/*
 * Models one tag rewrite in REST form: a flag for clearing existing tags plus an ordered list of
 * operations. The nested Builder's fromJson and fromPbTagRewrite start from the defaults and
 * overwrite only what the source supplies, and build then fixes both values in an instance. toJson
 * and toPbTagRewrite go the other way, handing the operation list to PbTagRewriteOperationListRest
 * for conversion. Instances cache their hash lazily, while builders compare and hash by building a
 * fresh instance each time.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.tag.PbTagRewrite;

/**
 * A REST view of PbTagRewrite: a clear flag and a list of tag operations. The defaults are
 * clear=false and an empty list.
 */
public class PbTagRewriteRest {
    /**
     * Built from a fresh builder, so it holds the defaults: clear=false and the empty operation
     * list.
     */
    private static final PbTagRewriteRest DEFAULT_INSTANCE = new PbTagRewriteRest(Builder.newInstance());

    private final boolean clear;
    private final PbTagRewriteOperationListRest operations;
    /**
     * Lazily cached hash code; 0 means it has not been computed yet, so a real hash of 0 is
     * recomputed on every call.
     */
    private int hash;

    /**
     * Returns the same object on every call; its values match Builder.newInstance().build().
     */
    public static PbTagRewriteRest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Null is refused by the builder, and an operation type with no REST mapping throws during the
     * list conversion.
     */
    public static PbTagRewriteRest fromPbTagRewrite(final PbTagRewrite pbTagRewrite) {
        return Builder.fromPbTagRewrite(pbTagRewrite).build();
    }

    /**
     * Malformed operations do not make this throw, because the list parser drops them; a null json
     * fails inside Builder.fromJson at its first getter call.
     */
    public static PbTagRewriteRest fromJson(final JsonObject json) {
        return Builder.fromJson(json).build();
    }

    @SuppressWarnings("synthetic-access")
    private PbTagRewriteRest(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.clear = builder.clear;
        // The builder's list object is stored by reference, not copied.
        this.operations = builder.operations;
    }

    public boolean getClear() {
        return this.clear;
    }

    public PbTagRewriteOperationListRest getOperations() {
        return this.operations;
    }

    public JsonObject toJson() {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        // The flag is written under the key "clearTags", not "clear"; calling toString on the
        // String address returns the same text.
        builder.putBool(Values.CLEAR.getAddress().toString(), this.clear);
        // The array is written even when it is empty, so the output always has both keys.
        builder.putArray(Stores.OPERATIONS.getAddress().toString(), this.operations.toJson());
        return builder.build();
    }

    public PbTagRewrite toPbTagRewrite() {
        final PbTagRewrite.Builder builder = PbTagRewrite.Builder.newInstance();
        // Both values are always set here, so the core builder's own defaults never apply.
        builder.setClear(this.clear).setOperations(this.operations.toPbTagRewriteOperationList());
        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // result starts at 1, so after this line it is 31 + Booleans.hashCode(clear), before
            // the operations hash is folded in.
            result = prime * result + Booleans.hashCode(this.clear);
            // The hash uses the operations list's own hashCode, while the list's equals ignores
            // order. Two equal lists in a different order may hash differently unless the base
            // class hashes order-independently.
            result = prime * result + this.operations.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbTagRewriteRest)) {
            return false;
        }
        final PbTagRewriteRest other = (PbTagRewriteRest) obj;
        // A quick reject only when both hashes are cached and differ; 0 means uncached.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        // The cheap flag check runs first and can end the comparison before the lists are compared
        // by their tag-based equals.
        if (this.clear != other.clear) {
            return false;
        }
        if (!this.operations.equals(other.operations)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    // ****************************************************************************************************************************** BUILDER

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final PbTagRewriteRest source) {
            return new Builder(source);
        }

        /**
         * Missing keys keep the defaults (clear=false, empty operations). Malformed operations
         * inside the array are dropped by the list parser rather than failing. json is not checked
         * for null here.
         */
        public static Builder fromJson(final JsonObject json) {
            final Builder builder = Builder.newInstance();

            // Only a present value overwrites the false default.
            PbOptional<Boolean> clear = json.getBool(Values.CLEAR.getAddress());
            if(clear.isPresent()){
                builder.setClear(clear.get());
            }

            PbOptional<JsonArray> operations = json.getArray(Stores.OPERATIONS.getAddress());
            if (operations.isPresent()) {
                // Example: an "operations" array holding one valid operation object and the number
                // 5 gives a one-element list, because the non-object entry is skipped.
                builder.setOperations(PbTagRewriteOperationListRest.fromJson(operations.get()));
            }
            return builder;
        }

        public static Builder fromPbTagRewrite(final PbTagRewrite pbTagRewrite) {
            // Unlike fromJson, this checks its argument for null up front.
            PbArguments.checkNotNull(pbTagRewrite, "pbTagRewrite");
            final Builder builder = Builder.newInstance();
            builder.setClear(pbTagRewrite.getClear());
            // This replaces the empty default list even when the source has no operations; the
            // conversion keeps the operation order.
            builder.setOperations(PbTagRewriteOperationListRest.fromPbTagRewriteOperationList(pbTagRewrite.getOperations()));
            return builder;
        }

        /**
         * These are the defaults that newInstance and fromJson rely on, and DEFAULT_INSTANCE is
         * built from exactly these values.
         */
        private boolean clear = false;
        private PbTagRewriteOperationListRest operations = PbTagRewriteOperationListRest.getEmptyInstance();

        private Builder() {
            // EMPTY
        }

        private Builder(final PbTagRewriteRest source) {
            PbArguments.checkNotNull(source, "source");
            this.clear = source.clear;
            // The list is shared with the source instance rather than copied.
            this.operations = source.operations;
        }

        public boolean getClear() {
            return this.clear;
        }

        public Builder setClear(final boolean clear) {
            // A primitive boolean is autoboxed and can never be null, so this check always passes.
            PbArguments.checkNotNull(clear, "clear");
            this.clear = clear;
            return this;
        }

        public PbTagRewriteOperationListRest getOperations() {
            return this.operations;
        }

        public Builder setOperations(final PbTagRewriteOperationListRest operations) {
            // Null is refused so that build never stores a null list, which toJson, hashCode and
            // equals dereference.
            PbArguments.checkNotNull(operations, "operations");
            this.operations = operations;
            return this;
        }

        public PbTagRewriteRest build() {
            return new PbTagRewriteRest(this);
        }

        @Override
        public int hashCode() {
            // A new instance is built on every call, so the hash follows the builder's current
            // state and is never cached across changes.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when their built instances are, so the clear flag and the
            // operation lists decide it.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    // ****************************************************************************************************************************** PRIVATE

    private enum Values {
        CLEAR("clearTags");

        private final String address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = address;
        }

        public String getAddress() {
            return this.address;
        }
    }

    private enum Stores {
        /**
         * Key of the operations array; toJson and Builder.fromJson both read it through
         * getAddress, just as they do the flag's key.
         */
        OPERATIONS("operations");

        private final String address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = address;
        }

        public String getAddress() {
            return this.address;
        }
    }
}
