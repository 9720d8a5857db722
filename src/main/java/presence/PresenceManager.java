/*
 * Abstract base shared by the P-series and standard presence managers. The abstract methods are
 * the ones every variant implements. The others are defaults that return null or 30, or do
 * nothing, so each subclass overrides only the members that fit its own model. P-series data goes
 * through PSeriesPresenceModel and PSeriesUserInfo, standard data through PresenceModel.
 */
package presence;

import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PresenceModel;

import java.util.List;

public abstract class PresenceManager {
    public abstract boolean isAlwaysForward();

    /**
     * Returns null, not an empty list, so callers must check for null when the subclass does not
     * override it.
     */
    public List<PSeriesPresenceModel> getPresenceList(){
        return null;
    }

    public List<PresenceModel> getPresenceInfoList(){
        return null;
    }

    public String getCurrentPresenceId() {
        return null;
    }

    /**
     * The base returns null; callers that switch on or compare the status need a subclass that
     * overrides this.
     */
    public String getPresenceStatus() {
        return null;
    }

    public PSeriesUserInfo getUserInfo(int extId) {
        return null;
    }

    public abstract void cacheFromServer2();

    public PSeriesPresenceModel getPresenceModel(String presenceId) {
        return null;
    }

    public int getRingTimeout() {
        // Default ring timeout, also the fallback PSeriesPresenceManager uses when no presence row
        // matches.
        return 30;
    }

    public PresenceModel findPresenceInfo(String presenceId) {
        return null;
    }

    public void savePresenceModel(PSeriesPresenceModel presenceModel) {
    }

    public void savePresenceInfo(PresenceModel presenceModel){

    }

    public void deletePresenceInfo(String id){

    }

    public void updatePresenceInfos(List<PresenceModel> presenceInfos){

    }

    public abstract boolean isDoNotDisturb();

    public abstract int[] getPresenceDisplay();

    public abstract List<Integer> getPresenceLabelIds();

    public abstract List<String> getPresenceKeys();

    public abstract boolean isNoCollaboration();

    public abstract boolean isTfaEmailEnabled();

    public abstract int updatePersonalInfo(Object data);
}
