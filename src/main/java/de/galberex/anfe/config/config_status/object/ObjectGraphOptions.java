package de.galberex.anfe.config.config_status.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * An unmodifiable and thread-safe value-based object graph options.
 * <p>
 * If not explicitly noted, {@code null} values are not allowed. Methods,
 * structures and expressions, that use this class are null-safe by default
 * (assuming a global null-safety configuration)! Internal null-checks are only
 * needed to disable null-safety and are therefore performed at programming
 * errors!
 * 
 * @see #newBuilder() Create a modifiable copy
 * @see Builder#build() Lock the modifiable copy again
 */
public final class ObjectGraphOptions {

	/**
	 * The default instance of object graph options.
	 */
	private static final ObjectGraphOptions DEFAULT_INSTANCE = new ObjectGraphOptions(Builder.newInstance());

	/**
	 * The enumeration of values of the generic {@linkplain ObjectGraphOptions}.
	 */
	private enum Values implements PbStoreField {

		/**
		 * These addresses are the keys written by store and read by restore; renaming one makes
		 * stores written earlier lose that value on restore, which then falls back to the builder
		 * default.
		 */
		COMMENT("comment"),
		VISIBLE("visible"),
		ENABLED("enabled"),
		GENERATED_BY("generatedBy"),
		OBJECT_INFORMATION_ID("objectInformationId");

		/**
		 * The address of the value.
		 */
		private final PbStoreAddress address;

		/**
		 * Creates the enumeration object.
		 * 
		 * @param address the address of the value
		 * @throws IllegalArgumentException if the given {@code address} is {@code null}
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * Get the address of the value.
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Get the default instance of object graph options.
	 */
	public static ObjectGraphOptions getDefaultInstance() {
		// A single shared instance is safe to hand out because the object is immutable: comment
		// "", visible true, enabled true, generatedBy "".
		return DEFAULT_INSTANCE;
	}

	/**
	 * Create an object graph options with the given comment and default values.
	 * 
	 * @throws IllegalArgumentException if the given {@code comment} is {@code null}
	 */
	public static ObjectGraphOptions newInstance(String comment) {
		return Builder.newInstance()
				.setComment(comment)
				.build();
	}

	/**
	 * Create an object graph options with the given object information id and comment and
	 * default values otherwise.
	 */
	public static ObjectGraphOptions newInstance(PbIdentifier objectInformationId, String comment) {
		return Builder.newInstance()
				.setObjectInformationId(objectInformationId)
				.setComment(comment)
				.build();
	}
	
	/**
	 * Restore a new object graph options from the given {@linkplain Store} by using
	 * an internal {@linkplain Builder} and its {@linkplain Builder#restore(Store)}.
	 * 
	 * @throws IllegalArgumentException if the given {@code store} is {@code null}
	 */
	public static ObjectGraphOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * The comment.
	 */
	private final String comment;
	/**
	 * The visible.
	 */
	private final boolean visible;
	/**
	 * The enabled.
	 */
	private final boolean enabled;
	/**
	 * The generatedBy.
	 */
	private final String generatedBy;

	/**
	 * The object information entry the created objects record in their metadata.
	 */
	private final PbOptional<PbIdentifier> objectInformationId;

	/**
	 * The hash code buffer.
	 */
	private int hash;

	/**
	 * Creates object graph options by the given builder.
	 * 
	 * @param builder the builder of the object graph options
	 * @throws IllegalArgumentException if any argument is {@code null}
	 */
	private ObjectGraphOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.comment = builder.comment;
		this.visible = builder.visible;
		this.enabled = builder.enabled;
		this.generatedBy = builder.generatedBy;
		this.objectInformationId = builder.objectInformationId;
	}

	/**
	 * Get the comment.
	 * 
	 * @return the comment
	 */
	public String getComment() {
		return this.comment;
	}

	/**
	 * Get the visible.
	 * 
	 * @return the visible
	 */
	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Get the enabled.
	 * 
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Get the generatedBy.
	 * 
	 * @return the generatedBy
	 */
	public String getGeneratedBy() {
		return this.generatedBy;
	}

