package de.galberex.anynodemon.status;

import com.google.common.primitives.Booleans;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable snapshot of one condition, with a mutable Builder for changes. Equality and hashCode
 * cover all six fields, but compareTo looks only at the system flag and the comment. Two statuses
 * can therefore compare as 0 while not being equal, so sorted sets or maps keyed by this type will
 * merge them.
 */
public class ConditionStatus implements Comparable<ConditionStatus> {

	/*
	 * STATIC
	 */
	
	private static final ConditionStatus DEFAULT_INSTANCE = new ConditionStatus(Builder.newInstance());
	
	public static ConditionStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static ConditionStatus restore(final Store store) {
		return Builder.restore(store).build();
	}
	
	
	/*
	 * CONSTRUCTORS
	 */
	
	private ConditionStatus(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		this.conditionComment = builder.conditionComment;
		this.conditionObjectRecordName = builder.conditionObjectRecordName;
		this.conditionSystem = builder.conditionSystem;
		this.conditionValue = builder.conditionValue;
		this.conditionEventIdConditionTrue = builder.conditionEventIdConditionTrue;
		this.conditionEventIdConditionFalse = builder.conditionEventIdConditionFalse;
	}
	

	private final Optional<String> conditionComment;
	
	public Optional<String> getConditionComment() {
		return conditionComment;
	}
	
	private final Optional<CsObjectRecordName> conditionObjectRecordName;
	
	public Optional<CsObjectRecordName> getConditionObjectRecordName() {
		return conditionObjectRecordName;
	}
	
	private final boolean conditionSystem;
	
	public boolean isConditionSystem() {
		return conditionSystem;
	}
	
	private final boolean conditionValue;
	
	public boolean getConditionValue() {
		return conditionValue;
	}

	private final Optional<Integer> conditionEventIdConditionTrue;
	
	public Optional<Integer> getConditionEventIdConditionTrue() {
		return conditionEventIdConditionTrue;
	}

	private final Optional<Integer> conditionEventIdConditionFalse;
	
	public Optional<Integer> getConditionEventIdConditionFalse() {
		return conditionEventIdConditionFalse;
	}
	
	/**
	 * Absent optional fields are left out of the store, while both booleans are always written.
	 * restore() relies on this: a missing key leaves the builder default, which is empty or false,
	 * so a store then restore round trip reproduces an equal status.
	 */
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		
		if (this.conditionComment.isPresent()) {
			storeBuilder.setValue(Values.CONDITION_COMMENT.getAddress(), this.conditionComment.get());
		}
		
		if (this.conditionObjectRecordName.isPresent()) {
			storeBuilder.setValue(Values.CONDITION_OBJECT_RECORD_NAME.getAddress(), this.conditionObjectRecordName.get());
		}
		
		storeBuilder.setValueBool(Values.CONDITION_SYSTEM.getAddress(), this.conditionSystem);

		storeBuilder.setValueBool(Values.CONDITION_VALUE.getAddress(), this.conditionValue);
		
		if (this.conditionEventIdConditionTrue.isPresent()) {
			storeBuilder.setValueInt(Values.CONDITION_EVENT_ID_CONDITION_TRUE.getAddress(), this.conditionEventIdConditionTrue.get());
		}

		if (this.conditionEventIdConditionFalse.isPresent()) {
			storeBuilder.setValueInt(Values.CONDITION_EVENT_ID_CONDITION_FALSE.getAddress(), this.conditionEventIdConditionFalse.get());
		}
		
