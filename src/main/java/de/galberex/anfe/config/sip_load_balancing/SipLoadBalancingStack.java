/*
 * Models one SIP load balancing stack as a configuration record that lives in the
 * sipLoadBalancingStacks collection of a ConfigStatusObjectTable. Instances are only made through
 * the nested Builder, which starts from a bare name, from a copy of an existing record, from a
 * PbStore, or from a SiplbStack converted by the shared XzwoConverter. Every table operation
 * (membership, add, replace, references, traversal) checks its argument and then hands the work to
 * the stack collection of the given table or table builder. The same converter turns a finished
 * record back into a SiplbStack.Builder, so both conversion directions go through one class.
 */
package de.galberex.anfe.config.sip_load_balancing;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.siplb.SiplbOptions;
import de.galberex.xzwo.siplb.SiplbStack;

import java.util.HashSet;

public final class SipLoadBalancingStack
extends SipRoutesRoute<SipLoadBalancingOptions, SipLoadBalancingStackAnynodefeMetaData> {
     /**
      * Sort tag returned by getSort and also given to the restoring Builder constructor, so a
      * stored stack is read back under the same sort it is identified by.
      */
     public static final PbSort SORT = PbSort.newInstance("SIPLB_STACK");



     /**
      * One converter object serves both fromXzwoObject and toXzwoObjectBuilder; the subclass
      * declares no fields of its own.
      */
     private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();



     /**
      * Builds a stack that has only its name set; every other value is whatever a fresh Builder
      * starts with.
      */
     public static SipLoadBalancingStack newInstance(CsObjectRecordName name) {
          return Builder.newInstance(name) .build();
     }

     /**
      * Fails with PbRestorationException when the store cannot be read into a Builder, before any
      * record is created.
      */
     public static SipLoadBalancingStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
          return Builder.restore(name, store) .build();
     }

     public static SipLoadBalancingStack fromXzwoObject(SiplbStack object, SipLoadBalancingOptions config) {
          return Builder.fromXzwoObject(object, config) .build();
     }



     /**
      * Private, so Builder.build is the only way to get an instance.
      */
     private SipLoadBalancingStack(Builder builder) {
          super(builder);
     }



     @Override
     public PbSort getSort() {
          return SORT;
     }

     /**
      * Membership is checked only against the stack collection, not against other record
      * collections of the table.
      */
     @Override
     public boolean containedIn(ConfigStatusObjectTable objectTable) {
          PbArguments.checkNotNull(objectTable, "objectTable");

          return objectTable.sipLoadBalancingStacks().contains(this);
     }
     
     /**
      * Same check as the overload above, but against a table still being built, so it sees stacks
      * added earlier to that builder.
      */
     @Override
     public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
          PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

          return objectTableBuilder.sipLoadBalancingStacks().contains(this);
     }

     @Override
     public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
          PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

          objectTableBuilder.sipLoadBalancingStacks().add(this);
     }
     
     /**
      * The collection swaps the entry stored under oldName for this record; replaceReferences is
      * passed through unchanged and decides whether records pointing at oldName are updated too.
      */
     @Override
     public PbOptional<? extends ConfigStatusObjectRecord<?,?>> replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
          PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

          return objectTableBuilder.sipLoadBalancingStacks().replace(oldName, this, replaceReferences);
     }

     @Override
     public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
          PbArguments.checkNotNull(objectTable, "objectTable");

          return objectTable.sipLoadBalancingStacks().getReferencedObjects(this);
     }
     
     /**
      * Adds into the caller's builder instead of returning a new table, so results for several
      * records can be gathered in one builder.
      */
     @Override
     public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
          PbArguments.checkNotNull(objectTable, "objectTable");

          objectTable.sipLoadBalancingStacks().addReferencingObjects(this, builder);
     }
     
     @Override
     public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
          PbArguments.checkNotNull(objectTable, "objectTable");

          return objectTable.sipLoadBalancingStacks().getReferencingObject(this);
     }

     @Override
     public void visit(ConfigStatusObjectRecordVisitor visitor) {
          PbArguments.checkNotNull(visitor, "visitor");

          visitor.visit(this);
     }

     /**
      * The visited set and parent are handed on as given, so one set is shared across the whole
      * walk that called this method.
      */
     @Override
     public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?,?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
          PbArguments.checkNotNull(objectTable, "objectTable");

          objectTable.sipLoadBalancingStacks().traverse(this,parent, visitedObjects, visitor);
     }



     /**
      * Builds straight away; use toXzwoObjectBuilder instead to change the SiplbStack before
      * building it.
      */
     public final SiplbStack toXzwoObject(SiplbOptions config, AnynodeCsConfigurationGenerationOptions options) {
          return toXzwoObjectBuilder(config,options) .build();
     }

     public final SiplbStack.Builder toXzwoObjectBuilder(SiplbOptions config, AnynodeCsConfigurationGenerationOptions options) {
          return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
     }



     /**
      * Seeds a Builder from this record through copyOf, so changes produce a new record built from
      * that Builder.
      */
     @Override
     public Builder newBuilder() {
          return Builder.copyOf(this);
     }



     /**
      * Only the SipLoadBalancingOptions config is written here; the two flags are wrapped into
      * PbStoreOptions and decide whether defaults and private data are included.
      */
     @Override
     protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
          return getConfig() .store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
     }



     /**
      * Each setter below casts the superclass result back to Builder so that a chain of calls
      * keeps this concrete type and can end in build.
      */
     public static final class Builder
     extends SipRoutesRoute.Builder<SipLoadBalancingOptions,SipLoadBalancingStackAnynodefeMetaData> {
          public static Builder newInstance(CsObjectRecordName name) {
               return new Builder(name);
          }

          public static Builder copyOf(SipLoadBalancingStack source) {
               return new Builder(source);
          }

          public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
                return new Builder(name, store);
          }
          
          public static Builder fromXzwoObject(SiplbStack object, SipLoadBalancingOptions config) {
               return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
          }



          private Builder(CsObjectRecordName name) {
               super(name);
          }
          
          private Builder(SipLoadBalancingStack source) {
               super(source);
          }

          private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
               super(name,SORT,store);
          }



          @Override
          public Builder setName(CsObjectRecordName name) {
               return (Builder) super.setName(name);
          }

          @Override
          public Builder setEnabled(boolean enabled) {
               return (Builder) super.setEnabled(enabled);
          }

          @Override
          public Builder setDisabledHere(boolean disabledHere) {
               return (Builder) super.setDisabledHere(disabledHere);
          }

          @Override
          public Builder setFallback(boolean fallback) {
               return (Builder) super.setFallback(fallback);
          }

          @Override
          public Builder setVisible(boolean visible) {
               return (Builder) super.setVisible(visible);
          }

          @Override
          public Builder setProtected(boolean value) {
               return (Builder) super.setProtected(value);
          }

          @Override
          public Builder setTrMark(boolean trMark) {
               return (Builder) super.setTrMark(trMark);
          }

          @Override
          public Builder setName(String name) {
               return (Builder) super.setName(name);
          }

          @Override
          public Builder setComment(String comment) {
               return (Builder) super.setComment(comment);
          }

          @Override
          public Builder setMetaData(PbStore metaData) {
               return (Builder) super.setMetaData(metaData);
          }

          @Override
          public Builder setConfig(SipLoadBalancingOptions config) {
               return (Builder) super.setConfig(config);
          }

          @Override
          public Builder setAnynodefeMetaData(SipLoadBalancingStackAnynodefeMetaData anynodefeMetaData) {
               return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
          }

          @Override
          public Builder setReplication(ReplicationOptions replication) {
               return (Builder) super.setReplication(replication);
          }

          /**
           * Drops the XzwoSiprtRoutesName from the config. The options are rebuilt through their
           * own builder and set back. If the name is absent, the current config object is left as
           * it is. For example, a config holding a route name comes out as a copy with an empty
           * PbOptional in that field.
           */
          @Override
          public Builder removeNamesOfObjectsToBeGenerated() {
               SipLoadBalancingOptions config = getConfig();

               if(config.getXzwoSiprtRoutesName().isPresent()) {
                    config = config.newBuilder() .setXzwoSiprtRoutesName(PbOptional.empty()) .build();

                    setConfig(config); 
               }

               return this;
          }

          @Override
          public SipLoadBalancingStack build() {
               return new SipLoadBalancingStack(this);
          }



          /**
           * Config used when the Builder is given no options: the shared default instance of
           * SipLoadBalancingOptions.
           */
          @Override
          protected SipLoadBalancingOptions getConfigDefault() {
               return SipLoadBalancingOptions.getDefaultInstance();
          }

          /**
           * Turns a stored config back into SipLoadBalancingOptions for the restoring constructor
           * path.
           */
          @Override
          protected SipLoadBalancingOptions restoreConfig(PbStore store) {
               return SipLoadBalancingOptions.restore(store);
          }

          @Override
          protected SipLoadBalancingStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
               return SipLoadBalancingStackAnynodefeMetaData.getDefaultInstance();
          }

          @Override
          protected SipLoadBalancingStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
               return SipLoadBalancingStackAnynodefeMetaData.restore(store);
          }
     }



     /**
      * Supplies the four type-specific hooks that the generic
      * ConfigStatusObjectRecord.XzwoConverter needs to create builders on both sides and to
      * default or restore metadata.
      */
     private static final class XzwoConverter
     extends ConfigStatusObjectRecord.XzwoConverter<Builder,SipLoadBalancingOptions,SipLoadBalancingStackAnynodefeMetaData,SiplbStack.Builder,SiplbOptions> {
          @Override
          protected SipLoadBalancingStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
               return SipLoadBalancingStackAnynodefeMetaData.getDefaultInstance();
          }
          
          @Override
          protected SipLoadBalancingStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
               return SipLoadBalancingStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
          }

          @Override
          protected Builder newBuilderInstance(CsObjectRecordName name) {
               return Builder.newInstance(name);
          }

          /**
           * Starts the SiplbStack side with the record name and the SiplbOptions given to
           * toXzwoObject.
           */
          @Override
          protected SiplbStack.Builder newXzwoBuilderInstance(CsObjectRecordName name, SiplbOptions config) {
               return SiplbStack.Builder.newInstance(name,config);
          }
     }
}
