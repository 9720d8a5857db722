/*
 * Declares the Room queries for the contacts table, plus the phone book link table and phone book
 * table where a query joins them. It also holds one query that writes links into
 * phonebook_contacts_ref. The file has two layers. The @Query methods hold the SQL. The default
 * methods at the end only forward to them under the names callers use, and several names reach the
 * same query. Nothing is shared between calls; each method runs one statement through Room.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.ContactsModel;

import java.util.List;

/**
 * Queries that LEFT JOIN phonebook_contacts_ref and phonebook then test t3.permission in WHERE. A
 * contact with no link has a NULL permission, so it is dropped unless an OR branch such as
 * contactsType=-1 admits it.
 */
@Dao
public interface ContactsDao extends BaseDao<ContactsModel> {
    /**
     * Removes rows of every contactsType and dataType; it does not touch phonebook_contacts_ref.
     */
    @Query("delete from contacts")
    void deleteAll();

    /**
     * Deletes every row of the type whatever its dataType, unlike deleteOwnByType, which removes
     * only dataType 0.
     */
    @Query("delete from contacts where contactsType =:contactsType")
    void deleteByContactsType(int contactsType);

    //getAll
    @Query("select id,contactsType,displayName,displayNameAcronym,sortLetters,favorite from contacts")
    List<ContactsModel> getAll();

    //findContactsById
    @Query("select * from contacts where id=:id and contactsType =:contactsType")
    ContactsModel findByIdAndType(int id, int contactsType);

    //findContactsId by Favorite
    @Query("select DISTINCT t1.id from contacts t1 where t1.favorite=1 and t1.contactsType =:contactsType and t1.id in (:ids)")
    List<Integer> findFavoriteIds(List<Integer> ids, int contactsType);

    //findContactsByType
    @Query("select id,contactsType,displayName,displayNameAcronym,sortLetters,favorite from contacts where contactsType = :contactsType")
    List<ContactsModel> findByContactsType(int contactsType);

    //updateById
    @Query("update contacts set favorite=:favorite where contactsType =:contactsType and id =:id")
    public void updateFavoriteById(int favorite, int contactsType, int id);

    //clear all favorites
    @Query("update contacts set favorite=0")
    void clearFavorites();

    // count favorites with contactsType -1
    @Query("SELECT COUNT(id) FROM contacts WHERE contactsType =-1 and favorite=1")
    int countSystemFavorites();

    // count permitted favorites
    @Query("select count(DISTINCT t1.id) from contacts t1 left join phonebook_contacts_ref t2 on t1.id=t2.cid left join phonebook t3 on t2.pid=t3.id where t3.permission>0 and t1.favorite=1 and t1.contactsType=0")
    int countPermittedFavorites();

    // count favorite contacts
    @Query("select DISTINCT count(*) from contacts where favorite=1")
    int countFavorites();


    //update by ids
    @Query("update contacts set favorite=1 where contactsType =:contactsType and id in(:ids)")
    public void setFavoriteByIds(List<Integer> ids, int contactsType);


    //deleteById
    @Query("delete from contacts where contactsType =:contactsType and id =:id")
    public void deleteByTypeAndId(int contactsType, int id);

    // delete contact
    @Query("delete from contacts where dataType =1 and contactsType =:contactsType and (mobile =:number OR mobile2 =:number OR businessnum =:number OR businessnum2 =:number OR homenum =:number OR homenum2 =:number OR othernum =:number OR businessfax =:number OR homefax =:number)")
    void deleteByNumber(int contactsType, String number);

    //delete by type where dataType is 0
    @Query("delete from contacts where contactsType =:contactsType and dataType =0")
    public void deleteOwnByType(int contactsType);

    //delete by type and ids
    @Query("delete from contacts where contactsType =:contactsType and id in (:ids)")
    public void deleteByTypeAndIds(int contactsType, List<Integer> ids);

    /**
     * Counts dataType 0 rows across all contactsType values.
     */
    @Query("SELECT COUNT(id) FROM contacts where dataType=0")
    int countOwnContacts();

    /**
     * Counts rows of one type across all dataType values.
     */
    @Query("SELECT COUNT(id) FROM contacts WHERE contactsType =:contactsType")
    int countByContactsType(int contactsType);

