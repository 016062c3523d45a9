/*
 * Backend that turns get/set config calls into reads and writes of a retained options provider.
 * getConfig takes the provider's current value and serializes it through storeOptionsImpl.
 * setConfig rebuilds an options object with restoreOptionsImpl, then writes it back with
 * CsOriginator as the source of the change. Subclasses supply only these two conversions.
 */
package de.galberex.cs;

import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public abstract class CsOptionsProviderModuleBackend<OPTIONS extends PbToStoreConvertible,OP extends OptionsProvider2<OPTIONS>>
    extends CsBaseModuleBackend {
    /**
     * The backend holds its own retained reference to the provider from construction until
     * onRelease cleans it up.
     */
    protected final OP fixOptionsProvider;

    protected CsOptionsProviderModuleBackend(ReferenceCountedObjectSort sort,
                                             OP optionsProvider) {
        super(sort);

        PbArguments.checkNotNull(optionsProvider,
                                 "optionsProvider");

        this.fixOptionsProvider = References.retain(optionsProvider);
    }

    @Override
    protected final boolean isGetConfigSupportedImpl() {
        return true;
    }

    @Override
    protected final PbStore getConfigImpl(boolean includeDefaults,
                                          boolean includePrivateData) {
        // Reads the provider's value on every call, so the store reflects the options as they are
        // at that moment.
        OPTIONS options = fixOptionsProvider.getValue();
        return storeOptionsImpl(options,includeDefaults,includePrivateData);
    }

    @Override
    protected final boolean isSetConfigSupportedImpl() {
        return true;
    }

    @Override
    protected final void setConfigImpl(PbStore config) {
        PbArguments.checkNotNull(config,
                                 "config");
        // The restored options replace the provider's value in one call, attributed to the shared
        // CsOriginator instance.
        fixOptionsProvider.setValue(restoreOptionsImpl(config),
                                    CsOriginator.getInstance());
    }

    protected abstract PbStore storeOptionsImpl(OPTIONS options,
                                                boolean includeDefaults,
                                                boolean includePrivateData);

    protected abstract OPTIONS restoreOptionsImpl(PbStore config);

    @Override
    protected void onRelease() {
        // The provider reference is cleaned up before the base class finishes its release.
        References.cleanup(fixOptionsProvider);
        super.onRelease();
    }
}
