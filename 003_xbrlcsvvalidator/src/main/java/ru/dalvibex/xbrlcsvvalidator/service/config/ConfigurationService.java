/*
 * Read-only settings for one check: input paths, system and check log targets, thread and chunk
 * sizes, assertion selection, the draft-7 schema switch, the error cap and the outer formulas
 * switch.
 */
package ru.dalvibex.xbrlcsvvalidator.service.config;

import org.slf4j.event.Level;

/**
 * Настройки проверки
 */
public interface ConfigurationService {
    String getPackageFileName();

    String getSchemeFileName();

    String getTaxonomyFolder();

    String getSystemLogFileName();

    Level getSystemLogSeverity();

    String getLogFileName();

    int getNumberOfTreads();

    int getCsvRecordsPerThread();

    /**
     * Имена утверждений outerFormulas.js, которые выполняются; пустой массив - все
     */
    String[] getValueAssertions();

    boolean isJsonDraft7();

    int getMaxErrors();

    boolean isOuterFormulas();
}
