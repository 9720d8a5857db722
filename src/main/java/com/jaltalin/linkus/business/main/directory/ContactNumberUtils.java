/*
 * Converts between a ContactsModel's nine phone-number fields and the flat lists used to show or
 * edit them. getNumbers and toNumberItems read the fields in one fixed order and skip empty ones.
 * toNumberItems pairs each number with the label at the same index of
 * ContactsManager.contactsLabelResIds, and applyNumberFields maps labels back to fields by those
 * same indices, so the field order and that array must stay aligned. applyNameFields and
 * applyNumberFields first blank every field they own and then refill them from the items, so any
 * field missing from the list ends up empty.
 */
package com.jaltalin.linkus.business.main.directory;

import android.text.TextUtils;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.NumberItemModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import app.contacts.pseries.ContactsManager;

public class ContactNumberUtils {

    /**
     * Collects the non-empty numbers in this order: business, business 2, mobile, mobile 2, home,
     * home 2, business fax, home fax, other. Example: if only mobile and othernum are set, the
     * result is the two-element array [mobile, othernum]. TextUtils.isEmpty treats null as empty,
     * so null fields are skipped as well.
     */
    public static String[] getNumbers(ContactsModel originContact) {
        List<String> numberList = new ArrayList<>();
        String businessnum = originContact.getBusinessnum();
        if (!TextUtils.isEmpty(businessnum)) {
            numberList.add(businessnum);
        }
        String businessnum2 = originContact.getBusinessnum2();
        if (!TextUtils.isEmpty(businessnum2)) {
            numberList.add(businessnum2);
        }
        String mobile = originContact.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            numberList.add(mobile);
        }
        String mobile2 = originContact.getMobile2();
        if (!TextUtils.isEmpty(mobile2)) {
            numberList.add(mobile2);
        }
        String homenum = originContact.getHomenum();
        if (!TextUtils.isEmpty(homenum)) {
            numberList.add(homenum);
        }
        String homenum2 = originContact.getHomenum2();
        if (!TextUtils.isEmpty(homenum2)) {
            numberList.add(homenum2);
        }
        String businessfax = originContact.getBusinessfax();
        if (!TextUtils.isEmpty(businessfax)) {
            numberList.add(businessfax);
        }
        String homefax = originContact.getHomefax();
        if (!TextUtils.isEmpty(homefax)) {
            numberList.add(homefax);
        }
        String othernum = originContact.getOthernum();
        if (!TextUtils.isEmpty(othernum)) {
            numberList.add(othernum);
        }
        // Callers get a zero-length array, never null, when every field is empty.
        String[] numbers = new String[0];
        if (CollectionUtils.isNotEmpty(numberList)) {
            numbers = new String[numberList.size()];
            for (int i = 0; i < numberList.size(); i++) {
                numbers[i] = numberList.get(i);
            }
        }
        return numbers;
    }

    /**
     * Builds one item per non-empty number and passes 0 as the third constructor argument for
     * every item. Index k of contactsLabelResIds labels the k-th field in the same order that
     * getNumbers uses.
     */
    public static List<NumberItemModel> toNumberItems(ContactsModel originContact) {
        List<NumberItemModel> numbers = new ArrayList<>();

        String businessnum = originContact.getBusinessnum();
        if (!TextUtils.isEmpty(businessnum)) {
            numbers.add(new NumberItemModel(ContactsManager.contactsLabelResIds[0], businessnum, 0));
        }
        String businessnum2 = originContact.getBusinessnum2();
        if (!TextUtils.isEmpty(businessnum2)) {
            numbers.add(new NumberItemModel(ContactsManager.contactsLabelResIds[1], businessnum2, 0));
        }
        String mobile = originContact.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            numbers.add(new NumberItemModel(ContactsManager.contactsLabelResIds[2], mobile, 0));
        }
        String mobile2 = originContact.getMobile2();
        if (!TextUtils.isEmpty(mobile2)) {
            numbers.add(new NumberItemModel(ContactsManager.contactsLabelResIds[3], mobile2, 0));
        }
        String homenum = originContact.getHomenum();
        if (!TextUtils.isEmpty(homenum)) {
            numbers.add(new NumberItemModel(ContactsManager.contactsLabelResIds[4], homenum, 0));
        }
        String homenum2 = originContact.getHomenum2();
        if (!TextUtils.isEmpty(homenum2)) {
            numbers.add(new NumberItemModel(ContactsManager.contactsLabelResIds[5], homenum2, 0));
        }
        String businessfax = originContact.getBusinessfax();
        if (!TextUtils.isEmpty(businessfax)) {
            numbers.add(new NumberItemModel(ContactsManager.contactsLabelResIds[6], businessfax, 0));
        }
        String homefax = originContact.getHomefax();
        if (!TextUtils.isEmpty(homefax)) {
            numbers.add(new NumberItemModel(ContactsManager.contactsLabelResIds[7], homefax, 0));
        }
        String othernum = originContact.getOthernum();
        if (!TextUtils.isEmpty(othernum)) {
            numbers.add(new NumberItemModel(ContactsManager.contactsLabelResIds[8], othernum, 0));
        }

        return numbers;
    }


    /**
     * Gathers the tags of the existing items, then returns the first label in contactsLabelResIds
     * that none of them uses. Example: if the items carry the labels at indices 0 and 2, the label
     * at index 1 is returned. An empty list yields the label at index 0.
     */
    public static int firstUnusedNumberType(List<NumberItemModel> numberItems) {
        Collection<Integer> existingNumberTypes = new ArrayList<>();
        for (NumberItemModel numberItem : numberItems) {
            existingNumberTypes.add(numberItem.getTag());
        }

        // falls back to the first label when every label is already in use
        int position = 0;
        for (int i = 0; i < ContactsManager.contactsLabelResIds.length; i++) {
            if (!existingNumberTypes.contains(ContactsManager.contactsLabelResIds[i])) {
                position = i;
                break;
            }
        }
        return ContactsManager.contactsLabelResIds[position];
    }

    /**
     * The item's getNumber() holds the text for the name fields here. If several items share a
     * tag, the last one wins. Items whose tag matches none of the four cases change nothing.
     */
    public static void applyNameFields(ContactsModel originContact, List<NumberItemModel> numberItems) {
        originContact.setFirstname("");
        originContact.setLastname("");
        originContact.setCompany("");
        originContact.setEmail("");
        for (NumberItemModel numberItem : numberItems) {
            int nameTagResId = numberItem.getTag();
            String name = numberItem.getNumber();
            // The switch has no default, so an unrecognised tag is ignored without error.
            switch (nameTagResId) {
                case R.string.contacts_firstname -> originContact.setFirstname(name);
                case R.string.contacts_lastname -> originContact.setLastname(name);
                case R.string.feedback_email -> originContact.setEmail(name);
                case R.string.contacts_company -> originContact.setCompany(name);
            }
        }
    }

    /**
     * Only items whose getItemType() is 0 are written back. Example: items (label[2], "100") then
     * (label[2], "200") leave mobile as "200", and every field with no item stays "".
     */
    public static void applyNumberFields(ContactsModel originContact, List<NumberItemModel> numberItems) {
        originContact.setBusinessnum("");
        originContact.setMobile("");
        originContact.setHomenum("");
        originContact.setBusinessnum2("");
        originContact.setMobile2("");
        originContact.setHomenum2("");
        originContact.setOthernum("");
        originContact.setBusinessfax("");
        originContact.setHomefax("");
        for (NumberItemModel numberItem : numberItems) {
            if (numberItem.getItemType() == 0) {
                // The checks are separate ifs, not else-if, so an item is written to every field
                // whose label id equals its tag.
                if (Objects.equals(ContactsManager.contactsLabelResIds[0], numberItem.getTag()))
                    originContact.setBusinessnum(numberItem.getNumber());
                if (Objects.equals(ContactsManager.contactsLabelResIds[1], numberItem.getTag()))
                    originContact.setBusinessnum2(numberItem.getNumber());
                if (Objects.equals(ContactsManager.contactsLabelResIds[2], numberItem.getTag()))
                    originContact.setMobile(numberItem.getNumber());
                if (Objects.equals(ContactsManager.contactsLabelResIds[3], numberItem.getTag()))
                    originContact.setMobile2(numberItem.getNumber());
                if (Objects.equals(ContactsManager.contactsLabelResIds[4], numberItem.getTag()))
                    originContact.setHomenum(numberItem.getNumber());
                if (Objects.equals(ContactsManager.contactsLabelResIds[5], numberItem.getTag()))
                    originContact.setHomenum2(numberItem.getNumber());
                if (Objects.equals(ContactsManager.contactsLabelResIds[6], numberItem.getTag()))
                    originContact.setBusinessfax(numberItem.getNumber());
                if (Objects.equals(ContactsManager.contactsLabelResIds[7], numberItem.getTag()))
                    originContact.setHomefax(numberItem.getNumber());
                if (Objects.equals(ContactsManager.contactsLabelResIds[8], numberItem.getTag()))
                    originContact.setOthernum(numberItem.getNumber());
            }
        }
    }

}
