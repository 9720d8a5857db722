/*
 * Turns a contact object and a dialled number into one AlphaListItem for that number, and maps the
 * integer phone types stored on those items to string resource ids. buildListItem picks a branch
 * by the runtime class of the data. It tags the item with a phone type: 1000 for an extension,
 * 1001 for a mobile, or the contact's own key. It returns null when nothing matches. The two label
 * methods read those same phone types back, sharing the labelResIds table, whose first entry is
 * the fallback.
 */
package app.blur;

import android.text.TextUtils;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.MobileContactModel;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.contacts.pseries.ContactsManager;
import app.login.LoginManager;

public class ContactListHelper {

    /**
     * Slot 0 is the fallback label for every type with no other match; getContactsLabelResId
     * indexes this table by the type itself, getLabelResId by the type's last decimal digit.
     */
    private static final int[] labelResIds =
            {
            R.string.public_other,
            R.string.contacts_home,
            R.string.me_mobile,
            R.string.contacts_work,
            R.string.contacts_work_fax,
            R.string.contacts_home_fax };

    /**
     * Returns null for null data, for an unsupported class, or when no number of the contact
     * equals ptnViewInContext; the comparison is exact string equality with no normalising.
     */
    public static AlphaListItem buildListItem(Object data, String ptnViewInContext, boolean isFilterInternalNumber){
        if (data == null){
            return null;
        }
        if (data instanceof ExtensionModel) {
            ExtensionModel model = ((ExtensionModel) data);
            if (Objects.equals(model.getExtension(), ptnViewInContext)){
                AlphaListItem item = new AlphaListItem();
                item.setName(model.getName());
                item.setPinyinModel(model.getPinyinModel());
                item.setSortLetters(model.getSortLetters());
                // The caller id replaces the extension only when filtering is off, the server is
                // supported and the model reports a caller id change; otherwise the extension
                // itself is shown with phone type 1000.
                if (isFilterInternalNumber || !LoginManager.getInstance().isSupportedServer() || !model.callerIdChange()){
                    item.setNumber(model.getExtension());
                    item.setPhoneType(1000);
                    item.setContactType(0);
                    item.setData(model);
                }else{
                    // Phone type is not set on this path, and the data becomes a new ExternalModel
                    // built from the caller id and name instead of the extension model.
                    item.setNumber(model.getCallerid());
                    item.setContactType(3);
                    item.setData(new ExternalModel(model.getCallerid(), model.getName()));
                }
                return item;
            }else if (Objects.equals(model.getMobile(), ptnViewInContext)){
                AlphaListItem item = new AlphaListItem();
                item.setName(model.getName());
                item.setPinyinModel(model.getPinyinModel());
                item.setSortLetters(model.getSortLetters());
                item.setNumber(model.getMobile());
                item.setPhoneType(1001);
                item.setContactType(0);
                item.setData(model);
                return item;
            }
        }else if (data instanceof MobileContactModel) {
            MobileContactModel model = ((MobileContactModel) data);
            Map<Integer, String> numberArray = model.getNumberArray();
            if (CollectionUtils.isNotEmpty(numberArray)) {
                // The first non-empty entry equal to the number wins, so with duplicate numbers
                // the map's iteration order decides which key becomes the phone type.
                for (Map.Entry<Integer, String> entry : numberArray.entrySet()) {
                    String value = entry.getValue();
                    int key = entry.getKey();
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    if (value.equals(ptnViewInContext)) {
                        AlphaListItem item = new AlphaListItem();
                        item.setName(model.getName());
                        item.setPinyinModel(model.getPinyinModel());
                        item.setSortLetters(model.getSortLetters());
                        item.setNumber(value);
                        item.setPhoneType(key);
                        item.setContactType(1);
                        item.setData(model);
                        return item;
                    }
                }
            }
        }else if (data instanceof ContactsModel){
            ContactsModel model = (ContactsModel)data;
            // Expansion into one item per number is left to ContactsManager; the first expanded
            // item whose number matches is returned as is.
            List<AlphaListItem> list = ContactsManager.getInstance().expandPhoneNumbers(model, false);
            for (AlphaListItem alphaListItem : list) {
                if (alphaListItem.getNumber().equals(ptnViewInContext)){
                    return alphaListItem;
                }
            }
        }
        return null;
    }



    public static int getContactsLabelResId(int phoneType){

        // Types 0 to 5 index the table directly, so 3 gives contacts_work; negative values and 6
        // to 999 fall back to slot 0, as does any type above 1001.
        if (phoneType < 1000){
            if (-1 < phoneType && phoneType < labelResIds.length){
                return labelResIds[phoneType];
            }else {
                return labelResIds[0];
            }
        }else if(phoneType == 1000){
            return R.string.contacts_ext;
        }else if(phoneType == 1001){
            return R.string.cdr_mobile;
        }
        return labelResIds[0];
    }

    public static int getLabelResId(int phoneType){

        if (phoneType == 1000){
            return R.string.public_list_ext;
        }else if(phoneType == 1001){
            return R.string.cdr_mobile;
        }else if(phoneType == 1002){
            return R.string.feedback_email;
        }
        // Zero and negatives stop here, since the remainder below would be zero or negative for
        // them.
        if (phoneType <= 0){
            return labelResIds[0];
        }
        // Uses the last digit: 23 gives 3, contacts_work; 17 gives 7, past the six entries, so
        // slot 0; 10 gives 0, also slot 0.
        int index = phoneType % 10;
        if (index < labelResIds.length) {
            return labelResIds[index];
        }
        return labelResIds[0];
    }

    /**
     * True only for the extension phone type 1000 that buildListItem assigns.
     */
    public static boolean isExtensionType(int number){
        return number == 1000;
    }

}
