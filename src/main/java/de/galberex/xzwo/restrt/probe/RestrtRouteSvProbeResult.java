/*
 * Holds a fixed snapshot of a route probe's outcome: an HTTP client request state, an optional
 * HTTP status code, an optional query result and an optional reject reason. It also holds seven
 * optional telephone addresses, two optional object record names, an optional establish type, two
 * string sets and a directory record name. Instances come only from the nested Builder, which is
 * filled by setters, copied from an existing result through newBuilder(), or rebuilt from a
 * PbStore by restore(). store() and Builder.restore() mirror each other: each field uses the
 * address from the private Values or Stores enum, and fields at their default are left out, so
 * restoring falls back to the builder defaults. Equality and hashing cover every field, and the
 * hash is computed lazily and cached in the only mutable field.
 */
package de.galberex.xzwo.restrt.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringSet;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.xzwo.http.client.HttpClientRequestInState;
import de.galberex.xzwo.tel.TelAddress;
import de.galberex.xzwo.tel.TelStatus;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;
import de.galberex.xzwo.telrt.route.TelrtRouteSvQueryResultType;

public final class RestrtRouteSvProbeResult
{

   /**
    * Built from an untouched builder, so it carries HttpClientRequestInState.NULL, empty
    * optionals, the empty string sets and an empty directory record name. A store holding none of
    * the addresses restores to these same field values.
    */
   private static final RestrtRouteSvProbeResult DEFAULT_INSTANCE = new RestrtRouteSvProbeResult(Builder.newInstance());


