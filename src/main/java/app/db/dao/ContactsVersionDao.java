/*
 * Reads and clears contacts_version. findLatest returns one row through LIMIT 1, or null if the
 * table is empty, and all three default methods forward to it.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.ContactsVersionModel;

@Dao
public interface ContactsVersionDao extends BaseDao<ContactsVersionModel> {

    @Query("delete from contacts_version")
    void deleteAll();

    @Query("select * from contacts_version limit 1")
    public ContactsVersionModel findLatest();

    default ContactsVersionModel get() {
        return findLatest();
    }

    default ContactsVersionModel query() {
        return findLatest();
    }

    default ContactsVersionModel getVersion() {
        return findLatest();
    }
}
