/*
 * Integration tests of XbrlCsvValidator on the sample package, schema and taxonomy. The package
 * zip is built once in a temp folder and shared by every test. Each test runs a check, then
 * inspects the records captured by a Records consumer and the progress status. ServiceHelper keeps
 * its services in static fields, so the logger is cleared before each test and again before each
 * validator is built; without that, a logger cached by an earlier test would be reused.
 * SAMPLE_FAULTS lists the three table:row:column cells the sample is expected to flag.
 */
package ru.dalvibex.xbrlcsvvalidatorapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.spi.ToolProvider;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dalvibex.xbrlcsvvalidator.service.ServiceHelper;
import ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressStatusEnum;

class XbrlCsvValidatorTest {
    static final String SCHEMA = "../sample/schema.json";
    static final String TAXONOMY = "../sample/taxonomy";
    /**
     * Keys have the form tableId:rowNumber:valueHeader, the same form faults() builds.
     */
    static final Set<String> SAMPLE_FAULTS = Set.of("balance:3:date", "balance:4:cash", "staffTable:1:comment");

    @TempDir
    static Path dir;
    static String pack;

    /**
     * Keeps every record in a synchronized list, so adds from different threads do not corrupt it.
     * The pause is a volatile flag that the test thread can set and a check thread can read.
     */
    static class Records implements LoggerConsumer<LogRecord> {
        final List<LogRecord> all = Collections.synchronizedList(new ArrayList<>());
        volatile boolean paused;

        public void accept(LogRecord logRecord) {
            all.add(logRecord);
        }

        public boolean isPaused() {
            return paused;
        }

        /**
         * Builds the position of each non-technical record as table:row:column; duplicates
         * collapse in the set.
         */
        Set<String> faults() {
            return all.stream().filter(r -> !r.isTechMessage())
                    .map(r -> r.getTableId() + ":" + r.getRowNumber() + ":" + r.getValueHeader())
                    .collect(Collectors.toSet());
        }

        /**
         * Same key form, with the assertion name in place of the column, for records that name an
         * assertion.
         */
        Set<String> failedAssertions() {
            return all.stream().filter(r -> !r.getAssertionName().isEmpty())
                    .map(r -> r.getTableId() + ":" + r.getRowNumber() + ":" + r.getAssertionName())
                    .collect(Collectors.toSet());
        }
    }

