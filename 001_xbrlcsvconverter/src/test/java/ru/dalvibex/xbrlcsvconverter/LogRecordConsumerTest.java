/*
 * Checks the back-pressure of LogRecordConsumer: 9001 accepted records must turn on its pause, and
 * reading logs must hand them back in batches until it is empty and no longer paused.
 */
package ru.dalvibex.xbrlcsvconverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ru.dalvibex.xbrlcsvvalidatorapi.LogRecord;

class LogRecordConsumerTest {

    @Test
    void pausesOver9000AndResumesWhenDrained() {
        LogRecordConsumer consumer = new LogRecordConsumer(null);
        LogRecord record = new LogRecord("t", "2", "c", "m", "", false);
        for (int i = 0; i < 9001; i++) {
            consumer.accept(record);
        }
        assertTrue(consumer.isPaused());
        consumer.accept(record);
        assertEquals(1000, consumer.getLogs().size());
        assertFalse(consumer.isPaused());
        int drained = 0;
        while (!consumer.isEmpty()) {
            drained += consumer.getLogs().size();
        }
        // The expected 8001 means the record accepted while paused was not kept: 9001 minus the
        // 1000 already read.
        assertEquals(8001, drained);
    }
}
