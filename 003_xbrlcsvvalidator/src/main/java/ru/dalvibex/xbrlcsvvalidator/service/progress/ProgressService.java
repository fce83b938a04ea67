package ru.dalvibex.xbrlcsvvalidator.service.progress;

/**
 * Ход проверки
 */
public interface ProgressService {
    /**
     * Начинает новый статус проверки
     */
    void init(int steps);

    /**
     * Начало проверки таблицы из rowsCnt строк
     */
    void stepTable(String tableId, int rowsCnt);

    ProgressStatus getProgressStatus();
}
