/*
 * Holds one license record and its status as an immutable value, created through a nested mutable
 * Builder and converted to and from a PbStore key-value tree. Builder.restore reads each field
 * from its store address and throws PbRestorationException when a required one is absent. The
 * instance's store method writes the same addresses back, with dates written as their toString
 * text. The Values and Stores enums hold those addresses, so reading and writing share one key
 * set. Builder and instance define equals, hashCode and toString by building and comparing
 * instances, and the instance caches its hash code once computed.
 */
package de.galberex.anfe_ipcx.licenses;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxLicenseAndStatus
 implements PbToStoreConvertible
{
  /**
   * Shared instance built from an untouched builder, so its id is null and its other fields hold
   * the builder's empty defaults.
   */
  private static final AnfeIpcxLicenseAndStatus DEFAULT_INSTANCE = new AnfeIpcxLicenseAndStatus(Builder.newInstance());
  
  public static AnfeIpcxLicenseAndStatus getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }
  
  /**
   * Delegates to Builder.restore and builds at once, so a required address that is absent surfaces
   * here as PbRestorationException.
   */
  public static AnfeIpcxLicenseAndStatus restore(PbStore store)
  throws PbRestorationException
  {
    return Builder.restore(store).build();
  }
  
  
  public static final class Builder
  {
		/**
		 * The new builder starts from the field defaults declared below; required values must be
		 * set before build gives a usable instance.
		 */
		public static Builder newInstance()
		{
			return new Builder();
		}
   
   public static Builder copyOf(AnfeIpcxLicenseAndStatus source)
   {
     return new Builder(source);
   }
   
   /**
    * Reads fields in a fixed sequence and stops at the first required one that is absent, naming
    * its address in the exception. Id, status, identifier, required system ids, invalidated
    * licences, products, facilities and constraints are required. Name and the three dates are
    * optional and stay empty when absent.
    */
   public static Builder restore(PbStore store)
   throws PbRestorationException
   {
     PbArguments.checkNotNull(store, "store");

     Builder builder = Builder.newInstance();

     // The id text is handed to CsObjectRecordName.fromString, and any empty result is reported as
     // a missing address, whether the key was absent or the text gave no record name.
     PbOptional<CsObjectRecordName> id     = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
     if (!id.isPresent()) { throw PbRestorationException.newMissingAddressInstance(Values.ID.getAddress()); }
     builder.setId(id.get());

     PbOptional<String> status             = store.getValue(Values.STATUS.getAddress());
     if (!status.isPresent()) { throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress()); }
     builder.setStatus(status.get());


     PbOptional<String> identifier  = store.getValue(Values.IDENTIFIER.getAddress());
     if (!identifier.isPresent()) { throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress()); }
     builder.setIdentifier(identifier.get());

     // Name is optional, so its absence leaves the builder's empty default instead of failing.
     PbOptional<String> name       = store.getValue(Values.NAME.getAddress());
     if (name.isPresent()) { builder.setName(name.get()); }

     PbOptional<String> requiredSystemIds       = store.getValue(Values.REQUIRED_SYSTEM_IDS.getAddress());
     if (!requiredSystemIds.isPresent()) { throw PbRestorationException.newMissingAddressInstance(Values.REQUIRED_SYSTEM_IDS.getAddress()); }
     builder.setRequiredSystemIds(requiredSystemIds.get());

     PbOptional<String> invalidatedLicences       = store.getValue(Values.INVALIDATED_LICENCES.getAddress());
     if (!invalidatedLicences.isPresent()) { throw PbRestorationException.newMissingAddressInstance(Values.INVALIDATED_LICENCES.getAddress()); }
     builder.setInvalidatedLicences(invalidatedLicences.get());

     PbOptional<String> products = store.getValue(Values.PRODUCTS.getAddress());
     if (!products.isPresent()) { throw PbRestorationException.newMissingAddressInstance(Values.PRODUCTS.getAddress()); }
     builder.setProducts(products.get());

     // Facilities live in a nested store rather than a value, so they come from getStore and are
     // rebuilt by the facility table's own restore.
     PbOptional<PbStore> facilities  = store.getStore(Stores.FACILITIES.getAddress());
     if (!facilities.isPresent()) { throw PbRestorationException.newMissingAddressInstance(Stores.FACILITIES.getAddress()); }
     builder.setFacilities(AnfeIpcxLicFacilityTable.restore(facilities.get()));

     PbOptional<String> constraints = store.getValue(Values.CONSTRAINTS.getAddress());
     if (!constraints.isPresent()) { throw PbRestorationException.newMissingAddressInstance(Values.CONSTRAINTS.getAddress()); }
     builder.setConstraints(constraints.get());


     // Each of the three dates is parsed from its stored text; if DateTime.fromString yields
     // nothing, the field stays empty and no exception is thrown.
     PbOptional<DateTime> validFrom = DateTime.fromString(store.getValue(Values.VALID_FROM.getAddress()));
     if (validFrom.isPresent())
     {
       builder.setValidFrom(validFrom.get());
     }

     PbOptional<DateTime> validUntil = DateTime.fromString(store.getValue(Values.VALID_UNTIL.getAddress()));
     if (validUntil.isPresent())
     {
       builder.setValidUntil(validUntil.get());
     }

     PbOptional<DateTime> softwareUpdateServiceUntil = DateTime.fromString(store.getValue(Values.SOFTWARE_UPDATE_SERVICE_UNTIL.getAddress()));
     if (softwareUpdateServiceUntil.isPresent())
     {
       builder.setSoftwareUpdateServiceUntil(softwareUpdateServiceUntil.get());
     }

     return builder;
   }

   // #########################
   // # Instance
   // #########################
   
   private CsObjectRecordName        id = null;
			/**
			 * Strings start empty and optionals start empty. The id starts null and changes only
			 * through setId, which rejects null.
			 */
			private String                    status = "";
   private String                    identifier = "";
   private PbOptional<String>        name  = PbOptional.empty();
   private String                    requiredSystemIds = "";
   private String                    invalidatedLicences = "";
   private String                    products = "";
   private AnfeIpcxLicFacilityTable  facilities = AnfeIpcxLicFacilityTable.getEmptyInstance();
   private String                    constraints  = "";
   private PbOptional<DateTime>    validFrom = PbOptional.empty();
   private PbOptional<DateTime>    validUntil = PbOptional.empty();
   private PbOptional<DateTime>    softwareUpdateServiceUntil = PbOptional.empty();

   private Builder() {} // Prohibit creation outside of this class.

   /**
    * Copies the source's field references, so a builder from newBuilder starts equal to its
    * source, and later setter calls change only the builder.
    */
   private Builder(AnfeIpcxLicenseAndStatus source)
   {
     PbArguments.checkNotNull(source, "source");

     this.id        = source.id;
     this.status    = source.status;
     this.identifier = source.identifier;
     this.name      = source.name;
     this.requiredSystemIds = source.requiredSystemIds; 
     this.invalidatedLicences = source.invalidatedLicences; 
     this.products  = source.products;
     this.facilities = source.facilities;
     this.constraints                 = source.constraints;
     this.validFrom                   = source.validFrom;
     this.validUntil                  = source.validUntil;
     this.softwareUpdateServiceUntil  = source.softwareUpdateServiceUntil;
   }
   
   
   public CsObjectRecordName getId()
			{
     return this.id;
			}
   
			public Builder setId(CsObjectRecordName id)
			{
     // The null check keeps the id from returning to its null default once it has been set.
     PbArguments.checkNotNull(id, "id");
     this.id = id;
     return this;
			}

   public String getStatus()
			{
     return this.status;
			}
   
			public Builder setStatus(String status)
			{
     PbArguments.checkNotNull(status, "status");
     this.status = status;
     return this;
			}
   
   
   public String getIdentifier()
			{
     return this.identifier;
			}
   
			public Builder setIdentifier(String identifier)
			{
     PbArguments.checkNotNull(identifier, "identifier");
     this.identifier = identifier;
     return this;
			}
   
   
   public PbOptional<String> getName()
			{
     return this.name;
			}
   
			/**
			 * Takes an optional so callers can clear the name by passing an empty PbOptional; the
			 * String overload below wraps its argument with PbOptional.of.
			 */
			public Builder setName(PbOptional<String> name)
			{
     PbArguments.checkNotNull(name, "name");
     this.name = name;
     return this;
			}
   
			public Builder setName(String name)
			{
     return setName(PbOptional.of(name));
			}
   
			
			public String getRequiredSystemIds()
    {
				  return this.requiredSystemIds;
    }
			
			public Builder setRequiredSystemIds(String requiredSystemIds)
			{
     PbArguments.checkNotNull(requiredSystemIds, "requiredSystemIds");
     this.requiredSystemIds = requiredSystemIds;
     return this;
			}
			
			
			public String getInvalidatedLicences()
    {
				  return this.invalidatedLicences;
    }
   
			public Builder setInvalidatedLicences(String invalidatedLicences)
			{
     PbArguments.checkNotNull(invalidatedLicences, "invalidatedLicences");
     this.invalidatedLicences = invalidatedLicences;
     return this;
			}
   
   public String getProducts()
			{
     return this.products;
			}
   
			public Builder setProducts(String products)
			{
     PbArguments.checkNotNull(products, "products");
     this.products = products;
     return this;
			}
   
   
   public AnfeIpcxLicFacilityTable getFacilities()
			{
     return this.facilities;
			}
   
			public Builder setFacilities(AnfeIpcxLicFacilityTable facilities)
			{
     PbArguments.checkNotNull(facilities, "facilities");
     this.facilities = facilities;
     return this;
			}
   
   public String getConstraints()
   {
     return this.constraints;
   }
   
   public Builder setConstraints(String constraints)
   {
     PbArguments.checkNotNull(constraints, "constraints");
     this.constraints = constraints;
     return this;
   }
   
   
   public PbOptional<DateTime> getValidFrom()
   {
     return this.validFrom;
   }
   
   /**
    * Same pattern for every date field: an empty optional clears the date, and the DateTime
    * overload wraps its value.
    */
   public Builder setValidFrom(PbOptional<DateTime> validFrom)
   {
     PbArguments.checkNotNull(validFrom, "validFrom");
     
     this.validFrom = validFrom;
     return this;
   }
   
   public Builder setValidFrom(DateTime validFrom)
   {
     return setValidFrom(PbOptional.of(validFrom));
   }
   
   
   public PbOptional<DateTime> getValidUntil()
   {
     return this.validUntil;
   }
   
   public Builder setValidUntil(PbOptional<DateTime> validUntil)
   {
     PbArguments.checkNotNull(validUntil, "validUntil");
     
     this.validUntil = validUntil;
     return this;
   }
   
   public Builder setValidUntil(DateTime validUntil)
   {
     return setValidUntil(PbOptional.of(validUntil));
   }
   
   
   public PbOptional<DateTime> getSoftwareUpdateServiceUntil()
   {
     return this.softwareUpdateServiceUntil;
   }
   
   public Builder setSoftwareUpdateServiceUntil(PbOptional<DateTime> softwareUpdateServiceUntil)
   {
     PbArguments.checkNotNull(softwareUpdateServiceUntil, "softwareUpdateServiceUntil");
     
     this.softwareUpdateServiceUntil = softwareUpdateServiceUntil;
     return this;
   }
   
   public Builder setSoftwareUpdateServiceUntil(DateTime softwareUpdateServiceUntil)
   {
     return setSoftwareUpdateServiceUntil(PbOptional.of(softwareUpdateServiceUntil));
   }
   
   // #########################
   // # Methods
   // #########################
   
   public AnfeIpcxLicenseAndStatus build()
   {
     // Each call makes a new instance from the current field values, so setter calls after build
     // do not affect instances that were already built.
     return new AnfeIpcxLicenseAndStatus(this);
   }
   
			/**
			 * Builds first, so the result matches what the built instance would store with the
			 * same options.
			 */
			public PbStore store(PbStoreOptions storeOptions)
			{
     return build().store(storeOptions);
			}
			
			/**
			 * Builds a temporary instance on every call, so the hash follows the builder's current
			 * state and changes after any setter call.
			 */
			@Override
			public int hashCode()
			{
     return build().hashCode();
			}
   
			/**
			 * Two builders are equal when the instances they would build are equal field by field.
			 */
			@Override
			public boolean equals(Object obj)
			{
     if (this == obj) { return true; }
     if (!(obj instanceof Builder)) { return false; }
      
     Builder other = (Builder)obj;
     return build().equals(other.build());
			}
   
			@Override
			public String toString()
			{
     return build().toString();
			}
  }
  
  
  /**
   * Each constant maps a scalar field to its key in the store. Restore and store both look keys up
   * here, so changing a string changes the key used in both directions.
   */
  private static enum Values
  implements PbStoreField
  {
    ID("id"),
    STATUS("status"),
    IDENTIFIER("identifier"),
    NAME("name"),
    REQUIRED_SYSTEM_IDS("requiredSystemIds"),
    INVALIDATED_LICENCES("invalidatedLicences"),
    PRODUCTS("products"),
    CONSTRAINTS("constraints"),
    VALID_FROM("validFrom"),
    VALID_UNTIL("validUntil"),
    SOFTWARE_UPDATE_SERVICE_UNTIL("softwareUpdateServiceUntil");
    
    private final PbStoreAddress address;
    
    private Values(String address)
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
   * Keys for fields kept as nested stores rather than values; facilities is the only one.
   */
  private static enum Stores
  implements PbStoreField
  {
    FACILITIES("facilities");
    
    private final PbStoreAddress address;
    
    private Stores(String address)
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
  
  // ############################
  // # Instance
  // ############################
  
  private final CsObjectRecordName        id;
  private final String                    status;
  private final String                    identifier;
  private final PbOptional<String>        name;
  private final String                    requiredSystemIds;
  private final String                    invalidatedLicences; 
  private final String                    products;
  private final AnfeIpcxLicFacilityTable  facilities;
  private final String                    constraints;
		private final PbOptional<DateTime>    validFrom;
  private final PbOptional<DateTime>    validUntil;
  private final PbOptional<DateTime>    softwareUpdateServiceUntil;
  
  /**
   * Filled lazily by hashCode; zero means it has not been computed yet.
   */
  private int hash;
  
  
  /**
   * Copies the builder's current references, checking only the builder itself for null, so fields
   * keep whatever values the builder holds.
   */
  public AnfeIpcxLicenseAndStatus(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");
    
    this.id        = builder.id;
    this.status    = builder.status;
    this.identifier = builder.identifier;
    this.name      = builder.name;
    this.requiredSystemIds = builder.requiredSystemIds;
    this.invalidatedLicences = builder.invalidatedLicences;
    this.products  = builder.products;
    this.facilities = builder.facilities;
    this.constraints                 = builder.constraints;
    this.validFrom                   = builder.validFrom;
    this.validUntil                  = builder.validUntil;
    this.softwareUpdateServiceUntil  = builder.softwareUpdateServiceUntil;
  }
  
  
  public CsObjectRecordName getId()
		{
    return this.id;
		}

		public String getStatus()
		{
    return status;
		}
  
		public String getIdentifier()
		{
    return identifier;
		}
  
		public PbOptional<String> getName()
		{
    return this.name;
		}
  
		public String getRequiredSystemIds()
		{
    return requiredSystemIds;
		}
		
		public String getInvalidatedLicences()
		{
    return invalidatedLicences;
		}
  
		public String getProducts()
		{
    return products;
		}
  
		public AnfeIpcxLicFacilityTable getFacilities()
		{
    return this.facilities;
		}
  
  public String getConstraints()
  {
    return this.constraints;
  }
  
		public PbOptional<DateTime> getValidFrom()
		{
    return this.validFrom;
		}

		public PbOptional<DateTime> getValidUntil()
		{
    return this.validUntil;
		}

  public PbOptional<DateTime> getSoftwareUpdateServiceUntil()
  {
    return this.softwareUpdateServiceUntil;
  }
  
  // ###############################
  // # Methods
  // ###############################
  
  @Override
  public PbStore store(PbStoreOptions storeOptions)
  {
    // Passes ISO_8601 as the date format argument of the two-argument overload.
    return store(storeOptions, AnfeIpcxDateTimeFormat.ISO_8601);
  }
  
		/**
		 * Writes id, identifier, required system ids, invalidated licences, products, facilities
		 * and constraints on every call. Status is written only when non-empty, name only when
		 * present, and each date only when present, as its toString text.
		 */
		public PbStore store(PbStoreOptions storeOptions , AnfeIpcxDateTimeFormat iso )
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    
    storeBuilder.setValue(Values.ID.getAddress(),                id.toString());
    if (!status.isEmpty()) {  storeBuilder.setValue(Values.STATUS.getAddress(),            status); }
    storeBuilder.setValue(Values.IDENTIFIER.getAddress(),        identifier);
    if (name.isPresent()) { storeBuilder.setValue(Values.NAME.getAddress(),            name.get()); }
    
    storeBuilder.setValue(Values.REQUIRED_SYSTEM_IDS.getAddress(),            requiredSystemIds);
    storeBuilder.setValue(Values.INVALIDATED_LICENCES.getAddress(),            invalidatedLicences);
    storeBuilder.setValue(Values.PRODUCTS.getAddress(),            products);
    // facilities.store() takes no arguments, so storeOptions is not passed on to the facility
    // table.
    storeBuilder.setStore(Stores.FACILITIES.getAddress(),         facilities.store());
    storeBuilder.setValue(Values.CONSTRAINTS.getAddress(),         constraints);
    
    if (validFrom.isPresent())   { storeBuilder.setValue(Values.VALID_FROM.getAddress(),        validFrom.get().toString()); }
    if (validUntil.isPresent())   { storeBuilder.setValue(Values.VALID_UNTIL.getAddress(),      validUntil.get().toString()); }
    if (softwareUpdateServiceUntil.isPresent())   { storeBuilder.setValue(Values.SOFTWARE_UPDATE_SERVICE_UNTIL.getAddress(),      softwareUpdateServiceUntil.get().toString()); }

    return storeBuilder.build();
  }
  
  
  /**
   * Starts a builder holding this instance's field values, the way to derive a changed copy.
   */
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }
  
  // ##################################
  // # Object
  // ##################################
  
  @Override
		public int hashCode()
		{
    // Combines all twelve fields in declaration order with the factor 31, starting at 1, so the
    // first step gives 31 * 1 + id.hashCode(). The result is stored in hash after the first
    // computation. A combined result of exactly zero looks the same as the not-computed marker and
    // is recomputed on every call.
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      
      result = 1;
      result = prime * result + id.hashCode();
      result = prime * result + status.hashCode();
      result = prime * result + identifier.hashCode();
      result = prime * result + name.hashCode();
      result = prime * result + requiredSystemIds.hashCode();
      result = prime * result + invalidatedLicences.hashCode();
      result = prime * result + products.hashCode();
      result = prime * result + facilities.hashCode();
      result = prime * result + constraints.hashCode();
      result = prime * result + validFrom.hashCode();
      result = prime * result + validUntil.hashCode();
      result = prime * result + softwareUpdateServiceUntil.hashCode();
      
      hash = result;
    }
    
    return result;
		}
  
  @Override
		public boolean equals(Object obj)
		{
    if (this == obj) { return true; }
    if (!(obj instanceof AnfeIpcxLicenseAndStatus)) { return false; }
    
    AnfeIpcxLicenseAndStatus other = (AnfeIpcxLicenseAndStatus)obj;
    
    // Shortcut only when both hashes are already cached: different cached hashes prove the objects
    // unequal, while equal ones still fall through to the field comparison.
    if ((this.hash != 0) && (other.hash != 0))
    {
      if (this.hash != other.hash) { return false; }
    }
    
    // Compares the same twelve fields that hashCode combines, so equal instances always have equal
    // hashes.
    if (!this.id.equals(other.id)) { return false; }
    if (!this.status.equals(other.status)) { return false; }
    if (!this.identifier.equals(other.identifier)) { return false; }
    if (!this.name.equals(other.name)) { return false; }
    
    if (!this.requiredSystemIds.equals(other.requiredSystemIds)) { return false; }
    if (!this.invalidatedLicences.equals(other.invalidatedLicences)) { return false; }
    if (!this.products.equals(other.products)) { return false; }
    if (!this.facilities.equals(other.facilities)) { return false; }
    if (!this.constraints.equals(other.constraints)) { return false; }
    if (!this.validFrom.equals(other.validFrom)) { return false; }
    if (!this.validUntil.equals(other.validUntil)) { return false; }
    if (!this.softwareUpdateServiceUntil.equals(other.softwareUpdateServiceUntil)) { return false; }
    
    return true;
		}
   
		@Override
		public String toString()
		{
    // Output is the toString of the store built with TO_STRING_INSTANCE options, so fields that
    // store leaves out (an empty status, an absent name or absent dates) are left out here too.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
		}

  
}