    //find full permission contacts
    @Query("select DISTINCT t1.id,t1.contactsType,t1.displayName,t1.displayNameAcronym,t1.sortLetters,t1.favorite from contacts t1 left join phonebook_contacts_ref t2 on t1.id=t2.cid left join phonebook t3 on t2.pid=t3.id where t3.permission=2")
    List<ContactsModel> findFullPermissionContacts();

    //find permitted contacts
    @Query("select DISTINCT t1.id,t1.contactsType,t1.displayName,t1.displayNameAcronym,t1.sortLetters ,t1.favorite from contacts t1 left join phonebook_contacts_ref t2 on t1.id=t2.cid left join phonebook t3 on t2.pid=t3.id where t3.permission>0")
    List<ContactsModel> findPermittedContacts();

    //find permitted favorites
    @Query("select DISTINCT t1.id,t1.contactsType,t1.displayName,t1.displayNameAcronym,t1.sortLetters,t1.favorite from contacts t1 left join phonebook_contacts_ref t2 on t1.id=t2.cid left join phonebook t3 on t2.pid=t3.id where t3.permission>0 and t1.favorite=1 and t1.contactsType=0")
    List<ContactsModel> findPermittedFavorites();

    //find favorites with contactsType -1
    @Query("SELECT t1.id,t1.contactsType,t1.displayName,t1.displayNameAcronym,t1.sortLetters,t1.favorite FROM contacts t1 WHERE t1.contactsType =-1 and t1.favorite=1")
    List<ContactsModel> findSystemFavorites();

    //find all favorites
    @Query("select DISTINCT t1.id,t1.contactsType,t1.displayName,t1.displayNameAcronym,t1.sortLetters,t1.favorite from contacts t1 where t1.favorite=1")
    List<ContactsModel> findFavorites();


    //find permitted contacts of a phone book
    @Query("select DISTINCT t1.id,t1.contactsType,t1.displayName,t1.displayNameAcronym,t1.sortLetters,t1.favorite from contacts t1 left join phonebook_contacts_ref t2 on t1.id=t2.cid left join phonebook t3 on t2.pid=t3.id where t3.permission>0 and t3.id=:phoneBookId and t1.contactsType=0 and t1.dataType=0")
    List<ContactsModel> findByPhoneBook(int phoneBookId);

    /**
     * searchFor is used as the LIKE pattern unchanged, so wildcards must come from the caller;
     * "123" without % matches only a number equal to 123. Ascending contactsType puts a -1 match
     * before a 0 match, and Room returns null when no row matches.
     */
    @Query("SELECT * FROM contacts WHERE (mobile LIKE :searchFor OR mobile2 LIKE :searchFor OR businessnum LIKE :searchFor OR businessnum2 LIKE :searchFor OR homenum LIKE :searchFor OR homenum2 LIKE :searchFor OR othernum LIKE :searchFor OR businessfax LIKE :searchFor OR homefax LIKE :searchFor ) and dataType = 0 order by contactsType asc limit 1")
    ContactsModel findFirstMatch(String searchFor);

    /**
     * A contactsType -1 row passes with no link, because NULL>0 is NULL and NULL OR true is true.
     */
    @Query("SELECT t1.* FROM contacts t1 left join phonebook_contacts_ref t2 on t1.id=t2.cid left join phonebook t3 on t2.pid=t3.id WHERE (t1.mobile LIKE :searchFor OR t1.mobile2 LIKE :searchFor OR t1.businessnum LIKE :searchFor OR t1.businessnum2 LIKE :searchFor OR t1.homenum LIKE :searchFor OR t1.homenum2 LIKE :searchFor OR t1.othernum LIKE :searchFor OR t1.businessfax LIKE :searchFor OR t1.homefax LIKE :searchFor ) and t1.dataType = 0 and (t3.permission>0 or t1.contactsType=-1) order by t1.contactsType asc limit 1")
    ContactsModel findFirstPermittedMatch(String searchFor);

    /**
     * Same number match as findFirstMatch but with no dataType filter.
     */
    @Query("SELECT * FROM contacts WHERE (mobile LIKE :searchFor OR mobile2 LIKE :searchFor OR businessnum LIKE :searchFor OR businessnum2 LIKE :searchFor OR homenum LIKE :searchFor OR homenum2 LIKE :searchFor OR othernum LIKE :searchFor OR businessfax LIKE :searchFor OR homefax LIKE :searchFor ) order by contactsType asc limit 1")
    ContactsModel findFirstAnyMatch(String searchFor);

