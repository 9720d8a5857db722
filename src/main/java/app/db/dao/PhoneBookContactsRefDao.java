/*
 * Deletes contact–phone book links from phonebook_contacts_ref, either all of them, all of one
 * book's, or chosen contacts of one book. The defaults only forward.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.PhoneBookContactsRefModel;

import java.util.List;

@Dao
public interface PhoneBookContactsRefDao extends BaseDao<PhoneBookContactsRefModel> {
    @Query("delete from phonebook_contacts_ref")
    void deleteAll();

    /**
     * cid values not linked to pid are ignored; an empty list matches no rows.
     */
    @Query("delete from phonebook_contacts_ref where pid=:pid and cid in(:cids)")
    void deleteByPhoneBookAndIds(int pid, List<Integer> cids);

    @Query("delete from phonebook_contacts_ref where pid=:pid")
    void deleteByPhoneBook(int pid);

    default void deleteByContactIds(int pid, List<Integer> cids) {
        deleteByPhoneBookAndIds(pid, cids);
    }

    default void deleteByPhoneBookId(int pid) {
        deleteByPhoneBook(pid);
    }
}
