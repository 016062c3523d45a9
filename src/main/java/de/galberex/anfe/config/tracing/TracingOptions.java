/*
 * Holds the tracing settings as an immutable value with a Builder: the choice between file and
 * split output, whether tracing is active, two private-data flags, and the nested file and split
 * options. Settings move between three forms: a PbStore (store and restore), a configuration
 * object table (insertInto and extractFrom) and TracingControlOptions. insertInto writes one trio
 * file, one trio split and one stub object, and enables at most the one that matches the selection
 * while tracing is active. extractFrom reads those objects back and empties the tables it read
 * from. The extractFromTracing methods lay new settings over a copy of old ones.
 */
package de.galberex.anfe.config.tracing;

import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.module.CsModule;
import de.galberex.xzwo.cs.module.CsModuleConfig;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.pb.PbSortSet;
import de.galberex.xzwo.trio.file.TrioFile;
import de.galberex.xzwo.trio.file.TrioFileOptions;
import de.galberex.xzwo.trio.split.TrioSplit;
import de.galberex.xzwo.trio.split.TrioSplitOptions;

public final class TracingOptions
{
   /**
    * Older trace file object name, only read by extractFrom as a fallback; insertInto never writes
    * it.
    */
   private static final CsObjectRecordName DEFAULT_TRACE_OBJECT_NAME_DEPRECATED_SINCE_20140123 = CsObjectRecordName.newInstance("anynodefe-trace-TRIO_TRACE-1");
   private static final CsObjectRecordName DEFAULT_TRACE_OBJECT_NAME_DEPRECATED_SINCE_20170822 = CsObjectRecordName.newInstance("anynodefe-trace-TRIO_FILE-1");
   /**
    * Current names under which insertInto writes the trace file and split objects and which
    * extractFrom tries first.
    */
   private static final CsObjectRecordName DEFAULT_TRACE_FILE_OBJECT_NAME = CsObjectRecordName.newInstance("AAAA-anynodefe-trace-TRIO_FILE-1");
   private static final CsObjectRecordName DEFAULT_TRACE_SPLIT_OBJECT_NAME = CsObjectRecordName.newInstance("AAAA-anynodefe-trace-TRIO_SPLIT-1");
   /**
    * Name of the stub object whose config carries only the selection, so it survives even when
    * both trace objects are disabled.
    */
   private static final CsObjectRecordName TRACE_STUB_OBJECT_NAME = CsObjectRecordName.newInstance("anynodefe-trace-STUB-1");
   private static final String DEFAULT_TRACE_OBJECT_DISPLAY_NAME = "anynodefe-trace";

   /**
    * Built from the Builder defaults: FILE selection, tracing inactive, both private-data flags
    * false, default file and split options.
    */
   private static final TracingOptions DEFAULT_INSTANCE = Builder.newInstance().build();

   public static TracingOptions getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   public static TracingOptions restore(final PbStore store)
   {
      return Builder.restore(store).build();
   }

   public static TracingOptions extractFrom(final CsObjectTable.Builder objects, final ModuleTable.Builder modules)
   {
      return Builder.extractFrom(objects, modules).build();
   }

   public static TracingOptions extractFromTracingControlOptions(final TracingOptions oldOptions, final TracingControlOptions options)
   {
      return Builder.extractFromTracingControlOptions(oldOptions, options).build();
   }

   public static TracingOptions extractFromTracingOptions(final TracingOptions oldOptions, final TracingOptions options)
   {
      return Builder.extractFromTracingOptions(oldOptions, options).build();
   }

   /**
    * The address strings are the keys of persisted stores; changing one makes restore ignore
    * values stored under the old key, which then fall back to Builder defaults.
    */
   public enum Values implements PbStoreField
   {
      SELECTION("selection"),
      INCLUDE_PRIVATE_DATA("includePrivateData"),
      TRACE_ACTIVE("traceActive"),
      PRIVATE_DATA_INCLUDED("privateDataIncluded");

      private final PbStoreAddress address;

      private Values(final String address)
      {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return this.address;
      }
   }

   /**
    * Addresses of the nested stores that hold the file and split options.
    */
   public enum Stores implements PbStoreField
   {
      FILE_OPTIONS("fileOptions"),
      SPLIT_OPTIONS("splitOptions");

      private final PbStoreAddress address;

