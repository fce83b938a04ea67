/*
 * Wraps the core's LoggerService so validation failures can go as LogRecord objects to a
 * subscribed LoggerConsumer instead of the wrapped logger. Check failures first pass through the
 * shared progress status's incrementErrors with the configured maximum, and only when it returns
 * true are they reported anywhere. Technical messages also go to the consumer when one exists,
 * while debug, info, string errors and other exceptions always reach the wrapped logger.
 */
package ru.dalvibex.xbrlcsvvalidatorapi;

import ru.dalvibex.xbrlcsvvalidator.model.exception.CheckException;
import ru.dalvibex.xbrlcsvvalidator.model.exception.TableCheckException;
import ru.dalvibex.xbrlcsvvalidator.service.ServiceHelper;
import ru.dalvibex.xbrlcsvvalidator.service.logger.LoggerService;

public class ApiLogService implements LoggerService {

    private LoggerService loggerService;

    private LoggerConsumer<LogRecord> logRecordConsumer;

    public ApiLogService(LoggerService loggerService, LoggerConsumer<LogRecord> logRecordConsumer) {
        this.loggerService = loggerService;
        this.logRecordConsumer = logRecordConsumer;
    }

    @Override
    public void debug(String val) {
        loggerService.debug(val);
    }

    @Override
    public void error(Exception e) {
        // TableCheckException is tested before CheckException, so an exception that is both is
        // reported with table, row, column and assertion name.
        if (e instanceof TableCheckException) {
            int maxErrorsCount = ServiceHelper.getConfigurationService().getMaxErrors();
            boolean isIncremented = ServiceHelper.getProgressService().getProgressStatus().incrementErrors(maxErrorsCount);
            // When incrementErrors returns false the error is dropped: neither the consumer nor
            // the wrapped logger sees it.
            if(isIncremented) {
                TableCheckException ce = (TableCheckException) e;
                if(logRecordConsumer != null) {
                    // The row becomes text by concatenation, so row 12 gives "12"; the final false
                    // marks a validation message rather than a technical one.
                    LogRecord logRecord = new LogRecord(
                            ce.getTable(),
                            "" + ce.getRow(),
                            ce.getColumn(),
                            ce.getMessage(),
                            ce.getAssertionName(),
                            false
                    );
                    logRecordConsumer.accept(logRecord);
                }else{
                    loggerService.error(e);
                }
            }
        } else if (e instanceof CheckException) {
            int maxErrorsCount = ServiceHelper.getConfigurationService().getMaxErrors();
            boolean isIncremented = ServiceHelper.getProgressService().getProgressStatus().incrementErrors(maxErrorsCount);
            if(isIncremented) {
                CheckException ce = (CheckException) e;
                if(logRecordConsumer != null) {
                    // With no table context, the location and assertion fields are empty strings.
                    LogRecord logRecord = new LogRecord("", "", "",ce.getMessage(), "", false);
                    logRecordConsumer.accept(logRecord);
                }else{
                    loggerService.error(e);
                }
            }
        } else {
            loggerService.error(e);
        }
    }

    @Override
    public void error(String e) {
        loggerService.error(e);
    }

    @Override
    public void info(String val) {
        loggerService.info(val);
    }

    @Override
    public void techInfo(String val) {
        if(logRecordConsumer != null){
            LogRecord logRecord = new LogRecord("","","",val, "", true);
            logRecordConsumer.accept(logRecord);
        }else {
            loggerService.techInfo(val);
        }
    }

    public boolean isPaused(){
        // With no consumer the run is never reported as paused.
        if(logRecordConsumer != null){
            return logRecordConsumer.isPaused();
        }
        return false;
    }
}
