package ru.dalvibex.xbrlcsvvalidator.service.report;

/**
 * Проверка пакета отчета
 */
public interface ReportService {
    void check(String packageFileName, String schemeFileName);

    /**
     * Прерывает идущую проверку между строками
     */
    void interrupt();
}
