/*
 * Entry point of the API: stores the input file names and a Config, then check installs API-side
 * configuration, progress and logging services in ServiceHelper and runs the core ReportService on
 * the package and scheme files. While a check runs, getProgress copies the core progress into the
 * API's ProgressStatus and interrupt asks the ReportService to stop. subscribeLog must be called
 * before check, because check captures the consumer when it builds the ApiLogService.
 */
package ru.dalvibex.xbrlcsvvalidatorapi;

import ru.dalvibex.xbrlcsvvalidator.service.ServiceHelper;
import ru.dalvibex.xbrlcsvvalidator.service.config.ConfigurationService;
import ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressStatusEnum;
import ru.dalvibex.xbrlcsvvalidator.service.report.ReportService;

public class XbrlCsvValidator {
    private String packageFileName;
    private String schemeFileName;

    private String taxonomyFileName;

    private Config config;

    private LoggerConsumer<LogRecord> logRecordConsumer;

    public XbrlCsvValidator(String packageFileName, String schemeFileName, String taxonomyFileName) {
        this(packageFileName, schemeFileName, taxonomyFileName, null);
    }

    public XbrlCsvValidator(String packageFileName, String schemeFileName, String taxonomyFileName, Config config) {
        this.packageFileName = packageFileName;
        this.schemeFileName = schemeFileName;
        this.taxonomyFileName = taxonomyFileName;
        this.config = config;
        // Null falls back to Builder defaults, as the three-argument constructor relies on.
        if(this.config == null){
            this.config = Config.getBuilder().build();
        }
    }

    public void subscribeLog(LoggerConsumer<LogRecord> logRecordConsumer){
        this.logRecordConsumer = logRecordConsumer;
    }

    public ProgressStatus getProgress(){
        ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressStatus progressStatus = ServiceHelper.getProgressService().getProgressStatus();
        ProgressStatus progress = new ProgressStatus(
                progressStatus.getCurrentPackageId(),
                progressStatus.getCurrenttableId(),
                progressStatus.getTablesRemain(),
                progressStatus.getTotalTablesChecked(),
                progressStatus.getTableRowsRemain(),
                progressStatus.getTableRowsChecked(),
                progressStatus.getTotalRowsRemain(),
                progressStatus.getTotalRowsChecked(),
                progressStatus.getErrorsCount(),
                progressStatus.isInterrupt(),
                progressStatus.getStatus()
        );
        // isRun is derived here: true only while the core status is RUN.
        progress.setRun(progressStatus.getStatus() == ProgressStatusEnum.RUN);
        return progress;
    }

    public void check(){
        ServiceHelper.setConfigurationService(new ApiConfigurationService(
                packageFileName,
                schemeFileName,
                taxonomyFileName,
                config
        ));

        // A fresh progress service per check, so counters and the error count start over; it must
        // be in place before reporting starts, since ApiLogService reads it through ServiceHelper
        // to count errors.
        ServiceHelper.setProgressService(new ApiProgressService());

        ConfigurationService configurationService = ServiceHelper.getConfigurationService();
        // Wraps whatever logger ServiceHelper returns at this moment, so output that no consumer
        // takes still reaches that logger.
        ApiLogService logService =  new ApiLogService(ServiceHelper.getLoggerService(), logRecordConsumer);
        ServiceHelper.setLoggerService(logService);

        ReportService reportService = ServiceHelper.getReportService();

        reportService.check(
                configurationService.getPackageFileName(),
                configurationService.getSchemeFileName()
        );
    }

    public void interrupt(){
        ServiceHelper.getReportService().interrupt();
    }
}
