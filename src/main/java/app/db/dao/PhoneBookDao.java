/*
 * Declares Room queries over the phonebook table. They filter by permission level, by whether
 * member_select is 'sel_all', and in most cases by id above 0, and several of the list queries
 * sort by sortOrder. The default methods add no logic of their own: each forwards a caller-facing
 * name to exactly one of these queries. Changing a query therefore changes every alias that points
 * to it, and several aliases share the same query.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.PhoneBookModel;

import java.util.List;

@Dao
public interface PhoneBookDao extends BaseDao<PhoneBookModel> {
    /**
     * Deletes every row with id -2 or above, so rows with id -3 or lower are kept.
     */
    @Query("delete from phonebook where id>-3")
    void deleteUserEntries();

    @Query("select * from phonebook where member_select='sel_all' and permission=2 and id>0")
    List<PhoneBookModel> getSelectAll();

    @Query("select * from phonebook where (permission=2 or member_select='sel_all') and id>0 order by sortOrder")
    List<PhoneBookModel> getAllVisible();

    /**
     * permission>0 admits any positive level, while the =2 filters match level 2 only.
     */
    @Query("select * from phonebook where member_select='sel_all' and permission>0 and id>0")
    List<PhoneBookModel> getSelectAllVisibleEntries();

    @Query("select count(*) from phonebook where id>0 and permission=2 ")
    int countPermitted();

    @Query("select count(*) from phonebook where permission=2 and id>0")
    int countPermittedIds();

    /**
     * Unlike the list queries, this count has no id filter, so sel_all rows with id 0 or below are
     * counted too.
     */
    @Query("select count(*) from phonebook where member_select='sel_all' and permission>0")
    int countSelectAllVisible();

    @Query("select * from phonebook where permission=2 and id>0 order by sortOrder")
    List<PhoneBookModel> getPermitted();

    /**
     *         不包含所有通讯录
     */
    @Query("select * from phonebook where permission=2 and member_select!='sel_all' and id>0 order by sortOrder")
    List<PhoneBookModel> getPermittedExceptSelectAll();

    /**
     * This count also has no id filter, so it includes sel_all rows at level 2 whatever their id.
     */
    @Query("select count(*) from phonebook where member_select='sel_all' and permission=2")
    int countSelectAllPermitted();

    @Query("select * from phonebook where permission>0 and id>0 order by sortOrder")
    List<PhoneBookModel> getVisible();

    /**
     * select all phonebook and the selected phonebooks of the contact
     */
    @Query("select DISTINCT t1.* from phonebook t1 left join phonebook_contacts_ref t2 where (t2.cid=:cid and t1.id=t2.pid and t1.id>0) or t1.member_select='sel_all' order by sortOrder")
    List<PhoneBookModel> getVisibleForContact(int cid);

    @Query("select * from phonebook where id=:id")
    PhoneBookModel getById(int id);

    /**
     * Matches name exactly and yields null when no row has it.
     */
    @Query("select * from phonebook where name=:name")
    PhoneBookModel getByName(String name);

    // The names callers use for the queries above.

    default List<PhoneBookModel> queryAll() {
        // queryAll yields phone books that are permitted at level 2 or marked sel_all, with id
        // above 0, in sortOrder.
        return getAllVisible();
    }

    default List<PhoneBookModel> queryMgrPhoneBooks() {
        return getPermitted();
    }

    default List<PhoneBookModel> getManagedPhoneBooks() {
        return getPermitted();
    }

    default List<PhoneBookModel> queryViewPhoneBooks() {
        return getSelectAllVisibleEntries();
    }

    default List<PhoneBookModel> getVisiblePhoneBooks() {
        return getVisible();
    }

    default PhoneBookModel queryById(int id) {
        return getById(id);
    }

    default int count() {
        // Counts only level-2 rows with id above 0, the same condition getPersonalCount uses.
        return countPermitted();
    }

    default void deleteAll() {
        deleteUserEntries();
    }

    default List<PhoneBookModel> queryByPermission() {
        return getPermittedExceptSelectAll();
    }

    default List<PhoneBookModel> queryOfGroup() {
        return getSelectAll();
    }

    /**
     * The phone books the contact with this id belongs to.
     */
    default List<PhoneBookModel> queryByType(int contactId) {
        return getVisibleForContact(contactId);
    }

    default PhoneBookModel queryByNumber(String name) {
        // Looks up by the name column, not by any number.
        return getByName(name);
    }

    default int countRead() {
        // countRead counts sel_all rows with any positive permission, and countNotRead counts
        // sel_all rows at level 2 only.
        return countSelectAllVisible();
    }

    default int countNotRead() {
        return countSelectAllPermitted();
    }

    default int getPersonalCount() {
        return countPermittedIds();
    }
}