   /**
    * Returns the shared default result instead of allocating a new one. Sharing works because no
    * field can change after construction except the cached hash.
    */
   public static RestrtRouteSvProbeResult getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }


   /**
    * Reads the store through Builder.restore() and builds at once. A field whose entry is missing
    * or yields nothing when parsed keeps the builder default rather than failing the call.
    */
   public static RestrtRouteSvProbeResult restore(final PbStore store)
   {
      return Builder.restore(store).build();
   }

   /**
    * Never null: the builder starts it at HttpClientRequestInState.NULL and its setter rejects
    * null. That is why store() writes it unconditionally and why hashCode() and equals() call
    * methods on it without a check.
    */
   private final HttpClientRequestInState httpClientState;

   /**
    * This and the other optional fields below are never null themselves. Absence is an empty
    * PbOptional, and the builder setters reject a null wrapper, so hashCode() and equals() can
    * call methods on them directly.
    */
   private final PbOptional<HttpStatusCode> httpStatusCode;

   private final PbOptional<TelrtRouteSvQueryResultType> queryResultType;

   private final PbOptional<TelStatus> rejectReason;

   private final PbOptional<TelAddress> sourceTelAddress;

   private final PbOptional<TelAddress> destinationTelAddress;

   private final PbOptional<TelAddress> assertedTelAddress;

   private final PbOptional<TelAddress> firstRedirectTelAddress;

   private final PbOptional<TelAddress> lastRedirectTelAddress;

   private final PbOptional<TelAddress> transferrerTelAddress;

   private final PbOptional<TelAddress> elinTelAddress;

   private final PbOptional<CsObjectRecordName> nodeObjectRecordName;

   private final PbOptional<CsObjectRecordName> routingForwardProfileObjectRecordName;

   private final PbOptional<TelrtRouteEstablishType> establishType;

   /**
    * Empty by default. store() leaves out an empty set, and restoring then yields the empty
    * instance again, so an empty set and a missing entry are the same state.
    */
   private final PbStringSet additionalSipHeaders;

   private final PbStringSet parallelCalls;

   /**
    * A plain String rather than an optional. The empty string acts as not set, since store() skips
    * it and the builder defaults to it.
    */
   private final String parallelCallsDirectoryObjectRecordName;

   /**
    * Cache for hashCode(), where 0 means not computed yet. If the computed hash is itself 0, it is
    * recomputed on every call and the equals() shortcut never applies to that instance.
    */
   private int hash;

   /**
    * A null builder fails here before any field is read. The builder's references are taken one to
    * one without further checks, because its setters already rejected nulls. A later setter call
    * on the builder replaces the builder's own reference and leaves this result's final field
    * untouched.
    */
   private RestrtRouteSvProbeResult(final Builder builder)
   {
      PbArguments.checkNotNull(builder, "builder");
      httpClientState = builder.httpClientState;
      httpStatusCode = builder.httpStatusCode;
      queryResultType = builder.queryResultType;
      rejectReason = builder.rejectReason;
      sourceTelAddress = builder.sourceTelAddress;
      destinationTelAddress = builder.destinationTelAddress;
      assertedTelAddress = builder.assertedTelAddress;
      firstRedirectTelAddress = builder.firstRedirectTelAddress;
      lastRedirectTelAddress = builder.lastRedirectTelAddress;
      transferrerTelAddress = builder.transferrerTelAddress;
      elinTelAddress = builder.elinTelAddress;
      nodeObjectRecordName = builder.nodeObjectRecordName;
      routingForwardProfileObjectRecordName = builder.routingForwardProfileObjectRecordName;
      establishType = builder.establishType;
      additionalSipHeaders = builder.additionalSipHeaders;
      parallelCalls = builder.parallelCalls;
      parallelCallsDirectoryObjectRecordName = builder.parallelCallsDirectoryObjectRecordName;
   }


   public HttpClientRequestInState getHttpClientState()
   {
      return httpClientState;
   }


   public PbOptional<HttpStatusCode> getHttpStatusCode()
   {
      return httpStatusCode;
   }


   public PbOptional<TelrtRouteSvQueryResultType> getQueryResultType()
   {
      return queryResultType;
   }


   public PbOptional<TelStatus> getRejectReason()
   {
      return rejectReason;
   }


   public PbOptional<TelAddress> getSourceTelAddress()
   {
      return sourceTelAddress;
   }


   public PbOptional<TelAddress> getDestinationTelAddress()
   {
      return destinationTelAddress;
   }


   public PbOptional<TelAddress> getAssertedTelAddress()
   {
      return assertedTelAddress;
   }


   public PbOptional<TelAddress> getFirstRedirectTelAddress()
   {
      return firstRedirectTelAddress;
   }


   public PbOptional<TelAddress> getLastRedirectTelAddress()
   {
      return lastRedirectTelAddress;
   }


   public PbOptional<TelAddress> getTransferrerTelAddress()
   {
      return transferrerTelAddress;
   }


   public PbOptional<TelAddress> getElinTelAddress()
   {
      return elinTelAddress;
   }


   public PbOptional<CsObjectRecordName> getNodeObjectRecordName()
   {
      return nodeObjectRecordName;
   }


   public PbOptional<CsObjectRecordName> getRoutingForwardProfileObjectRecordName()
   {
      return routingForwardProfileObjectRecordName;
   }


   public PbOptional<TelrtRouteEstablishType> getEstablishType()
   {
      return establishType;
   }


   public PbStringSet getAdditionalSipHeaders()
   {
      return additionalSipHeaders;
   }


   public PbStringSet getParallelCalls()
   {
      return parallelCalls;
   }


   public String getParallelCallsDirectoryObjectRecordName()
   {
      return parallelCallsDirectoryObjectRecordName;
   }


   /**
    * Builds a new store on each call. httpClientState is always written, but every other field is
    * written only when present or non-empty, so a field at its default leaves no entry. Scalars go
    * under Values addresses with setValue or setValueInt. The telephone addresses, each turned
    * into its own store(), and the string sets are nested under Stores addresses with setStore.
    */
   public PbStore store()
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setValue(Values.HTTP_CLIENT_STATE.getAddress(), httpClientState);
      if (httpStatusCode.isPresent())
      {
         // The status code is kept in integer form. For example, a code whose intValue() is 404
         // becomes the int 404, and Builder.restore() reads it with getValueInt() and maps it back
         // through HttpStatusCode.fromInt().
         storeBuilder.setValueInt(Values.HTTP_STATUS_CODE.getAddress(), httpStatusCode.get().intValue());
      }
      if (queryResultType.isPresent())
      {
         storeBuilder.setValue(Values.QUERY_RESULT_TYPE.getAddress(), queryResultType.get());
      }
      if (rejectReason.isPresent())
      {
         storeBuilder.setValue(Values.REJECT_REASON.getAddress(), rejectReason.get());
      }
      if (sourceTelAddress.isPresent())
      {
         // Each address is nested as its own sub-store, which Builder.restore() later hands to
         // TelAddress.restore().
         storeBuilder.setStore(Stores.SOURCE_TEL_ADDRESS.getAddress(), sourceTelAddress.get().store());
      }
      if (destinationTelAddress.isPresent())
      {
         storeBuilder.setStore(Stores.DESTINATION_TEL_ADDRESS.getAddress(), destinationTelAddress.get().store());
      }
      if (assertedTelAddress.isPresent())
      {
         storeBuilder.setStore(Stores.ASSERTED_TEL_ADDRESS.getAddress(), assertedTelAddress.get().store());
      }
      if (firstRedirectTelAddress.isPresent())
      {
         storeBuilder.setStore(Stores.FIRST_REDIRECT_TEL_ADDRESS.getAddress(), firstRedirectTelAddress.get().store());
      }
      if (lastRedirectTelAddress.isPresent())
      {
         storeBuilder.setStore(Stores.LAST_REDIRECT_TEL_ADDRESS.getAddress(), lastRedirectTelAddress.get().store());
      }
      if (transferrerTelAddress.isPresent())
      {
         storeBuilder.setStore(Stores.TRANSFERRER_TEL_ADDRESS.getAddress(), transferrerTelAddress.get().store());
      }
      if (elinTelAddress.isPresent())
      {
         storeBuilder.setStore(Stores.ELIN_TEL_ADDRESS.getAddress(), elinTelAddress.get().store());
      }
      if (nodeObjectRecordName.isPresent())
      {
         storeBuilder.setValue(Values.NODE_OBJECT_RECORD_NAME.getAddress(), nodeObjectRecordName.get());
      }
      if (routingForwardProfileObjectRecordName.isPresent())
      {
         storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_OBJECT_RECORD_NAME.getAddress(), routingForwardProfileObjectRecordName.get());
      }
      if (establishType.isPresent())
      {
         storeBuilder.setValue(Values.ESTABLISH_TYPE.getAddress(), establishType.get());
      }
      if (!additionalSipHeaders.isEmpty())
      {
         storeBuilder.setStore(Stores.ADDITIONAL_SIP_HEADERS.getAddress(), additionalSipHeaders.store());
      }
      if (!parallelCalls.isEmpty())
      {
         storeBuilder.setStore(Stores.PARALLEL_CALLS.getAddress(), parallelCalls.store());
      }
      // The empty string is the not-set value for this field, so it is not written, and restoring
      // gives back the builder default "".
      if (!parallelCallsDirectoryObjectRecordName.isEmpty())
      {
         storeBuilder.setValue(Values.PARALLEL_CALLS_DIRECTORY_OBJECT_RECORD_NAME.getAddress(), parallelCallsDirectoryObjectRecordName);
      }
      return storeBuilder.build();
   }


   /**
    * Starts a builder holding this result's current references. A modified copy can then be made
    * with a few setters and build(), while this instance stays unchanged.
    */
   public Builder newBuilder()
   {
      return Builder.copyOf(this);
   }


   @Override
   public int hashCode()
   {
      // Reads the cache once into a local. Only a cached value of 0 triggers the computation
      // below.
      int result = hash;
      if (result == 0)
      {
         // Combines the fields with the usual multiplier 31 in declaration order, and int overflow
         // wraps silently. Starting from 1, httpClientState gives 31 + h1, then httpStatusCode
         // gives 31 * (31 + h1) + h2 = 961 + 31*h1 + h2, and so on through all 17 fields. A field
         // added to the class must be added here, in equals(), store(), restore() and both builder
         // constructors.
         final int prime = 31;
         result = 1;
         result = (prime * result) + httpClientState.hashCode();
         result = (prime * result) + httpStatusCode.hashCode();
         result = (prime * result) + queryResultType.hashCode();
         result = (prime * result) + rejectReason.hashCode();
         result = (prime * result) + sourceTelAddress.hashCode();
         result = (prime * result) + destinationTelAddress.hashCode();
         result = (prime * result) + assertedTelAddress.hashCode();
         result = (prime * result) + firstRedirectTelAddress.hashCode();
         result = (prime * result) + lastRedirectTelAddress.hashCode();
         result = (prime * result) + transferrerTelAddress.hashCode();
         result = (prime * result) + elinTelAddress.hashCode();
         result = (prime * result) + nodeObjectRecordName.hashCode();
         result = (prime * result) + routingForwardProfileObjectRecordName.hashCode();
         result = (prime * result) + establishType.hashCode();
         result = (prime * result) + additionalSipHeaders.hashCode();
         result = (prime * result) + parallelCalls.hashCode();
         result = (prime * result) + parallelCallsDirectoryObjectRecordName.hashCode();
         // Concurrent first calls each compute the same value from final fields and write the same
         // int.
         hash = result;
      }
      return result;
   }


   @Override
   public boolean equals(final Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      // instanceof is false for null, so equals(null) returns false. The class is final, so no
      // subclass can break symmetry.
      if (!(obj instanceof RestrtRouteSvProbeResult))
      {
         return false;
      }
      final RestrtRouteSvProbeResult other = (RestrtRouteSvProbeResult)obj;
      // optimization
      if ((hash != 0) && (other.hash != 0))
      {
         // Two cached, differing hashes prove that some field differs, so the field checks are
         // skipped. If either hash is still 0, nothing is concluded and every field is compared.
         if (hash != other.hash)
         {
            return false;
         }
      }
      // field comparison
      if (!httpClientState.equals(other.httpClientState))
      {
         return false;
      }
      if (!httpStatusCode.equals(other.httpStatusCode))
      {
         return false;
      }
      if (!queryResultType.equals(other.queryResultType))
      {
         return false;
      }
      if (!rejectReason.equals(other.rejectReason))
      {
         return false;
      }
      if (!sourceTelAddress.equals(other.sourceTelAddress))
      {
         return false;
      }
      if (!destinationTelAddress.equals(other.destinationTelAddress))
      {
         return false;
      }
      if (!assertedTelAddress.equals(other.assertedTelAddress))
      {
         return false;
      }
      if (!firstRedirectTelAddress.equals(other.firstRedirectTelAddress))
      {
         return false;
      }
      if (!lastRedirectTelAddress.equals(other.lastRedirectTelAddress))
      {
         return false;
      }
      if (!transferrerTelAddress.equals(other.transferrerTelAddress))
      {
         return false;
      }
      if (!elinTelAddress.equals(other.elinTelAddress))
      {
         return false;
      }
      if (!nodeObjectRecordName.equals(other.nodeObjectRecordName))
      {
         return false;
      }
      if (!routingForwardProfileObjectRecordName.equals(other.routingForwardProfileObjectRecordName))
      {
         return false;
      }
      if (!establishType.equals(other.establishType))
      {
         return false;
      }
      if (!additionalSipHeaders.equals(other.additionalSipHeaders))
      {
         return false;
      }
      if (!parallelCalls.equals(other.parallelCalls))
      {
         return false;
      }
      if (!parallelCallsDirectoryObjectRecordName.equals(other.parallelCallsDirectoryObjectRecordName))
      {
         return false;
      }
      // Reached only when all 17 fields are equal. These are the same fields hashCode() combines,
      // so equal results get equal hashes.
      return true;
   }


   @Override
   public String toString()
   {
      // Renders the store form, so only the fields store() writes show up. Default values, empty
      // sets and an empty directory record name do not appear.
      return store().toString();
   }

   /**
    * The mutable counterpart with the same fields. Each setter null-checks its argument and
    * returns this so calls can be chained, and build() takes a snapshot of the current values. The
    * getters let code inspect a partly filled builder.
    */
   public static final class Builder
   {

      public static Builder newInstance()
      {
         return new Builder();
      }


      /**
       * A null source fails through PbArguments.checkNotNull in the private constructor.
       */
      public static Builder copyOf(final RestrtRouteSvProbeResult source)
      {
         return new Builder(source);
      }


      /**
       * Reads each field from its fixed address and calls the setter only when a usable value was
       * found, so anything missing leaves the constructor default in place. The fromString() and
       * fromInt() converters receive what the store returned, and an empty result from them skips
       * the setter. A nested address that fails with PbRestorationException is dropped on its own,
       * and the rest of the data is still restored.
       */
      public static Builder restore(final PbStore store)
      {
         PbArguments.checkNotNull(store, "store");
         final Builder builder = newInstance();
         PbOptional<HttpClientRequestInState> httpClientState;
         // If fromString() yields nothing, the builder keeps HttpClientRequestInState.NULL. Only
         // this field is unwrapped with get(), because its setter takes the plain type rather than
         // an optional.
         httpClientState = HttpClientRequestInState.fromString(store.getValue(Values.HTTP_CLIENT_STATE.getAddress()));
         if (httpClientState.isPresent())
         {
            builder.setHttpClientState(httpClientState.get());
         }
         PbOptional<HttpStatusCode> httpStatusCode;
         // Read as an int to match the setValueInt() call in store(). The present optional is then
         // passed whole to the optional-taking setter.
         httpStatusCode = HttpStatusCode.fromInt(store.getValueInt(Values.HTTP_STATUS_CODE.getAddress()));
         if (httpStatusCode.isPresent())
         {
            builder.setHttpStatusCode(httpStatusCode);
         }
         PbOptional<TelrtRouteSvQueryResultType> queryResultType;
         queryResultType = TelrtRouteSvQueryResultType.fromString(store.getValue(Values.QUERY_RESULT_TYPE.getAddress()));
         if (queryResultType.isPresent())
         {
            builder.setQueryResultType(queryResultType);
         }
         PbOptional<TelStatus> rejectReason;
         rejectReason = TelStatus.fromString(store.getValue(Values.REJECT_REASON.getAddress()));
         if (rejectReason.isPresent())
         {
            builder.setRejectReason(rejectReason);
         }
         PbOptional<PbStore> sourceTelAddressStore;
         // Only a nested store that is present gets restored. A missing one, which is what store()
         // produces for an absent address, leaves the field empty.
         sourceTelAddressStore = store.getStore(Stores.SOURCE_TEL_ADDRESS.getAddress());
         if (sourceTelAddressStore.isPresent())
         {
            try
            {
               // A PbRestorationException from a malformed nested address is swallowed, so only
               // that address stays empty and restoring continues. The same pattern repeats for
               // the six addresses below.
               builder.setSourceTelAddress(TelAddress.restore(sourceTelAddressStore.get()));
            }
            catch (final PbRestorationException e)
            { /* ignore */}
         }
         PbOptional<PbStore> destinationTelAddressStore;
         destinationTelAddressStore = store.getStore(Stores.DESTINATION_TEL_ADDRESS.getAddress());
         if (destinationTelAddressStore.isPresent())
         {
            try
            {
               builder.setDestinationTelAddress(TelAddress.restore(destinationTelAddressStore.get()));
            }
            catch (final PbRestorationException e)
            { /* ignore */}
         }
         PbOptional<PbStore> assertedTelAddressStore;
         assertedTelAddressStore = store.getStore(Stores.ASSERTED_TEL_ADDRESS.getAddress());
         if (assertedTelAddressStore.isPresent())
         {
            try
            {
               builder.setAssertedTelAddress(TelAddress.restore(assertedTelAddressStore.get()));
            }
            catch (final PbRestorationException e)
            { /* ignore */}
         }
         PbOptional<PbStore> firstRedirectTelAddressStore;
         firstRedirectTelAddressStore = store.getStore(Stores.FIRST_REDIRECT_TEL_ADDRESS.getAddress());
         if (firstRedirectTelAddressStore.isPresent())
         {
            try
            {
               builder.setFirstRedirectTelAddress(TelAddress.restore(firstRedirectTelAddressStore.get()));
            }
            catch (final PbRestorationException e)
            { /* ignore */}
         }
         PbOptional<PbStore> lastRedirectTelAddressStore;
         lastRedirectTelAddressStore = store.getStore(Stores.LAST_REDIRECT_TEL_ADDRESS.getAddress());
         if (lastRedirectTelAddressStore.isPresent())
         {
            try
            {
               builder.setLastRedirectTelAddress(TelAddress.restore(lastRedirectTelAddressStore.get()));
            }
            catch (final PbRestorationException e)
            { /* ignore */}
         }
         PbOptional<PbStore> transferrerTelAddressStore;
         transferrerTelAddressStore = store.getStore(Stores.TRANSFERRER_TEL_ADDRESS.getAddress());
         if (transferrerTelAddressStore.isPresent())
         {
            try
            {
               builder.setTransferrerTelAddress(TelAddress.restore(transferrerTelAddressStore.get()));
            }
            catch (final PbRestorationException e)
            { /* ignore */}
         }
         PbOptional<PbStore> elinTelAddressStore;
         elinTelAddressStore = store.getStore(Stores.ELIN_TEL_ADDRESS.getAddress());
         if (elinTelAddressStore.isPresent())
         {
            try
            {
               builder.setElinTelAddress(TelAddress.restore(elinTelAddressStore.get()));
            }
            catch (final PbRestorationException e)
            { /* ignore */}
         }
         PbOptional<CsObjectRecordName> nodeObjectRecordName;
         // The two record names and establishType are parsed from plain string values by their
         // fromString(). When it returns an empty optional, whether the entry was missing or not
         // mapped, the setter is skipped and the default empty optional remains.
         nodeObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.NODE_OBJECT_RECORD_NAME.getAddress()));
         if (nodeObjectRecordName.isPresent())
         {
            builder.setNodeObjectRecordName(nodeObjectRecordName);
         }
         PbOptional<CsObjectRecordName> routingForwardProfileObjectRecordName;
         routingForwardProfileObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.ROUTING_FORWARD_PROFILE_OBJECT_RECORD_NAME.getAddress()));
         if (routingForwardProfileObjectRecordName.isPresent())
         {
            builder.setRoutingForwardProfileObjectRecordName(routingForwardProfileObjectRecordName);
         }
         PbOptional<TelrtRouteEstablishType> establishType;
         establishType = TelrtRouteEstablishType.fromString(store.getValue(Values.ESTABLISH_TYPE.getAddress()));
         if (establishType.isPresent())
         {
            builder.setEstablishType(establishType);
         }
         PbOptional<PbStore> additionalSipHeadersStore;
         additionalSipHeadersStore = store.getStore(Stores.ADDITIONAL_SIP_HEADERS.getAddress());
         if (additionalSipHeadersStore.isPresent())
         {
            // PbStringSet.restore() is not inside a try block here, so any exception it raises
            // propagates out of this method rather than being skipped like the addresses.
            builder.setAdditionalSipHeaders(PbStringSet.restore(additionalSipHeadersStore.get()));
         }
         PbOptional<PbStore> parallelCallsStore;
         parallelCallsStore = store.getStore(Stores.PARALLEL_CALLS.getAddress());
         if (parallelCallsStore.isPresent())
         {
            builder.setParallelCalls(PbStringSet.restore(parallelCallsStore.get()));
         }
         PbOptional<String> parallelCallsDirectoryObjectRecordName;
         // Taken as the raw string without parsing. A missing entry keeps the default "", which
         // matches store() leaving out the empty string.
         parallelCallsDirectoryObjectRecordName = store.getValue(Values.PARALLEL_CALLS_DIRECTORY_OBJECT_RECORD_NAME.getAddress());
         if (parallelCallsDirectoryObjectRecordName.isPresent())
         {
            builder.setParallelCallsDirectoryObjectRecordName(parallelCallsDirectoryObjectRecordName.get());
         }
         return builder;
      }

      /**
       * These fields mirror the result's fields and keep the same non-null rule, because every
       * setter checks its argument.
       */
      private HttpClientRequestInState httpClientState;

      private PbOptional<HttpStatusCode> httpStatusCode;

      private PbOptional<TelrtRouteSvQueryResultType> queryResultType;

      private PbOptional<TelStatus> rejectReason;

      private PbOptional<TelAddress> sourceTelAddress;

      private PbOptional<TelAddress> destinationTelAddress;

      private PbOptional<TelAddress> assertedTelAddress;

      private PbOptional<TelAddress> firstRedirectTelAddress;

      private PbOptional<TelAddress> lastRedirectTelAddress;

      private PbOptional<TelAddress> transferrerTelAddress;

      private PbOptional<TelAddress> elinTelAddress;

      private PbOptional<CsObjectRecordName> nodeObjectRecordName;

      private PbOptional<CsObjectRecordName> routingForwardProfileObjectRecordName;

      private PbOptional<TelrtRouteEstablishType> establishType;

      private PbStringSet additionalSipHeaders;

      private PbStringSet parallelCalls;

      private String parallelCallsDirectoryObjectRecordName;


      /**
       * Sets the defaults that getDefaultInstance() and restore() rely on: every absent field
       * reads as NULL, empty or "". Changing a default here changes what a store without that
       * entry restores to.
       */
      private Builder()
      {
         httpClientState = HttpClientRequestInState.NULL;
         httpStatusCode = PbOptional.empty();
         queryResultType = PbOptional.empty();
         rejectReason = PbOptional.empty();
         sourceTelAddress = PbOptional.empty();
         destinationTelAddress = PbOptional.empty();
         assertedTelAddress = PbOptional.empty();
         firstRedirectTelAddress = PbOptional.empty();
         lastRedirectTelAddress = PbOptional.empty();
         transferrerTelAddress = PbOptional.empty();
         elinTelAddress = PbOptional.empty();
         nodeObjectRecordName = PbOptional.empty();
         routingForwardProfileObjectRecordName = PbOptional.empty();
         establishType = PbOptional.empty();
         additionalSipHeaders = PbStringSet.getEmptyInstance();
         parallelCalls = PbStringSet.getEmptyInstance();
         parallelCallsDirectoryObjectRecordName = "";
      }


      /**
       * Takes the source's references unchanged. The setters replace references rather than
       * changing the objects, so editing this builder never alters the source result.
       */
      private Builder(final RestrtRouteSvProbeResult source)
      {
         PbArguments.checkNotNull(source, "source");
         httpClientState = source.httpClientState;
         httpStatusCode = source.httpStatusCode;
         queryResultType = source.queryResultType;
         rejectReason = source.rejectReason;
         sourceTelAddress = source.sourceTelAddress;
         destinationTelAddress = source.destinationTelAddress;
         assertedTelAddress = source.assertedTelAddress;
         firstRedirectTelAddress = source.firstRedirectTelAddress;
         lastRedirectTelAddress = source.lastRedirectTelAddress;
         transferrerTelAddress = source.transferrerTelAddress;
         elinTelAddress = source.elinTelAddress;
         nodeObjectRecordName = source.nodeObjectRecordName;
         routingForwardProfileObjectRecordName = source.routingForwardProfileObjectRecordName;
         establishType = source.establishType;
         additionalSipHeaders = source.additionalSipHeaders;
         parallelCalls = source.parallelCalls;
         parallelCallsDirectoryObjectRecordName = source.parallelCallsDirectoryObjectRecordName;
      }


      public HttpClientRequestInState getHttpClientState()
      {
         return httpClientState;
      }


      /**
       * Rejects null. There is no optional form, because this field always holds a value.
       */
      public Builder setHttpClientState(final HttpClientRequestInState httpClientState)
      {
         PbArguments.checkNotNull(httpClientState, "httpClientState");
         this.httpClientState = httpClientState;
         return this;
      }


      public PbOptional<HttpStatusCode> getHttpStatusCode()
      {
         return httpStatusCode;
      }


      /**
       * Takes the whole optional, so passing PbOptional.empty() clears a code that was set before.
       * The null check applies to the wrapper only.
       */
      public Builder setHttpStatusCode(final PbOptional<HttpStatusCode> httpStatusCode)
      {
         PbArguments.checkNotNull(httpStatusCode, "httpStatusCode");
         this.httpStatusCode = httpStatusCode;
         return this;
      }


      /**
       * Convenience form: it wraps the value with PbOptional.of() and goes through the optional
       * setter, so both forms share its check. The paired setters below for the other optional
       * fields work the same way.
       */
      public Builder setHttpStatusCode(final HttpStatusCode httpStatusCode)
      {
         return setHttpStatusCode(PbOptional.of(httpStatusCode));
      }


      public PbOptional<TelrtRouteSvQueryResultType> getQueryResultType()
      {
         return queryResultType;
      }


      public Builder setQueryResultType(final PbOptional<TelrtRouteSvQueryResultType> queryResultType)
      {
         PbArguments.checkNotNull(queryResultType, "queryResultType");
         this.queryResultType = queryResultType;
         return this;
      }


      public Builder setQueryResultType(final TelrtRouteSvQueryResultType queryResultType)
      {
         return setQueryResultType(PbOptional.of(queryResultType));
      }


      public PbOptional<TelStatus> getRejectReason()
      {
         return rejectReason;
      }


      public Builder setRejectReason(final PbOptional<TelStatus> rejectReason)
      {
         PbArguments.checkNotNull(rejectReason, "rejectReason");
         this.rejectReason = rejectReason;
         return this;
      }


      public Builder setRejectReason(final TelStatus rejectReason)
      {
         return setRejectReason(PbOptional.of(rejectReason));
      }


      public PbOptional<TelAddress> getSourceTelAddress()
      {
         return sourceTelAddress;
      }


      public Builder setSourceTelAddress(final PbOptional<TelAddress> sourceTelAddress)
      {
         PbArguments.checkNotNull(sourceTelAddress, "sourceTelAddress");
         this.sourceTelAddress = sourceTelAddress;
         return this;
      }


      public Builder setSourceTelAddress(final TelAddress sourceTelAddress)
      {
         return setSourceTelAddress(PbOptional.of(sourceTelAddress));
      }


      public PbOptional<TelAddress> getDestinationTelAddress()
      {
         return destinationTelAddress;
      }


      public Builder setDestinationTelAddress(final PbOptional<TelAddress> destinationTelAddress)
      {
         PbArguments.checkNotNull(destinationTelAddress, "destinationTelAddress");
         this.destinationTelAddress = destinationTelAddress;
         return this;
      }


      public Builder setDestinationTelAddress(final TelAddress destinationTelAddress)
      {
         return setDestinationTelAddress(PbOptional.of(destinationTelAddress));
      }


      public PbOptional<TelAddress> getAssertedTelAddress()
      {
         return assertedTelAddress;
      }


      public Builder setAssertedTelAddress(final PbOptional<TelAddress> assertedTelAddress)
      {
         PbArguments.checkNotNull(assertedTelAddress, "assertedTelAddress");
         this.assertedTelAddress = assertedTelAddress;
         return this;
      }


      public Builder setAssertedTelAddress(final TelAddress assertedTelAddress)
      {
         return setAssertedTelAddress(PbOptional.of(assertedTelAddress));
      }


      public PbOptional<TelAddress> getFirstRedirectTelAddress()
      {
         return firstRedirectTelAddress;
      }


      public Builder setFirstRedirectTelAddress(final PbOptional<TelAddress> firstRedirectTelAddress)
      {
         PbArguments.checkNotNull(firstRedirectTelAddress, "firstRedirectTelAddress");
         this.firstRedirectTelAddress = firstRedirectTelAddress;
         return this;
      }


      public Builder setFirstRedirectTelAddress(final TelAddress firstRedirectTelAddress)
      {
         return setFirstRedirectTelAddress(PbOptional.of(firstRedirectTelAddress));
      }


      public PbOptional<TelAddress> getLastRedirectTelAddress()
      {
         return lastRedirectTelAddress;
      }


      public Builder setLastRedirectTelAddress(final PbOptional<TelAddress> lastRedirectTelAddress)
      {
         PbArguments.checkNotNull(lastRedirectTelAddress, "lastRedirectTelAddress");
         this.lastRedirectTelAddress = lastRedirectTelAddress;
         return this;
      }


      public Builder setLastRedirectTelAddress(final TelAddress lastRedirectTelAddress)
      {
         return setLastRedirectTelAddress(PbOptional.of(lastRedirectTelAddress));
      }


      public PbOptional<TelAddress> getTransferrerTelAddress()
      {
         return transferrerTelAddress;
      }


      public Builder setTransferrerTelAddress(final PbOptional<TelAddress> transferrerTelAddress)
      {
         PbArguments.checkNotNull(transferrerTelAddress, "transferrerTelAddress");
         this.transferrerTelAddress = transferrerTelAddress;
         return this;
      }


      public Builder setTransferrerTelAddress(final TelAddress transferrerTelAddress)
      {
         return setTransferrerTelAddress(PbOptional.of(transferrerTelAddress));
      }


      public PbOptional<TelAddress> getElinTelAddress()
      {
         return elinTelAddress;
      }


      public Builder setElinTelAddress(final PbOptional<TelAddress> elinTelAddress)
      {
         PbArguments.checkNotNull(elinTelAddress, "elinTelAddress");
         this.elinTelAddress = elinTelAddress;
         return this;
      }


      public Builder setElinTelAddress(final TelAddress elinTelAddress)
      {
         return setElinTelAddress(PbOptional.of(elinTelAddress));
      }


      public PbOptional<CsObjectRecordName> getNodeObjectRecordName()
      {
         return nodeObjectRecordName;
      }


      public Builder setNodeObjectRecordName(final PbOptional<CsObjectRecordName> nodeObjectRecordName)
      {
         PbArguments.checkNotNull(nodeObjectRecordName, "nodeObjectRecordName");
         this.nodeObjectRecordName = nodeObjectRecordName;
         return this;
      }


      public Builder setNodeObjectRecordName(final CsObjectRecordName nodeObjectRecordName)
      {
         return setNodeObjectRecordName(PbOptional.of(nodeObjectRecordName));
      }


      public PbOptional<CsObjectRecordName> getRoutingForwardProfileObjectRecordName()
      {
         return routingForwardProfileObjectRecordName;
      }


      public Builder setRoutingForwardProfileObjectRecordName(final PbOptional<CsObjectRecordName> routingForwardProfileObjectRecordName)
      {
         PbArguments.checkNotNull(routingForwardProfileObjectRecordName, "routingForwardProfileObjectRecordName");
         this.routingForwardProfileObjectRecordName = routingForwardProfileObjectRecordName;
         return this;
      }


      public Builder setRoutingForwardProfileObjectRecordName(final CsObjectRecordName routingForwardProfileObjectRecordName)
      {
         return setRoutingForwardProfileObjectRecordName(PbOptional.of(routingForwardProfileObjectRecordName));
      }


      public PbOptional<TelrtRouteEstablishType> getEstablishType()
      {
         return establishType;
      }


      /**
       * Only the optional form exists for this field, so a caller with a plain value wraps it
       * first, as in setEstablishType(PbOptional.of(type)).
       */
      public Builder setEstablishType(final PbOptional<TelrtRouteEstablishType> establishType)
      {
         PbArguments.checkNotNull(establishType, "establishType");
         this.establishType = establishType;
         return this;
      }


      public PbStringSet getAdditionalSipHeaders()
      {
         return additionalSipHeaders;
      }


      /**
       * Replaces the held reference. Setting an empty set means store() will leave the entry out.
       */
      public Builder setAdditionalSipHeaders(final PbStringSet additionalSipHeaders)
      {
         PbArguments.checkNotNull(additionalSipHeaders, "additionalSipHeaders");
         this.additionalSipHeaders = additionalSipHeaders;
         return this;
      }


      public PbStringSet getParallelCalls()
      {
         return parallelCalls;
      }


      public Builder setParallelCalls(final PbStringSet parallelCalls)
      {
         PbArguments.checkNotNull(parallelCalls, "parallelCalls");
         this.parallelCalls = parallelCalls;
         return this;
      }


      public String getParallelCallsDirectoryObjectRecordName()
      {
         return parallelCallsDirectoryObjectRecordName;
      }


      /**
       * Pass "" to clear the name. Null is rejected because store(), hashCode() and equals() call
       * methods on this string.
       */
      public Builder setParallelCallsDirectoryObjectRecordName(final String parallelCallsDirectoryObjectRecordName)
      {
         PbArguments.checkNotNull(parallelCallsDirectoryObjectRecordName, "parallelCallsDirectoryObjectRecordName");
         this.parallelCallsDirectoryObjectRecordName = parallelCallsDirectoryObjectRecordName;
         return this;
      }


      /**
       * Each call creates a new instance from the current values, so the builder can keep being
       * changed and built again. Each new instance starts with a hash cache of 0.
       */
      public RestrtRouteSvProbeResult build()
      {
         return new RestrtRouteSvProbeResult(this);
      }


      /**
       * Builds a throwaway result on every call, so the store reflects the builder's values at
       * that moment.
       */
      public PbStore store()
      {
         return build().store();
      }


      @Override
      public int hashCode()
      {
         // Delegates to a freshly built result, so the value changes whenever a setter changes a
         // field. A builder used as a hash key and then modified will not be found under its old
         // hash.
         return build().hashCode();
      }


      @Override
      public boolean equals(final Object obj)
      {
         if (this == obj)
         {
            return true;
         }
         if (!(obj instanceof Builder))
         {
            return false;
         }
         final Builder other = (Builder)obj;
         // Two builders are equal when the results they would build are equal, that is, field by
         // field on their current values. A builder never equals a built result, because the type
         // check requires Builder.
         return build().equals(other.build());
      }


      @Override
      public String toString()
      {
         return build().toString();
      }

   }

   /**
    * Addresses of scalar entries, written with setValue or setValueInt and read with getValue or
    * getValueInt. The strings are the keys in the stored form, so renaming one makes existing
    * stores restore that field to its default.
    */
   private enum Values implements PbStoreField
   {
      HTTP_CLIENT_STATE("httpClientState"),
      HTTP_STATUS_CODE("httpStatusCode"),
      QUERY_RESULT_TYPE("queryResultType"),
      REJECT_REASON("rejectReason"),
      NODE_OBJECT_RECORD_NAME("nodeObjectRecordName"),
      ROUTING_FORWARD_PROFILE_OBJECT_RECORD_NAME("routingForwardProfileObjectRecordName"),
      ESTABLISH_TYPE("establishType"),
      PARALLEL_CALLS_DIRECTORY_OBJECT_RECORD_NAME("parallelCallsDirectoryObjectRecordName");

      private final PbStoreAddress address;


      /**
       * Wraps the key string in a PbStoreAddress once, when the enum is initialised, so store()
       * and restore() reuse the same address object.
       */
      Values(final String address)
      {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }


      @Override
      public PbStoreAddress getAddress()
      {
         return address;
      }
   }

   /**
    * Addresses of nested sub-stores for the telephone addresses and the two string sets. store()
    * writes them with setStore and restore reads them with getStore, so each field must use the
    * same enum on both sides.
    */
   private enum Stores implements PbStoreField
   {
      SOURCE_TEL_ADDRESS("sourceTelAddress"),
      DESTINATION_TEL_ADDRESS("destinationTelAddress"),
      ASSERTED_TEL_ADDRESS("assertedTelAddress"),
      FIRST_REDIRECT_TEL_ADDRESS("firstRedirectTelAddress"),
      LAST_REDIRECT_TEL_ADDRESS("lastRedirectTelAddress"),
      TRANSFERRER_TEL_ADDRESS("transferrerTelAddress"),
      ELIN_TEL_ADDRESS("elinTelAddress"),
      ADDITIONAL_SIP_HEADERS("additionalSipHeaders"),
      PARALLEL_CALLS("parallelCalls");

      private final PbStoreAddress address;


      Stores(final String address)
      {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }


      @Override
      public PbStoreAddress getAddress()
      {
         return address;
      }
   }

}
