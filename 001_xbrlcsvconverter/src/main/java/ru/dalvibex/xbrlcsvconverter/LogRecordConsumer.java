/*
 * Buffers validator log records in a bounded queue for a polling client and throttles intake. The
 * validator pushes records through accept, and getLogs drains them in batches of at most 1000. The
 * count field tracks how many records are queued. The isPaused flag is raised above 9000 queued
 * records and cleared below 9000, and CheckServiceImpl's watchdog reads it.
 */
package ru.dalvibex.xbrlcsvconverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import ru.dalvibex.xbrlcsvconverter.service.CheckService;
import ru.dalvibex.xbrlcsvvalidatorapi.LogRecord;
import ru.dalvibex.xbrlcsvvalidatorapi.LoggerConsumer;

/**
 * Реализация интерфейса получения журнала проверки
 */
public class LogRecordConsumer implements LoggerConsumer<LogRecord> {
    /**
     * Holds at most 10000 records; a failed offer on a full queue makes accept call
     * CheckService.stop.
     */
    private Queue<LogRecord> logsQueue = new ArrayBlockingQueue<>(10000);
    private CheckService checkService;
    private AtomicInteger count = new AtomicInteger();
    /**
     * While true, accept discards incoming records instead of queueing them.
     */
    volatile boolean isPaused = false;

    public LogRecordConsumer(CheckService checkService) {
        this.checkService = checkService;
    }

    /**
     * Получить запись журнала
     *
     * @param logRecord запись журнала
     */
    @Override
    public void accept(LogRecord logRecord) {
        if (isPaused) {
            return;
        }
        if (!logsQueue.offer(logRecord)) {
            System.out.println("STOP" + Thread.currentThread().getId());
            checkService.stop();
        } else {
            int currentSize = count.incrementAndGet();
            // Example: the 9001st queued record sets the pause.
            if (currentSize > 9000) {
                isPaused = true;
            }
        }
    }

    /**
     * Получить текущий список журнала проверки
     * @return список записей журнала
     */
    public synchronized List<LogRecord> getLogs() {
        List<LogRecord> result = new ArrayList<>();
        // Each call removes at most 1000 records, so a full buffer needs repeated calls to empty.
        for (int i = 0; i < 1000 && !logsQueue.isEmpty(); i++) {
            count.decrementAndGet();
            result.add(logsQueue.poll());
        }
        int currentSize = count.get();
        // Example: from 9001 queued, one drain leaves 8001, which is below 9000, so intake
        // resumes.
        if (currentSize < 9000) {
            isPaused = false;
        }
        return result;
    }

    /**
     * Флаг отсутствия логов
     * @return бинарный ответ
     */
    public boolean isEmpty() {
        return logsQueue.isEmpty();
    }

    public boolean isPaused() {
        return isPaused;
    }
}
