/*
 * Holds the settings of a name page as an immutable value: a visibility flag, a comment
 * auto-adjustment mode and a comment text. Instances come from the nested Builder, either fresh,
 * copied from an existing instance through newBuilder or copyOf, or filled by restore from a
 * PbStore keyed by the Values addresses. store writes the three fields back under those same keys,
 * and toString prints that stored form. equals and hashCode compare all three fields, and the hash
 * is cached on first use.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Class is thread-safe.
 */
public final class NamePageOptions {
    /**
     * Built from a fresh Builder, so it holds the Builder defaults: visible,
     * AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT and an empty comment.
     */
    private static final NamePageOptions DEFAULT_INSTANCE =
        new NamePageOptions(Builder.newInstance());

    /**
     * Returns the same shared instance on every call, which callers can keep because its fields
     * never change.
     */
    public static NamePageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(); a null store fails the argument check inside
     * Builder.restore.
     */
    public static NamePageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * These address strings are the keys of the stored form; renaming one makes previously stored
     * values unreadable.
     */
    private enum Values implements PbStoreField {
        VISIBLE("visible"),
        COMMENT_AUTO_ADJUSTMENT("commentAutoAdjustment"),
        COMMENT("comment");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * None of these fields is ever null, because the Builder starts with non-null defaults and its
     * object setters reject null; hashCode and equals rely on this when they call methods on the
     * fields without guards.
     */
    private final boolean visible;
    private final NameCommentAutoAdjustment commentAutoAdjustment;
    private final String comment;

    /**
     * Lazily cached hash, 0 meaning not yet computed. The unsynchronized write is benign because
     * every thread computes the same value from final fields.
     */
    private int hash;

    /**
     * Copies the Builder's values at this moment, so later setter calls on that Builder do not
     * affect this instance.
     */
    private NamePageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.visible = builder.visible;
        this.commentAutoAdjustment = builder.commentAutoAdjustment;
        this.comment = builder.comment;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public NameCommentAutoAdjustment getCommentAutoAdjustment() {
        return this.commentAutoAdjustment;
    }

    public String getComment() {
        return this.comment;
    }

    /**
     * Writes all three fields, defaults included, into a new store on every call.
     */
    public PbStore store() {
        final PbStore.Builder builder;

        builder = PbStore.Builder.newInstance();
        builder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
        // The enum is stored through its toString(), which is the form
        // NameCommentAutoAdjustment.fromString parses back.
        builder.setValue(Values.COMMENT_AUTO_ADJUSTMENT.getAddress(), this.commentAutoAdjustment);
        builder.setValue(Values.COMMENT.getAddress(), this.comment);

        return builder.build();
    }

    /**
     * Only the comment is carried over; visibility and the auto-adjustment mode stay on this side.
     */
    public de.galberex.anfe.config.telephony.presets.NamePageOptions toNodeWizardOptions() {
        // The other fields come from Builder defaults rather than from this instance, so visible
        // false, NONE and comment "x" map to visible true,
        // AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT and comment "x".
        return de.galberex.anfe.config.telephony.presets.NamePageOptions.Builder.newInstance()
            .setComment(this.comment)
            .build();
    }

    /**
     * Changing one field on the returned Builder and building it gives a modified copy, while this
     * instance stays as it is.
     */
    public NamePageOptions.Builder newBuilder() {
        return NamePageOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result;

        result = this.hash;
        // The result is 31*(31*(31+visibleHash)+modeHash)+commentHash, with int overflow wrapping
        // silently; a computed value of exactly 0 is recomputed on each call because it looks like
        // the not-yet-computed marker.
        if (result == 0) {
            final int prime;

            prime = 31;

            result = 1;
            result = prime * result + Booleans.hashCode(this.visible);
            result = prime * result + this.commentAutoAdjustment.hashCode();
            result = prime * result + this.comment.hashCode();
            // Java writes an int atomically, so a concurrent reader sees either 0 or the finished
            // value, never a partial one.
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NamePageOptions)) {
            return false;
        }

