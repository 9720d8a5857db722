package com.jaltalin.linkus.model;

/**
 * One problem category of the bug report: its title resource, the issue code sent with the report
 * and whether it is ticked.
 */
public class ProblemOptionModel {
    private int titleRes;
    private String issueCode;
    private boolean checked;

    public int getTitleRes() {
        return titleRes;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ProblemOptionModel(int titleRes, String issueCode, boolean checked) {
        this.titleRes = titleRes;
        this.issueCode = issueCode;
        this.checked = checked;
    }
}
