package app.db.dao;

import com.jaltalin.linkus.model.CallLogModel;

import java.util.List;
import java.util.Objects;

import app.login.CallLogManager;

/**
 * Call logs are kept by the native library, not in a Room table; this reads the copy that
 * CallLogManager holds.
 */
public class CallLogDao {

    /**
     * Number of call-log entries whose number equals the given one.
     */
    public int countByNumber(String number) {
        List<CallLogModel> callLogs = CallLogManager.getInstance().getCallLogs();
        int count = 0;
        if (callLogs != null) {
            for (CallLogModel callLog : callLogs) {
                if (Objects.equals(callLog.getNumber(), number)) {
                    count++;
                }
            }
        }
        return count;
    }
}
