/*
 * Matches single AlphaListItems against a search string and then tidies the collected list. Each
 * match records a range in the item's name or extra start/end fields, with -1 meaning no match,
 * and appends the item to a list the caller supplies. searchByName and searchWithPinyin are the
 * entry points. searchWithPinyin may fall back to the item's name matcher, and it sends
 * extra-field matching through matchByEmailOrType, then matchByType, then matchText.
 * removeDuplicates and reorderMatches treat adjacent items with equal targets as one run, and
 * markGroupBoundaries does the same for adjacent equal group ids. All search state lives in the
 * items and lists, not in the shared instance.
 */
package com.jaltalin.linkus.business.main.directory;

import android.text.TextUtils;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ContactSearchHelper {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ContactSearchHelper contactSearchHelper;

    /**
     * Company-typed items are matched on their upper-cased extra, and every other type goes on to
     * matchText. exists means a name match already added the item, so it is not added again, but
     * its extra range is still recorded. When filterCompany is true, an item that is not yet added
     * is added even if its extra does not match. An item with an empty name returns early and
     * keeps whatever ranges it had before.
     */
    private void matchByType(AlphaListItem alphaListItem, ArrayList<AlphaListItem> companies, String constraint,
                             boolean exists, boolean filterCompany) {
        int constraintLength = constraint.length();
        if (TextUtils.isEmpty(alphaListItem.getName())) {//如果联系人名称为空，那么就过滤掉
            return;
        }
        if (alphaListItem.getType() == R.string.contacts_company) {
            // Callers pass an upper-cased constraint, so upper-casing the extra makes the test
            // case-insensitive. Example: extra "Acme Ltd" with constraint "ME" gives index 2 and
            // the range [2, 4).
            int index = alphaListItem.getExtra().toUpperCase().indexOf(constraint);
            if (index != -1) {
                alphaListItem.setExtraMatchStart(index);
                alphaListItem.setExtraMatchEnd(index + constraintLength);
                if (!exists) {
                    companies.add(alphaListItem);
                }
            } else {
                alphaListItem.setExtraMatchStart(-1);
                alphaListItem.setExtraMatchEnd(-1);
                if (!exists && filterCompany) {
                    companies.add(alphaListItem);
                }
            }
        } else { //处理extra
            matchText(alphaListItem, companies, constraint, exists, filterCompany);
        }
    }

    /**
     * Same logic as matchByType, applied to items of type 1002 or of the email label. Every other
     * type is passed on to matchByType, so company items are still handled.
     */
    private void matchByEmailOrType(AlphaListItem alphaListItem, ArrayList<AlphaListItem> companies, String constraint,
                                    boolean exists, boolean filterCompany) {
        int constraintLength = constraint.length();
        if (TextUtils.isEmpty(alphaListItem.getName())) {//如果联系人名称为空，那么就过滤掉
            return;
        }
        if (alphaListItem.getType() == 1002 ||
                alphaListItem.getType() == R.string.feedback_email) {
            int index = alphaListItem.getExtra().toUpperCase().indexOf(constraint);
            if (index != -1) {
                alphaListItem.setExtraMatchStart(index);
                alphaListItem.setExtraMatchEnd(index + constraintLength);
                if (!exists) {
                    companies.add(alphaListItem);
                }
            } else {
                alphaListItem.setExtraMatchStart(-1);
                alphaListItem.setExtraMatchEnd(-1);
                if (!exists && filterCompany) {
                    companies.add(alphaListItem);
                }
            }
        } else { //处理extra
            matchByType(alphaListItem, companies, constraint, exists, filterCompany);
        }
    }

    /**
     * Creates the shared instance on the first call, checking for null again inside the class
     * lock.
     */
    public static ContactSearchHelper getInstance() {
        if (contactSearchHelper == null) {
            synchronized (ContactSearchHelper.class) {
                if (contactSearchHelper == null) {
                    contactSearchHelper = new ContactSearchHelper();
                }
            }
        }
        return contactSearchHelper;
    }

    /**
     * Unlike the other two matchers, this one searches the extra as stored, without upper-casing
     * it. An item with an empty extra returns early and keeps its previous extra range.
     */
    private void matchText(AlphaListItem alphaListItem, ArrayList<AlphaListItem> companies, String constraint,
                           boolean exists, boolean filterCompany) {
        if (TextUtils.isEmpty(alphaListItem.getExtra())) {
            return;
        }
        int constraintLength = constraint.length();
        int index = alphaListItem.getExtra().indexOf(constraint);
        if (index != -1) {
            alphaListItem.setExtraMatchStart(index);
            alphaListItem.setExtraMatchEnd(index + constraintLength);
            if (!exists) {
                companies.add(alphaListItem);
            }
        } else {
            alphaListItem.setExtraMatchStart(-1);
            alphaListItem.setExtraMatchEnd(-1);
            if (!exists && filterCompany) {
                companies.add(alphaListItem);
            }
        }
    }

    /**
     * A name match adds the item and stops. Otherwise the name range is cleared and the extra is
     * tried with exists = false and filterCompany = true. As a result, any item with a non-empty
     * extra is added whether or not it matches, and only items with no name match and an empty
     * extra are left out.
     */
    public void searchByName(ArrayList<AlphaListItem> companies,
                             String constraint,
                             AlphaListItem alphaListItem) {

        constraint = constraint.toUpperCase();

        int constraintLength = constraint.length();
        int index = alphaListItem.getName().toUpperCase(Locale.getDefault()).indexOf(constraint);
        if (index != -1) {
            alphaListItem.setNameMatchStart(index);
            alphaListItem.setNameMatchEnd(index + constraintLength);
            companies.add(alphaListItem);
        } else {
            alphaListItem.setNameMatchStart(-1);
            alphaListItem.setNameMatchEnd(-1);
            matchText(alphaListItem, companies, constraint, false, true);
        }
    }

    /**
     * @param filterCompany    是否过滤Company
     * @param isHaveEmailOrCom 是否是含有邮箱或公司号码
     */
    public void searchWithPinyin(ArrayList<AlphaListItem> companies, String constraint, AlphaListItem alphaListItem, boolean filterCompany, boolean isHaveEmailOrCom) {
        // Upper-casing once here means every helper below receives an upper-case constraint.
        constraint = constraint.toUpperCase();

        int constraintLength = constraint.length();
        int index = alphaListItem.getName().toUpperCase(Locale.getDefault()).indexOf(constraint);
        if (index == -1) {
            // The matcher's result is read as {start, length}. Example: {0, 3} gives the name
            // range [0, 3). Without a matcher, index stays -1.
            if (alphaListItem.getNameMatcher() != null) {
                int[] indexs = alphaListItem.getNameMatcher().match(constraint, false);
                index = indexs[0];
                constraintLength = indexs[1];
            }
        }

        //指令的name匹配成功之后exists=true，表示已经加入匹配的数据，就不必再加入其他字段的剩余数据
        boolean exists;
        if (index != -1) {
            alphaListItem.setNameMatchStart(index);
            alphaListItem.setNameMatchEnd(index + constraintLength);
            companies.add(alphaListItem);
            exists = true;
        } else {
            alphaListItem.setNameMatchStart(-1);
            alphaListItem.setNameMatchEnd(-1);
            exists = false; // indicate name item does not match with constraint
        }
        if (isHaveEmailOrCom) { //包含邮箱的类型
            matchByEmailOrType(alphaListItem, companies, constraint, exists, filterCompany);
        } else {
            matchText(alphaListItem, companies, constraint, exists, filterCompany);
        }
    }

    /**
     * Clears both flags on each item, then sets showCatalog on the first item of each run of equal
     * group ids. lastInGroup is set on the item just before a group change and on the final item.
     * Example: group ids [1, 1, 2] give item0 a header, item1 last, and item2 both a header and
     * last. Equal ids that are not adjacent form separate groups.
     */
    public void markGroupBoundaries(ArrayList<AlphaListItem> currentMatches) {
        if (CollectionUtils.isNotEmpty(currentMatches)) {
            int lastGroup = -1;
            int total = currentMatches.size();
            for (int i = 0; i < total; i++) {
                AlphaListItem item = currentMatches.get(i);
                item.setShowCatalog(false);
                item.setLastInGroup(false);
                if (lastGroup != item.getGroupId()) {
                    if (i > 0) {
                        AlphaListItem lastItem = currentMatches.get(i - 1);
                        lastItem.setLastInGroup(true);
                    }
                    item.setShowCatalog(true);
                    lastGroup = item.getGroupId();
                }
                if (i == total - 1) {
                    item.setLastInGroup(true);
                }
            }
        }
    }

    /**
     * Compares each item with the first item of the current run of equal targets (lastIdx), not
     * with its neighbour. Items to delete are collected first and removed only after the loop, so
     * indices stay valid while it runs. Example run: A (no extra match) then B (extra match)
     * deletes A. If both have an extra match, or neither does, B is deleted.
     */
    public void removeDuplicates(ArrayList<AlphaListItem> currentMatches) {
        if (CollectionUtils.isNotEmpty(currentMatches)) {
            int total = currentMatches.size();
            ArrayList<AlphaListItem> del = new ArrayList<>();
            Object lastTarget = null;
            int lastIdx = 0;

            for (int i = 0; i < total; i++) {
                AlphaListItem item = currentMatches.get(i);
                if (lastTarget == null) {
                    // An item with a null target leaves lastTarget null, so the following item
                    // starts a new run.
                    lastTarget = item.getTarget();
                    lastIdx = i;
                    continue;
                }
                if (lastTarget.equals(item.getTarget())) {
                    AlphaListItem lastItem = currentMatches.get(lastIdx);
                    if (lastItem.getExtraMatchStart() > -1) {
                        del.add(item);
                    } else if (item.getExtraMatchStart() > -1) {
                        del.add(lastItem);
                    } else {
                        del.add(item);
                    }
                } else {
                    lastTarget = item.getTarget();
                    lastIdx = i;
                }
            }
            if (CollectionUtils.isNotEmpty(del)) {
                currentMatches.removeAll(del);
            }
        }
    }

    /**
     * Within each run of equal targets, items matching by name or by extra are kept in their
     * order. Items matching neither are held in empty and appended at the end of the run only if
     * no item in the run matched by extra. Example: [X none, Y extra] gives [Y], while [X none, Z
     * name] gives [Z, X]. Once an extra match is seen, later unmatched items in the run are not
     * buffered.
     */
    public List<AlphaListItem> reorderMatches(ArrayList<AlphaListItem> currentMatches) {
        List<AlphaListItem> reorder = new ArrayList<>();
        List<AlphaListItem> empty = new ArrayList<>();
        Object lastKey = null;
        boolean hasFind = false;
        for (AlphaListItem item : currentMatches) {
            if (!Objects.equals(lastKey, item.getTarget())) {
                if (!hasFind) {
                    reorder.addAll(empty);
                }
                empty.clear();
                lastKey = item.getTarget();
                hasFind = false;
            }
            if (item.getNameMatchStart() > -1) {
                reorder.add(item);
            } else if (item.getExtraMatchStart() > -1) {
                reorder.add(item);
                hasFind = true;
            } else if (!hasFind) {
                empty.add(item);
            }
        }
        // Flushes the buffer for the last run, which no change of target triggers.
        if (!hasFind) {
            reorder.addAll(empty);
        }
        return reorder;
    }


}
