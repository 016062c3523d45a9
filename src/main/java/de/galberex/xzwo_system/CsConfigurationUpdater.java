/*
 * Wraps one of two callback shapes behind a single package-private update step applied to a
 * CsConfiguration.Builder. A ConfigurationUpdaterFunction receives the whole builder; an
 * ObjectsUpdaterFunction receives a builder of the configuration's object table plus its sorts,
 * and the edited table is then written back into the configuration builder. Both wrappers log the
 * start and end of the step to the given TraceStream, naming the wrapped function's simple class
 * name.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.xzwo.pb.PbSortSet;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectTable;

public abstract class CsConfigurationUpdater
{
    public static interface ConfigurationUpdaterFunction
    {
        public abstract void update(TraceStream trs, CsConfiguration.Builder configuration);
    }
    
    public static interface ObjectsUpdaterFunction
    {
        public abstract void update(TraceStream trs, CsObjectTable.Builder objects, PbSortSet sorts);
    }
    
    public static CsConfigurationUpdater newInstance(ConfigurationUpdaterFunction updater)
    {
        return new ConfigurationUpdaterImpl(updater);
    }
    
    public static CsConfigurationUpdater newInstance(ObjectsUpdaterFunction updater)
    {
        return new ObjectsUpdaterImpl(updater);
    }
    
    /**
     * Package-private, so only classes in this package can subclass it; the factory methods return
     * the two private implementations.
     */
    CsConfigurationUpdater()
    {
    }
    
    /**
     * Package-private, so outside code can create updaters but cannot run them directly.
     */
    abstract void update(TraceStream trs, CsConfiguration.Builder configuration);
    
    private static final class ConfigurationUpdaterImpl extends CsConfigurationUpdater
    {
        private ConfigurationUpdaterFunction fixUpdater;
        
        public ConfigurationUpdaterImpl(ConfigurationUpdaterFunction updater)
        {
            PbArguments.checkNotNull(updater, "updater");
            fixUpdater = updater;
        }
        
        @Override
        public void update(TraceStream trs, CsConfiguration.Builder configuration)
        {
            final String trsMethod = "update";
            // The trace stream is checked; the configuration builder is passed on unchecked to the
            // function or to getObjects.
            PbArguments.checkNotNull(trs, "trs");
            trs.appendFmt(getClass(), trsMethod, "Applying updater \"%s\"...", fixUpdater.getClass()
                    .getSimpleName());
            fixUpdater.update(trs, configuration);
            trs.append(getClass(), trsMethod, "Applying updater done.");
        }
    }
    
    private static final class ObjectsUpdaterImpl extends CsConfigurationUpdater
    {
        private ObjectsUpdaterFunction fixUpdater;
        
        public ObjectsUpdaterImpl(ObjectsUpdaterFunction updater)
        {
            PbArguments.checkNotNull(updater, "updater");
            fixUpdater = updater;
        }
        
        @Override
        public void update(TraceStream trs, CsConfiguration.Builder configuration)
        {
            final String trsMethod = "update";
            PbArguments.checkNotNull(trs, "trs");
            trs.appendFmt(getClass(), trsMethod, "Applying updater \"%s\"...", fixUpdater.getClass()
                    .getSimpleName());
            // The object table is copied into its own builder, edited by the function, and set
            // back with setObjects; if the function throws, setObjects is skipped and the end
            // message is not logged.
            CsObjectTable.Builder objects = configuration.getObjects().newBuilder();
            // Sorts are read from the configuration builder at this point, so they reflect any
            // earlier updater's changes to it.
            fixUpdater.update(trs, objects, configuration.getSorts());
            configuration.setObjects(objects.build());
            trs.append(getClass(), trsMethod, "Applying updater done.");
        }
    }
}
