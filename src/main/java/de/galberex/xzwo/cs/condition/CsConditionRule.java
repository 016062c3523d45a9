/*
 * Holds one condition rule as an immutable value: an operator plus two optional operands, created
 * through the nested Builder and converted to and from a PbStore tree. store writes the operator
 * under "operator" and each present operand as a nested store under "operandA" or "operandB".
 * restore reads those same addresses back, so the enum keys at the bottom tie both directions
 * together. Equality, hashing and toString work on the field values, and the Builder's versions
 * first call build() and then delegate.
 */
package de.galberex.xzwo.cs.condition;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsConditionRule
{
	public static CsConditionRule getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	public static CsConditionRule restore(PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	/**
	 * Built from a fresh Builder, so the default rule is BOOL_NEQ with both operands empty.
	 */
	private static final CsConditionRule DEFAULT_INSTANCE = new CsConditionRule(Builder.newInstance());
	
	private CsConditionRule(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		
		// Copies the builder's references. Builder setters replace their own fields instead of
		// changing these, so later builder changes never reach a built rule.
		this.operator = builder.operator;
		this.operandA = builder.operandA;
		this.operandB = builder.operandB;
	}
	
	public CsConditionRuleOperator getOperator()
	{
		return operator;
	}
	
	public PbOptional<CsConditionRuleOperand> getOperandA()
	{
		return operandA;
	}
	
	public PbOptional<CsConditionRuleOperand> getOperandB()
	{
		return operandB;
	}
	
	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// The operator is always written. An absent operand writes no key at all, so restore
		// leaves that operand empty.
		storeBuilder.setValue(Values.OPERATOR.getAddress(), operator);
		
		if (operandA.isPresent())
			storeBuilder.setStore(Stores.OPERAND_A.getAddress(), operandA.get().store());
		
		if (operandB.isPresent())
			storeBuilder.setStore(Stores.OPERAND_B.getAddress(), operandB.get().store());
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode()
	{
		// The hash is computed lazily and cached in the field, with 0 meaning "not yet computed".
		// A rule whose real hash is 0 recomputes it on every call.
		int result = hash;
		
		if (result == 0)
		{
			final int prime = 31;
			
			result = 1;
			
			result = prime * result + operator.hashCode();
			result = prime * result + operandA.hashCode();
			result = prime * result + operandB.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		
		if (!(obj instanceof CsConditionRule))
			return false;
		
		CsConditionRule other = (CsConditionRule)obj;
		
		// The cached hashes are compared only when both have been computed. Different hashes prove
		// inequality early, while equal hashes still fall through to the full field comparison.
		if (hash != 0 && other.hash != 0)
			if (hash != other.hash)
				return false;
		
		if (!operator.equals(other.operator))
			return false;
		
		if (!operandA.equals(other.operandA))
			return false;
		
		if (!operandB.equals(other.operandB))
			return false;
		
		return true;
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	private final CsConditionRuleOperator operator;
	private final PbOptional<CsConditionRuleOperand> operandA, operandB;
	
	private int hash;
	
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(CsConditionRule source)
		{
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			// If the stored operator is missing or fromString yields empty, the builder keeps its
			// default BOOL_NEQ.
			PbOptional<CsConditionRuleOperator> operator = CsConditionRuleOperator.fromString(store.getValue(Values.OPERATOR.getAddress()));
			
			if (operator.isPresent())
				builder.setOperator(operator.get());
			
			// A present operand store is restored recursively through
			// CsConditionRuleOperand.restore. A missing one leaves the builder's empty default.
			final PbOptional<PbStore> operandAStore = store.getStore(Stores.OPERAND_A.getAddress());
			
			if (operandAStore.isPresent())
				builder.setOperandA(CsConditionRuleOperand.restore(operandAStore.get()));
			
			final PbOptional<PbStore> operandBStore = store.getStore(Stores.OPERAND_B.getAddress());
			
			if (operandBStore.isPresent())
				builder.setOperandB(CsConditionRuleOperand.restore(operandBStore.get()));
			
			return builder;
		}
		
		private Builder()
		{
			// intentional (empty)
		}
		
		private Builder(CsConditionRule source)
		{
			PbArguments.checkNotNull(source, "source");
			
			this.operator = source.operator;
			this.operandA = source.operandA;
			this.operandB = source.operandB;
		}
		
		public CsConditionRuleOperator getOperator()
		{
			return operator;
		}
		
		public Builder setOperator(CsConditionRuleOperator operator)
		{
			PbArguments.checkNotNull(operator, "operator");
			
			this.operator = operator;
			
			return this;
		}
		
		public PbOptional<CsConditionRuleOperand> getOperandA()
		{
			return operandA;
		}
		
		public Builder setOperandA(PbOptional<CsConditionRuleOperand> operandA)
		{
			PbArguments.checkNotNull(operandA, "operandA");
			
			this.operandA = operandA;
			
			return this;
		}
		
		/**
		 * Wraps the operand with PbOptional.of. To clear an operand, pass PbOptional.empty() to
		 * the overload above.
		 */
		public Builder setOperandA(CsConditionRuleOperand operandA)
		{
			return setOperandA(PbOptional.of(operandA));
		}
		
		public PbOptional<CsConditionRuleOperand> getOperandB()
		{
			return operandB;
		}
		
		public Builder setOperandB(PbOptional<CsConditionRuleOperand> operandB)
		{
			PbArguments.checkNotNull(operandB, "operandB");
			
			this.operandB = operandB;
			
			return this;
		}
		
		public Builder setOperandB(CsConditionRuleOperand operandB)
		{
			return setOperandB(PbOptional.of(operandB));
		}
		
		public CsConditionRule build()
		{
			return new CsConditionRule(this);
		}
		
		public PbStore store()
		{
			return build().store();
		}
		
		/**
		 * Builds a fresh rule on each call, so two builders with equal fields are equal. The
		 * result follows the builder's current fields and changes after any setter.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			
			if (!(obj instanceof Builder))
				return false;
			
			Builder other = (Builder)obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString()
		{
			return build().toString();
		}
		
		/**
		 * These defaults define the default rule and fill in whatever restore does not find in the
		 * store.
		 */
		private CsConditionRuleOperator operator = CsConditionRuleOperator.BOOL_NEQ;
		private PbOptional<CsConditionRuleOperand> operandA = PbOptional.empty();
		private PbOptional<CsConditionRuleOperand> operandB = PbOptional.empty();
	}
	
	/**
	 * Values holds leaf value addresses and Stores holds nested store addresses. Each constant
	 * turns its key into a PbStoreAddress once, when the enum is initialized.
	 */
	private static enum Values implements PbStoreField
	{
		OPERATOR("operator");
		
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
		
		private final PbStoreAddress address;
	}
	
	private static enum Stores implements PbStoreField
	{
		OPERAND_A("operandA"), OPERAND_B("operandB");
		
		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
		
		private final PbStoreAddress address;
	}
}
