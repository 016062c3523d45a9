/*
 * Holds one operand of a condition rule as an immutable value: an optional module name, object
 * record name and status item name, plus a default value string that is always set and is empty
 * unless given. The nested Builder collects the fields, and build() copies them into a new
 * operand. store writes one value per field, skipping absent names but always writing
 * defaultValue. restore reads the four addresses back and leaves Builder defaults for anything
 * missing. Equality, hashing and toString cover all four fields, and the Builder's versions call
 * build() first.
 */
package de.galberex.xzwo.cs.condition;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemName;

public final class CsConditionRuleOperand
{
	public static CsConditionRuleOperand getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	public static CsConditionRuleOperand restore(PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	private static final CsConditionRuleOperand DEFAULT_INSTANCE = new CsConditionRuleOperand(Builder.newInstance());
	
	private CsConditionRuleOperand(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		
		// Copies the builder's references. Later builder setters replace their own fields, so a
		// built operand does not change.
		this.moduleName = builder.moduleName;
		this.objectName = builder.objectName;
		this.statusItemName = builder.statusItemName;
		this.defaultValue = builder.defaultValue;
	}
	
	public PbOptional<PbModuleName> getModuleName()
	{
		return moduleName;
	}
	
	public PbOptional<CsObjectRecordName> getObjectName()
	{
		return objectName;
	}
	
	public PbOptional<CsStatusItemName> getStatusItemName()
	{
		return statusItemName;
	}
	
	public String getDefaultValue()
	{
		return defaultValue;
	}
	
	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (moduleName.isPresent())
			storeBuilder.setValue(Values.MODULE_NAME.getAddress(), moduleName.get());
		
		if (objectName.isPresent())
			storeBuilder.setValue(Values.OBJECT_NAME.getAddress(), objectName.get());
		
		if (statusItemName.isPresent())
			storeBuilder.setValue(Values.STATUS_ITEM_NAME.getAddress(), statusItemName.get());
		
		// defaultValue is written even when it is the empty string, so a stored operand always
		// carries this key.
		storeBuilder.setValue(Values.DEFAULT_VALUE.getAddress(), defaultValue);
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode()
	{
		// The hash is cached lazily, with 0 meaning "not yet computed". An operand whose real hash
		// is 0 recomputes it on every call.
		int result = hash;
		
		if (result == 0)
		{
			final int prime = 31;
			
			result = 1;
			
			result = prime * result + moduleName.hashCode();
			result = prime * result + objectName.hashCode();
			result = prime * result + statusItemName.hashCode();
			result = prime * result + defaultValue.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		
		if (!(obj instanceof CsConditionRuleOperand))
			return false;
		
		CsConditionRuleOperand other = (CsConditionRuleOperand)obj;
		
		// A mismatch between cached hashes ends the comparison early only when both are already
		// computed. Otherwise all four fields are compared.
		if (hash != 0 && other.hash != 0)
			if (hash != other.hash)
				return false;
		
		if (!moduleName.equals(other.moduleName))
			return false;
		
		if (!objectName.equals(other.objectName))
			return false;
		
		if (!statusItemName.equals(other.statusItemName))
			return false;
		
		if (!defaultValue.equals(other.defaultValue))
			return false;
		
		return true;
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	private final PbOptional<PbModuleName> moduleName;
	private final PbOptional<CsObjectRecordName> objectName;
	private final PbOptional<CsStatusItemName> statusItemName;
	private final String defaultValue;
	
	private int hash;
	
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(CsConditionRuleOperand source)
		{
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			// fromString receives the possibly empty stored value. Only a present result replaces
			// the builder's empty default, and it is passed as the optional itself.
			PbOptional<PbModuleName> moduleName = PbModuleName.fromString(store.getValue(Values.MODULE_NAME.getAddress()));
			
			if (moduleName.isPresent())
				builder.setModuleName(moduleName);
			
			PbOptional<CsObjectRecordName> objectName = CsObjectRecordName.fromString(store.getValue(Values.OBJECT_NAME.getAddress()));
			
			if (objectName.isPresent())
				builder.setObjectName(objectName);
			
			PbOptional<CsStatusItemName> statusItemName = CsStatusItemName.fromString(store.getValue(Values.STATUS_ITEM_NAME.getAddress()));
			
			if (statusItemName.isPresent())
				builder.setStatusItemName(statusItemName);
			
			// The default value is kept as the raw stored text, with no parsing. A missing key
			// leaves it as the empty string.
			final PbOptional<String> defaultValue = store.getValue(Values.DEFAULT_VALUE.getAddress());
			
			if (defaultValue.isPresent())
				builder.setDefaultValue(defaultValue.get());
			
			return builder;
		}
		
		private Builder()
		{
			// intentional (empty)
		}
		
		private Builder(CsConditionRuleOperand source)
		{
			PbArguments.checkNotNull(source, "source");
			
			this.moduleName = source.moduleName;
			this.objectName = source.objectName;
			this.statusItemName = source.statusItemName;
			this.defaultValue = source.defaultValue;
		}
		
		public PbOptional<PbModuleName> getModuleName()
		{
			return moduleName;
		}
		
		public Builder setModuleName(PbOptional<PbModuleName> moduleName)
		{
			PbArguments.checkNotNull(moduleName, "moduleName");
			
			this.moduleName = moduleName;
			
			return this;
		}
		
		public Builder setModuleName(PbModuleName moduleName)
		{
			return setModuleName(PbOptional.of(moduleName));
		}
		
		/**
		 * The String overload goes through PbModuleName.newInstance, so any checks made there
		 * apply to this setter too. The other name setters below follow the same pattern.
		 */
		public Builder setModuleName(String moduleName)
		{
			return setModuleName(PbModuleName.newInstance(moduleName));
		}
		
		public PbOptional<CsObjectRecordName> getObjectName()
		{
			return objectName;
		}
		
		public Builder setObjectName(PbOptional<CsObjectRecordName> objectName)
		{
			PbArguments.checkNotNull(objectName, "objectName");
			
			this.objectName = objectName;
			
			return this;
		}
		
		public Builder setObjectName(CsObjectRecordName objectName)
		{
			return setObjectName(PbOptional.of(objectName));
		}
		
		public Builder setObjectName(String objectName)
		{
			return setObjectName(CsObjectRecordName.newInstance(objectName));
		}
		
		public PbOptional<CsStatusItemName> getStatusItemName()
		{
			return statusItemName;
		}
		
		public Builder setStatusItemName(PbOptional<CsStatusItemName> statusItemName)
		{
			PbArguments.checkNotNull(statusItemName, "statusItemName");
			
			this.statusItemName = statusItemName;
			
			return this;
		}
		
		public Builder setStatusItemName(CsStatusItemName statusItemName)
		{
			return setStatusItemName(PbOptional.of(statusItemName));
		}
		
		public Builder setStatusItemName(String statusItemName)
		{
			return setStatusItemName(CsStatusItemName.newInstance(statusItemName));
		}
		
		public String getDefaultValue()
		{
			return defaultValue;
		}
		
		public Builder setDefaultValue(String defaultValue)
		{
			PbArguments.checkNotNull(defaultValue, "defaultValue");
			
			this.defaultValue = defaultValue;
			
			return this;
		}
		
		/**
		 * The numeric and boolean overloads store text. For example, setDefaultValue(42) and
		 * setDefaultValue(42L) both store "42", so they give equal operands, and
		 * setDefaultValue(true) stores "true".
		 */
		public Builder setDefaultValue(long defaultValue)
		{
			return setDefaultValue(Long.toString(defaultValue));
		}
		
		public Builder setDefaultValue(int defaultValue)
		{
			return setDefaultValue(Integer.toString(defaultValue));
		}
		
		public Builder setDefaultValue(boolean defaultValue)
		{
			return setDefaultValue(defaultValue ? "true" : "false");
		}
		
		public CsConditionRuleOperand build()
		{
			return new CsConditionRuleOperand(this);
		}
		
		public PbStore store()
		{
			return build().store();
		}
		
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
		
		private PbOptional<PbModuleName> moduleName = PbOptional.empty();
		private PbOptional<CsObjectRecordName> objectName = PbOptional.empty();
		private PbOptional<CsStatusItemName> statusItemName = PbOptional.empty();
		/**
		 * These defaults define the default operand and fill in whatever restore does not find in
		 * the store.
		 */
		private String defaultValue = "";
	}
	
	/**
	 * These keys name the value addresses that store writes and restore reads. Renaming one
	 * changes the stored format in both directions.
	 */
	private static enum Values implements PbStoreField
	{
		MODULE_NAME("moduleName"), OBJECT_NAME("objectName"), STATUS_ITEM_NAME("statusItemName"), DEFAULT_VALUE("defaultValue");
		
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
}
