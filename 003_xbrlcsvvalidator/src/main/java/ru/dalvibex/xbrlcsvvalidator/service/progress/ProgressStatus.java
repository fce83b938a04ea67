/*
 * Counters and state of one check, changed by check threads and read by others under the object's
 * lock. The checker sets the remaining totals up front; each row and table then decrements its
 * remaining counter and increments its checked counter, so checked plus remaining stays at the
 * starting total. Errors can only be counted through incrementErrors, which enforces the cap.
 */
package ru.dalvibex.xbrlcsvvalidator.service.progress;

/**
 * Статус проверки; меняется потоками проверки и читается другими, поэтому все методы
 * синхронизированы
 */
public class ProgressStatus {
    private String currentPackageId = "";
    private String currenttableId = "";
    private int tablesRemain;
    private int totalTablesChecked;
    private int tableRowsRemain;
    private int tableRowsChecked;
    private int totalRowsRemain;
    private int totalRowsChecked;
    private int errorsCount;
    private boolean isInterrupt;
    /**
     * Starts as INIT; the checker moves it to RUN, then to DONE or INTERRUPTED.
     */
    private ProgressStatusEnum status = ProgressStatusEnum.INIT;

    /**
     * Учесть одну ошибку
     * @param max наибольшее число ошибок, меньше нуля - без ограничения
     * @return FALSE, когда предел достигнут и ошибка не учтена
     */
    public synchronized boolean incrementErrors(int max) {
        // The cap is tested before counting. With max 2, the first two calls return true and leave
        // errorsCount at 2, and the third returns false and keeps it at 2. With max -1 counting
        // never stops.
        if (max >= 0 && errorsCount >= max) {
            return false;
        }
        errorsCount++;
        return true;
    }

    /**
     * Проверена одна строка текущей таблицы
     */
    public synchronized void rowChecked() {
        // The per-table counters rely on stepTable having reset them for the current table. All
        // four change under one lock, so a reader never sees a half-counted row.
        tableRowsChecked++;
        tableRowsRemain--;
        totalRowsChecked++;
        totalRowsRemain--;
    }

    /**
     * Проверена вся текущая таблица
     */
    public synchronized void tableChecked() {
        // Not called for a table cut short by an interrupt, so tablesRemain then stays above zero.
        tablesRemain--;
        totalTablesChecked++;
    }

    public synchronized String getCurrentPackageId() {
        return currentPackageId;
    }

    public synchronized void setCurrentPackageId(String currentPackageId) {
        this.currentPackageId = currentPackageId;
    }

    public synchronized String getCurrenttableId() {
        return currenttableId;
    }

    public synchronized void setCurrenttableId(String currenttableId) {
        this.currenttableId = currenttableId;
    }

    public synchronized int getTablesRemain() {
        return tablesRemain;
    }

    public synchronized void setTablesRemain(int tablesRemain) {
        this.tablesRemain = tablesRemain;
    }

    public synchronized int getTotalTablesChecked() {
        return totalTablesChecked;
    }

    public synchronized int getTableRowsRemain() {
        return tableRowsRemain;
    }

    public synchronized void setTableRowsRemain(int tableRowsRemain) {
        this.tableRowsRemain = tableRowsRemain;
    }

    public synchronized int getTableRowsChecked() {
        return tableRowsChecked;
    }

    public synchronized void setTableRowsChecked(int tableRowsChecked) {
        this.tableRowsChecked = tableRowsChecked;
    }

    public synchronized int getTotalRowsRemain() {
        return totalRowsRemain;
    }

    public synchronized void setTotalRowsRemain(int totalRowsRemain) {
        this.totalRowsRemain = totalRowsRemain;
    }

    public synchronized int getTotalRowsChecked() {
        return totalRowsChecked;
    }

    public synchronized int getErrorsCount() {
        return errorsCount;
    }

    public synchronized boolean isInterrupt() {
        return isInterrupt;
    }

    public synchronized void setInterrupt(boolean interrupt) {
        isInterrupt = interrupt;
    }

    public synchronized ProgressStatusEnum getStatus() {
        return status;
    }

    public synchronized void setStatus(ProgressStatusEnum status) {
        this.status = status;
    }
}
