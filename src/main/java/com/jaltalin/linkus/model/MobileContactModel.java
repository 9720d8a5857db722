package com.jaltalin.linkus.model;

import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.ContactSummary;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A contact of the phone's address book: id, name, photo uris and its numbers, each with the
 * phone-number type it has in the address book (a contact listed several times is merged into one).
 */
public class MobileContactModel extends ContactSummary implements Serializable {
    private long id;
    private String name;
    private String photoUri;
    private String photoHDUri;
    private PinyinModel pinyinModel;
    private String sortLetters;
    private List<Integer> numberKeys = new ArrayList<>();
    private List<String> numbers = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getPhotoHDUri() {
        return photoHDUri;
    }

    public void setPhotoHDUri(String photoHDUri) {
        this.photoHDUri = photoHDUri;
    }

    public PinyinModel getPinyinModel() {
        return pinyinModel;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * Adds one number with its phone type (ContactsContract Phone.TYPE).
     */
    public void appendToNumberArray(int type, String number) {
        numberKeys.add(type);
        numbers.add(number);
    }

    /**
     * The numbers by phone type, in the order they were added.
     */
    public Map<Integer, String> getNumberArray() {
        Map<Integer, String> map = new LinkedHashMap<>();
        for (int i = 0; i < numbers.size(); i++) {
            map.put(numberKeys.get(i), numbers.get(i));
        }
        return map;
    }

    public String[] getNumberStrArray() {
        return numbers.toArray(new String[0]);
    }

    /**
     * The phone type of each number, at the same index as getNumberStrArray.
     */
    public int[] getNumberKeyArray() {
        int[] keys = new int[numberKeys.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = numberKeys.get(i);
        }
        return keys;
    }

    public boolean containsNumber(String number) {
        for (String n : numbers) {
            if (Objects.equals(n, number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes the pinyin and the sort letters of the name.
     */
    public void initSortLetters() {
        pinyinModel = PinyinHelper.getInstance().getPinyinModel(name);
        sortLetters = pinyinModel.getSortLetters();
    }
}
