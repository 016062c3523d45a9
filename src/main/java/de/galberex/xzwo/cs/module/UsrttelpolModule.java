/*
 * Module named "usrttelpol" with expected version 1.0, parameterised by its own config and info
 * types on the generic Module base. Its Builder narrows the base builder's setter return types by
 * casting. It also supplies the restore hooks that map PbStore contents to UsrttelpolModuleConfig
 * and UsrttelpolModuleInfo through their restore methods. Writing goes the other way: storeConfig
 * and storeInfo return each object's own store output.
 */
package de.galberex.xzwo.cs.module;

import javax.annotation.Nonnull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UsrttelpolModule extends Module<UsrttelpolModuleConfig, UsrttelpolModuleInfo>
{
	@Nonnull public static final PbModuleName NAME = PbModuleName.newInstance("usrttelpol");
	@Nonnull public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

	public static final class Builder extends Module.Builder<UsrttelpolModuleConfig, UsrttelpolModuleInfo>
	{
		@Nonnull public static Builder newInstance()
		{
			return new Builder();
		}

		@Nonnull public static Builder copyOf(@Nonnull final UsrttelpolModule source)
		{
			return new Builder(source);
		}

		/**
		 * Hands the whole store to the base builder's store constructor, which decides how the
		 * store is split into version, config and info.
		 */
		@Nonnull public static Builder restore(@Nonnull final PbStore store)
		{
			return new Builder(store);
		}

		private Builder()
		{
			// do nothing here
		}

		private Builder(@Nonnull final UsrttelpolModule source)
		{
			super(source);
		}

		private Builder(@Nonnull final PbStore store)
		{
			super(store);
		}

		/**
		 * Delegates to UsrttelpolModuleConfig.restore, which keeps every entry of the given store
		 * as unknown options.
		 */
		@Nonnull @Override UsrttelpolModuleConfig restoreConfig(@Nonnull final PbStore store)
		{
			return UsrttelpolModuleConfig.restore(store);
		}

		/**
		 * Same delegation for info, through UsrttelpolModuleInfo.restore.
		 */
		@Nonnull @Override UsrttelpolModuleInfo restoreInfo(@Nonnull final PbStore store)
		{
			return UsrttelpolModuleInfo.restore(store);
		}

		/**
		 * Casts the base result to this Builder so chained calls keep the narrower type; the same
		 * pattern repeats for each setter below.
		 */
		@Nonnull @Override public Builder setVersion(@Nonnull final PbModuleVersion version)
		{
			return (Builder)super.setVersion(version);
		}

		@Nonnull @Override public Builder setConfig(@Nonnull final PbOptional<UsrttelpolModuleConfig> config)
		{
			return (Builder)super.setConfig(config);
		}

		@Nonnull @Override public Builder setConfig(@Nonnull final UsrttelpolModuleConfig config)
		{
			return (Builder)super.setConfig(config);
		}

		@Nonnull @Override public Builder setInfo(@Nonnull final PbOptional<UsrttelpolModuleInfo> info)
		{
			return (Builder)super.setInfo(info);
		}

		@Nonnull @Override public Builder setInfo(@Nonnull final UsrttelpolModuleInfo info)
		{
			return (Builder)super.setInfo(info);
		}

		@Nonnull @Override public Builder delInfo()
		{
			return (Builder)super.delInfo();
		}

		@Nonnull @Override public UsrttelpolModule build()
		{
			return new UsrttelpolModule(this);
		}
	}

	@Nonnull private static final UsrttelpolModule DEFAULT_INSTANCE = UsrttelpolModule.Builder
			.newInstance()
				.build();

	@Nonnull public static UsrttelpolModule getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	@Nonnull public static UsrttelpolModule restore(@Nonnull final PbStore store)
	{
		return UsrttelpolModule.Builder.restore(store).build();
	}

	private UsrttelpolModule(@Nonnull final UsrttelpolModule.Builder builder)
	{
		super(builder);
	}

	/**
	 * Final, so every instance reports NAME.
	 */
	@Override
	@Nonnull public final PbModuleName getName()
	{
		return NAME;
	}

	@Override
	@Nonnull public PbModuleVersion getExpectedVersion()
	{
		return EXPECTED_VERSION;
	}

	@Override
	@Nonnull public UsrttelpolModule.Builder newBuilder()
	{
		return UsrttelpolModule.Builder.copyOf(this);
	}

	/**
	 * Ignores includeDefaults and includePrivateData; the result is always the config's own store
	 * output.
	 */
	@Override
	@Nonnull protected PbStore storeConfig(
			@Nonnull final UsrttelpolModuleConfig config,
			final boolean includeDefaults,
			final boolean includePrivateData)
	{
		PbArguments.checkNotNull(config, "config");
		return config.store();
	}

	@Override
	@Nonnull protected PbStore storeInfo(
			@Nonnull final UsrttelpolModuleInfo info,
			final boolean includeDefaults,
			final boolean includePrivateData)
	{
		// Both flags are unread here too, so the info is stored the same way for every flag
		// combination.
		PbArguments.checkNotNull(info, "info");
		return info.store();
	}
}