      private Stores(final String address)
      {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return this.address;
      }
   }

   private final TracingSelection selection;
   private final boolean traceActive;
   /**
    * Requested setting: insertInto pushes it into the CS module config and it decides the metadata
    * flag written while tracing is active.
    */
   private final boolean includePrivateData;
   private final TracingFileOptions fileOptions;
   private final TracingSplitOptions splitOptions;
   /**
    * Recorded flag kept in the trace objects' metadata; extractFrom reads it back from there and
    * generateMetaData preserves it while tracing is off.
    */
   private final boolean privateDataIncluded;
   /**
    * Lazily cached hash; 0 means not yet computed, so a combined value that is really 0 is
    * recomputed on every call.
    */
   private int hash;

   private TracingOptions(final Builder builder)
   {
      PbArguments.checkNotNull(builder, "builder");
      this.selection = builder.selection;
      this.traceActive = builder.traceActive;
      this.includePrivateData = builder.includePrivateData;
      this.fileOptions = builder.fileOptions;
      this.splitOptions = builder.splitOptions;
      this.privateDataIncluded = builder.privateDataIncluded;
   }

   public TracingSelection getSelection()
   {
      return this.selection;
   }

   public boolean isTraceActive()
   {
      return this.traceActive;
   }

   public boolean isIncludePrivateData()
   {
      return this.includePrivateData;
   }

   public TracingFileOptions getFileOptions()
   {
      return this.fileOptions;
   }

   public TracingSplitOptions getSplitOptions()
   {
      return this.splitOptions;
   }

   public boolean isPrivateDataIncluded()
   {
      return this.privateDataIncluded;
   }