		return storeBuilder.build();
	}
	

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	/*
	 * IMPLEMENTATION OF HASHCODE(), EQUALS() and TOSTRING()
	 */
	
	private int hash;
	
	@Override
	public int hashCode() {
		int result = this.hash;
		// Lazily cached, and 0 marks "not yet computed". A state whose real hash is 0 is
		// recomputed on every call, which is still correct. The unsynchronized write is harmless
		// because every thread computes the same value from final fields.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result 
					+ this.conditionComment.hashCode();
			result = prime * result 
					+ this.conditionObjectRecordName.hashCode();
			result = prime * result
					+ Booleans.hashCode(this.conditionSystem);
			result = prime * result
					+ Booleans.hashCode(this.conditionValue);
			result = prime * result 
					+ this.conditionEventIdConditionTrue.hashCode();
			result = prime * result 
					+ this.conditionEventIdConditionFalse.hashCode();

			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof ConditionStatus)) {
			return false;
		}

		final ConditionStatus other = (ConditionStatus) obj;
		// Short-cut only when both hashes are already cached. An uncomputed hash of 0 must never
		// count as a mismatch, or equal objects would compare unequal.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.conditionComment.equals(other.conditionComment)) {
			return false;
		}
		
		if (!this.conditionObjectRecordName.equals(other.conditionObjectRecordName)) {
			return false;
		}
		
		if (this.conditionSystem != other.conditionSystem) {
			return false;
		}
		
		if (this.conditionValue != other.conditionValue) {
			return false;
		}
		
		if (!this.conditionEventIdConditionTrue.equals(other.conditionEventIdConditionTrue)) {
			return false;
		}

		if (!this.conditionEventIdConditionFalse.equals(other.conditionEventIdConditionFalse)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Built from store(), so absent optionals do not show up in the text at all.
		return store().toString();
	}
	
	
	/*
	 * BUILDER
	 */
	
	public static final class Builder {
		
		/*
		 * STATIC
		 */

		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final ConditionStatus source) {
			return new Builder(source);
		}
		
		/**
		 * Each key is read on its own, and only keys that are present overwrite the builder
		 * defaults. Missing keys therefore never raise an error here.
		 */
		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			
			{
				final Optional<String> conditionComment = store
						.getValue(Values.CONDITION_COMMENT.getAddress());
				if (conditionComment.isPresent()) {
					builder.setConditionComment(conditionComment);
				}
			}
			
			{
				// The raw store value goes through CsObjectRecordName.fromString, and only a
				// present result is set. Unlike the comment field, this one is parsed rather than
				// taken as stored.
				final Optional<CsObjectRecordName> conditionObjectRecordName = CsObjectRecordName
						.fromString(store.getValue(Values.CONDITION_OBJECT_RECORD_NAME.getAddress()));
				if (conditionObjectRecordName.isPresent()) {
					builder.setConditionObjectRecordName(conditionObjectRecordName);
				}
			}
			
			{
				final Optional<Boolean> conditionSystem = store
						.getValueBool(Values.CONDITION_SYSTEM.getAddress());
				if (conditionSystem.isPresent()) {
					builder.setConditionSystem(conditionSystem.get());
				}
			}
			
			{
				final Optional<Boolean> conditionValue = store
						.getValueBool(Values.CONDITION_VALUE.getAddress());
				if (conditionValue.isPresent()) {
					builder.setConditionValue(conditionValue.get());
				}
			}
			
			{
				final Optional<Integer> conditionEventIdConditionTrue = store
						.getValueInt(Values.CONDITION_EVENT_ID_CONDITION_TRUE.getAddress());
				if (conditionEventIdConditionTrue.isPresent()) {
					builder.setConditionEventIdConditionTrue(conditionEventIdConditionTrue);
				}
			}
			
			{
				final Optional<Integer> conditionEventIdConditionFalse = store
						.getValueInt(Values.CONDITION_EVENT_ID_CONDITION_FALSE.getAddress());
				if (conditionEventIdConditionFalse.isPresent()) {
					builder.setConditionEventIdConditionFalse(conditionEventIdConditionFalse);
				}
			}
			
			return builder;
		}

		
		/*
		 * CONSTRUCTORS
		 */

		private Builder() {
		}
		
		/**
		 * The fields are immutable (final Optionals and primitives), so sharing them with the
		 * source needs no deep copy.
		 */
		private Builder(final ConditionStatus source) {
			Arguments.checkNotNull(source, "source");
			
			this.conditionComment = source.conditionComment;
			this.conditionObjectRecordName = source.conditionObjectRecordName;
			this.conditionSystem = source.conditionSystem;
			this.conditionValue = source.conditionValue;
			this.conditionEventIdConditionTrue = source.conditionEventIdConditionTrue;
			this.conditionEventIdConditionFalse = source.conditionEventIdConditionFalse;
		}
		

		private Optional<String> conditionComment = Optional.empty();
		
		public Optional<String> getConditionComment() {
			return this.conditionComment;
		}
		
		/**
		 * Null is rejected; pass Optional.empty() to clear the field. The plain-value overload
		 * below builds it with Optional.of.
		 */
		public Builder setConditionComment(final Optional<String> conditionComment) {
			Arguments.checkNotNull(conditionComment, "conditionComment");
			this.conditionComment = conditionComment;
			return this;
		}
		
		public Builder setConditionComment(final String conditionComment) {
			return setConditionComment(Optional.of(conditionComment));
		}
		
		private Optional<CsObjectRecordName> conditionObjectRecordName = Optional.empty();
		
		public Optional<CsObjectRecordName> getConditionObjectRecordName() {
			return this.conditionObjectRecordName;
		}
		
		public Builder setConditionObjectRecordName(final Optional<CsObjectRecordName> conditionObjectRecordName) {
			Arguments.checkNotNull(conditionObjectRecordName, "conditionObjectRecordName");
			this.conditionObjectRecordName = conditionObjectRecordName;
			return this;
		}
		
		public Builder setConditionObjectRecordName(final CsObjectRecordName conditionObjectRecordName) {
			return setConditionObjectRecordName(Optional.of(conditionObjectRecordName));
		}
		
		private boolean conditionSystem = false;
		
		public boolean isConditionSystem() {
			return this.conditionSystem;
		}
		
		public Builder setConditionSystem(final boolean conditionSystem) {
			this.conditionSystem = conditionSystem;
			return this;
		}
		
		private boolean conditionValue = false;
		
		public boolean isConditionValue() {
			return this.conditionValue;
		}
		
		public Builder setConditionValue(final boolean conditionValue) {
			this.conditionValue = conditionValue;
			return this;
		}
		
		private Optional<Integer> conditionEventIdConditionTrue = Optional.empty();
		
		public Optional<Integer> getConditionEventIdConditionTrue() {
			return this.conditionEventIdConditionTrue;
		}
		
		public Builder setConditionEventIdConditionTrue(final Optional<Integer> conditionEventIdConditionTrue) {
			Arguments.checkNotNull(conditionEventIdConditionTrue, "conditionEventIdConditionTrue");
			this.conditionEventIdConditionTrue = conditionEventIdConditionTrue;
			return this;
		}
		
		public Builder setConditionEventIdConditionTrue(final Integer conditionEventIdConditionTrue) {
			return setConditionEventIdConditionTrue(Optional.of(conditionEventIdConditionTrue));
		}
		
		private Optional<Integer> conditionEventIdConditionFalse = Optional.empty();
		
		public Optional<Integer> getConditionEventIdConditionFalse() {
			return this.conditionEventIdConditionFalse;
		}
		
		public Builder setConditionEventIdConditionFalse(final Optional<Integer> conditionEventIdConditionFalse) {
			Arguments.checkNotNull(conditionEventIdConditionFalse, "conditionEventIdConditionFalse");
			this.conditionEventIdConditionFalse = conditionEventIdConditionFalse;
			return this;
		}
		
		public Builder setConditionEventIdConditionFalse(final Integer conditionEventIdConditionFalse) {
			return setConditionEventIdConditionFalse(Optional.of(conditionEventIdConditionFalse));
		}
		

		/**
		 * Each call creates a new instance. Later changes to the builder do not affect statuses
		 * already built.
		 */
		public ConditionStatus build() {
			return new ConditionStatus(this);
		}
		
		public Store store() {
			return build().store();
		}
		
		
		/*
		 * IMPLEMENTATION OF HASHCODE(), EQUALS() and TOSTRING()
		 */
		
		@Override
		public int hashCode() {
			// Builds a fresh status on every call, so it costs as much as build(). It also follows
			// the builder's current contents, so a builder used as a hash key breaks once it is
			// changed.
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
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	
	/*
	 * FIELD VALUES
	 */

	private static enum Values implements StoreField {
		CONDITION_COMMENT("conditionComment"),
		CONDITION_OBJECT_RECORD_NAME("conditionObjectRecordName"),
		CONDITION_SYSTEM("conditionSystem"),
		CONDITION_VALUE("conditionValue"),
		CONDITION_EVENT_ID_CONDITION_TRUE("conditionEventIdConditionTrue"),
		CONDITION_EVENT_ID_CONDITION_FALSE("conditionEventIdConditionFalse");

		private final StoreAddress address;

		/**
		 * The enum constant's string becomes the store key. Renaming it changes the persisted
		 * layout, and stores written earlier would no longer restore that field.
		 */
		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return this.address;
		}
	}
	
	
	/**
	 * COMPARATOR
	 */
	
	@Override 
	public int compareTo(ConditionStatus o) {
		// System flag first, then comment. The order between true and false comes from the base
		// library's Booleans.compare, and the order between an empty and a present comment comes
		// from Optional.compare.
		int compSystem = de.galberex.base.Booleans.compare(conditionSystem, o.conditionSystem);
		if (compSystem != 0) {
			return compSystem;
		}
		
		// The record name, value and event ids are never consulted here, so statuses that differ
		// only in those fields sort as ties.
		return Optional.compare(conditionComment, o.getConditionComment());
	}
}
