/*
 * Checks one zipped xBRL-CSV package in a fixed order. It opens the zip, finds and parses the
 * metadata JSON, loads every table's CSV, optionally validates the metadata against a draft-7
 * schema, reads the taxonomy concepts, then checks each table's header and rows. A table's rows
 * are split into chunks that run on a fixed thread pool, and the next table starts only after
 * every chunk has finished. Faults go to the logger instead of being thrown. The status ends DONE
 * or INTERRUPTED even when an exception caught inside check stops it early.
 */
package ru.dalvibex.xbrlcsvvalidator.service.report;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.namespace.QName;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.networknt.schema.JsonSchemaFactory;
import com.networknt.schema.SpecVersion;
import com.networknt.schema.ValidationMessage;

import ru.dalvibex.xbrlcsvvalidator.model.exception.CheckException;
import ru.dalvibex.xbrlcsvvalidator.model.exception.TableCheckException;
import ru.dalvibex.xbrlcsvvalidator.service.ServiceHelper;
import ru.dalvibex.xbrlcsvvalidator.service.config.ConfigurationService;
import ru.dalvibex.xbrlcsvvalidator.service.logger.LoggerService;
import ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressService;
import ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressStatus;
import ru.dalvibex.xbrlcsvvalidator.service.progress.ProgressStatusEnum;

/**
 * Проверка пакета xBRL-CSV: метаданные по схеме draft 7, таблицы по шаблонам метаданных и
 * концептам таксономии. Настройки, журнал и ход проверки берутся из ServiceHelper.
 */
public class ReportServiceImpl implements ReportService {
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Volatile, so an interrupt from another thread is seen by the table loop and by row tasks on
     * pool threads.
     */
    private volatile boolean isInterrupt;
    /**
     * These three fields hold the state of the current check and are shared with its row tasks, so
     * calls to check must not overlap on one instance.
     */
    private LoggerService logger;
    private ProgressStatus progress;
    /**
     * Null when outer formulas are off or failed to load; checkRows then skips assertions.
     */
    private ValueAssertions assertions;

    @Override
    public void check(String packageFileName, String schemeFileName) {
        // Cleared first, so an interrupt left from an earlier check does not stop this one.
        isInterrupt = false;
        ConfigurationService config = ServiceHelper.getConfigurationService();
        ProgressService progressService = ServiceHelper.getProgressService();
        logger = ServiceHelper.getLoggerService();
        progressService.init(100);
        // The default service's init replaces the status object, so it is fetched after init;
        // fetched earlier, the updates would go to a status nobody reads.
        progress = progressService.getProgressStatus();
        progress.setCurrentPackageId(Paths.get(packageFileName).getFileName().toString());
        progress.setStatus(ProgressStatusEnum.RUN);
        logger.info("Начало проверки пакета " + packageFileName);
        ExecutorService pool = Executors.newFixedThreadPool(config.getNumberOfTreads());
        try {
            JsonNode metadata;
            List<ReportTable> tables;
            // The zip is closed once every table has been read into memory; the rest of the check
            // works without it.
            try (ZipFile zip = openPackage(packageFileName)) {
                ZipEntry metadataEntry = findMetadata(zip);
                metadata = readJson(metadataEntry.getName(), () -> zip.getInputStream(metadataEntry));
                tables = readTables(zip, metadataEntry.getName(), metadata);
            }
            // Schema violations are logged as package-level faults and do not stop the check.
            if (config.isJsonDraft7()) {
                JsonNode scheme = readJson(schemeFileName, () -> new FileInputStream(schemeFileName));
                for (ValidationMessage message : JsonSchemaFactory.getInstance(SpecVersion.VersionFlag.V7)
                        .getSchema(scheme).validate(metadata)) {
                    logger.error(new CheckException(message.getMessage()));
                }
            }
            Map<QName, String> concepts = Taxonomy.read(config.getTaxonomyFolder());
            assertions = config.isOuterFormulas() ? loadAssertions(config) : null;
            // Totals are set before any row runs, so rowChecked can count them down: tables of 3
            // and 3 rows start totalRowsRemain at 6.
            progress.setTablesRemain(tables.size());
            progress.setTotalRowsRemain(tables.stream().mapToInt(t -> t.rows().size()).sum());
            JsonNode namespaces = metadata.path("documentInfo").path("namespaces");
            for (ReportTable table : tables) {
                // Tested between tables; a table that has already started stops only inside
                // checkRows.
                if (isInterrupt) {
                    break;
                }
                logger.techInfo("Проверка таблицы " + table.name());
                progressService.stepTable(table.name(), table.rows().size());
                // Header faults are logged but never stop the table; a column without a known type
                // keeps a null slot and skips the type check.
                String[] types = checkHeader(table, namespaces, concepts);
                List<Future<Object>> chunks = new ArrayList<>();
                // Chunk size is csvRecordsPerThread and must be positive. With 5 rows and 2 per
                // chunk, the slices are [0,2), [2,4) and [4,5).
                for (int from = 0; from < table.rows().size(); from += config.getCsvRecordsPerThread()) {
                    List<CSVRecord> chunk = table.rows().subList(from,
                            Math.min(table.rows().size(), from + config.getCsvRecordsPerThread()));
                    chunks.add(pool.submit(() -> {
                        checkRows(table, types, chunk);
                        return null;
                    }));
                }
                // Waiting on each future keeps tables in order. A task failure surfaces as
                // ExecutionException, which is caught below as an unexpected error and ends the
                // whole check.
                for (Future<Object> chunk : chunks) {
                    chunk.get();
                }
                if (!isInterrupt) {
                    progress.tableChecked();
                }
            }
        } catch (CheckException e) {
            // A CheckException from opening, metadata, table or schema reading is logged as a
            // package-level fault; tables left unchecked keep their remaining counts.
            logger.error(e);
        } catch (Exception e) {
            logger.error("Непредвиденная ошибка проверки: " + e);
        } finally {
            // Runs on every exit from the try, so the pool winds down after a failure too; tasks
            // already submitted still finish.
            pool.shutdown();
        }
        // Decided by the flag, not by how far the loop got: an interrupt that arrives after the
        // last row still ends INTERRUPTED.
        if (isInterrupt) {
            progress.setInterrupt(true);
            progress.setStatus(ProgressStatusEnum.INTERRUPTED);
        } else {
            progress.setStatus(ProgressStatusEnum.DONE);
        }
        logger.techInfo("Проверка завершена, ошибок: " + progress.getErrorsCount());
    }

