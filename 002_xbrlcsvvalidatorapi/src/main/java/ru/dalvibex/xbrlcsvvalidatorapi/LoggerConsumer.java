/*
 * Receives LogRecords from ApiLogService and supplies the paused state its isPaused returns.
 */
package ru.dalvibex.xbrlcsvvalidatorapi;

public interface LoggerConsumer<T> {
    void accept(T logRecord);
    boolean isPaused();
}
