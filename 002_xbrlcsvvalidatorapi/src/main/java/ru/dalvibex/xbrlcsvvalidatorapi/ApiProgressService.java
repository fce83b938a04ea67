/*
 * Holds the core's ProgressStatus for one validation run and updates its per-table counters;
 * getProgressStatus creates the status lazily, so callers such as ApiLogService get one even if
 * init was never called.
 */
package ru.dalvibex.xbrlcsvvalidatorapi;

import ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressService;

public class ApiProgressService implements ProgressService {

    private ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressStatus progressStatus;

    public void init(int steps) {
        progressStatus = new ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressStatus();
    }

    private int currentStep = 0;
    private int progressBarStep = 0;
    private float weightStep = 1.0f;

    /**
     * Uses progressStatus directly, so init or getProgressStatus must run first; a table starts
     * with 0 rows checked and rowsCnt remaining.
     */
    public void stepTable(String tableId, int rowsCnt) {
        setMessage(tableId);
        progressStatus.setCurrenttableId(tableId);
        progressStatus.setTableRowsChecked(0);
        progressStatus.setTableRowsRemain(rowsCnt);
    }

    public void stepRow() {

    }

    public void stepMax() {
    }

    public void setMessage(String message) {
    }

    public void close() {
    }

    /**
     * Percent to fraction: 50 gives 0.5f.
     */
    public void updateWeightStep(int newVal) {
        weightStep = newVal / 100.0f;
    }

    @Override
    public ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressStatus getProgressStatus() {
        if(progressStatus == null){
            init(100);
        }
        return progressStatus;
    }
}