    @Override
    public void interrupt() {
        // Only sets the flag. The table loop and row tasks see it between rows, or within about 50
        // ms while waiting out a pause.
        isInterrupt = true;
    }

    /**
     * Утверждения из outerFormulas.js; без файла или при ошибке в нем проверка идет без них
     */
    private ValueAssertions loadAssertions(ConfigurationService config) {
        try {
            return new ValueAssertions(config.getTaxonomyFolder(), config.getValueAssertions());
        } catch (CheckException e) {
            logger.error(e);
            return null;
        }
    }

    private ZipFile openPackage(String packageFileName) throws CheckException {
        try {
            // Any failure, a missing file included, becomes a CheckException that carries the
            // cause text.
            return new ZipFile(packageFileName);
        } catch (Exception e) {
            throw new CheckException("Не удалось открыть пакет " + packageFileName + " как zip: " + e.getMessage());
        }
    }

    /**
     * Метаданные - первый файл .json пакета вне META-INF/
     */
    private ZipEntry findMetadata(ZipFile zip) throws CheckException {
        // Zip order decides: with report.json stored before other.json, report.json is used;
        // directories are skipped.
        for (ZipEntry entry : Collections.list(zip.entries())) {
            if (!entry.isDirectory() && entry.getName().endsWith(".json") && !entry.getName().startsWith("META-INF/")) {
                return entry;
            }
        }
        throw new CheckException("В пакете нет файла метаданных .json");
    }

    private JsonNode readJson(String name, Callable<InputStream> source) throws CheckException {
        // The stream is opened through the Callable inside the try, so an open failure is reported
        // like a parse failure, and the stream is closed either way.
        try (InputStream in = source.call()) {
            return mapper.readTree(in);
        } catch (Exception e) {
            throw new CheckException("Не удалось прочитать JSON " + name + ": " + e.getMessage());
        }
    }

