/*
 * Holds an immutable, key-sorted set of SMTP client records and converts them to and from the flat
 * object table. Builder.extractFrom reads each SMTP client from a CsObjectTable builder, together
 * with its network stack, TLS stack and X.509 stack, folds them into one record and removes the
 * objects it consumed. insertInto does the reverse: it creates UUID names for any missing stack
 * links, so that each record's client, in-stack, ins-stack and X.509 stack refer to one another.
 * store and restore serialize the records as indexed sub-stores. The Builder collects records
 * keyed by identifier and returns the shared empty instance when it holds none.
 */
package de.galberex.anfe.smtp_clients;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.config.config_status.object.NetworkControllerTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.pb.PbSortSet;
import de.galberex.xzwo.smtp.client.SmtpClient;
import de.galberex.xzwo.smtp.client.SmtpClientOptions;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Data type representing a set of SMTP clients.
 */
public final class SmtpClientRecordTable
	extends PbBaseTreeTable<
		CsObjectRecordName
		, SmtpClientRecord
		, SmtpClientRecordTable.Builder
		, SmtpClientRecordTable
	> {
	// Constants
	
	private static final String UNIQUE_NAME_PREFIX = "SMTP Client ";
	
	/**
	 * Shared by getEmptyInstance and by Builder.copyToTableImpl for empty maps, so every empty
	 * table produced by a builder is this one object.
	 */
	private static final SmtpClientRecordTable EMPTY_INSTANCE = 
		new SmtpClientRecordTable(
			ImmutableSortedMap.of()
		);
	
	// Public Static Methods
	
	public static SmtpClientRecordTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static SmtpClientRecordTable extractFrom(
		CsObjectTable.Builder objectTable
	) {
		// objectTable is modified as a side effect: the clients and stacks that are read into
		// records are removed from it.
		return Builder.extractFrom(objectTable).build();
	}
	
	public static SmtpClientRecordTable copyOf(
		Collection<SmtpClientRecord> collection
	) {
		return Builder.copyOf(collection).build();
	}
	
	public static SmtpClientRecordTable restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	// Private Constructor
	
	private SmtpClientRecordTable(
		ImmutableSortedMap<CsObjectRecordName, SmtpClientRecord> table
	) {
		super(table);
	}
	
	// Public Methods
	
	public PbStore store(
		boolean includeDefaults
		, boolean includePrivateData
	) {
		// Records are written in the key order of the sorted map, each at an address built from
		// its position and the total count. For example, the third of five records is stored at
		// index 2 with size 5.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		int index = 0;
		
		for (SmtpClientRecord record : this.table.values()) {
			storeBuilder.setStore(
				PbStoreAddress.fromIndex(
					index++
					, this.table.size()
				)
				, record.store(
					includeDefaults
					, includePrivateData
				)
			);
		}
		
		return storeBuilder.build();
	}
	
	public void insertInto(
		CsObjectTable.Builder objectTable
		, PbSortSet supportedSorts
	) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		PbArguments.checkNotNull(supportedSorts, "supportedSorts");
		
		for (SmtpClientRecord clientRecord : this) {
			SmtpClientOptions smtpOptions = clientRecord.getSmtpOptions();
			
			// When the SMTP options name no in-stack, the record's network controller name is
			// used, or else a new UUID name, so the InStack built below and the client share that
			// name.
			if (!smtpOptions.getInStackName().isPresent()) {
				smtpOptions = smtpOptions
					.newBuilder()
					.setInStackName(
						clientRecord
							.getNetworkControllerName()
							.orElse(CsObjectRecordName.newUuidInstance())
					)
					.build();
			}
			
			// The TLS stack name is filled in the same way, so the InsStack built below takes the
			// name the client points to.
			if (!smtpOptions.getInsStackName().isPresent()) {
				smtpOptions = smtpOptions
					.newBuilder()
					.setInsStackName(CsObjectRecordName.newUuidInstance())
					.build();
			}
			
			SmtpClient.Builder clientBuilder = SmtpClient.Builder.newInstance(
				clientRecord.getIdentifier().orElse(CsObjectRecordName.newUuidInstance())
				, smtpOptions
			);
			
			clientBuilder.setComment(clientRecord.getComment());
			// The client is marked as fallback when the SmtpClient sort is not in supportedSorts.
			clientBuilder.setFallback(!supportedSorts.contains(SmtpClient.SORT));
			
			// The name was filled in above, so this in-stack carries the name the client refers
			// to, with the record's network options converted to stack options.
			InStack.Builder inStackBuilder = InStack.Builder.newInstance(
				smtpOptions.getInStackName().orElse(CsObjectRecordName.newUuidInstance())
				, clientRecord.getNetworkStackOptions().toXzwo()
			);
			
			// replace overwrites any in-stack of the same name, so when several records share a
			// network controller name, the last record processed decides that stack's options.
			objectTable.inStacks().replace(inStackBuilder.build());
			
			InsStackOptions insStackOptions = clientRecord.getNetworkTlsStackOptions().toXzwo();
			
			// This ensures the TLS options name an X.509 stack, so the get() on that name below
			// always has a value.
			if (!insStackOptions.getCryX509StackName().isPresent()) {
				insStackOptions = insStackOptions
					.newBuilder()
					.setCryX509StackName(CsObjectRecordName.newUuidInstance())
					.build();
			}
			
			InsStack.Builder insStackBuilder = InsStack.Builder.newInstance(
				smtpOptions.getInsStackName().orElse(CsObjectRecordName.newUuidInstance())
				, insStackOptions
			).setComment(clientRecord.getComment());
			
			// The X.509 options come from the record's TLS options when they can be converted, and
			// otherwise from the default instance.
			PbOptional<CryX509StackOptions> cryX509Options = clientRecord.getNetworkTlsStackOptions().tryToXzwoCryX509StackOptions();
			
			CryX509Stack cryX509Stack = CryX509Stack.Builder.newInstance(
				insStackOptions.getCryX509StackName().get()
				, cryX509Options.orElse(CryX509StackOptions.getDefaultInstance())
			).setComment(clientRecord.getComment()).build();
			
			// The X.509 stack is written before the TLS stack that names it, and both are written
			// before the client that uses them.
			objectTable.cryX509Stacks().replace(cryX509Stack);
			
			objectTable.insStacks().replace(insStackBuilder.build());
			objectTable.smtpClients().replace(clientBuilder.build());
		}
	}
	
	/**
	 * Records without a network controller name are skipped. Each other record writes a controller
	 * with its stack options and comment, replacing any controller of the same name, so records
	 * that share a name leave the options of the last one iterated.
	 */
	public void insetNetworkContollers(NetworkControllerTable.Builder networkControllerTable) {
		PbArguments.checkNotNull(networkControllerTable, "networkControllerTable");
		
		for (SmtpClientRecord smtpClientRecord : this) {
			if (!smtpClientRecord.getNetworkControllerName().isPresent()) {
				continue;
			}
			
			NetworkController networkController = NetworkController.Builder.newInstance(
				smtpClientRecord.getNetworkControllerName().get()
			)
				.setConfig(smtpClientRecord.getNetworkStackOptions())
				.setComment(smtpClientRecord.getComment())
				.build();
			
			networkControllerTable.replace(networkController);
		}
	}
	
	/**
	 * Tries "SMTP Client 1", "SMTP Client 2" and so on, returning the first name not used as any
	 * record's comment. With comments "SMTP Client 1" and "SMTP Client 3" it returns "SMTP Client
	 * 2". Each candidate scans all records, and the loop ends because there are only finitely many
	 * records.
	 */
	public String getUniqueComment() {
		String newComment;
		
		for (int i = 1; ; ++i) {
			newComment = UNIQUE_NAME_PREFIX + i;
			
			if (!containsComment(newComment)) {
				return newComment;
			}
		}
	}
	
	private boolean containsComment(String comment) {
		for (SmtpClientRecord client : this) {
			if (client.getComment().equals(comment)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		// Uses store without defaults or private data, so private data does not appear in the
		// text.
		return this.store(false, false).toString();
	}
	
	// Overridden Methods
	
	@Override
	protected SmtpClientRecordTable copyOfImpl(
		ImmutableSortedMap<CsObjectRecordName, SmtpClientRecord> table
	) {
		return new SmtpClientRecordTable(table);
	}
	
	@Override
	protected Builder copyToBuilderImpl(
		ImmutableSortedMap<CsObjectRecordName, SmtpClientRecord> table
	) {
		return new Builder(table);
	}
	
	// Public Static Final Classes
	
	public static final class Builder
		extends PbBaseTreeTable.Builder<
			CsObjectRecordName													
			, SmtpClientRecord
			, SmtpClientRecordTable
			, Builder
		> {
		
		// Public Static Methods
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(Collection<SmtpClientRecord> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(SmtpClientRecordTable source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			for (PbStore subStore : store.stores()) {
				// Each sub-store becomes one record, keyed in the builder by that record's
				// identifier.
				SmtpClientRecord record = SmtpClientRecord.restore(subStore);
				
				builder.add(record);
			}
			
			return builder;
		}
		
		/**
		 * For each SMTP client, this builds a record from the client and its linked stacks. It
		 * then removes the client, its TLS stack, any X.509 stack left unreferenced, and each
		 * in-stack it used from objectTable.
		 */
		public static Builder extractFrom(CsObjectTable.Builder objectTable) {
			PbArguments.checkNotNull(objectTable, "objectTable");
			
			Builder builder = newInstance();
			
			List<CsObjectRecordName> smtpClientNames = new LinkedList<>();
			List<CsObjectRecordName> inStackNames = new LinkedList<>();
			
			for (SmtpClient client : objectTable.smtpClients()) {
				client = client.newBuilder().build();
				
				SmtpClientRecord.Builder recordBuilder = SmtpClientRecord.Builder.newInstance();
				
				recordBuilder.setIdentifier(client.getName());
				// A client without a comment gets the empty string as its comment.
				recordBuilder.setComment(client.getComment().orElse(""));
				recordBuilder.setSmtpOptions(client.getConfig());
				
				// Without an in-stack name, the record gets default controller options and no
				// controller name. When the name points to no existing in-stack, it gets options
				// converted from the default InOptions, again without a controller name.
				if (!client.getConfig().getInStackName().isPresent()) {
					recordBuilder.setNetworkStackOptions(NetworkControllerOptions.getDefaultInstance());
				} else {
					PbOptional<InStack> inStack = objectTable.inStacks().get(client.getConfig().getInStackName().get());
					
					if (!inStack.isPresent()) {
						recordBuilder.setNetworkStackOptions(
							NetworkControllerOptions.fromXzwo(InOptions.getDefaultInstance())
						);
					} else {
						// Only when the in-stack exists does the record keep its name as the
						// network controller name, and insertInto later reuses that name for the
						// in-stack.
						recordBuilder.setNetworkControllerName(client.getConfig().getInStackName());
						recordBuilder.setNetworkStackOptions(
							NetworkControllerOptions.fromXzwo(inStack.get().getConfig())
						);
						
						// Clients on one network controller share its stack, so stacks are removed
						// only after the loop.
						if (!inStackNames.contains(inStack.get().getName())) {
							inStackNames.add(inStack.get().getName());
						}
					}
				}
				
				PbOptional<InsStack> insStack = objectTable.insStacks().get(client.getConfig().getInsStackName());
				
				if (insStack.isPresent()) {
					// The TLS stack is removed before the check below, so it no longer counts as a
					// reference to its X.509 stack.
					objectTable.insStacks().remove(insStack.get().getName());
					
					PbOptional<CryX509Stack> cryX509Stack = objectTable.cryX509Stacks().get(
						insStack.get().getConfig().getCryX509StackName()
					);
					
					if (cryX509Stack.isPresent()) {
						recordBuilder.setNetworkTlsStackOptions(
							NetworkSecurityProfileOptions.fromXzwoOptions(
								insStack.get().getConfig()
								, cryX509Stack.get().getConfig()
								, PbOptional.empty()
							)
						);
						
						if (!objectTable.cryX509Stacks().hasReferencingObjects(cryX509Stack.get())) {
							objectTable.cryX509Stacks().remove(cryX509Stack.get().getName());
						}
					} else {
						// When the named X.509 stack is absent, the TLS options are built from the
						// ins-stack config alone.
						recordBuilder.setNetworkTlsStackOptions(
							NetworkSecurityProfileOptions.fromXzwoOptions(
								insStack.get().getConfig()
								, PbOptional.empty()
							)
						);
					}
				} else {
					// A client whose TLS stack is missing gets the default security profile
					// options.
					recordBuilder.setNetworkTlsStackOptions(
						NetworkSecurityProfileOptions.getDefaultInstance()
					);
				}

				smtpClientNames.add(client.getName());
				
				builder.add(recordBuilder.build());
			}
			
			// Clients are removed only after the loop finishes, because the loop iterates over
			// objectTable.smtpClients().
			for (CsObjectRecordName smtpClientName : smtpClientNames) {
				objectTable.smtpClients().remove(smtpClientName);
			}
			
			// Names were added without duplicates, so each shared in-stack is removed once.
			for (CsObjectRecordName inStackName : inStackNames) {
				objectTable.inStacks().remove(inStackName);
			}
			
			return builder;
		}
		
		// Private Constructor
		
		private Builder() {
			super();
		}
		
		private Builder(
			Collection<SmtpClientRecord> collection
		) {
			super(collection);
		}

		private Builder(
			SmtpClientRecordTable source
		) {
			super(source);
		}
		
		private Builder(
			ImmutableSortedMap<CsObjectRecordName, SmtpClientRecord> source
		) {
			super(source);
		}
		
		// Public Methods
		
		public void replaceNetworkControllerOptions(NetworkControllerTable networkControllerTable) {
			PbArguments.checkNotNull(networkControllerTable, "networkControllerTable");
			
			for (SmtpClientRecord smtpClientRecord : this) {
				// Records whose controller name is absent or not found in the table are left
				// unchanged. The others take that controller's config as their network stack
				// options.
				PbOptional<NetworkController> networkController = networkControllerTable.get(
					smtpClientRecord.getNetworkControllerName()
				);
				
				if (!networkController.isPresent()) {
					continue;
				}
				
				smtpClientRecord = smtpClientRecord
					.newBuilder()
					.setNetworkStackOptions(networkController.get().getConfig())
					.build();
				
				// replace is keyed by the record's identifier, so the updated record takes the
				// place of the old one.
				this.replace(smtpClientRecord);
			}
		}
		
		// Overridden Methods
		
		@Override
		protected CsObjectRecordName extractKey(SmtpClientRecord value) {
			PbArguments.checkNotNull(value, "value");
			// A record without an identifier is keyed by a new UUID name, so such records do not
			// collide with one another.
			return value.getIdentifier().orElse(CsObjectRecordName.newUuidInstance());
		}
		
		@Override
		protected Builder copyOfImpl(
			SortedMap<CsObjectRecordName, SmtpClientRecord> table
		) {
			return new Builder(
				ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected SmtpClientRecordTable copyToTableImpl(
			TreeMap<CsObjectRecordName, SmtpClientRecord> table
		) {
			PbArguments.checkNotNull(table, "table");
			
			if (table.isEmpty()) {
				return getEmptyInstance();
			}
			
			// copyOfSorted keeps the TreeMap's ordering for the immutable table.
			return new SmtpClientRecordTable(
				ImmutableSortedMap.copyOfSorted(table));
		}
		
	}
	
}
