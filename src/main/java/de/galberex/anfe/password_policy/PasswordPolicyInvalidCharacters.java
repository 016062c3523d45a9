package de.galberex.anfe.password_policy;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Ein {@code PasswordPolicyInvalidCharacters} beschreibt zeichenkettenbasierte Passwortanforderungen durch Angabe eines Zeichenkettenwertes, welcher Zeichen enthält, welche Passwortkomponenten nicht enthalten dürfen. Optional können zusätzlich ASCII Steuerzeichen genannt werden.
 */
public final class PasswordPolicyInvalidCharacters {
	
	private static enum Values implements PbStoreField {
		CONTROL_CHARACTERS("controlCharacters"),
		INVALID_CHARACTERS("invalidCharacters");
		
		private final PbStoreAddress address;
		
		private Values(String address) {
			
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	private static final String CONTROL_CHARACTERS_STRING;
	
	static {
		final StringBuilder builder = new StringBuilder();
		
		// Builds the 33 ASCII control characters: 0x00 to 0x1F (32 chars) here, plus DEL (0x7F)
		// appended below.
		for (char i = 0; i < 0x20; i++) {
			builder.append(i);
		}
		
		builder.append((char) 0x7f);
		
		CONTROL_CHARACTERS_STRING = builder.toString();
	}
	
	/**
	 * Declared after CONTROL_CHARACTERS_STRING's static block; static initialisation runs in
	 * textual order, so this instance is built after that string is set.
	 */
	private static final PasswordPolicyInvalidCharacters DEFAULT_INSTANCE = new PasswordPolicyInvalidCharacters(true, "");
	
	/**
	 * Liefert die Standardeinstellungen ({@link #isControlCharacters() controlCharacters} für ASCII Steuerzeichen und {@link #getInvalidCharacters() invalidCharacters} für einen leeren Zeichensatz).
	 * 
	 * @return {@code PasswordPolicyInvalidCharacters} mit Standardeinstellungen.
	 */
	public static PasswordPolicyInvalidCharacters getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Erzeugt ein neues {@code PasswordPolicyInvalidCharacters}.
	 * 
	 * @param controlCharacters
	 * 		Wenn {@code true}, dürfen ASCII Steuerzeichen nicht in den Passwortkomponenten enthalten sein.
	 * @param invalidCharacters
	 * 		Die verbotenen Zeichen.
	 * @return
	 * 		Neues {@code PasswordPolicyInvalidCharacters}.
	 */
	public static PasswordPolicyInvalidCharacters newInstance(boolean controlCharacters, String invalidCharacters) {
		// Returns the shared default instead of a new object when both values match it. Callers
		// must not rely on identity; equals and hashCode treat equal values alike.
		if(DEFAULT_INSTANCE.isControlCharacters() == controlCharacters) {
			// A null invalidCharacters gives false here and then fails the null check in the
			// constructor.
			if(DEFAULT_INSTANCE.getInvalidCharacters().equals(invalidCharacters)) {
				return DEFAULT_INSTANCE;
			}
		}
		
		return new PasswordPolicyInvalidCharacters(controlCharacters, invalidCharacters);
	}
	
	/**
	 * Erzeugt ein neues {@code PasswordPolicyInvalidCharacters} auf Basis eines {@link Store}-Objektes.
	 * 
	 * @param store
	 * 		Ein {@code Store}-Objekt.
	 * @return
	 * 		Neues {@code PasswordPolicyInvalidCharacters}.
	 * @throws PbRestorationException
	 * 		Falls die Wiederherstellung fehlgeschlagen ist.
	 */
	public static PasswordPolicyInvalidCharacters restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		
		// Both addresses are required; a store missing either one fails restore instead of using a
		// default.
		final PbOptional<Boolean> controlCharacters = store.getValueBool(Values.CONTROL_CHARACTERS.getAddress());
		
		if (!controlCharacters.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.CONTROL_CHARACTERS.getAddress());
		}
		
		final PbOptional<String> invalidCharacters = store.getValue(Values.INVALID_CHARACTERS.getAddress());
		
		if (!invalidCharacters.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.INVALID_CHARACTERS.getAddress());
		}
		
		// Bypasses the shared default, so a restored default-equal policy is a separate, equal
		// instance.
		return new PasswordPolicyInvalidCharacters(controlCharacters.get(), invalidCharacters.get());
	}
	
	private final boolean controlCharacters;
	private final String invalidCharacters;
	/**
	 * Lazily cached hash; 0 means "not yet computed". A real hash of 0 is recomputed on each call,
	 * which stays correct. The race on this field is benign because the result is deterministic.
	 */
	private int hash;
	
	private PasswordPolicyInvalidCharacters(boolean controlCharacters, String invalidCharacters) {
		super();
		
		PbArguments.checkNotNull(invalidCharacters, "invalidCharacters");
		
		this.controlCharacters = controlCharacters;
		this.invalidCharacters = invalidCharacters;
	}
	
	/**
	 * Liefert die Einstellung für ASCII Steuerzeichen.
	 * 
	 * @return
	 * 		Wenn {@code true}, dürfen ASCII Steuerzeichen in den Passwortkomponenten NICHT enthalten sein.
	 */
	public boolean isControlCharacters() {
		return controlCharacters;
	}
	
	/**
	 * Liefert die verbotenen Zeichen.
	 * 
	 * @return
	 * 		Ein String, welcher für jedes zu verbietende Zeichen ein Zeichen enthält.
	 */
	public String getInvalidCharacters() {
		return invalidCharacters;
	}
	
	/**
	 * Konvertiert {@code this} in ein {@link Store}-Objekt.
	 * 
	 * @return
	 * 		Das korrespondierende {@code Store}-Objekt.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValueBool(Values.CONTROL_CHARACTERS.getAddress(), controlCharacters);
		storeBuilder.setValue(Values.INVALID_CHARACTERS.getAddress(), invalidCharacters);
		
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		
		if(result == 0) {
			final int prime = 0x1f;
			
			result = 1;
			
			result = prime * result + Booleans.hashCode(controlCharacters);
			result = prime * result + invalidCharacters.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		
		if(!(obj instanceof PasswordPolicyInvalidCharacters)) {
			return false;
		}
		
		final PasswordPolicyInvalidCharacters other = (PasswordPolicyInvalidCharacters) obj;
		
		// Shortcut only when both hashes are already cached and differ; equal hashes still fall
		// through to the field comparisons.
		if(((hash != 0) && (other.hash != 0)) && (hash != other.hash)) {
			return false;
		}
		
		if(controlCharacters != other.controlCharacters) {
			return false;
		}
		
		if(!invalidCharacters.equals(other.invalidCharacters)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// The string form follows store(), so it changes if the stored addresses or values change.
		return store().toString();
	}
	
	/**
	 * Liefert eine JNI-kompatible Zeichenkettendarstellung der Einstellungen.
	 * 
	 * @return
	 * 		Die durch {@link #isControlCharacters() controlCharacters} und {@link #getInvalidCharacters() invalidCharacters} bestimmte Zeichenkette.
	 */
	public String toJni() {
		if (controlCharacters) {
			// Control characters go first, then the configured ones. With the default instance
			// this yields exactly the 33 control characters. Duplicates between the two parts are
			// not removed.
			return CONTROL_CHARACTERS_STRING + invalidCharacters;
		} else {
			return invalidCharacters;
		}
	}
}