    /**
     * Descending order returns the highest contactsType first, so a 0 match wins over a -1 match.
     */
    @Query("SELECT * FROM contacts WHERE (mobile LIKE :searchFor OR mobile2 LIKE :searchFor OR businessnum LIKE :searchFor OR businessnum2 LIKE :searchFor OR homenum LIKE :searchFor OR homenum2 LIKE :searchFor OR othernum LIKE :searchFor OR businessfax LIKE :searchFor OR homefax LIKE :searchFor ) and dataType = 0 order by contactsType desc limit 1")
    ContactsModel findLastMatch(String searchFor);

    /**
     * DISTINCT collapses the repeat rows a contact gets when it is linked to several phone books.
     * LIMIT 200 caps the result after that.
     */
    @Query("SELECT DISTINCT t1.id, t1.contactsType, t1.displayname, t1.sortLetters, t1.displayNamePinyin, t1.displayNameAcronym, t1.displayNamePinyinPosition, t1.mobile, t1.mobile2, t1.businessnum, t1.businessnum2, t1.homenum, t1.homenum2, t1.othernum, t1.businessfax, t1.homefax, t1.company, t1.email ,t1.favorite FROM contacts t1 left join phonebook_contacts_ref t2 on t1.id=t2.cid left join phonebook t3 on t2.pid=t3.id WHERE (t1.mobile LIKE :searchFor OR t1.mobile2 LIKE :searchFor OR t1.businessnum LIKE :searchFor OR t1.businessnum2 LIKE :searchFor OR t1.homenum LIKE :searchFor OR t1.homenum2 LIKE :searchFor OR t1.othernum LIKE :searchFor OR t1.businessfax LIKE :searchFor OR t1.homefax LIKE :searchFor OR t1.displayNamePinyin LIKE :searchFor OR t1.displayNameAcronym LIKE :searchFor OR UPPER(t1.displayName) LIKE :searchFor OR UPPER(t1.company) LIKE :searchFor OR UPPER(t1.email) LIKE :searchFor) and t1.dataType = 0 and (t3.permission>0 or t1.contactsType=-1) limit 200")
    List<ContactsModel> searchPermitted(String searchFor);

    /**
     * Same as searchPermitted without the company and email columns, in the select and in the
     * match.
     */
    @Query("SELECT DISTINCT t1.id, t1.contactsType, t1.displayName, t1.sortLetters, t1.displayNamePinyin, t1.displayNameAcronym, t1.displayNamePinyinPosition, t1.mobile, t1.mobile2, t1.businessnum, t1.businessnum2, t1.homenum, t1.homenum2, t1.othernum, t1.businessfax, t1.homefax ,t1.favorite FROM contacts t1 left join phonebook_contacts_ref t2 on t1.id=t2.cid left join phonebook t3 on t2.pid=t3.id WHERE (t1.mobile LIKE :searchFor OR t1.mobile2 LIKE :searchFor OR t1.businessnum LIKE :searchFor OR t1.businessnum2 LIKE :searchFor OR t1.homenum LIKE :searchFor OR t1.homenum2 LIKE :searchFor OR t1.othernum LIKE :searchFor OR t1.businessfax LIKE :searchFor OR t1.homefax LIKE :searchFor OR t1.displayNamePinyin LIKE :searchFor OR t1.displayNameAcronym LIKE :searchFor  OR UPPER(t1.displayName) LIKE :searchFor) and t1.dataType = 0 and(t3.permission>0 or t1.contactsType=-1) limit 200")
    List<ContactsModel> searchPermittedSimple(String searchFor);

