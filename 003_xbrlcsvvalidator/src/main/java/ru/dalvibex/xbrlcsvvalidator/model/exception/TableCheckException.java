/*
 * Carries the table name, row, column and assertion name of a check fault along with its message,
 * so a logger can write it as one positioned record.
 */
package ru.dalvibex.xbrlcsvvalidator.model.exception;

/**
 * Ошибка проверки ячейки, строки или заголовка таблицы
 */
public class TableCheckException extends CheckException {
    private final String table;
    /**
     * Row 1 is the header line; data rows carry their CSV record number, so the first data row is
     * 2.
     */
    private final int row;
    private final String column;
    private final String assertionName;

    public TableCheckException(String table, int row, String column, String message, String assertionName) {
        super(message);
        this.table = table;
        this.row = row;
        this.column = column;
        this.assertionName = assertionName;
    }

    public String getTable() {
        return table;
    }

    public int getRow() {
        return row;
    }

    public String getColumn() {
        return column;
    }

    public String getAssertionName() {
        return assertionName;
    }
}
