/*
 * One message delivered to a LoggerConsumer: ApiLogService fills the location fields for table
 * check errors, leaves them as empty strings otherwise, and sets isTechMessage only for techInfo
 * output.
 */
package ru.dalvibex.xbrlcsvvalidatorapi;

public class LogRecord {
    private String tableId;
    /**
     * Kept as text; ApiLogService writes the numeric row as a string.
     */
    private String rowNumber;
    private String valueHeader;
    private String message;
    private String assertionName;
    private boolean isTechMessage;

    public LogRecord(String tableId, String rowNumber, String valueHeader, String message, String assertionName, boolean isTechMessage) {
        this.tableId = tableId;
        this.rowNumber = rowNumber;
        this.valueHeader = valueHeader;
        this.message = message;
        this.assertionName = assertionName;
        this.isTechMessage = isTechMessage;
    }

    public String getTableId() {
        return tableId;
    }

    public String getRowNumber() {
        return rowNumber;
    }

    public String getValueHeader() {
        return valueHeader;
    }

    public String getMessage() {
        return message;
    }

    public String getAssertionName() {
        return assertionName;
    }

    public boolean isTechMessage() {
        return isTechMessage;
    }
}