    /**
     * Matches the numeric name columns instead of pinyin, acronym and upper-cased display name.
     */
    @Query("SELECT DISTINCT t1.id, t1.contactsType, t1.displayName, t1.sortLetters, t1.displayNamePinyin, t1.displayNameAcronym, t1.displayNamePinyinPosition, t1.mobile, t1.mobile2, t1.businessnum, t1.businessnum2, t1.homenum, t1.homenum2, t1.othernum, t1.businessfax, t1.homefax ,t1.favorite FROM contacts t1 left join phonebook_contacts_ref t2 on t1.id=t2.cid left join phonebook t3 on t2.pid=t3.id WHERE (t1.mobile LIKE :searchFor OR t1.mobile2 LIKE :searchFor OR t1.businessnum LIKE :searchFor OR t1.businessnum2 LIKE :searchFor OR t1.homenum LIKE :searchFor OR t1.homenum2 LIKE :searchFor OR t1.othernum LIKE :searchFor OR t1.businessfax LIKE :searchFor OR t1.homefax LIKE :searchFor OR t1.displayNamePinyinNum LIKE :searchFor OR t1.displayNameAcronymNum LIKE :searchFor) and t1.dataType = 0 and (t1.contactsType=-1 or t3.permission>0) limit 200")
    List<ContactsModel> searchPermittedNumericNames(String searchFor);

    /**
     * No join, so there is no permission filter; each contact yields one row.
     */
    @Query("SELECT id, contactsType, displayName, sortLetters, displayNamePinyin, displayNameAcronym, displayNamePinyinPosition, mobile, mobile2, businessnum, businessnum2, homenum, homenum2, othernum, businessfax, homefax ,favorite FROM contacts WHERE (mobile LIKE :searchFor OR mobile2 LIKE :searchFor OR businessnum LIKE :searchFor OR businessnum2 LIKE :searchFor  OR homenum LIKE :searchFor OR homenum2 LIKE :searchFor OR othernum LIKE :searchFor OR businessfax LIKE :searchFor  OR homefax LIKE :searchFor OR displayNamePinyin LIKE :searchFor OR displayNameAcronym LIKE :searchFor  OR UPPER(displayName) LIKE :searchFor) and dataType = 0 limit 200")
    List<ContactsModel> searchAll(String searchFor);

    /**
     * Numeric-column counterpart of searchAll, also with no join.
     */
    @Query("SELECT id, contactsType, displayName, sortLetters,displayNamePinyinNum, displayNameAcronymNum, displayNamePinyinPosition, mobile, mobile2, businessnum, businessnum2, homenum, homenum2, othernum,businessfax,homefax,favorite FROM contacts  WHERE (mobile LIKE :searchFor OR mobile2 LIKE :searchFor OR businessnum LIKE :searchFor OR businessnum2 LIKE :searchFor  OR homenum LIKE :searchFor OR homenum2 LIKE :searchFor OR othernum LIKE :searchFor OR businessfax LIKE :searchFor  OR homefax LIKE :searchFor OR displayNamePinyinNum LIKE :searchFor OR displayNameAcronymNum LIKE :searchFor) and dataType = 0 limit 200")
    List<ContactsModel> searchNumericNames(String searchFor);

    /**
     * searchAll plus company and email, in the select list and in the match.
     */
    @Query("SELECT id, contactsType, displayname, sortLetters, displayNamePinyin, displayNameAcronym, displayNamePinyinPosition, mobile, mobile2, businessnum, businessnum2, homenum, homenum2, othernum, businessfax, homefax, company, email ,favorite FROM contacts WHERE (mobile LIKE :searchFor OR mobile2 LIKE :searchFor OR businessnum LIKE :searchFor OR businessnum2 LIKE :searchFor OR homenum LIKE :searchFor OR homenum2 LIKE :searchFor OR othernum LIKE :searchFor OR businessfax LIKE :searchFor OR homefax LIKE :searchFor OR displayNamePinyin LIKE :searchFor OR displayNameAcronym LIKE :searchFor  OR UPPER(displayName) LIKE :searchFor OR UPPER(company) LIKE :searchFor OR UPPER(email) LIKE :searchFor) and dataType = 0 limit 200")
    List<ContactsModel> searchAllDetailed(String searchFor);