        final NamePageOptions other;

        other = (NamePageOptions) obj;

        // Rejects early only when both hashes are already cached and differ; otherwise the fields
        // decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        // The boolean is compared before the enum and the string, so cheap mismatches return
        // first.
        if (this.visible != other.visible) {
            return false;
        }

        if (!this.commentAutoAdjustment.equals(other.commentAutoAdjustment)) {
            return false;
        }

        if (!this.comment.equals(other.comment)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source fails the argument check in the private copy constructor.
         */
        public static Builder copyOf(final NamePageOptions source) {
            return new Builder(source);
        }

        /**
         * Missing keys or unparseable enum text keep the Builder defaults rather than failing.
         */
        public static Builder restore(final PbStore store) {
            final Builder builder;

            PbArguments.checkNotNull(store, "store");

            builder = newInstance();

            {
                final PbOptional<Boolean> visible;

                // A missing key keeps the default true.
                visible = store.getValueBool(Values.VISIBLE.getAddress());
                if (visible.isPresent()) {
                    builder.setVisible(visible.get().booleanValue());
                }
            }

            {
                final PbOptional<NameCommentAutoAdjustment> commentAutoAdjustment;

                // A store lookup with no key gives an empty Optional, and text that matches no
                // constant's toString, ignoring case, also gives empty; in both cases the default
                // stays. Stored "none", for example, parses to NONE.
                commentAutoAdjustment = NameCommentAutoAdjustment.fromString(store.getValue(Values.COMMENT_AUTO_ADJUSTMENT.getAddress()));
                if (commentAutoAdjustment.isPresent()) {
                    builder.setCommentAutoAdjustment(commentAutoAdjustment.get());
                }
            }

            {
                final PbOptional<String> comment;

                // Any stored string, the empty one included, replaces the default.
                comment = store.getValue(Values.COMMENT.getAddress());
                if (comment.isPresent()) {
                    builder.setComment(comment.get());
                }
            }

            return builder;
        }

        private boolean visible;
        private NameCommentAutoAdjustment commentAutoAdjustment;
        private String comment;

        private Builder() {
            super();

            // Unlike the tenant FQDN page, which starts hidden, this page is visible by default;
            // restore relies on this for stores without the key.
            this.visible = true;
            this.commentAutoAdjustment = NameCommentAutoAdjustment.AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT;
            this.comment = "";
        }

        /**
         * Only the three fields are copied; the source's cached hash is not copied, and the built
         * instance computes its own.
         */
        private Builder(final NamePageOptions source) {
            super();

            PbArguments.checkNotNull(source, "source");

            this.visible = source.visible;
            this.commentAutoAdjustment = source.commentAutoAdjustment;
            this.comment = source.comment;
        }

        public boolean isVisible() {
            return this.visible;
        }

        public Builder setVisible(final boolean visible) {
            this.visible = visible;

            return this;
        }

        public NameCommentAutoAdjustment getCommentAutoAdjustment() {
            return this.commentAutoAdjustment;
        }

        public Builder setCommentAutoAdjustment(final NameCommentAutoAdjustment commentAutoAdjustment) {
            PbArguments.checkNotNull(commentAutoAdjustment, "commentAutoAdjustment");

            this.commentAutoAdjustment = commentAutoAdjustment;

            return this;
        }

        public String getComment() {
            return this.comment;
        }

        public Builder setComment(final String comment) {
            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;

            return this;
        }

        /**
         * Each call creates a new instance, so repeated builds give equal but distinct objects,
         * and the Builder stays usable afterwards.
         */
        public NamePageOptions build() {
            return new NamePageOptions(this);
        }

        /**
         * Builds a snapshot of the current settings and stores that, so later setter calls do not
         * change the returned store.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Hash and equality follow the built value, so the hash changes whenever a setter is
         * called.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            final Builder other;

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            other = (Builder) obj;
            // Each comparison builds two new instances, one from each Builder, and compares those.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