	public PbOptional<PbIdentifier> getObjectInformationId() {
		return this.objectInformationId;
	}

	/**
	 * Store this type as {@linkplain Store}.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
		storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);
		storeBuilder.setValue(Values.GENERATED_BY.getAddress(), this.generatedBy);
		if (this.objectInformationId.isPresent()) {
			storeBuilder.setValue(Values.OBJECT_INFORMATION_ID.getAddress(), this.objectInformationId.get());
		}
		return storeBuilder.build();
	}

	/**
	 * Create a builder as a modifiable copy for this object graph options.
	 * 
	 * @return the new builder
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * The hash code of this immutable object caches its value on first use.
	 */
	@Override
	public int hashCode() {
		// A hash that happens to compute to 0 is recalculated on every call; the field is a cache
		// only, and racing threads at worst both compute the same value.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Strings are never null here, since the builder setters and the default constructor
			// reject or avoid null.
			result = prime * result + this.comment.hashCode();
			result = prime * result + Booleans.hashCode(this.visible);
			result = prime * result + Booleans.hashCode(this.enabled);
			result = prime * result + this.generatedBy.hashCode();
			result = prime * result + this.objectInformationId.hashCode();
			this.hash = result;
		}
		return result;
	}

	/**
	 * The equality for object graph options compares all values. If both instances
	 * already have calculated their hash codes and if both hash codes are not
	 * equal, then the instances are definitely not equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ObjectGraphOptions)) {
			return false;
		}
		final ObjectGraphOptions other = (ObjectGraphOptions) obj;
		// Performance optimization to detect different hash codes when already
		// calculated
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.comment.equals(other.comment)) {
			return false;
		}
		if (this.visible != other.visible) {
			return false;
		}
		if (this.enabled != other.enabled) {
			return false;
		}
		if (!this.generatedBy.equals(other.generatedBy)) {
			return false;
		}
		if (!this.objectInformationId.equals(other.objectInformationId)) {
			return false;
		}
		return true;
	}

	/**
	 * The string representation is the structured string of this object graph
	 * options as {@linkplain Store}.
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * A builder for a modifiable {@link ObjectGraphOptions}.
	 * 
	 * @see #build() Lock this builder
	 * 
	 */
	public static final class Builder {

		/**
		 * Create a builder for an empty object graph options to be filled via its
		 * builder methods.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Create a builder, initialized with an object graph options.
		 * 
		 * @param source the source object to copy
		 * @throws IllegalArgumentException if any argument is {@code null}
		 */
		public static Builder copyOf(final ObjectGraphOptions source) {
			return new Builder(source);
		}

		/**
		 * Creates a modifiable {@linkplain Builder} from an unmodifiable
		 * {@linkplain Store}, setting each value that is present in the store.
		 * 
		 * @throws IllegalArgumentException if any argument is {@code null}
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Starting from the defaults means a key missing from the store keeps its default, for
			// example an absent visible stays true.
			final Builder builder = newInstance();
			{
				final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
				if (comment.isPresent()) {
					builder.setComment(comment.get());
				}
			}
			{
				final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
				if (visible.isPresent()) {
					builder.setVisible(visible.get());
				}
			}
			{
				final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
				if (enabled.isPresent()) {
					builder.setEnabled(enabled.get());
				}
			}
			{
				final PbOptional<String> generatedBy = store.getValue(Values.GENERATED_BY.getAddress());
				if (generatedBy.isPresent()) {
					builder.setGeneratedBy(generatedBy.get());
				}
			}
			builder.setObjectInformationId(PbIdentifier.fromString(store.getValue(Values.OBJECT_INFORMATION_ID.getAddress())));
			return builder;
		}

		/**
		 * The comment.
		 */
		private String comment;
		/**
		 * The visible.
		 */
		private boolean visible;
		/**
		 * The enabled.
		 */
		private boolean enabled;
		/**
		 * The generatedBy.
		 */
		private String generatedBy;

		private PbOptional<PbIdentifier> objectInformationId = PbOptional.empty();

		/**
		 * Create a builder for an empty object graph options to be filled via its
		 * builder methods.
		 */
		private Builder() {
			// These defaults match the default instance; comment and generatedBy start empty
			// rather than null so hashCode and equals need no null checks.
			this.comment = "";
			this.visible = true;
			this.enabled = true;
			this.generatedBy = "";
		}

		/**
		 * Create a builder initialized with the values of the given object graph
		 * options.
		 * 
		 * @param source the source object to copy
		 * @throws IllegalArgumentException if any argument is {@code null}
		 */
		private Builder(final ObjectGraphOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.comment = source.comment;
			this.visible = source.visible;
			this.enabled = source.enabled;
			this.generatedBy = source.generatedBy;
			this.objectInformationId = source.objectInformationId;
		}

		/**
		 * Get the comment.
		 * 
		 * @return the comment
		 */
		public String getComment() {
			return this.comment;
		}

		/**
		 * Set the comment.
		 * 
		 * @param comment the comment to set
		 * @throws IllegalArgumentException if the given {@code comment} is
		 *                                  {@code null}
		 */
		public Builder setComment(String comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		/**
		 * Get the visible.
		 * 
		 * @return the visible
		 */
		public boolean isVisible() {
			return this.visible;
		}

		/**
		 * Set the visible.
		 * 
		 * @param visible the visible to set
		 */
		public Builder setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}

		/**
		 * Get the enabled.
		 * 
		 * @return the enabled
		 */
		public boolean isEnabled() {
			return this.enabled;
		}

		/**
		 * Set the enabled.
		 * 
		 * @param enabled the enabled to set
		 */
		public Builder setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		/**
		 * Get the generatedBy.
		 * 
		 * @return the generatedBy
		 */
		public String getGeneratedBy() {
			return this.generatedBy;
		}

		/**
		 * Set the generatedBy.
		 * 
		 * @param generatedBy the generatedBy to set
		 * @throws IllegalArgumentException if the given {@code generatedBy} is
		 *                                  {@code null}
		 */
		public Builder setGeneratedBy(String generatedBy) {
			PbArguments.checkNotNull(generatedBy, "generatedBy");
			this.generatedBy = generatedBy;
			return this;
		}

		public PbOptional<PbIdentifier> getObjectInformationId() {
			return this.objectInformationId;
		}

		public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
			PbArguments.checkNotNull(objectInformationId, "objectInformationId");
			this.objectInformationId = objectInformationId;
			return this;
		}

		public Builder setObjectInformationId(PbIdentifier objectInformationId) {
			return setObjectInformationId(PbOptional.of(objectInformationId));
		}

		/**
		 * Create an unmodifiable object graph options from this builder.
		 */
		public ObjectGraphOptions build() {
			return new ObjectGraphOptions(this);
		}
		
		/**
		 * Store this type as {@linkplain Store}.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * The hash code of this modifiable object of the builder relates to
		 * {@linkplain ObjectGraphOptions#hashCode()}, e. g., to allow use in hash
		 * tables, but should be used only if really required. It is slower than the
		 * hash code of the parent.
		 */
		@Override
		public int hashCode() {
			// Building on every call keeps hashCode consistent with equals, which compares built
			// objects, at the cost of an allocation each time.
			return build().hashCode();
		}

		/**
		 * The equality for modifiable object graph options compares all values, but
		 * builds the unmodifiable object graph options first.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Two builders are equal when their current values are equal, so mutating a builder
			// changes its equality and hash; a builder used as a hash key must not be modified.
			return build().equals(other.build());
		}

		/**
		 * The string representation is the structured string of this modifiable object
		 * graph options of the builder as {@linkplain Store}, but builds the parent
		 * first.
		 */
		@Override
		public String toString() {
			return build().toString();
		}

	}

}
