/*
 * Holds the four check services in static fields shared across the JVM, and every accessor is
 * synchronized on the class. Configuration has no default. It must be set before the logger getter
 * first runs, because the default FileLoggerService reads its settings once, in its constructor.
 * The logger, progress and report getters each create a default on first call and keep it, so a
 * later configuration change reaches the logger only after setLoggerService(null).
 */
package ru.dalvibex.xbrlcsvvalidator.service;

import ru.dalvibex.xbrlcsvvalidator.service.config.ConfigurationService;
import ru.dalvibex.xbrlcsvvalidator.service.logger.FileLoggerService;
import ru.dalvibex.xbrlcsvvalidator.service.logger.LoggerService;
import ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressService;
import ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressServiceImpl;
import ru.dalvibex.xbrlcsvvalidator.service.report.ReportService;
import ru.dalvibex.xbrlcsvvalidator.service.report.ReportServiceImpl;

/**
 * Сервисы проверки; геттер, не нашедший установленного сервиса, создает сервис ядра по умолчанию
 */
public class ServiceHelper {
    private static ConfigurationService configurationService;
    private static LoggerService loggerService;
    private static ProgressService progressService;
    private static ReportService reportService;

    public static synchronized ConfigurationService getConfigurationService() {
        return configurationService;
    }

    public static synchronized void setConfigurationService(ConfigurationService service) {
        configurationService = service;
    }

    /**
     * По умолчанию - файловый журнал по настройкам, установленным в этот момент
     */
    public static synchronized LoggerService getLoggerService() {
        if (loggerService == null) {
            // With no configuration set, this passes null, and the constructor's first call on it
            // throws NullPointerException.
            loggerService = new FileLoggerService(configurationService);
        }
        return loggerService;
    }

    public static synchronized void setLoggerService(LoggerService service) {
        loggerService = service;
    }

    public static synchronized ProgressService getProgressService() {
        if (progressService == null) {
            progressService = new ProgressServiceImpl();
        }
        return progressService;
    }

    public static synchronized void setProgressService(ProgressService service) {
        progressService = service;
    }

    public static synchronized ReportService getReportService() {
        if (reportService == null) {
            reportService = new ReportServiceImpl();
        }
        return reportService;
    }
}
