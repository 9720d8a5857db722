/*
 * Holds one page of contact search results: an error code, the contacts, and the paging numbers
 * total, offset and page size. Searchers create it with error code -1 and overwrite fields only
 * when a response parses.
 */
package app.contacts.pseries;

import com.jaltalin.linkus.model.ContactsModel;

import java.util.List;

public class ContactPage {

    /**
     * Searchers replace the initial -1 with the server's errcode, and only a value of 0 comes with
     * the list and totals filled.
     */
    private int errcode ;
    private int page;
    private List<ContactsModel> list;
    private int offset;
    private int total;
    private int pageSize;

    public ContactPage(int errcode) {
        this.errcode = errcode;
    }

    public int getErrcode() {
        return errcode;
    }

    public List<ContactsModel> getList() {
        return list;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotal() {
        return total;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setPage(int page) {
        this.page = page;
    }


    public void setList(List<ContactsModel> list) {
        this.list = list;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }


    public void setTotal(int total) {
        this.total = total;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
