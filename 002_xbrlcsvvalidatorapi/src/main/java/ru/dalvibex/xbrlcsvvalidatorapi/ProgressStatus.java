/*
 * Snapshot of validation progress returned to API callers by XbrlCsvValidator.getProgress, which
 * copies every counter, the interrupt flag and the status from the core's own ProgressStatus into
 * the full constructor. The run flag is not a constructor argument; getProgress sets it afterwards
 * from whether the status is RUN. Only the run flag, the interrupt flag and the status have
 * setters, so the counters stay as copied.
 */
package ru.dalvibex.xbrlcsvvalidatorapi;

import ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressStatusEnum;

public class ProgressStatus {
    private String currentPackageId;
    private String currenttableId;
    private int tablesRemain;
    private int totalTablesChecked;

    private int tableRowsRemain;
    private int tableRowsChecked;

    private int totalRowsRemain;
    private int totalRowsChecked;

    private boolean isRun;

    private int errorsCount;

    private boolean isInterrupt;

    /**
     * Starts at INIT for the no-argument constructor; the full constructor overwrites it with the
     * status it is given.
     */
    private ProgressStatusEnum status = ProgressStatusEnum.INIT;

    /**
     * Starts an empty status: not running, not interrupted, every counter zero, and the two id
     * fields set to fixed strings.
     */
    public ProgressStatus(){
        isRun = false;
        isInterrupt = false;

        currentPackageId = "currentPackageId";
        currenttableId = "currenttableId";

        tablesRemain = 0;
        totalTablesChecked = 0;

        tableRowsRemain = 0;
        tableRowsChecked = 0;

        totalRowsRemain = 0;
        totalRowsChecked = 0;

        errorsCount = 0;

        isInterrupt = false;
    }

    /**
     * Copies its arguments field by field with no checks, so counters are stored exactly as given;
     * isRun stays false until setRun.
     */
    public ProgressStatus(
            String currentPackageId,
            String currenttableId,
            int tablesRemain,
            int totalTablesChecked,
            int tableRowsRemain,
            int tableRowsChecked,
            int totalRowsRemain,
            int totalRowsChecked,
            int errorsCount,
            boolean isInterrupt,
            ProgressStatusEnum status
    ) {
        this.currentPackageId = currentPackageId;
        this.currenttableId = currenttableId;
        this.tablesRemain = tablesRemain;
        this.totalTablesChecked = totalTablesChecked;
        this.tableRowsRemain = tableRowsRemain;
        this.tableRowsChecked = tableRowsChecked;
        this.totalRowsRemain = totalRowsRemain;
        this.totalRowsChecked = totalRowsChecked;
        this.errorsCount = errorsCount;
        this.isInterrupt = isInterrupt;
        this.status = status;
    }

    public String getCurrentPackageId() {
        return currentPackageId;
    }

    public String getCurrenttableId() {
        return currenttableId;
    }

    public int getTablesRemain() {
        return tablesRemain;
    }

    public int getTotalTablesChecked() {
        return totalTablesChecked;
    }

    public int getTableRowsRemain() {
        return tableRowsRemain;
    }

    public int getTableRowsChecked() {
        return tableRowsChecked;
    }

    public int getTotalRowsRemain() {
        return totalRowsRemain;
    }

    public int getTotalRowsChecked() {
        return totalRowsChecked;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    public int getErrorsCount() {
        return errorsCount;
    }

    public boolean isInterrupt() {
        return isInterrupt;
    }

    public void setInterrupt(boolean interrupt) {
        isInterrupt = interrupt;
    }

    public ProgressStatusEnum getStatus() {
        return status;
    }

    public void setStatus(ProgressStatusEnum status) {
        this.status = status;
    }
}
