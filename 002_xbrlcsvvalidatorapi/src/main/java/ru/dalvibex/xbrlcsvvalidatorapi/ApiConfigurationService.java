/*
 * Answers the validator core's configuration queries for one run: the three file names come from
 * the constructor and every other setting is read from a Config, with a default-built Config used
 * when none is supplied. XbrlCsvValidator.check builds one of these per run and installs it in
 * ServiceHelper, where ApiLogService later reads getMaxErrors to cap reported errors.
 */
package ru.dalvibex.xbrlcsvvalidatorapi;

import org.slf4j.event.Level;

import ru.dalvibex.xbrlcsvvalidator.service.config.ConfigurationService;

public class ApiConfigurationService implements ConfigurationService {
    private String packageFileName;
    private String schemeFileName;

    private String taxonomyFileName;

    private Config config;

    public ApiConfigurationService(String packageFileName, String schemeFileName, String taxonomyFileName, Config config) {
        this.packageFileName = packageFileName;
        this.schemeFileName = schemeFileName;
        this.taxonomyFileName = taxonomyFileName;
        this.config = config;
        // A null config becomes Builder defaults, so the getters below never dereference null.
        if(this.config == null){
            this.config = Config.getBuilder().build();
        }
    }

    public void parse(String[] args) {

    }

    @Override
    public String getPackageFileName() {
        return packageFileName;
    }

    @Override
    public String getSchemeFileName() {
        return schemeFileName;
    }

    public String getTaxonomyFolder() {
        return taxonomyFileName;
    }

    public String getSystemLogFileName() {
        return config.getSystemLogFileName();
    }

    public String getLogFileName() {
        return config.getLogFileName();
    }

    /**
     * Fixed value, not taken from Config.
     */
    public String getLogMaxSize() {
        return "1MB";
    }

    public Level getSystemLogSeverity()
    {
        return config.getSystemLogSeverity();
    }

    /**
     * Config returns a boxed Integer; if the builder was given null, unboxing here throws
     * NullPointerException, and the same holds for records per thread and the two Boolean flags
     * below.
     */
    public int getNumberOfTreads() {
        return config.getNumberOfTreads();
    }

    public int getCsvRecordsPerThread() {
        return config.getCsvRecordsPerThread();
    }

    public String[] getValueAssertions() {
        return config.getValueAssertions();
    }

    public boolean isJsonDraft7() {
        return config.getCheckJsonDraft7();
    }

    @Override
    public int getMaxErrors() {
        return config.getMaxErrors();
    }

    public boolean isOuterFormulas(){
        return config.getOuterFormulas();
    }
}