    /**
     * Needs permission 2 rather than >0, and unlike the other permitted searches it applies no
     * dataType filter.
     */
    @Query("select DISTINCT t1.id, t1.contactsType, t1.displayName, t1.sortLetters, t1.displayNamePinyin, t1.displayNameAcronym, t1.displayNamePinyinPosition, t1.mobile, t1.mobile2, t1.businessnum, t1.businessnum2, t1.homenum, t1.homenum2, t1.othernum, t1.businessfax, t1.homefax, t1.company, t1.favorite, t1.email from contacts t1 left join phonebook_contacts_ref t2 on t1.id=t2.cid left join phonebook t3 on t2.pid=t3.id where (t1.mobile LIKE :searchFor OR t1.mobile2 LIKE :searchFor OR t1.businessnum LIKE :searchFor OR t1.businessnum2 LIKE :searchFor OR t1.homenum LIKE :searchFor OR t1.homenum2 LIKE :searchFor OR t1.othernum LIKE :searchFor OR t1.businessfax LIKE :searchFor OR t1.homefax LIKE :searchFor OR t1.displayNamePinyin LIKE :searchFor OR t1.displayNameAcronym LIKE :searchFor OR UPPER(t1.displayName) LIKE :searchFor OR UPPER(t1.company) LIKE :searchFor OR UPPER(t1.email) LIKE :searchFor) and (t3.permission=2 OR t1.contactsType=-1) limit 200")
    List<ContactsModel> searchFullPermission(String searchFor);

    /**
     * No join: permission is not checked, only the given contactsType and dataType 0.
     */
    @Query("SELECT id, contactsType, displayname, sortLetters, displayNamePinyin, displayNameAcronym, displayNamePinyinPosition, mobile, mobile2, businessnum, businessnum2, homenum, homenum2, othernum, businessfax, homefax, company, email ,favorite FROM contacts  WHERE contactsType = :contactsType and dataType = 0 and (mobile LIKE :searchFor OR mobile2 LIKE :searchFor OR businessnum LIKE :searchFor OR businessnum2 LIKE :searchFor OR homenum LIKE :searchFor OR homenum2 LIKE :searchFor OR othernum LIKE :searchFor  OR businessfax LIKE :searchFor OR homefax LIKE :searchFor OR displayNamePinyin LIKE :searchFor OR displayNameAcronym LIKE :searchFor OR UPPER(displayName) LIKE :searchFor OR UPPER(company) LIKE :searchFor OR UPPER(email) LIKE :searchFor) limit 200")
    List<ContactsModel> searchByContactsType(String searchFor, int contactsType);

    /**
     * Adds the company contacts with these ids to the phone book.
     */
    @Query("insert or replace into phonebook_contacts_ref (pid, cid) select :phoneBookId, id from contacts"
            + " where contactsType=0 and id in (:contactIds)")
    void updatePhoneBookIds(int phoneBookId, List<Integer> contactIds);

    // The names callers use for the queries above.

    default ContactsModel queryContact(int id, int contactsType) {
        // Both queryContact and getContact select all columns. A row matches only on id and type
        // together, so the same id under another contactsType is not returned.
        return findByIdAndType(id, contactsType);
    }

    default void clear() {
        // Empties the whole contacts table, not one type.
        deleteAll();
    }

    default int countAll() {
        // Forwards to countOwnContacts, so only dataType 0 rows are counted.
        return countOwnContacts();
    }

    default int countByType(int contactsType) {
        return countByContactsType(contactsType);
    }

    default int countCompanyFavorites() {
        // Counts contactsType 0 favorites linked to a book with permission>0. A contact linked to
        // two such books counts once.
        return countPermittedFavorites();
    }

    default int countPersonalFavorites() {
        // Counts contactsType -1 favorites without any join.
        return countSystemFavorites();
    }

    default int getFavoriteCount() {
        // Counts favorite rows of every type. DISTINCT applies to the single count value, so ids
        // are not deduplicated.
        return countFavorites();
    }

    default void deleteByType(int contactsType) {
        // Removes all rows of the type, including those with a non-zero dataType.
        deleteByContactsType(contactsType);
    }

    default void resetByType(int contactsType) {
        // Removes only the dataType 0 rows of the type and keeps the rest.
        deleteOwnByType(contactsType);
    }

    default void deleteContact(int contactsType, int id) {
        deleteByTypeAndId(contactsType, id);
    }

    default void updateByNumber(int contactsType, String number) {
        // Forwards to deleteByNumber, which deletes dataType 1 rows of the given type when any of
        // nine number columns equals number exactly. It compares with =, not LIKE, so wildcards
        // match nothing.
        deleteByNumber(contactsType, number);
    }

    default void setFavorites(List<Integer> ids, int contactsType) {
        // Sets favorite=1 on the listed ids of that type and never clears a flag; ids absent from
        // the table are ignored.
        setFavoriteByIds(ids, contactsType);
    }

