/*
 * Holds one condition's status as an immutable value: an optional comment, an optional object
 * record name, two flags, and optional event ids for the true and false cases. Instances come only
 * from the nested Builder. The builder can be filled by setters, copied from an existing status
 * through newBuilder, or read back from a PbStore by restore. store writes the same fields to
 * addresses taken from the Values enum, so store and restore undo each other. Equality and hashing
 * cover all six fields, while ordering looks only at the system flag and the comment.
 */
package de.galberex.anynodemon.status;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class ConditionStatus implements Comparable<ConditionStatus> {

	/*
	 * STATIC
	 */
	
	private static final ConditionStatus DEFAULT_INSTANCE = new ConditionStatus(Builder.newInstance());
	
	public static ConditionStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Restores through the builder, so any field missing from the store keeps the builder default
	 * instead of causing a failure.
	 */
	public static ConditionStatus restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	/*
	 * CONSTRUCTORS
	 */
	
	private ConditionStatus(final Builder builder) {
		// Plain reference copies of the builder's current fields; later setter calls on the
		// builder replace the builder's own references and do not touch this object.
		PbArguments.checkNotNull(builder, "builder");
		this.conditionComment = builder.conditionComment;
		this.conditionObjectRecordName = builder.conditionObjectRecordName;
		this.conditionSystem = builder.conditionSystem;
		this.conditionValue = builder.conditionValue;
		this.conditionEventIdConditionTrue = builder.conditionEventIdConditionTrue;
		this.conditionEventIdConditionFalse = builder.conditionEventIdConditionFalse;
	}
	

	private final PbOptional<String> conditionComment;
	
	public PbOptional<String> getConditionComment() {
		return conditionComment;
	}
	
	private final PbOptional<CsObjectRecordName> conditionObjectRecordName;
	
	public PbOptional<CsObjectRecordName> getConditionObjectRecordName() {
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

	private final PbOptional<Integer> conditionEventIdConditionTrue;
	
	public PbOptional<Integer> getConditionEventIdConditionTrue() {
		return conditionEventIdConditionTrue;
	}

	private final PbOptional<Integer> conditionEventIdConditionFalse;
	
	public PbOptional<Integer> getConditionEventIdConditionFalse() {
		return conditionEventIdConditionFalse;
	}
	
	/**
	 * Optional fields are written only when present, so an empty comment leaves no entry at its
	 * address; the two flags are always written, even when false.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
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
	

	/**
	 * Gives a pre-filled builder so a caller can change one field and build a new status, while
	 * this one stays as it is.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	/*
	 * IMPLEMENTATION OF HASHCODE(), EQUALS() and TOSTRING()
	 */
	
	private int hash;
	
	@Override
	public int hashCode() {
		// The hash is cached lazily, with 0 meaning not yet computed; a status whose fields really
		// combine to 0 is recomputed on every call, with the same result each time, and racing
		// threads each compute and store the same value.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Standard 31-multiplier combination over the fields in declaration order; the flags
			// go through Guava's Booleans.hashCode, which maps true and false to two fixed ints.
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
		// Shortcut: differing hashes prove inequality only when both have already been cached, so
		// a 0 on either side falls through to the field comparison.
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
		// The text form is the store's text, so it shows exactly the fields store writes and
		// leaves out empty optionals.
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
		 * Each field is read on its own; a value absent from the store leaves the builder default
		 * (empty or false), so an empty store restores to a value equal to the default instance.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			
			{
				final PbOptional<String> conditionComment = store
						.getValue(Values.CONDITION_COMMENT.getAddress());
				if (conditionComment.isPresent()) {
					builder.setConditionComment(conditionComment);
				}
			}
			
			{
				// The record name is read back as an optional string and converted by
				// CsObjectRecordName.fromString into an optional name before it is set.
				final PbOptional<CsObjectRecordName> conditionObjectRecordName = CsObjectRecordName
						.fromString(store.getValue(Values.CONDITION_OBJECT_RECORD_NAME.getAddress()));
				if (conditionObjectRecordName.isPresent()) {
					builder.setConditionObjectRecordName(conditionObjectRecordName);
				}
			}
			
			{
				// For the flags only the unwrapped value is passed on, because their builder
				// setters take a plain boolean.
				final PbOptional<Boolean> conditionSystem = store
						.getValueBool(Values.CONDITION_SYSTEM.getAddress());
				if (conditionSystem.isPresent()) {
					builder.setConditionSystem(conditionSystem.get());
				}
			}
			
			{
				final PbOptional<Boolean> conditionValue = store
						.getValueBool(Values.CONDITION_VALUE.getAddress());
				if (conditionValue.isPresent()) {
					builder.setConditionValue(conditionValue.get());
				}
			}
			
			{
				final PbOptional<Integer> conditionEventIdConditionTrue = store
						.getValueInt(Values.CONDITION_EVENT_ID_CONDITION_TRUE.getAddress());
				if (conditionEventIdConditionTrue.isPresent()) {
					builder.setConditionEventIdConditionTrue(conditionEventIdConditionTrue);
				}
			}
			
			{
				final PbOptional<Integer> conditionEventIdConditionFalse = store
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
		
		private Builder(final ConditionStatus source) {
			PbArguments.checkNotNull(source, "source");
			
			this.conditionComment = source.conditionComment;
			this.conditionObjectRecordName = source.conditionObjectRecordName;
			this.conditionSystem = source.conditionSystem;
			this.conditionValue = source.conditionValue;
			this.conditionEventIdConditionTrue = source.conditionEventIdConditionTrue;
			this.conditionEventIdConditionFalse = source.conditionEventIdConditionFalse;
		}
		

		/**
		 * Optional fields start empty; the PbOptional setter overloads reject a null wrapper but
		 * accept an empty one, which is how a field is cleared again.
		 */
		private PbOptional<String> conditionComment = PbOptional.empty();
		
		public PbOptional<String> getConditionComment() {
			return this.conditionComment;
		}
		
		public Builder setConditionComment(final PbOptional<String> conditionComment) {
			PbArguments.checkNotNull(conditionComment, "conditionComment");
			this.conditionComment = conditionComment;
			return this;
		}
		
		/**
		 * Convenience overload that wraps the value with PbOptional.of and passes it to the
		 * PbOptional setter.
		 */
		public Builder setConditionComment(final String conditionComment) {
			return setConditionComment(PbOptional.of(conditionComment));
		}
		
		private PbOptional<CsObjectRecordName> conditionObjectRecordName = PbOptional.empty();
		
		public PbOptional<CsObjectRecordName> getConditionObjectRecordName() {
			return this.conditionObjectRecordName;
		}
		
		public Builder setConditionObjectRecordName(final PbOptional<CsObjectRecordName> conditionObjectRecordName) {
			PbArguments.checkNotNull(conditionObjectRecordName, "conditionObjectRecordName");
			this.conditionObjectRecordName = conditionObjectRecordName;
			return this;
		}
		
		public Builder setConditionObjectRecordName(final CsObjectRecordName conditionObjectRecordName) {
			return setConditionObjectRecordName(PbOptional.of(conditionObjectRecordName));
		}
		
		/**
		 * Flags default to false, which is also what restore leaves when the store has no entry
		 * for them.
		 */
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
		
		private PbOptional<Integer> conditionEventIdConditionTrue = PbOptional.empty();
		
		public PbOptional<Integer> getConditionEventIdConditionTrue() {
			return this.conditionEventIdConditionTrue;
		}
		
		public Builder setConditionEventIdConditionTrue(final PbOptional<Integer> conditionEventIdConditionTrue) {
			PbArguments.checkNotNull(conditionEventIdConditionTrue, "conditionEventIdConditionTrue");
			this.conditionEventIdConditionTrue = conditionEventIdConditionTrue;
			return this;
		}
		
		public Builder setConditionEventIdConditionTrue(final Integer conditionEventIdConditionTrue) {
			return setConditionEventIdConditionTrue(PbOptional.of(conditionEventIdConditionTrue));
		}
		
		private PbOptional<Integer> conditionEventIdConditionFalse = PbOptional.empty();
		
		public PbOptional<Integer> getConditionEventIdConditionFalse() {
			return this.conditionEventIdConditionFalse;
		}
		
		public Builder setConditionEventIdConditionFalse(final PbOptional<Integer> conditionEventIdConditionFalse) {
			PbArguments.checkNotNull(conditionEventIdConditionFalse, "conditionEventIdConditionFalse");
			this.conditionEventIdConditionFalse = conditionEventIdConditionFalse;
			return this;
		}
		
		public Builder setConditionEventIdConditionFalse(final Integer conditionEventIdConditionFalse) {
			return setConditionEventIdConditionFalse(PbOptional.of(conditionEventIdConditionFalse));
		}
		

		/**
		 * Each call creates a new immutable status from the current builder fields, so the builder
		 * can keep being changed and reused afterwards.
		 */
		public ConditionStatus build() {
			return new ConditionStatus(this);
		}
		
		/**
		 * Builds a temporary status only to produce its store.
		 */
		public PbStore store() {
			return build().store();
		}
		
		
		/*
		 * IMPLEMENTATION OF HASHCODE(), EQUALS() and TOSTRING()
		 */
		
		@Override
		public int hashCode() {
			// Value-based: hash and equality come from a freshly built status on each call, so
			// they change whenever a setter changes a field, and a builder used as a hash key must
			// not be changed while it is stored.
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

	private static enum Values implements PbStoreField {
		/**
		 * Each constant names the store address of one field; store and restore both use these, so
		 * changing a string changes where the field is written and read, and entries stored under
		 * the earlier address would no longer be found.
		 */
		CONDITION_COMMENT("conditionComment"),
		CONDITION_OBJECT_RECORD_NAME("conditionObjectRecordName"),
		CONDITION_SYSTEM("conditionSystem"),
		CONDITION_VALUE("conditionValue"),
		CONDITION_EVENT_ID_CONDITION_TRUE("conditionEventIdConditionTrue"),
		CONDITION_EVENT_ID_CONDITION_FALSE("conditionEventIdConditionFalse");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// The address object is created once per constant when the enum is initialized and
			// reused by every store and restore call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
	
	
	/**
	 * COMPARATOR
	 */
	
	@Override 
	public int compareTo(ConditionStatus o) {
		// Orders first by the system flag as decided by de.galberex.base.Booleans.compare, then by
		// the comment through PbOptional.compare; record name, value and event ids are ignored, so
		// two statuses differing only there compare as 0 although equals returns false.
		int compSystem = de.galberex.base.Booleans.compare(conditionSystem, o.conditionSystem);
		if (compSystem != 0) {
			return compSystem;
		}
		
		return PbOptional.compare(conditionComment, o.getConditionComment());
	}
}
