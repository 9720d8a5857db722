/*
 * Loads the device's phone contacts from the Android contacts provider, merges rows that belong to
 * the same contact, sorts the result, and keeps it in a static list until clearCache drops it.
 * getContacts is the entry point: it checks the READ_CONTACTS permission, then returns the cached
 * list or fills it through refreshContacts and queryContacts. buildContactItems turns that list
 * into alphabet list items, marking where each sort-letter section starts and ends. getContacts
 * and clearCache lock on the single instance, so they never run at the same time.
 */
package app.login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.threadpool.ThreadPoolManager;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.alphalistview.ContactSummary;
import com.jaltalin.linkus.libs.widget.alphalistview.ExtensionModelComparator;
import com.jaltalin.linkus.model.MobileContactModel;

import log.Logger;

import app.support.AppEnvironment;
import app.support.AppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MobileContactCache {
    private static volatile MobileContactCache instance;
    /**
     * Null means not loaded. It is set by refreshContacts, which only runs from getContacts under
     * the instance lock, and cleared by clearCache under the same lock.
     */
    private static volatile ArrayList<MobileContactModel> contacts;

    /**
     * Only drops the reference, so the next getContacts queries the provider again. Lists already
     * returned to callers are left as they are.
     */
    public synchronized void clearCache() {
        Logger.info( "MobileContactCache clearCache");
        contacts = null;
    }

    // refresh data
    private ArrayList<MobileContactModel> refreshContacts(@Nullable Context context) {
        if (context == null) {
            return null;
        }

        contacts = queryContacts(context);

        if (contacts != null) {
            ExtensionModelComparator comparator = new ExtensionModelComparator();
            Collections.sort(contacts, comparator);
        }

        AppLog.getInstance().onMobileContactsRefreshed();

        return contacts;
    }

    public static MobileContactCache getInstance() {
        if (instance == null) {
            synchronized (MobileContactCache.class) {
                if (instance == null) {
                    instance = new MobileContactCache();
                }
            }
        }
        return instance;
    }


    /**
     * Builds a new list holding one model per contact id. If anything throws, the crash handler
     * reports it, and the list as built up to that point is still returned.
     */
    private ArrayList<MobileContactModel> queryContacts(@NonNull Context context) {
        long startTime = System.currentTimeMillis();
        Logger.info("MobileContact start query");

        // get contact list
        ArrayList<MobileContactModel> contactList = new ArrayList<>();
        try {

            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, ContactsContract.CommonDataKinds.Phone.PHOTO_URI, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

            // The phone table returns one row per phone number, so a contact with several numbers
            // appears in several rows.
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                    null);

            if (cursor != null) {

                int columnDisplayName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int columnNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int columnId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int columnPhotoThumbnailUri = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
                int columnPhotoUri = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
                int columnType = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                // Maps each contact id to its position in contactList. For example, if contact 7
                // has two numbers, the first row adds a model at index 0 and stores 7→0; the
                // second row finds 7 and appends its number to the model at index 0.
                Map<Long, Integer> indexMap = new HashMap<>();
                while (cursor.moveToNext()) {
                    MobileContactModel contactModel = new MobileContactModel();

                    long id = cursor.getLong(columnId);
                    String name = cursor.getString(columnDisplayName);
                    String photoThumbnailUri = cursor.getString(columnPhotoThumbnailUri);
                    String photoUri = cursor.getString(columnPhotoUri);

                    String phoneNumber = cursor.getString(columnNumber);
                    int numberType = cursor.getInt(columnType);
                    contactModel.setId(id);
                    contactModel.setPhotoUri(photoThumbnailUri);
                    contactModel.setPhotoHDUri(photoUri);
                    //identical contact merge
                    if (indexMap.containsKey(id)) {
                        Integer index = indexMap.get(id);
                        index = index != null ? index : 0;
                        String num = EditTextHelper.formatNumber(phoneNumber, false);
                        MobileContactModel model = contactList.get(index);
                        model.appendToNumberArray(numberType, num);
                    } else {
                        // The name and first number are taken only from a contact's first row.
                        // Later rows contribute only their number and type. The photo URIs set on
                        // the model for such a row are dropped, because that model is never added.
                        contactModel.setName(name);

                        contactModel.appendToNumberArray(numberType, EditTextHelper.formatNumber(phoneNumber, false));
                        // add to list
                        contactList.add(contactModel);
                        indexMap.put(id, contactList.size() - 1);
                    }

                }

                Logger.info("MobileContact query end  size==" + contactList.size());

                cursor.close();

            }

            // Sort letters are computed after all merging is done. buildContactItems later reads
            // them to split the list into sections.
            if (CollectionUtils.isNotEmpty(contactList)) {
                int size = contactList.size();
                // Below 300 contacts the work runs on this thread; at 300 or more, each contact
                // gets its own task on a thread pool.
                if (size < 300) {
                    for (MobileContactModel contactModel : contactList) {
                        contactModel.initSortLetters();
                    }
                } else {
                    // large lists get their sort letters computed in parallel
                    ExecutorService executor = new ThreadPoolExecutor(ThreadPoolManager.getCorePoolSize(),
                            ThreadPoolManager.getMaxPoolSize(), 60, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<>(), new CollectionUtils.NamedThreadFactory("MobileContactTask"));

                    ExecutorCompletionService<Void> completionService = new ExecutorCompletionService<>(executor);

                    // Each task reads and changes only its own element, and the list is not
                    // resized while the tasks run.
                    for (int i = 0; i < size; i++) {
                        int finalI = i;
                        completionService.submit(() -> {
                            MobileContactModel contactModel = contactList.get(finalI);
                            contactModel.initSortLetters();
                            return null;
                        });
                    }
                    int i;
                    try {
                        // take is called once per submitted task and blocks until one finishes, so
                        // every sort letter is set before the method goes on. When the loop ends,
                        // i equals size.
                        for (i = 0; i < size; i++) {
                            completionService.take();
                        }

                        Logger.debug( i + " task done !");
                    } finally {
                        // The executor is created per query and shut down once all tasks have been
                        // taken, or when waiting ends early, so its threads can end.
                        executor.shutdown();
                    }
                }
            }

            Logger.info("获取所有手机联系人耗时: %d，手机联系人总数：%d", System.currentTimeMillis() - startTime, contactList.size());
        } catch (Exception e) {
            // This also catches an interruption during take. In that case, some models may still
            // lack sort letters when the list is returned.
            AppEnvironment.handleCrash(e, "getMobileContact");
        }
        return contactList;
    }


    /**
     * Permission is checked on every call, so this returns null after READ_CONTACTS is revoked
     * even if a list is cached. Otherwise it returns the cached list itself, not a copy, loading
     * it first if needed.
     */
    public synchronized List<MobileContactModel> getContacts() {
        if (!hasContactPermission()) {
            return null;
        }

        if (contacts == null) {
            return refreshContacts(App.getInstance().getAppContext());
        }

        return contacts;
    }


    /**
     * Returns null when getContacts does, and an empty list when there are no contacts. Otherwise
     * it returns one item per contact, in cached order, with section start and end flags.
     */
    public List<AlphaListItem> buildContactItems() {
        List<MobileContactModel> contacts =getContacts();
        if(contacts==null){
            return null;
        }
        // Items are built from a snapshot copy, so the cached list is only read once, here.
        List<MobileContactModel> mobileContactModels = new ArrayList<>(contacts);
        List<AlphaListItem> items = new ArrayList<>();
        int contactCount = mobileContactModels.size();
        if (CollectionUtils.isNotEmpty(mobileContactModels)) {
            String lastMobileTitle = null;
            AlphaListItem alphaListItem;
            // Each item starts a section when its sort letters differ from the previous title, and
            // the item before it is then marked as the last of its section. For sort letters A, A,
            // B: item 0 starts section A, then item 2 starts section B and marks item 1 as last.
            for (int i = 0; i < contactCount; i++) {
                ContactSummary contactModel = mobileContactModels.get(i);
                alphaListItem = new AlphaListItem();
                alphaListItem.setName(contactModel.getName());
                alphaListItem.setType(1);
                alphaListItem.setPinyinModel(contactModel.getPinyinModel());
                alphaListItem.setSortLetters(contactModel.getSortLetters());
                alphaListItem.setData(contactModel);
                // The first item always starts a section. If its sort letters are empty, the title
                // stays empty, so the next item also takes this branch without the previous item
                // being marked as last.
                if (TextUtils.isEmpty(lastMobileTitle)) {
                    alphaListItem.setFirstInSection(true);
                    lastMobileTitle = alphaListItem.getSortLetters();
                } else {
                    if (!Objects.equals(lastMobileTitle, contactModel.getSortLetters())) {
                        alphaListItem.setFirstInSection(true);
                        items.get(items.size() - 1).setLastInSection(true);

                        lastMobileTitle = contactModel.getSortLetters();
                    }
                }
                items.add(alphaListItem);
            }

            // The loop only marks an item as last when a later section begins, so the finished
            // list is handed to AppManager.selectLastItem.
            AppManager.selectLastItem(items);

        }

        return items;
    }

    /**
     * Checked against the application context on every call, so a permission granted or revoked at
     * runtime shows up on the next check.
     */
    public boolean hasContactPermission() {
        return ContextCompat.checkSelfPermission(App.getInstance().getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

}