   /**
    * The six fields are always written; includeDefaults only reaches the nested file and split
    * stores.
    */
   public PbStore store(final boolean includeDefaults)
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
      storeBuilder.setValueBool(Values.TRACE_ACTIVE.getAddress(), this.traceActive);
      storeBuilder.setValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress(), this.includePrivateData);
      storeBuilder.setStore(Stores.FILE_OPTIONS.getAddress(), this.fileOptions.store(includeDefaults));
      storeBuilder.setStore(Stores.SPLIT_OPTIONS.getAddress(), this.splitOptions.store(includeDefaults));
      storeBuilder.setValueBool(Values.PRIVATE_DATA_INCLUDED.getAddress(), this.privateDataIncluded);
      return storeBuilder.build();
   }

   public void insertInto(final CsObjectTable.Builder objects, final CsModuleConfig.Builder csModuleConfig, final PbSortSet supportedSorts)
   {
      PbArguments.checkNotNull(objects, "objects");
      PbArguments.checkNotNull(csModuleConfig, "csModuleConfig");
      PbArguments.checkNotNull(supportedSorts, "supportedSorts");

      // The private-data choice goes to the module config, not to the trace objects themselves.
      csModuleConfig.setIncludePrivateData(this.includePrivateData);

      // save file

      final TrioFileOptions.Builder fileConfigBuilder = TrioFileOptions.Builder.newInstance();
      // The resource name is always this fixed value; the filename and resource-name keys are
      // stripped from the unknown options below so the passed-through options carry no second
      // location.
      fileConfigBuilder.setResName(ResNameUtils.getTraceFileInstance());
      fileConfigBuilder.setFlags(this.fileOptions.getFlags());
      PbStore unknownFileOptions = this.fileOptions.getUnknownOptions();
      if(unknownFileOptions.hasAddress(TrioFileOptions.Values.FILENAME.getAddress()) ||
         unknownFileOptions.hasAddress(TrioFileOptions.Values.RES_NAME.getAddress()))
      {
         unknownFileOptions = unknownFileOptions.newBuilder()
            .delValue(TrioFileOptions.Values.FILENAME.getAddress())
            .delValue(TrioFileOptions.Values.RES_NAME.getAddress())
            .build();
      }
      fileConfigBuilder.setUnknownOptions(unknownFileOptions);
      // File output is enabled only when tracing is active and FILE is selected; for example,
      // active with SPLIT gives a disabled file and an enabled split. Both objects are still
      // written, so the unused one stays present but disabled.
      final boolean traceFileEnabled = this.traceActive && this.selection.equals(TracingSelection.FILE);
      // Fallback is set when the supported sorts lack the trio file sort.
      final TrioFile file = TrioFile.Builder.newInstance(DEFAULT_TRACE_FILE_OBJECT_NAME, fileConfigBuilder.build())
         .setComment(DEFAULT_TRACE_OBJECT_DISPLAY_NAME)
         .setEnabled(traceFileEnabled)
         .setMetaData(generateMetaData())
         .setFallback(!supportedSorts.contains(TrioFile.SORT))
         .build();
      objects.trioFiles().replace(file);

      // save split

      final TrioSplitOptions.Builder splitConfigBuilder = TrioSplitOptions.Builder.newInstance();
      // Same handling as the file object: fixed directory resource name, and the directory keys
      // are removed from the unknown options.
      splitConfigBuilder.setDirectoryResName(ResNameUtils.getTraceSplitInstance());
      splitConfigBuilder.setFlags(this.splitOptions.getFlags());
      splitConfigBuilder.setCount(this.splitOptions.getCount());
      splitConfigBuilder.setSize(this.splitOptions.getSize());
      PbStore unknownSplitOptions = this.splitOptions.getUnknownOptions();
      if(unknownSplitOptions.hasAddress(TrioSplitOptions.Values.DIRECTORY_NAME.getAddress()) ||
         unknownSplitOptions.hasAddress(TrioSplitOptions.Values.DIRECTORY_RES_NAME.getAddress()))
      {
         unknownSplitOptions = unknownSplitOptions.newBuilder()
            .delValue(TrioSplitOptions.Values.DIRECTORY_NAME.getAddress())
            .delValue(TrioSplitOptions.Values.DIRECTORY_RES_NAME.getAddress())
            .build();
      }
      splitConfigBuilder.setUnknownOptions(unknownSplitOptions);
      // Mirror of the file rule: the split is enabled only for an active trace with SPLIT
      // selected.
      final boolean traceSplitEnabled = this.traceActive && this.selection.equals(TracingSelection.SPLIT);
      final TrioSplit split = TrioSplit.Builder.newInstance(DEFAULT_TRACE_SPLIT_OBJECT_NAME, splitConfigBuilder.build())
         .setComment(DEFAULT_TRACE_OBJECT_DISPLAY_NAME)
         .setEnabled(traceSplitEnabled)
         .setMetaData(generateMetaData())
         .setFallback(!supportedSorts.contains(TrioSplit.SORT))
         .build();
      objects.trioSplits().replace(split);

      // save stub

      final CsStub stub = CsStub.Builder.newInstance(TRACE_STUB_OBJECT_NAME, TracingStubOptions.newInstance(this.selection).store()).build();
      objects.csStubs().replace(stub);
   }

   /**
    * Copies all six fields, including privateDataIncluded, into the control form.
    */
   public TracingControlOptions toTracingControlOptions()
   {
      final TracingControlOptions.Builder builder = TracingControlOptions.Builder.newInstance();
      builder.setFileOptions(this.fileOptions)
         .setIncludePrivateData(this.includePrivateData)
         .setPrivateDataIncluded(this.privateDataIncluded)
         .setSelection(this.selection)
         .setSplitOptions(this.splitOptions)
         .setSplitOptions(this.splitOptions)
         .setTraceActive(this.traceActive);
      return builder.build();
   }

   /**
    * The copy starts from every current field, so callers change only what they set.
    */
   public Builder newBuilder()
   {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode()
   {
      int result = this.hash;

      if(result == 0)
      {
         final int prime = 31;
         result = 1;
         // Standard 31-multiplier combination over the same six fields that equals compares.
         result = prime * result + this.selection.hashCode();
         result = prime * result + Booleans.hashCode(this.traceActive);
         result = prime * result + Booleans.hashCode(this.includePrivateData);
         result = prime * result + this.fileOptions.hashCode();
         result = prime * result + this.splitOptions.hashCode();
         result = prime * result + Booleans.hashCode(this.privateDataIncluded);

         this.hash = result;
      }

      return result;
   }

   @Override
   public boolean equals(final Object obj)
   {
      if(this == obj)
      {
         return true;
      }

      if(!(obj instanceof TracingOptions))
      {
         return false;
      }

      final TracingOptions other = (TracingOptions)obj;

      // Shortcut: when both hashes are already cached and differ, the objects cannot be equal, so
      // the field checks are skipped.
      if(this.hash != 0 && other.hash != 0 && this.hash != other.hash)
      {
         return false;
      }

      if(!this.selection.equals(other.selection))
      {
         return false;
      }

      if(this.traceActive != other.traceActive)
      {
         return false;
      }

      if(this.includePrivateData != other.includePrivateData)
      {
         return false;
      }

      if(!this.fileOptions.equals(other.fileOptions))
      {
         return false;
      }

      if(!this.splitOptions.equals(other.splitOptions))
      {
         return false;
      }

      if(this.privateDataIncluded != other.privateDataIncluded)
      {
         return false;
      }

      return true;
   }

   @Override
   public String toString()
   {
      // Text form is the store without defaults of nested options.
      return this.store(false).toString();
   }

   /**
    * While tracing is off, the previously recorded flag is kept unchanged. While it is on, the
    * flag becomes includePrivateData; for example, active with includePrivateData true writes true
    * even if false was recorded before.
    */
   private PbStore generateMetaData()
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      if(!this.traceActive) // keep meta information if tracing is deactivated
      {
         storeBuilder.setValue(Values.PRIVATE_DATA_INCLUDED.getAddress(), this.privateDataIncluded);
      }
      else if(this.includePrivateData)
      {
         storeBuilder.setValue(Values.PRIVATE_DATA_INCLUDED.getAddress(), true);
      }
      else
      {
         storeBuilder.setValue(Values.PRIVATE_DATA_INCLUDED.getAddress(), false);
      }
      return storeBuilder.build();
   }

   public static final class Builder
   {
      public static Builder newInstance()
      {
         return new Builder();
      }

      public static Builder copyOf(final TracingOptions source)
      {
         return new Builder(source);
      }

      /**
       * Each key that is missing leaves the Builder default in place; a store holding only
       * traceActive=true gives FILE selection, default nested options and false for both
       * private-data flags. A selection string that fromString does not turn into a value also
       * keeps FILE.
       */
      public static Builder restore(final PbStore store)
      {
         PbArguments.checkNotNull(store, "store");

         final Builder builder = Builder.newInstance();

         final PbOptional<TracingSelection> selection = TracingSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
         if(selection.isPresent())
         {
            builder.setSelection(selection.get());
         }

         final PbOptional<Boolean> traceActive = store.getValueBool(Values.TRACE_ACTIVE.getAddress());
         if(traceActive.isPresent())
         {
            builder.setTraceActive(traceActive.get());
         }

         final PbOptional<Boolean> includePrivateData = store.getValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress());
         if(includePrivateData.isPresent())
         {
            builder.setIncludePrivateData(includePrivateData.get());
         }

         final PbOptional<PbStore> fileOptionsStore = store.getStore(Stores.FILE_OPTIONS.getAddress());
         if(fileOptionsStore.isPresent())
         {
            builder.setFileOptions(TracingFileOptions.restore(fileOptionsStore.get()));
         }

         final PbOptional<PbStore> splitOptionsStore = store.getStore(Stores.SPLIT_OPTIONS.getAddress());
         if(splitOptionsStore.isPresent())
         {
            builder.setSplitOptions(TracingSplitOptions.restore(splitOptionsStore.get()));
         }

         final PbOptional<Boolean> privateDataIncluded = store.getValueBool(Values.PRIVATE_DATA_INCLUDED.getAddress());
         if(privateDataIncluded.isPresent())
         {
            builder.setPrivateDataIncluded(privateDataIncluded.get());
         }

         return builder;
      }

      public static Builder extractFrom(final CsObjectTable.Builder objects, final ModuleTable.Builder modules)
      {
         PbArguments.checkNotNull(objects, "objects");
         PbArguments.checkNotNull(modules, "modules");

         // fall back to the older trace file object names
         PbOptional<TrioFile> file = objects.trioFiles().get(DEFAULT_TRACE_FILE_OBJECT_NAME);
         // Each older name is tried in turn only when the one before found nothing, so the first
         // match wins.
         if(!file.isPresent())
         {
            file = objects.trioFiles().get(DEFAULT_TRACE_OBJECT_NAME_DEPRECATED_SINCE_20170822);
            if(!file.isPresent())
            {
               file = objects.trioFiles().get(DEFAULT_TRACE_OBJECT_NAME_DEPRECATED_SINCE_20140123);
            }
         }

         final PbOptional<TrioSplit> split = objects.trioSplits().get(DEFAULT_TRACE_SPLIT_OBJECT_NAME);

         final Builder builder = Builder.newInstance();

         // Defaults to true when neither object exists or its metadata lacks the key; a found
         // file's metadata takes precedence over the split's.
         boolean privateDataIncluded = true;
         if(file.isPresent())
         {
            privateDataIncluded = file.get().getMetaData().getValueBool(Values.PRIVATE_DATA_INCLUDED.getAddress()).orElse(true);
         }
         else if(split.isPresent())
         {
            privateDataIncluded = split.get().getMetaData().getValueBool(Values.PRIVATE_DATA_INCLUDED.getAddress()).orElse(true);
         }
         builder.setPrivateDataIncluded(privateDataIncluded);

         // Tracing counts as active when either found object is enabled; with neither object
         // present it stays false.
         boolean traceActive = false;

         if(file.isPresent())
         {
            final TrioFileOptions config = file.get().getConfig();
            final TracingFileOptions.Builder fileOptionsBuilder = TracingFileOptions.Builder.newInstance();
            fileOptionsBuilder.setFlags(config.getFlags())
               .setUnknownOptions(config.getUnknownOptions());
            builder.setFileOptions(fileOptionsBuilder.build());
            traceActive = traceActive || file.get().isEnabled();
         }
         else
         {
            // A missing object yields default options, not an error.
            builder.setFileOptions(TracingFileOptions.getDefaultInstance());
         }

         if(split.isPresent())
         {
            final TrioSplitOptions config = split.get().getConfig();
            final TracingSplitOptions.Builder splitOptionsBuilder = TracingSplitOptions.Builder.newInstance();
            splitOptionsBuilder.setFlags(config.getFlags())
               .setCount(config.getCount())
               .setSize(config.getSize())
               .setUnknownOptions(config.getUnknownOptions());
            builder.setSplitOptions(splitOptionsBuilder.build());
            traceActive = traceActive || split.get().isEnabled();
         }
         else
         {
            builder.setSplitOptions(TracingSplitOptions.getDefaultInstance());
         }

         // Every trio file and trio split is removed, not only the trace objects, and the stub is
         // removed next; the caller must write the trace objects back, as insertInto does.
         objects.trioFiles().clear();
         objects.trioSplits().clear();

         final PbOptional<CsStub> tracingStub = objects.csStubs().get(TRACE_STUB_OBJECT_NAME);
         if(tracingStub.isPresent())
         {
            objects.csStubs().remove(TRACE_STUB_OBJECT_NAME);
         }

         // An unreadable stub config falls back to the default stub selection instead of failing
         // the whole extraction.
         if(tracingStub.isPresent())
         {
            TracingStubOptions config;
            try
            {
               config = TracingStubOptions.restore(tracingStub.get().getConfig());
            }
            catch(final PbRestorationException e)
            {
               config = TracingStubOptions.getDefaultInstance();
            }
            builder.setSelection(config.getSelection());
         }
         else
         {
            builder.setSelection(TracingStubOptions.getDefaultInstance().getSelection());
         }

         builder.setTraceActive(traceActive);

         // The default CS module stands in when none is present; a module without config gives
         // includePrivateData false.
         final PbOptional<CsModuleConfig> csModuleConfig = modules.getCs().orElse(CsModule.getDefaultInstance()).getConfig();
         if(csModuleConfig.isPresent())
         {
            builder.setIncludePrivateData(csModuleConfig.get().isIncludePrivateData());
         }
         else
         {
            builder.setIncludePrivateData(false);
         }

         return builder;
      }

      /**
       * Overlays five fields from the control options onto a copy of the old settings;
       * privateDataIncluded always keeps the old value.
       */
      public static Builder extractFromTracingControlOptions(final TracingOptions oldOptions, final TracingControlOptions options)
      {
         PbArguments.checkNotNull(oldOptions, "oldOptions");
         PbArguments.checkNotNull(options, "options");

         final Builder builder = oldOptions.newBuilder();
         builder.setFileOptions(options.getFileOptions())
            .setIncludePrivateData(options.isIncludePrivateData())
            .setSelection(options.getSelection())
            .setSplitOptions(options.getSplitOptions())
            .setTraceActive(options.isTraceActive());

         return builder;
      }

      /**
       * Same overlay as above with a TracingOptions source; the source's privateDataIncluded is
       * ignored too.
       */
      public static Builder extractFromTracingOptions(final TracingOptions oldOptions, final TracingOptions options)
      {
         PbArguments.checkNotNull(oldOptions, "oldOptions");
         PbArguments.checkNotNull(options, "options");

         final Builder builder = oldOptions.newBuilder();
         builder.setFileOptions(options.getFileOptions())
            .setIncludePrivateData(options.isIncludePrivateData())
            .setSelection(options.getSelection())
            .setSplitOptions(options.getSplitOptions())
            .setTraceActive(options.isTraceActive());

         return builder;
      }

      private TracingSelection selection;
      private boolean traceActive;
      private boolean includePrivateData;
      private TracingFileOptions fileOptions;
      private TracingSplitOptions splitOptions;
      private boolean privateDataIncluded;

      /**
       * These defaults are also the values restore keeps for absent keys.
       */
      private Builder()
      {
         this.selection = TracingSelection.FILE;
         this.traceActive = false;
         this.includePrivateData = false;
         this.fileOptions = TracingFileOptions.getDefaultInstance();
         this.splitOptions = TracingSplitOptions.getDefaultInstance();
         this.privateDataIncluded = false;
      }

      private Builder(final TracingOptions source)
      {
         PbArguments.checkNotNull(source, "source");
         this.selection = source.selection;
         this.traceActive = source.traceActive;
         this.includePrivateData = source.includePrivateData;
         this.fileOptions = source.fileOptions;
         this.splitOptions = source.splitOptions;
         this.privateDataIncluded = source.privateDataIncluded;
      }

      public TracingSelection getSelection()
      {
         return this.selection;
      }

      /**
       * Null is rejected here, as for both option setters, so build never sees a null reference
       * field.
       */
      public Builder setSelection(final TracingSelection selection)
      {
         PbArguments.checkNotNull(selection, "selection");
         this.selection = selection;
         return this;
      }

      public boolean isTraceActive()
      {
         return this.traceActive;
      }

      public Builder setTraceActive(final boolean traceActive)
      {
         this.traceActive = traceActive;
         return this;
      }

      public boolean isIncludePrivateData()
      {
         return this.includePrivateData;
      }

      public Builder setIncludePrivateData(final boolean includePrivateData)
      {
         this.includePrivateData = includePrivateData;
         return this;
      }

      public TracingFileOptions getFileOptions()
      {
         return this.fileOptions;
      }

      public Builder setFileOptions(final TracingFileOptions fileOptions)
      {
         PbArguments.checkNotNull(fileOptions, "fileOptions");
         this.fileOptions = fileOptions;
         return this;
      }

      public TracingSplitOptions getSplitOptions()
      {
         return this.splitOptions;
      }

      public Builder setSplitOptions(final TracingSplitOptions splitOptions)
      {
         PbArguments.checkNotNull(splitOptions, "splitOptions");
         this.splitOptions = splitOptions;
         return this;
      }

      public boolean isPrivateDataIncluded()
      {
         return this.privateDataIncluded;
      }

      public Builder setPrivateDataIncluded(final boolean privateDataIncluded)
      {
         PbArguments.checkNotNull(privateDataIncluded, "privateDataIncluded");
         this.privateDataIncluded = privateDataIncluded;
         return this;
      }

      /**
       * Each call makes a new instance that shares the current nested option objects.
       */
      public TracingOptions build()
      {
         return new TracingOptions(this);
      }

      /**
       * Builds a fresh value on each call, so the cached hash of the value class gives no reuse
       * here.
       */
      public PbStore store(final boolean includeDefaults)
      {
         return build().store(includeDefaults);
      }

      @Override
      public int hashCode()
      {
         return build().hashCode();
      }

      @Override
      public boolean equals(final Object obj)
      {
         if(this == obj)
         {
            return true;
         }

         if(!(obj instanceof Builder))
         {
            return false;
         }

         final Builder other = (Builder)obj;

         // Two builders are equal exactly when the values they would build are equal.
         return build().equals(other.build());
      }

      @Override
      public String toString()
      {
         return build().toString();
      }
   }
}
