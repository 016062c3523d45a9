/*
 * Describes the module named teldtmf as an immutable value whose config and info are
 * TeldtmfModuleConfig and TeldtmfModuleInfo. Instances start from a blank builder, a copy of a
 * module, or a store, and each path ends in build(), which passes the builder to the base
 * constructor. The nested Builder picks the concrete restore methods and overrides setters only to
 * narrow their return type for chaining.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TeldtmfModule
extends Module<TeldtmfModuleConfig, TeldtmfModuleInfo>
{

	/**
	 * Name that getName returns for all instances.
	 */
	public static final PbModuleName NAME = PbModuleName.newInstance("teldtmf");


	/**
	 * Version 0.0, reported by getExpectedVersion.
	 */
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);
	

	public static TeldtmfModule restore(PbStore store)
	{
		return Builder.restore(store).build();
	}


	private TeldtmfModule(Builder builder)
	{
		super(builder);
	}


	@Override
	public final PbModuleName getName() { return NAME; }
	

	@Override
	public PbModuleVersion getExpectedVersion() { return EXPECTED_VERSION; }


	@Override
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}


	/**
	 * includeDefaults and includePrivateData are not used; the result is whatever config.store()
	 * returns, after a null config is rejected.
	 */
	@Override
	protected PbStore storeConfig(
		TeldtmfModuleConfig config,
		boolean includeDefaults,
		boolean includePrivateData)
	{
		PbArguments.checkNotNull(config, "config");
		return config.store();
	}

	/**
	 * Same as storeConfig: the flags are unused and a null info is rejected.
	 */
	@Override
	protected PbStore storeInfo(
		TeldtmfModuleInfo info,
		boolean includeDefaults,
		boolean includePrivateData)
	{
		PbArguments.checkNotNull(info, "info");
		return info.store();
	}


	public static TeldtmfModule getDefaultInstance() { return DEFAULT_INSTANCE; }

	/**
	 * Created once at class load from a blank builder, after NAME and EXPECTED_VERSION are
	 * initialised.
	 */
	private static final TeldtmfModule DEFAULT_INSTANCE =
		TeldtmfModule.Builder.newInstance().build();


	public static final class Builder
	extends Module.Builder<TeldtmfModuleConfig, TeldtmfModuleInfo>
	{

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(TeldtmfModule source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			return new Builder(store);
		}


		private Builder() {
			super();
		}

		private Builder(TeldtmfModule source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}


		/**
		 * Gives the concrete config type for a nested store through TeldtmfModuleConfig.restore.
		 */
		@Override
		TeldtmfModuleConfig restoreConfig(PbStore store)
		{
			return TeldtmfModuleConfig.restore(store);
		}

		@Override
		TeldtmfModuleInfo restoreInfo(PbStore store)
		{
			return TeldtmfModuleInfo.restore(store);
		}


		/**
		 * The cast keeps chained calls typed as this Builder; it is valid only while the super
		 * call returns this builder.
		 */
		@Override
		public Builder setVersion(PbModuleVersion value) { return (Builder)super.setVersion(value); }

		@Override
		public Builder setConfig(PbOptional<TeldtmfModuleConfig> value) { return (Builder)super.setConfig(value); }

		@Override
		public Builder setConfig(TeldtmfModuleConfig value) { return (Builder)super.setConfig(value); }

		@Override
		public Builder setInfo(PbOptional<TeldtmfModuleInfo> value) { return (Builder)super.setInfo(value); }

		@Override
		public Builder setInfo(TeldtmfModuleInfo value) { return (Builder)super.setInfo(value); }

		@Override
		public Builder delInfo() { return (Builder)super.delInfo(); }


		/**
		 * Every call yields a new module built from the builder's state at that moment.
		 */
		@Override
		public TeldtmfModule build() { return new TeldtmfModule(this); }

	}

}
