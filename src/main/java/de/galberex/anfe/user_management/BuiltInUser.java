/*
 * Abstract User for built-in users, passing the sort straight to User.
 */
package de.galberex.anfe.user_management;

import de.galberex.base.refcount.ReferenceCountedObjectSort;

public abstract class BuiltInUser extends User {

    protected BuiltInUser (ReferenceCountedObjectSort sort) {
        super (sort);
    }

}