    /**
     * Читает таблицы метаданных; url таблицы - относительно папки метаданных в пакете
     */
    private List<ReportTable> readTables(ZipFile zip, String metadataName, JsonNode metadata) throws CheckException {
        // Folder prefix, including the slash: reports/meta.json gives reports/, and a top-level
        // meta.json gives empty text because lastIndexOf returns -1.
        String folder = metadataName.substring(0, metadataName.lastIndexOf('/') + 1);
        List<ReportTable> tables = new ArrayList<>();
        Iterator<Map.Entry<String, JsonNode>> it = metadata.path("tables").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> table = it.next();
            // A table without a template property uses its own key as the template name.
            String templateName = table.getValue().path("template").asText(table.getKey());
            JsonNode template = metadata.path("tableTemplates").get(templateName);
            if (template == null) {
                // One missing template or CSV file aborts reading all tables and, through the
                // catch in check, the whole check.
                throw new CheckException("Для таблицы " + table.getKey() + " нет шаблона " + templateName);
            }
            String url = table.getValue().path("url").asText();
            ZipEntry entry = zip.getEntry(folder + url);
            if (entry == null) {
                throw new CheckException("В пакете нет файла " + url + " таблицы " + table.getKey());
            }
            List<CSVRecord> records;
            try (InputStreamReader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                records = CSVFormat.DEFAULT.parse(reader).getRecords();
            } catch (Exception e) {
                throw new CheckException("Не удалось прочитать файл " + url + ": " + e.getMessage());
            }
            // An empty file gives no header and no rows. Otherwise rows are every record after the
            // first, so 4 records give a 3-row table.
            List<String> header = records.isEmpty() ? List.of() : records.get(0).toList();
            tables.add(new ReportTable(table.getKey(), templateName, template, header,
                    records.subList(Math.min(1, records.size()), records.size())));
        }
        return tables;
    }

    /**
     * Проверяет заголовок по шаблону и таксономии
     * @return тип концепта каждого столбца, null - любой текст
     */
    private String[] checkHeader(ReportTable table, JsonNode namespaces, Map<QName, String> concepts) {
        String[] types = new String[table.header().size()];
        // The template's concept is the default for columns that set none; asText(null) leaves it
        // null when absent.
        String templateConcept = table.template().path("dimensions").path("concept").asText(null);
        for (int i = 0; i < types.length; i++) {
            String name = table.header().get(i);
            JsonNode column = table.template().path("columns").get(name);
            if (column == null) {
                logger.error(new TableCheckException(table.name(), 1, name,
                        "Столбца " + name + " нет в шаблоне " + table.templateName(), ""));
                continue;
            }
            String concept = column.path("dimensions").path("concept").asText(templateConcept);
            // No concept at column or template level means free text: the slot stays null and the
            // values are not type-checked.
            if (concept == null) {
                continue;
            }
            // A prefixed concept such as pfx:cash resolves pfx through namespaces. An unprefixed
            // one looks up the empty prefix, and indexOf returns -1, so the whole name becomes the
            // local part.
            String prefix = concept.contains(":") ? concept.substring(0, concept.indexOf(':')) : "";
            types[i] = concepts.get(new QName(namespaces.path(prefix).asText(""), concept.substring(concept.indexOf(':') + 1)));
            if (types[i] == null) {
                logger.error(new TableCheckException(table.name(), 1, name,
                        "Концепта " + concept + " нет в таксономии", ""));
            }
        }
        return types;
    }

    /**
     * Проверяет строки; перед каждой ждет, пока журнал на паузе, и выходит при прерывании
     */
    private void checkRows(ReportTable table, String[] types, List<CSVRecord> rows) throws InterruptedException {
        for (CSVRecord record : rows) {
            while (logger.isPaused() && !isInterrupt) {
                Thread.sleep(50);
            }
            // Returning early leaves the later rows of this chunk unchecked and uncounted.
            if (isInterrupt) {
                return;
            }
            // Record numbers count the header as 1, so the first data row is 2.
            int row = (int) record.getRecordNumber();
            // A width mismatch is logged, but the row is still checked over the columns both have:
            // 3 values against 4 header columns checks the first 3. Empty values skip the type
            // check.
            if (record.size() != types.length) {
                logger.error(new TableCheckException(table.name(), row, "",
                        "В строке " + record.size() + " значений, в заголовке " + types.length, ""));
            }
            // Insertion order keeps column order for assertions; a repeated header name keeps its
            // first position but takes the later column's value.
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < Math.min(record.size(), types.length); i++) {
                String value = record.get(i);
                values.put(table.header().get(i), value);
                if (types[i] != null && !value.isEmpty() && !Taxonomy.isValid(types[i], value)) {
                    logger.error(new TableCheckException(table.name(), row, table.header().get(i),
                            "Значение \"" + value + "\" не соответствует типу " + types[i], ""));
                }
            }
            if (assertions != null) {
                assertions.check(table.name(), row, values, logger);
            }
            // Counted after the row's checks, rows with faults included; skipped only when an
            // interrupt returns first.
            progress.rowChecked();
        }
    }

    /**
     * A table's key, template name and node, header names, and its data records without the
     * header.
     */
    private record ReportTable(String name, String templateName, JsonNode template, List<String> header,
                               List<CSVRecord> rows) {
    }
}
