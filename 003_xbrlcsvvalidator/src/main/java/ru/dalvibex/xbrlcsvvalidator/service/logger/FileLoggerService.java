/*
 * Routes logger calls to two line-based sinks chosen at construction. System messages are filtered
 * by severity and stamped with local time. Check faults are written as CSV rows. A null file name
 * sends that sink to standard output. Each line opens, writes and closes its file under one
 * class-wide lock, so lines from several check threads do not interleave.
 */
package ru.dalvibex.xbrlcsvvalidator.service.logger;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.csv.CSVFormat;
import org.slf4j.event.Level;

import ru.dalvibex.xbrlcsvvalidator.model.exception.CheckException;
import ru.dalvibex.xbrlcsvvalidator.model.exception.TableCheckException;
import ru.dalvibex.xbrlcsvvalidator.service.config.ConfigurationService;

/**
 * Файловый журнал ядра: системный журнал строками, журнал проверки строками CSV
 * (таблица, строка, столбец, сообщение, утверждение). Без имени файла пишет в стандартный вывод.
 */
public class FileLoggerService implements LoggerService {
    /**
     * Журналы проверки, начатые заново в этом запуске программы; дальше они дописываются
     */
    private static final Set<String> STARTED_LOGS = ConcurrentHashMap.newKeySet();

    private final String systemLogFileName;
    private final Level systemLogSeverity;
    private final String logFileName;

    /**
     * The three settings are read once here; later configuration changes do not reach this
     * instance.
     */
    public FileLoggerService(ConfigurationService configurationService) {
        systemLogFileName = configurationService.getSystemLogFileName();
        systemLogSeverity = configurationService.getSystemLogSeverity();
        logFileName = configurationService.getLogFileName();
    }

    @Override
    public void debug(String val) {
        system(Level.DEBUG, val);
    }

    @Override
    public void error(Exception e) {
        // TableCheckException is tested first because it extends CheckException; with the branches
        // swapped, positioned faults would lose their table, row and column.
        if (e instanceof TableCheckException ce) {
            check(ce.getTable(), "" + ce.getRow(), ce.getColumn(), ce.getMessage(), ce.getAssertionName());
        } else if (e instanceof CheckException) {
            check("", "", "", e.getMessage(), "");
        } else {
            system(Level.ERROR, e.toString());
        }
    }

    @Override
    public void error(String e) {
        system(Level.ERROR, e);
    }

    @Override
    public void info(String val) {
        system(Level.INFO, val);
    }

    @Override
    public void techInfo(String val) {
        system(Level.INFO, val);
    }

    @Override
    public boolean isPaused() {
        // Never pauses, so a check that uses this logger does not wait between rows.
        return false;
    }

    private void system(Level level, String message) {
        // A message passes when its level is at least the configured one: with INFO set, DEBUG
        // (10) is dropped and ERROR (40) is kept.
        if (level.toInt() >= systemLogSeverity.toInt()) {
            write(systemLogFileName, LocalDateTime.now() + " " + level + " " + message, false);
        }
    }

    private void check(String... values) {
        write(logFileName, CSVFormat.DEFAULT.format((Object[]) values), true);
    }

    private static synchronized void write(String fileName, String line, boolean startAnew) {
        if (fileName == null) {
            System.out.println(line);
            return;
        }
        // Check logs are truncated on their first write since the JVM started and appended to
        // afterwards, while the system log always appends. STARTED_LOGS.add returns false for a
        // name already seen, so the first fault truncates check.csv and the second appends to it.
        boolean append = !startAnew || !STARTED_LOGS.add(fileName);
        try (Writer writer = Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING)) {
            writer.write(line + System.lineSeparator());
        } catch (IOException e) {
            System.err.println("Не удалось записать журнал " + fileName + ": " + e.getMessage());
        }
    }
}
