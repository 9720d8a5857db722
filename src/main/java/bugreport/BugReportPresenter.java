/*
 * Connects a BugReportView to a BugReportUploader. The presenter holds the view through
 * ValueHolder and forwards upload errors and percentage progress to it, skipping the view whenever
 * hasValue() is false. On completion, a call report stores the current time under "call_report"
 * and deletes the report file without notifying the view; other reports tell the view the upload
 * completed.
 */
package bugreport;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.base.ResultCallback;
import com.jaltalin.linkus.libs.base.ValueHolder;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import log.Logger;

import crashreport.CrashReport2;

public class BugReportPresenter extends ValueHolder<BugReportView> {

  private BugReportUploader uploader;

  public BugReportPresenter(BugReportView view) {
    this.uploader = new BugReportUploader();
    setValue(view);
  }

  @Override
  public void clear() {
    super.clear();
    if (hasValue()) {
      getView();
    }
  }

  public BugReportView getView() {
    return super.getValue();
  }

  /**
   * Progress strings arrive as percentages such as "25%".
   */
  public void reportBug(CrashReport2 report) {
    uploader.upload(report, new ResultCallback<String>() {
      @Override
      public void onError(String errorMsg, int code) {
        Logger.log("reportBug onFailure:%s", errorMsg);
        if (hasValue()) {
          getView().onUploadError(errorMsg, code);
        }
      }

      @Override
      public void onResult(String progress) {
        if (hasValue()) {
          getView().onUploadSuccess(progress);
        }
      }

      @Override
      public void onComplete() {
        if (report.isCallReport()) {
          PreferenceUtils.putLong(App.getInstance().getAppContext(), "call_report", System.currentTimeMillis());
          String zipPath = report.getFilePath();
          FileUtils2.deleteRecursively(zipPath);
        } else {
          if (hasValue()) {
            getView().onUploadComplete();
          }
        }
      }
    });
  }

}
