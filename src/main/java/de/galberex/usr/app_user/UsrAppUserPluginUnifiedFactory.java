/*
 * Binds one plugin name to a typed app-user plugin factory and counts references to both.
 * newPlugin looks that name up in the config map of the parent options provider and casts the
 * entry to OPTIONS. It wraps the entry in a child options provider, passes that provider to the
 * wrapped factory, and then cleans up the provider. The factory is retained when this object is
 * built and released in onRelease, so it stays alive for as long as this object does.
 */
package de.galberex.usr.app_user;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrUserEntityOptionsProvider;
import de.galberex.usr.UsrUserPlugin;
import de.galberex.usr.UsrUserPluginDb;
import de.galberex.usr.UsrUserPluginName;
import de.galberex.usr.UsrUserPluginOptions;

public final class UsrAppUserPluginUnifiedFactory<OPTIONS extends UsrUserPluginOptions>
	extends
	BaseReferenceCountedObject
{
	// ----------------------------------------------------------------------------------------------------------------
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		UsrModule.INSTANCE,
		UsrAppUserPluginUnifiedFactory.class);

	// ----------------------------------------------------------------------------------------------------------------
	public static <OPTIONS extends UsrUserPluginOptions> UsrAppUserPluginUnifiedFactory<OPTIONS> newInstance(
		UsrUserPluginName name,
		UsrAppUserPluginFactory<OPTIONS> factory)
	{
		return new UsrAppUserPluginUnifiedFactory<>(name, factory);
	}

	// ----------------------------------------------------------------------------------------------------------------
	private final UsrUserPluginName fixName;
	private final UsrAppUserPluginFactory<OPTIONS> fixFactory;

	// ----------------------------------------------------------------------------------------------------------------
	private UsrAppUserPluginUnifiedFactory(
		UsrUserPluginName name,
		UsrAppUserPluginFactory<OPTIONS> factory)
	{
		super(SORT);
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(factory, "factory");

		fixName = name;
		// Takes a reference that this object holds until onRelease.
		fixFactory = (UsrAppUserPluginFactory<OPTIONS>) References.retain(factory);
	}

	// ----------------------------------------------------------------------------------------------------------------
	public UsrUserPlugin newPlugin(
		PbRcContextMap contextDb,
		UsrUserPluginDb pluginDb,
		UsrAppUser user,
		UsrUserEntityOptionsProvider<?> parentOptionsProvider,
		TraceAnchorFactory anchorFactory)
	{
		// A name with no entry in the config map yields an empty optional, not a failure.
		PbOptional<UsrUserPluginOptions> options = parentOptionsProvider
			.getValue()
			.getConfig()
			.get(fixName);
		// Because of erasure the cast is unchecked, so no type test happens at this point.
		PbOptional<OPTIONS> optionsCasted = options.isPresent()
			? PbOptional.of((OPTIONS) options.get())
			: PbOptional.empty();

		// The child provider is keyed by fixName under the parent provider and starts from the
		// looked-up value, which may be empty.
		UsrUserEntityOptionsProvider.ConfigMapEntryChildOptionsProvider<OPTIONS, ? extends UsrUserEntityOptionsProvider<?>, ?> optionsProvider = UsrUserEntityOptionsProvider.ConfigMapEntryChildOptionsProvider.newInstance(
			parentOptionsProvider,
			fixName,
			optionsCasted);
		try
		{
			return fixFactory.newPlugin(contextDb, pluginDb, user, optionsProvider, anchorFactory);
		} finally
		{
			// Drops this method's reference to the provider whether newPlugin returns or throws; a
			// plugin that keeps the provider must hold its own reference.
			References.cleanup(optionsProvider);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	@Override
	protected void onRelease()
	{
		// Releases the reference that the constructor took on the wrapped factory.
		References.cleanup(fixFactory);
	}
}
