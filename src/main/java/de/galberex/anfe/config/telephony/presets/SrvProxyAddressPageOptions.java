/*
 * Holds one immutable set of page options: two flags, four optional texts and an optional domain
 * name, built through the nested Builder and converted to and from a PbStore keyed by the Values
 * addresses. store() writes a key only for each field that has a value, and Builder.restore reads
 * the same keys back, so an options object saved and then restored compares equal to the original.
 * Builder equality, hashing and text all work by building a temporary options object and using its
 * methods.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SrvProxyAddressPageOptions
{
	/**
	 * Returns the shared instance with both flags false and every optional field empty.
	 */
	public static SrvProxyAddressPageOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Any key missing from the store leaves the Builder default for that field.
	 */
	public static SrvProxyAddressPageOptions restore(PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	/**
	 * Copies the builder's current values, so later changes to the builder do not affect this
	 * object.
	 */
	private SrvProxyAddressPageOptions(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		
		visible = builder.visible;
		apply = builder.apply;
		pageTitle = builder.pageTitle;
		pageDescription = builder.pageDescription;
		controlTitle = builder.controlTitle;
		controlDescription = builder.controlDescription;
		domain = builder.domain;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public boolean isApply()
	{
		return apply;
	}
	
	public PbOptional<String> getPageTitle()
	{
		return pageTitle;
	}
	
	public PbOptional<String> getPageDescription()
	{
		return pageDescription;
	}
	
	public PbOptional<String> getControlTitle()
	{
		return controlTitle;
	}
	
	public PbOptional<String> getControlDescription()
	{
		return controlDescription;
	}
	
	public PbOptional<IdnaDomainName> getDomain()
	{
		return domain;
	}
	
	/**
	 * The two flags are always written; each optional field is written only when present, so an
	 * absent key on restore means empty. The domain is saved as its toString text and parsed again
	 * by Builder.restore. Example: visible true and page title "X" give a store with visible=true,
	 * apply=false and pageTitle="X".
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
		storeBuilder.setValueBool(Values.APPLY.getAddress(), apply);
		
		if(pageTitle.isPresent())
		{
			storeBuilder.setValue(Values.PAGE_TITLE.getAddress(), pageTitle.get());
		}
		
		if(pageDescription.isPresent())
		{
			storeBuilder.setValue(Values.PAGE_DESCRIPTION.getAddress(), pageDescription.get());
		}
		
		if(controlTitle.isPresent())
		{
			storeBuilder.setValue(Values.CONTROL_TITLE.getAddress(), controlTitle.get());
		}
		
		if(controlDescription.isPresent())
		{
			storeBuilder.setValue(Values.CONTROL_DESCRIPTION.getAddress(), controlDescription.get());
		}
		
		if(domain.isPresent())
		{
			storeBuilder.setValue(Values.DOMAIN.getAddress(), domain.get().toString());
		}
		
		return storeBuilder.build();
	}
	
	/**
	 * Keeps only the domain; every other field of the result takes the Builder default (flags
	 * false, texts empty).
	 */
	public de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions toNodeWizardOptions()
	{
		return de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions.Builder.newInstance().setDomain(
				domain).build();
	}
	
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	/**
	 * The hash is computed once and cached in the hash field, where 0 means not yet computed. A
	 * hash that really works out to 0 is therefore computed again on every call.
	 */
	@Override
	public int hashCode()
	{
		int result = hash;
		if(result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(visible);
			result = prime * result + Booleans.hashCode(apply);
			result = prime * result + pageTitle.hashCode();
			result = prime * result + pageDescription.hashCode();
			result = prime * result + controlTitle.hashCode();
			result = prime * result + controlDescription.hashCode();
			result = prime * result + domain.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		else if(!(obj instanceof SrvProxyAddressPageOptions))
		{
			return false;
		}
		
		final SrvProxyAddressPageOptions other = (SrvProxyAddressPageOptions)obj;
		// The cached hashes are compared only when both have been computed, as a quick way to
		// reject unequal objects. Otherwise the field-by-field checks below decide.
		if((hash != 0) && (other.hash != 0))
		{
			if(hash != other.hash)
			{
				return false;
			}
		}
		
		if(visible != other.visible)
		{
			return false;
		}
		
		if(apply != other.apply)
		{
			return false;
		}
		
		if(!pageTitle.equals(other.pageTitle))
		{
			return false;
		}
		
		if(!pageDescription.equals(other.pageDescription))
		{
			return false;
		}
		
		if(!controlTitle.equals(other.controlTitle))
		{
			return false;
		}
		
		if(!controlDescription.equals(other.controlDescription))
		{
			return false;
		}
		
		if(!domain.equals(other.domain))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * The text is the store form, so it lists only the fields that would be saved.
	 */
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	private final boolean visible;
	private final boolean apply;
	private final PbOptional<String> pageTitle;
	private final PbOptional<String> pageDescription;
	private final PbOptional<String> controlTitle;
	private final PbOptional<String> controlDescription;
	private final PbOptional<IdnaDomainName> domain;
	
	private static final SrvProxyAddressPageOptions DEFAULT_INSTANCE = new SrvProxyAddressPageOptions(
			Builder.newInstance());
	
	/**
	 * Not final because hashCode fills it lazily. It stays 0 until the first hashCode call.
	 */
	private int hash;
	
	/**
	 * Each constant's string becomes its PbStoreAddress, and store and restore both use these
	 * addresses. Changing a string changes the key, so data saved under the old key would no
	 * longer be read back.
	 */
	private enum Values implements PbStoreField
	{
		
		VISIBLE("visible"),
		APPLY("apply"),
		PAGE_TITLE("pageTitle"),
		PAGE_DESCRIPTION("pageDescription"),
		CONTROL_TITLE("controlTitle"),
		CONTROL_DESCRIPTION("controlDescription"),
		DOMAIN("domain");
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
		
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		private final PbStoreAddress address;
		
	}
	
	public final static class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(SrvProxyAddressPageOptions source)
		{
			return new Builder(source);
		}
		
		/**
		 * Each value is set only when its key is present, so missing keys keep the defaults from
		 * newInstance.
		 */
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if(visible.isPresent())
			{
				builder.setVisible(visible.get());
			}
			
			PbOptional<Boolean> apply = store.getValueBool(Values.APPLY.getAddress());
			if(apply.isPresent())
			{
				builder.setApply(apply.get());
			}
			
			PbOptional<String> pageTitle = store.getValue(Values.PAGE_TITLE.getAddress());
			if(pageTitle.isPresent())
			{
				builder.setPageTitle(pageTitle);
			}
			
			PbOptional<String> pageDescription = store.getValue(Values.PAGE_DESCRIPTION.getAddress());
			if(pageDescription.isPresent())
			{
				builder.setPageDescription(pageDescription);
			}
			
			PbOptional<String> controlTitle = store.getValue(Values.CONTROL_TITLE.getAddress());
			if(controlTitle.isPresent())
			{
				builder.setControlTitle(controlTitle);
			}
			
			PbOptional<String> controlDescription = store.getValue(Values.CONTROL_DESCRIPTION.getAddress());
			if(controlDescription.isPresent())
			{
				builder.setControlDescription(controlDescription);
			}
			
			// The stored text is parsed back into a domain name. If parsing gives no value, the
			// domain stays empty.
			PbOptional<IdnaDomainName> domain = IdnaDomainName.fromString(store.getValue(Values.DOMAIN.getAddress()));
			if(domain.isPresent())
			{
				builder.setDomain(domain);
			}
			
			return builder;
		}
		
		public boolean isVisible()
		{
			return visible;
		}
		
		public Builder setVisible(boolean visible)
		{
			this.visible = visible;
			return this;
		}
		
		public boolean isApply()
		{
			return apply;
		}
		
		public Builder setApply(boolean apply)
		{
			this.apply = apply;
			return this;
		}
		
		public PbOptional<String> getPageTitle()
		{
			return pageTitle;
		}
		
		public Builder setPageTitle(PbOptional<String> pageTitle)
		{
			PbArguments.checkNotNull(pageTitle, "pageTitle");
			this.pageTitle = pageTitle;
			return this;
		}
		
		/**
		 * Wraps the value with PbOptional.of. To clear the field, pass PbOptional.empty() to the
		 * other overload.
		 */
		public Builder setPageTitle(String pageTitle)
		{
			return setPageTitle(PbOptional.of(pageTitle));
		}
		
		public PbOptional<String> getPageDescription()
		{
			return pageDescription;
		}
		
		/**
		 * Rejects a null optional. An empty optional clears the field.
		 */
		public Builder setPageDescription(PbOptional<String> pageDescribtion)
		{
			PbArguments.checkNotNull(pageDescribtion, "pageDescribtion");
			this.pageDescription = pageDescribtion;
			return this;
		}
		
		public Builder setPageDescription(String pageDescribtion)
		{
			return setPageDescription(PbOptional.of(pageDescribtion));
		}
		
		public PbOptional<String> getControlTitle()
		{
			return controlTitle;
		}
		
		/**
		 * Rejects a null optional. An empty optional clears the field.
		 */
		public Builder setControlTitle(PbOptional<String> controlTitle)
		{
			PbArguments.checkNotNull(controlTitle, "controlTitle");
			this.controlTitle = controlTitle;
			return this;
		}
		
		public Builder setControlTitle(String controlTitle)
		{
			return setControlTitle(PbOptional.of(controlTitle));
		}
		
		public PbOptional<String> getControlDescription()
		{
			return controlDescription;
		}
		
		/**
		 * Rejects a null optional. An empty optional clears the field.
		 */
		public Builder setControlDescription(PbOptional<String> controlDescribtion)
		{
			PbArguments.checkNotNull(controlDescribtion, "controlDescribtion");
			this.controlDescription = controlDescribtion;
			return this;
		}
		
		public Builder setControlDescription(String controlDescribtion)
		{
			return setControlDescription(PbOptional.of(controlDescribtion));
		}
		
		public PbOptional<IdnaDomainName> getDomain()
		{
			return domain;
		}
		
		/**
		 * Rejects a null optional. An empty optional clears the field.
		 */
		public Builder setDomain(PbOptional<IdnaDomainName> domain)
		{
			PbArguments.checkNotNull(domain, "domain");
			this.domain = domain;
			return this;
		}
		
		public Builder setDomain(IdnaDomainName domain)
		{
			return setDomain(PbOptional.of(domain));
		}
		
		/**
		 * Each call creates a new immutable object from the current settings, and the builder can
		 * still be used afterwards.
		 */
		public SrvProxyAddressPageOptions build()
		{
			return new SrvProxyAddressPageOptions(this);
		}
		
		/**
		 * Builds a temporary object to produce the store, so the result matches what
		 * build().store() would give.
		 */
		public PbStore store()
		{
			return build().store();
		}
		
		/**
		 * Builds a new object on every call, so two builders with the same settings have the same
		 * hash, in line with equals.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if(this == obj)
			{
				return true;
			}
			else if(!(obj instanceof Builder))
			{
				return false;
			}
			
			final Builder other = (Builder)obj;
			// Builders are equal when they would build equal objects, not when they are the same
			// instance.
			return build().equals(other.build());
		}
		
		@Override
		public String toString()
		{
			return build().toString();
		}
		
		private Builder()
		{
		}
		
		/**
		 * Used by copyOf and newBuilder. It starts from the source's values, which the setters can
		 * then change one by one.
		 */
		private Builder(SrvProxyAddressPageOptions source)
		{
			PbArguments.checkNotNull(source, "source");
			
			visible = source.visible;
			apply = source.apply;
			pageTitle = source.pageTitle;
			pageDescription = source.pageDescription;
			controlTitle = source.controlTitle;
			controlDescription = source.controlDescription;
			domain = source.domain;
		}
		
		/**
		 * These defaults are what newInstance, DEFAULT_INSTANCE and restore use for any value that
		 * is not given.
		 */
		private boolean visible = false;
		private boolean apply = false;
		private PbOptional<String> pageTitle = PbOptional.empty();
		private PbOptional<String> pageDescription = PbOptional.empty();
		private PbOptional<String> controlTitle = PbOptional.empty();
		private PbOptional<String> controlDescription = PbOptional.empty();
		private PbOptional<IdnaDomainName> domain = PbOptional.empty();
	}
}
