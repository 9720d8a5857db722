/*
 * Detects repeated (linked id, start timestamp) pairs by keeping them in an in-memory list that
 * mirrors the linked id table of the user database. A ReentrantLock guards the list. isDuplicate
 * both checks and records a pair: a new pair is inserted into the database and the list, and the
 * list is then trimmed back to 100 entries. The other lookup and update methods go to the database
 * directly and leave the list untouched.
 */
package app.login;

import android.text.TextUtils;

import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.LinkedIdModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import app.db.AppDatabase;
import log.Logger;

public class LinkedIdCache {
    private static volatile LinkedIdCache instance;
    /**
     * Null means not loaded yet; getLinkedIdList also reloads when the list is empty.
     */
    private List<LinkedIdModel> linkedIdCache = null;
    /**
     * Reentrancy is needed because isDuplicate calls getLinkedIdList while it already holds this
     * lock.
     */
    private ReentrantLock lock = new ReentrantLock();

    private void removeFromDb(LinkedIdModel linkedId) {
        if (linkedId != null) {
            AppDatabase.getInstance().getUserDatabase().linkedIdDao().delete(linkedId);
        }
    }

    private List<LinkedIdModel> loadAllFromDb() {
        return AppDatabase.getInstance().getUserDatabase().linkedIdDao().getAllLinkedIds();
    }

    public static LinkedIdCache getInstance() {
        if (instance == null) {
            synchronized (LinkedIdCache.class) {
                if (instance == null) {
                    instance = new LinkedIdCache();
                }
            }
        }
        return instance;
    }

    /**
     * The row is inserted immediately with state 0, and its generated id is stored on the model so
     * a later delete or update can find it.
     */
    private LinkedIdModel createLinkedId(String linkedIdStr, long timestamp) {
        LinkedIdModel linkedId = new LinkedIdModel();

        linkedId.setStartTimestamp(timestamp);
        linkedId.setLinkedId(linkedIdStr);
        linkedId.setState(0);

        long insertedId = AppDatabase.getInstance().getUserDatabase().linkedIdDao().insert(linkedId);
        linkedId.setId(insertedId);

        return linkedId;
    }

    /**
     * Orders by the linked id string lexicographically, not by timestamp, so "a1" sorts before
     * "b0" whatever their start times.
     */
    private static int compareByLinkedId(LinkedIdModel a, LinkedIdModel b) {
        return a.getLinkedId().compareTo(b.getLinkedId());
    }

    public void clearCache() {
        lock.lock();
        try {
            if (linkedIdCache != null) {
                linkedIdCache.clear();
                linkedIdCache = null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reloads from the database when the list is null or empty. It returns a copy of the list taken
     * under the lock, so callers can use it after the lock is released.
     */
    public List<LinkedIdModel> getLinkedIdList() {
        lock.lock();
        try {
            // An empty list counts the same as an unloaded one, so while the table is empty every
            // call queries the database.
            if (!CollectionUtils.isNotEmpty(linkedIdCache)) {
                linkedIdCache = loadAllFromDb();
            }
            return linkedIdCache == null ? null : new ArrayList<>(linkedIdCache);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the database directly, bypassing the cached list.
     */
    public LinkedIdModel findByLinkedId(String id) {
        return AppDatabase.getInstance().getUserDatabase().linkedIdDao().getByLinkedId(id);
    }

    public LinkedIdModel findByLinkedIdAndTimestamp(String linkedId, long timestamp) {
        return AppDatabase.getInstance().getUserDatabase().linkedIdDao().getByLinkedIdAndTimestamp(linkedId, timestamp);
    }

    /**
     * Returns true when the pair is already cached. Otherwise it records the pair and returns
     * false, so calling it has a side effect even when it is only used as a check.
     */
    public boolean isDuplicate(String linkedIdStr, long timestamp) {
        lock.lock();
        boolean duplicate;
        try {
            // Used only to load the field; the returned copy is ignored, and currentCache refers
            // to the live list, so the add and remove below act on the same object.
            getLinkedIdList();
            List<LinkedIdModel> currentCache = linkedIdCache;
            if (CollectionUtils.isNotEmpty(currentCache)) {
                Iterator<LinkedIdModel> iterator = currentCache.iterator();
                duplicate = false;
                // Scans every entry without stopping at a match; a match needs an equal id and an
                // equal start timestamp.
                while (iterator.hasNext()) {
                    LinkedIdModel linkedIdModel = iterator.next();
                    if (linkedIdModel.getLinkedId().equals(linkedIdStr)
                            && linkedIdModel.getStartTimestamp().longValue() == timestamp) {
                        duplicate = true;
                    }
                }
            } else {
                duplicate = false;
            }

            if (!duplicate) {
                LinkedIdModel newLinkedId = createLinkedId(linkedIdStr, timestamp);
                linkedIdCache.add(newLinkedId);

                // Sorting before trimming means index 0 holds the smallest linked id, which can be
                // the entry that was just added.
                Collections.sort(linkedIdCache, (a, b) -> compareByLinkedId(a, b));

                // limit the cache size: drop the first entry from the database and the cache
                if (currentCache.size() > 100) {
                    removeFromDb(currentCache.get(0));
                    linkedIdCache.remove(0);
                }
            }
        } finally {
            lock.unlock();
        }
        Logger.info("isDuplicate = " + duplicate);
        return duplicate;
    }

    /**
     * Null is ignored; only the database row changes, and any cached copy keeps its old fields.
     */
    public void updateLinkedId(LinkedIdModel linkedId) {
        if (linkedId != null) {
            AppDatabase.getInstance().getUserDatabase().linkedIdDao().update(linkedId);
        }
    }

    public void updateState(String linkedId,long startTimestamp,int state){
        // An empty id is skipped. The update goes to the database by id and timestamp, so cached
        // models keep their old state.
        if (TextUtils.isEmpty(linkedId)){
            return;
        }
        AppDatabase.getInstance().getUserDatabase().linkedIdDao().updateState(linkedId,startTimestamp,state);
    }
}
