/*
 * Holds the options for one command: a required command string, an optional nested parameter
 * store, and a request timeout that is either left at its default or set to an explicit unsigned
 * value. store(includeDefaults) always writes the command, writes parameters only when present,
 * and writes the timeout when it was set explicitly or when defaults are requested.
 * Builder.restore is the reverse: it throws PbRestorationException if the command is missing and
 * otherwise fills in whatever else is present. A Builder needs a command from the start, so unlike
 * the record types with empty fields there is no default instance here.
 */
package de.galberex.anynodead.ana_admin.rexec;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnaAdminRexecOptions {

   /**
    * Effective timeout used whenever requestTimeout is in its default state, both in store(true)
    * and for callers that resolve it with orDefault.
    */
   private static final PbIntUnsigned REQUEST_TIMEOUT_DEFAULT = PbIntUnsigned.valueOf(2000);

   public static AnaAdminRexecOptions restore(PbStore store) throws PbRestorationException {
      return Builder.restore(store).build();
   }

   public static PbIntUnsigned getRequestTimeoutDefault() {
      return REQUEST_TIMEOUT_DEFAULT;
   }

   private final String                          command;
   private final PbOptional<PbStore>             parameters;
   /**
    * Records whether the timeout was set explicitly, not only its value; that state decides
    * whether store(false) writes it.
    */
   private final PbDefaultable<PbIntUnsigned> requestTimeout;
   private       int                             hash;

   /**
    * Every Builder gets its command through setCommand or copies it from an existing record, so
    * command is never null here; hashCode and equals call command methods directly and rely on
    * this.
    */
   private AnaAdminRexecOptions(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      this.command = builder.command;
      this.parameters = builder.parameters;
      this.requestTimeout = builder.requestTimeout;
   }

   public String getCommand() {
      return this.command;
   }

   public PbOptional<PbStore> getParameters() {
      return this.parameters;
   }

   public PbDefaultable<PbIntUnsigned> getRequestTimeout() {
      return this.requestTimeout;
   }

   public PbStore store(boolean includeDefaults) {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setValue(Values.COMMAND.getAddress(), this.command);
      if (this.parameters.isPresent()) {
         storeBuilder.setStore(Stores.PARAMETERS.getAddress(), this.parameters.get());
      }
      // For example, a default timeout with includeDefaults false is omitted, the same default
      // with true is written as 2000, and an explicit 500 is always written as 500.
      if (!this.requestTimeout.isDefault() || includeDefaults) {
         storeBuilder.setValueInt(Values.REQUEST_TIMEOUT.getAddress(), this.requestTimeout.orDefault(getRequestTimeoutDefault()).intValue());
      }
      return storeBuilder.build();
   }

   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode() {
      int result = this.hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         result = result * prime + this.command.hashCode();
         result = result * prime + this.parameters.hashCode();
         result = result * prime + this.requestTimeout.hashCode();
         this.hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof AnaAdminRexecOptions)) {
         return false;
      }
      AnaAdminRexecOptions other = (AnaAdminRexecOptions)obj;
      // Rejects early only when both hashes are cached and differ, since equal objects must hash
      // equally.
      if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
         return false;
      }
      if (!this.command.equals(other.command)) {
         return false;
      }
      if (!this.parameters.equals(other.parameters)) {
         return false;
      }
      if (!this.requestTimeout.equals(other.requestTimeout)) {
         return false;
      }
      return true;
   }

   @Override
   public String toString() {
      // Uses store(false), so a defaulted timeout does not appear in the text.
      return this.store(false).toString();
   }

   public static final class Builder {

      public static Builder newInstance(String command) {
         return new Builder(command);
      }

      public static Builder copyOf(AnaAdminRexecOptions source) {
         return new Builder(source);
      }

      public static Builder restore(PbStore store) throws PbRestorationException {
         PbArguments.checkNotNull(store, "store");
         PbOptional<String> command = store.getValue(Values.COMMAND.getAddress());
         if (!command.isPresent()) {
            // The command is the only required address; without it no Builder can be created.
            throw PbRestorationException.newMissingAddressInstance(Values.COMMAND.getAddress());
         }
         Builder builder = newInstance(command.get());
         PbOptional<PbStore> parameters = store.getStore(Stores.PARAMETERS.getAddress());
         if (parameters.isPresent()) {
            builder.setParameters(parameters);
         }
         // A timeout that was present in the store becomes an explicit value, so restoring the
         // output of store(true) gives an explicit 2000 rather than the default state. If fromInt
         // yields an empty optional, the timeout stays at its default.
         PbOptional<PbIntUnsigned> requestTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.REQUEST_TIMEOUT.getAddress()));
         if (requestTimeout.isPresent()) {
            builder.setRequestTimeout(requestTimeout.get());
         }
         return builder;
      }

      /**
       * Goes through setCommand so that a null command is rejected here as well.
       */
      private Builder(String command) {
         super();
         this.setCommand(command);
      }

      /**
       * Skips the null check on command because the source record's command is already non-null.
       */
      private Builder(AnaAdminRexecOptions source) {
         super();
         PbArguments.checkNotNull(source, "source");
         this.command = source.command;
         this.parameters = source.parameters;
         this.requestTimeout = source.requestTimeout;
      }
      /**
       * No initializer, since both constructors assign it.
       */
      private String             command;
      private PbOptional<PbStore>                    parameters     = PbOptional.empty();
      private PbDefaultable<PbIntUnsigned> requestTimeout = PbDefaultable.getDefault();

      public String getCommand() {
         return this.command;
      }

      public Builder setCommand(String command) {
         PbArguments.checkNotNull(command, "command");
         this.command = command;
         return this;
      }

      public PbOptional<PbStore> getParameters() {
         return this.parameters;
      }

      public Builder setParameters(PbOptional<PbStore> parameters) {
         PbArguments.checkNotNull(parameters, "parameters");
         this.parameters = parameters;
         return this;
      }

      public Builder setParameters(PbStore parameters) {
         return this.setParameters(PbOptional.of(parameters));
      }

      public PbDefaultable<PbIntUnsigned> getRequestTimeout() {
         return this.requestTimeout;
      }

      /**
       * Passing PbDefaultable.getDefault() returns the timeout to its default state, so
       * store(false) will again omit it.
       */
      public Builder setRequestTimeout(PbDefaultable<PbIntUnsigned> requestTimeout) {
         PbArguments.checkNotNull(requestTimeout, "requestTimeout");
         this.requestTimeout = requestTimeout;
         return this;
      }

      public Builder setRequestTimeout(PbIntUnsigned requestTimeout) {
         return this.setRequestTimeout(PbDefaultable.of(requestTimeout));
      }

      public Builder setRequestTimeout(int requestTimeout) {
         return this.setRequestTimeout(PbIntUnsigned.valueOf(requestTimeout));
      }

      public AnaAdminRexecOptions build() {
         return new AnaAdminRexecOptions(this);
      }

      public PbStore store(boolean includeDefaults) {
         return this.build().store(includeDefaults);
      }

      /**
       * Builds a record on each call, so the value follows any later setter calls.
       */
      @Override
      public int hashCode() {
         return this.build().hashCode();
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         }
         if (!(obj instanceof Builder)) {
            return false;
         }
         Builder other = (Builder)obj;
         return this.build().equals(other.build());
      }

      @Override
      public String toString() {
         return this.build().toString();
      }

   }

   private enum Values implements PbStoreField {

      COMMAND("command"),
      REQUEST_TIMEOUT("requestTimeout");

      private Values(String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }
      private final PbStoreAddress address;

      @Override
      public PbStoreAddress getAddress() {
         return this.address;
      }

   }

   /**
    * Kept apart from Values because parameters is written and read as a nested store with setStore
    * and getStore, not as a single value.
    */
   private enum Stores implements PbStoreField {

      PARAMETERS("parameters");

      private Stores(String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }
      private final PbStoreAddress address;

      @Override
      public PbStoreAddress getAddress() {
         return this.address;
      }

   }

}
