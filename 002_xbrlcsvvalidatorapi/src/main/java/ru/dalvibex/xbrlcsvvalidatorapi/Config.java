/*
 * Settings for one validation run, created only through the nested Builder because the constructor
 * is private. The Builder starts from defaults, its setters chain by returning the builder, and
 * build hands the current values to the constructor, which converts the API's LogLevel to an slf4j
 * Level and the assertion list to an array. ApiConfigurationService reads these getters to answer
 * the core's configuration queries.
 */
package ru.dalvibex.xbrlcsvvalidatorapi;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.event.Level;

public class Config {
    private String systemLogFileName;
    private String logFileName;
    private Level systemLogSeverity;
    /**
     * Boxed, so a builder setter can store null; ApiConfigurationService unboxes these, which
     * would then throw NullPointerException.
     */
    private Integer numberOfTreads;
    private Integer csvRecordsPerThread;
    private String[] valueAssertions;

    private Boolean isCheckJsonDraft7;

    /**
     * Handed by ApiLogService to incrementErrors as the error limit; unlike the boxed fields it
     * can never be null.
     */
    private int maxErrors;

    private Boolean isOuterFormulas;

    private Config(
            String systemLogFileName,
            String logFileName,
            LogLevel systemLogSeverity,
            Integer numberOfTreads,
            Integer csvRecordsPerThread,
            List<String> valueAssertions,
            Boolean isCheckJsonDraft7,
            int maxErrors,
            Boolean isOuterFormulas
    ){
        this.systemLogFileName = systemLogFileName;
        this.logFileName = logFileName;
        this.numberOfTreads = numberOfTreads;
        this.csvRecordsPerThread = csvRecordsPerThread;
        this.maxErrors = maxErrors;
        // Null becomes an empty array; otherwise toArray copies the list, so values added to the
        // builder after build do not reach this Config.
        if(valueAssertions == null) {
            this.valueAssertions = new String[0];
        }else{
            this.valueAssertions = valueAssertions.toArray(new String[0]);
        }
        this.isCheckJsonDraft7 = isCheckJsonDraft7;
        this.isOuterFormulas = isOuterFormulas;

        // Maps each LogLevel to the slf4j Level of the same name, falling back to ERROR for any
        // other constant; a null severity makes the switch throw NullPointerException, so
        // setSystemLogSeverity(null) fails at build.
        switch (systemLogSeverity){
            case DEBUG: this.systemLogSeverity = Level.DEBUG; break;
            case WARN: this.systemLogSeverity = Level.WARN; break;
            case ERROR: this.systemLogSeverity = Level.ERROR; break;
            case INFO: this.systemLogSeverity = Level.INFO; break;
            case TRACE: this.systemLogSeverity = Level.TRACE; break;
            default: this.systemLogSeverity = Level.ERROR; break;
        }
    }

    public static Builder getBuilder(){
        return new Builder();
    }

    public String getSystemLogFileName() {
        return systemLogFileName;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public Level getSystemLogSeverity() {
        return systemLogSeverity;
    }

    public Integer getNumberOfTreads() {
        return numberOfTreads;
    }

    public Integer getCsvRecordsPerThread() {
        return csvRecordsPerThread;
    }

    /**
     * Returns the internal array itself, so changes made by a caller are seen by later
     * getValueAssertions calls.
     */
    public String[] getValueAssertions() {
        return valueAssertions;
    }

    public Boolean getCheckJsonDraft7() {
        return isCheckJsonDraft7;
    }

    public Boolean getOuterFormulas(){
        return isOuterFormulas;
    }

    public int getMaxErrors() {
        return maxErrors;
    }

    /**
     * Collects settings with chained setters; one builder can build several Configs, each taking
     * the values current at that build.
     */
    public static class Builder{
        private String systemLogFileName;
        private String logFileName;
        private LogLevel systemLogSeverity;
        private Integer numberOfTreads;
        private Integer csvRecordsPerThread;
        private List<String> valueAssertions;
        private Boolean isCheckJsonDraft7;

        private int maxErrors;

        private Boolean isOuterFormulas;

        /**
         * Defaults: ERROR severity, no value assertions, JSON draft 7 check on, outer formulas
         * off, maxErrors -1, 4 threads, 1000 records per thread. Names stay null.
         */
        public Builder(){
            this.systemLogSeverity = LogLevel.ERROR;
            this.numberOfTreads = 4;
            this.csvRecordsPerThread = 1000;
            this.valueAssertions = new ArrayList<>();
            this.isCheckJsonDraft7 = true;
            this.maxErrors = -1;
            this.isOuterFormulas = false;
        }

        public Builder setSystemLogFileName(String value){
            this.systemLogFileName = value;
            return this;
        }
        public Builder setLogFileName(String value){
            this.logFileName = value;
            return this;
        }
        /**
         * Any LogLevel is accepted here; conversion to an slf4j Level happens only in build.
         */
        public Builder setSystemLogSeverity(LogLevel value){
            this.systemLogSeverity = value;
            return this;
        }
        public Builder setNumberOfTreads(Integer value){
            this.numberOfTreads = value;
            return this;
        }
        public Builder setCsvRecordsPerThread(Integer value){
            this.csvRecordsPerThread = value;
            return this;
        }
        /**
         * Appends, so adding the same value twice keeps both; entries cannot be removed or
         * cleared.
         */
        public Builder addValueAssertions(String value){
            this.valueAssertions.add(value);
            return this;
        }
        public Builder setIsCheckJsonDraft7(Boolean value){
            this.isCheckJsonDraft7 = value;
            return this;
        }
        public Builder setIsOuterFormulas(Boolean value){
            this.isOuterFormulas = value;
            return this;
        }
        /**
         * Passed through unchanged; its meaning is decided by incrementErrors.
         */
        public Builder setMaxErrors(int value){
            this.maxErrors = value;
            return this;
        }

        public Config build(){
            return new Config(
                    systemLogFileName,
                    logFileName,
                    systemLogSeverity,
                    numberOfTreads,
                    csvRecordsPerThread,
                    valueAssertions,
                    isCheckJsonDraft7,
                    maxErrors,
                    isOuterFormulas
            );
        }
    }
}
