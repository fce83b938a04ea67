package ru.dalvibex.xbrlcsvconverter.service;

import java.util.List;

import ru.dalvibex.xbrlcsvvalidatorapi.LogRecord;
import ru.dalvibex.xbrlcsvvalidatorapi.ProgressStatus;

/**
 * Интрефейс для сервиса выполнения пакета проверки
 */
public interface CheckService {
    /**
     * Запустить пакет проверки
     */
    void start();

    /**
     * Статус выполнения проверки
     * @return {@link ProgressStatus} статус
     */
    ProgressStatus progress();

    /**
     * Журнал проверки
     * @return список записей журнала
     */
    List<LogRecord> logs();

    /**
     * Прервать пакет проверки
     * @return промежуточный статус в момент прерывания
     */
    ProgressStatus stop();

    /**
     * Флаг прерывания
     * @return TRUE - прерывается
     */
    boolean isInterrupted();
}
