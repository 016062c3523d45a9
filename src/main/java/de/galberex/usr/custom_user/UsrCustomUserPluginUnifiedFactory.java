/*
 * Binds a fixed plugin name to a custom user plugin factory, so that plugins can be built from a
 * parent options provider. newPlugin looks up the options stored under that name in the parent's
 * config and casts them to the factory's options type. It wraps them in a child options provider
 * created for that call and hands it to the wrapped factory. The child provider is cleaned up once
 * creation returns or throws. The wrapped factory is retained for this object's lifetime and
 * released in onRelease.
 */
package de.galberex.usr.custom_user;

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

public final class UsrCustomUserPluginUnifiedFactory<OPTIONS extends UsrUserPluginOptions> extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrCustomUserPluginUnifiedFactory.class);

	public static <OPTIONS extends UsrUserPluginOptions> UsrCustomUserPluginUnifiedFactory<OPTIONS> newInstance(UsrUserPluginName name, UsrCustomUserPluginFactory<OPTIONS> factory) {
		return new UsrCustomUserPluginUnifiedFactory<>(name, factory);
	}

	private final UsrUserPluginName fixName;
	private final UsrCustomUserPluginFactory<OPTIONS> fixFactory;

	private UsrCustomUserPluginUnifiedFactory(UsrUserPluginName name, UsrCustomUserPluginFactory<OPTIONS> factory) {
		super(SORT);

		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(factory, "factory");

		fixName = name;
		// Retained here and released again only in onRelease, so the factory stays alive as long
		// as this wrapper does.
		fixFactory = References.retain(factory);
	}

	public UsrUserPlugin newPlugin(PbRcContextMap contextDb, UsrUserPluginDb pluginDb, UsrCustomUser user, UsrUserEntityOptionsProvider<?> parentOptionsProvider, TraceAnchorFactory anchorFactory) {
		// When the parent config has no entry under fixName the result is empty, and the child
		// provider below is built with no options of its own.
		PbOptional<UsrUserPluginOptions> options = parentOptionsProvider.getValue().getConfig().get(fixName);
		// The options stored under this plugin name are expected to be of the factory's options type
		@SuppressWarnings("unchecked")
		PbOptional<OPTIONS> optionsCasted = options.isPresent() ? PbOptional.of((OPTIONS)options.get()) : PbOptional.empty();
		// A fresh child provider is created on every call, keyed by fixName and linked to the
		// parent provider.
		UsrUserEntityOptionsProvider.ConfigMapEntryChildOptionsProvider<OPTIONS, ? extends UsrUserEntityOptionsProvider<?>, ?> optionsProvider = UsrUserEntityOptionsProvider.ConfigMapEntryChildOptionsProvider.newInstance(parentOptionsProvider, fixName, optionsCasted); 
		try {
			return fixFactory.newPlugin(contextDb, pluginDb, user, optionsProvider, anchorFactory);
		} finally {
			// In a finally block so this call's reference to the per-call provider is dropped even
			// when the factory throws.
			References.cleanup(optionsProvider);
		}
	}

	@Override
	protected void onRelease() {
		// Balances the retain taken in the constructor.
		References.cleanup(fixFactory);
	}
}
