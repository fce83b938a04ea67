package ru.dalvibex.xbrlcsvvalidator.service.logger;

/**
 * Журналы проверки: системный и журнал ошибок проверки
 */
public interface LoggerService {
    void debug(String val);

    /**
     * CheckException и TableCheckException идут в журнал проверки, прочие - в системный журнал
     */
    void error(Exception e);

    void error(String e);

    void info(String val);

    void techInfo(String val);

    /**
     * Пока TRUE, проверка ждет перед каждой строкой
     */
    boolean isPaused();
}