    default void updateFavorite(int id, int contactsType, int favorite) {
        // The arguments are reordered here: this method takes (id, type, favorite), while
        // updateFavoriteById takes (favorite, type, id).
        updateFavoriteById(favorite, contactsType, id);
    }

    default ContactsModel getContact(int id, int contactsType) {
        return findByIdAndType(id, contactsType);
    }

    default List<Integer> getFavoriteIds(List<Integer> ids, int contactsType) {
        // Returns the subset of ids that are favorites under the type, without duplicates. For
        // example, ids [3,5,7] with only 5 marked give [5]. The query has no ORDER BY.
        return findFavoriteIds(ids, contactsType);
    }

    default List<ContactsModel> getByType(int contactsType) {
        // This query selects only six columns, so the other model fields are not filled from the
        // row.
        return findByContactsType(contactsType);
    }

    default List<ContactsModel> queryByType(int contactsType) {
        return findByContactsType(contactsType);
    }

    default List<ContactsModel> getByPhoneBook(int phoneBookId) {
        // Returns only contactsType 0, dataType 0 contacts of that book, and nothing when the
        // book's permission is 0.
        return findByPhoneBook(phoneBookId);
    }

    default List<ContactsModel> queryByPhoneBookId(int phoneBookId) {
        return findByPhoneBook(phoneBookId);
    }

    default List<ContactsModel> getAllFavorites() {
        // Favorites of every type, six columns each.
        return findFavorites();
    }

    default List<ContactsModel> getCompanyFavorites() {
        // contactsType 0 favorites reachable through a permitted book.
        return findPermittedFavorites();
    }

    default List<ContactsModel> getPersonalFavorites() {
        // contactsType -1 favorites, with no permission check.
        return findSystemFavorites();
    }

    default List<ContactsModel> getManagedContacts() {
        // Only contacts in a permission 2 book, of any type or dataType.
        return findFullPermissionContacts();
    }

    default List<ContactsModel> getVisibleContacts() {
        // Any permission>0 link. This has no contactsType -1 branch, so unlinked -1 rows are left
        // out.
        return findPermittedContacts();
    }

    default ContactsModel findByNumber(String number) {
        // number is passed as a LIKE pattern; see findFirstMatch.
        return findFirstMatch(number);
    }

    default ContactsModel queryByNumber(String number) {
        return findFirstMatch(number);
    }

    default ContactsModel findByNumberWithPhoneBooks(String number) {
        // Adds the permission filter; -1 rows still pass without a link.
        return findFirstPermittedMatch(number);
    }

    default ContactsModel findLocalByNumber(String number) {
        // Forwards to findFirstAnyMatch, which also matches rows whose dataType is not 0.
        return findFirstAnyMatch(number);
    }

    default ContactsModel queryByCallNumber(String number) {
        // Forwards to findLastMatch, which prefers the highest contactsType.
        return findLastMatch(number);
    }

    default List<ContactsModel> search(String searchFor) {
        // No permission filter; matches numbers, pinyin, acronym and display name.
        return searchAll(searchFor);
    }

    default List<ContactsModel> searchWithPhoneBooks(String searchFor) {
        // searchWithPhoneBooks and searchByNameWithPhoneBooks both reach searchPermittedSimple.
        return searchPermittedSimple(searchFor);
    }

    default List<ContactsModel> searchByName(String searchFor) {
        return searchAll(searchFor);
    }

    default List<ContactsModel> searchByNameWithPhoneBooks(String searchFor) {
        return searchPermittedSimple(searchFor);
    }

    default List<ContactsModel> searchByKeyword(String searchFor) {
        // Adds company and email to searchAll's match.
        return searchAllDetailed(searchFor);
    }

    default List<ContactsModel> searchByKeywordWithPhoneBooks(String searchFor) {
        // Permitted search that includes company and email.
        return searchPermitted(searchFor);
    }

    default List<ContactsModel> searchInPhoneBooks(String searchFor) {
        // Only permission 2 books or contactsType -1 rows, of any dataType.
        return searchFullPermission(searchFor);
    }

    default List<ContactsModel> searchByType(String searchFor, int contactsType) {
        return searchByContactsType(searchFor, contactsType);
    }
}