    @BeforeAll
    static void zipSample() {
        // Built once per class; every test reads this same sample.zip.
        pack = dir.resolve("sample.zip").toString();
        ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err, "cfM", pack, "-C", "../sample/package", ".");
    }

    @BeforeEach
    void newLogger() {
        ServiceHelper.setLoggerService(null);
    }

    static XbrlCsvValidator validator(String packageFile, String schema, String taxonomy, Config config, Records records) {
        ServiceHelper.setLoggerService(null);
        XbrlCsvValidator validator = new XbrlCsvValidator(packageFile, schema, taxonomy, config);
        validator.subscribeLog(records);
        return validator;
    }

    static Records check(String packageFile, String schema, String taxonomy, Config config) {
        Records records = new Records();
        validator(packageFile, schema, taxonomy, config, records).check();
        return records;
    }

    @Test
    void checksSampleWithConsumer() {
        Records records = new Records();
        // One CSV record per thread asks for each row to be its own task on a two-thread pool, yet
        // the faults must still match the sample.
        XbrlCsvValidator validator = validator(pack, SCHEMA, TAXONOMY, Config.getBuilder().setNumberOfTreads(2).setCsvRecordsPerThread(1).build(), records);
        validator.check();

        assertEquals(SAMPLE_FAULTS, records.faults());
        assertTrue(records.all.stream().anyMatch(r -> r.isTechMessage() && r.getMessage().contains("ошибок: 3")));
        ProgressStatus progress = validator.getProgress();
        assertEquals(ProgressStatusEnum.DONE, progress.getStatus());
        assertEquals("sample.zip", progress.getCurrentPackageId());
        // 6 rows over 2 tables; the remaining counts must fall to 0 as each row and table is
        // counted.
        assertEquals(6, progress.getTotalRowsChecked());
        assertEquals(0, progress.getTotalRowsRemain());
        assertEquals(2, progress.getTotalTablesChecked());
        assertEquals(0, progress.getTablesRemain());
        assertEquals(3, progress.getErrorsCount());
    }

    @Test
    void writesCheckLogWithoutConsumer() throws Exception {
        Path log = dir.resolve("check.csv");
        // The file is seeded with an old line. The check must start the file anew on its first
        // write, leaving only its own 3 lines.
        Files.writeString(log, "from an earlier run\n");
        new XbrlCsvValidator(pack, SCHEMA, TAXONOMY, Config.getBuilder().setLogFileName(log.toString()).build()).check();

        List<String> lines = Files.readAllLines(log);
        assertEquals(3, lines.size());
        // CSV quoting doubles the quotes around 12a and wraps the message; the trailing comma is
        // the empty assertion name.
        assertTrue(lines.contains("balance,4,cash,\"Значение \"\"12a\"\" не соответствует типу xbrli:monetaryItemType\","));
    }

    @Test
    void runsWithDefaults() {
        XbrlCsvValidator validator = new XbrlCsvValidator(pack, SCHEMA, TAXONOMY);
        validator.check();
        assertEquals(ProgressStatusEnum.DONE, validator.getProgress().getStatus());
        assertEquals(6, validator.getProgress().getTotalRowsChecked());
    }

    @Test
    void reportsPackageSchemaAndTaxonomyFaults() throws Exception {
        Config config = Config.getBuilder().build();
        // A missing zip stops the check when the package is opened. The first record is the open
        // failure, yet the status still ends DONE.
        List<LogRecord> missing = check(dir.resolve("none.zip").toString(), SCHEMA, TAXONOMY, config).all;
        assertTrue(missing.get(0).getMessage().startsWith("Не удалось открыть пакет"));
        assertEquals(ProgressStatusEnum.DONE, ServiceHelper.getProgressService().getProgressStatus().getStatus());

        // A schema that requires an absent extra property must give exactly one package-level
        // message (no table id) naming it. With draft-7 checking turned off, the same schema gives
        // only the table faults.
        Path schema = Files.writeString(dir.resolve("schema.json"), "{\"required\": [\"extra\"]}");
        Set<String> messages = check(pack, schema.toString(), TAXONOMY, config).all.stream()
                .filter(r -> r.getTableId().isEmpty() && !r.isTechMessage()).map(LogRecord::getMessage).collect(Collectors.toSet());
        assertEquals(1, messages.size());
        assertTrue(messages.iterator().next().contains("extra"));
        assertEquals(SAMPLE_FAULTS, check(pack, schema.toString(), TAXONOMY, Config.getBuilder().setIsCheckJsonDraft7(false).build()).faults());

        Path emptyTaxonomy = Files.createDirectories(dir.resolve("empty"));
        // An empty taxonomy folder knows no concepts, so every header column that has a concept is
        // reported on row 1 of its table.
        Set<String> faults = check(pack, SCHEMA, emptyTaxonomy.toString(), config).faults();
        assertTrue(faults.containsAll(Set.of("balance:1:date", "balance:1:cash", "staffTable:1:employees", "staffTable:1:audited")));
    }

    @Test
    void dropsErrorsOverMax() {
        // With a maximum of 2, only two non-technical records are expected, although the sample
        // has three faults.
        Records records = check(pack, SCHEMA, TAXONOMY, Config.getBuilder().setMaxErrors(2).build());
        assertEquals(2, records.all.stream().filter(r -> !r.isTechMessage()).count());
    }

    @Test
    void waitsWhilePausedAndStopsOnInterrupt() throws Exception {
        Records records = new Records();
        // A consumer paused from the start must hold the check before its first row.
        records.paused = true;
        XbrlCsvValidator validator = validator(pack, SCHEMA, TAXONOMY, null, records);
        Thread check = new Thread(validator::check);
        check.start();
        // After half a second the thread must still be waiting, with status RUN and no rows
        // counted.
        Thread.sleep(500);
        assertTrue(check.isAlive());
        assertEquals(ProgressStatusEnum.RUN, validator.getProgress().getStatus());
        assertTrue(validator.getProgress().isRun());
        assertEquals(0, validator.getProgress().getTotalRowsChecked());

        // The interrupt must release the paused wait and end the check within 5 s as INTERRUPTED.
        validator.interrupt();
        check.join(5000);
        assertFalse(check.isAlive());
        assertEquals(ProgressStatusEnum.INTERRUPTED, validator.getProgress().getStatus());
        assertTrue(validator.getProgress().isInterrupt());
        assertFalse(validator.getProgress().isRun());
    }

    @Test
    void runsOuterFormulas() {
        // The sample's outer formulas fail only cashNotNegative on balance row 5, which adds a
        // fourth record to the three value faults.
        Records records = check(pack, SCHEMA, TAXONOMY, Config.getBuilder().setIsOuterFormulas(true).build());
        assertEquals(Set.of("balance:5:cashNotNegative"), records.failedAssertions());
        assertEquals(4, records.all.stream().filter(r -> !r.isTechMessage()).count());
    }

    @Test
    void selectsAndReportsAssertions() throws Exception {
        Path taxonomy = Files.createDirectories(dir.resolve("formulas"));
        Files.copy(Path.of(TAXONOMY, "taxonomy.xsd"), taxonomy.resolve("taxonomy.xsd"));
        Config.Builder builder = Config.getBuilder().setIsOuterFormulas(true);
        // A folder holding only taxonomy.xsd has no outerFormulas.js. The load failure comes
        // first, the check still ends DONE, and the plain value faults are still reported.
        Records missing = check(pack, SCHEMA, taxonomy.toString(), builder.build());
        assertTrue(missing.all.get(0).getMessage().contains("outerFormulas.js"));
        assertEquals(ProgressStatusEnum.DONE, ServiceHelper.getProgressService().getProgressStatus().getStatus());
        assertTrue(missing.faults().containsAll(SAMPLE_FAULTS));

        // Only failing and throwing are selected below, so skipped never runs; throwing raises on
        // every row.
        Files.writeString(taxonomy.resolve("outerFormulas.js"), "function failing(t, row) { return row.company == 'alpha'; }\n"
                + "function throwing(t, row) { throw 'boom'; }\nfunction skipped(t, row) { return false; }\n");
        Records records = check(pack, SCHEMA, taxonomy.toString(), builder.addValueAssertions("failing").addValueAssertions("throwing").build());
        Set<String> failed = records.failedAssertions();
        // 10 distinct table:row:assertion keys are expected: the rows failing rejects and each row
        // where throwing raised, but not balance row 2 for failing.
        assertEquals(10, failed.size());
        assertTrue(failed.containsAll(Set.of("balance:3:failing", "staffTable:3:failing", "balance:2:throwing", "staffTable:2:throwing")));
        assertFalse(failed.contains("balance:2:failing"));
    }
}
