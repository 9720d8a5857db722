/*
 * Receives upload progress, errors and completion from the presenter.
 */
package bugreport;

public interface BugReportView {

  void onUploadSuccess(String progress);

  void onUploadError(String errorMsg, int code);

  void onUploadComplete();
}
