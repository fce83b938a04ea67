/*
 * Keeps one ProgressStatus. init replaces it at the start of each check, and stepTable resets its
 * per-table counters. The volatile field lets readers on other threads see the new object.
 */
package ru.dalvibex.xbrlcsvvalidator.service.progress;

/**
 * Ход проверки по умолчанию: хранит только статус
 */
public class ProgressServiceImpl implements ProgressService {
    private volatile ProgressStatus progressStatus = new ProgressStatus();

    @Override
    public void init(int steps) {
        progressStatus = new ProgressStatus();
    }

    @Override
    public void stepTable(String tableId, int rowsCnt) {
        progressStatus.setCurrenttableId(tableId);
        progressStatus.setTableRowsChecked(0);
        progressStatus.setTableRowsRemain(rowsCnt);
    }

    @Override
    public ProgressStatus getProgressStatus() {
        return progressStatus;
    }
}
