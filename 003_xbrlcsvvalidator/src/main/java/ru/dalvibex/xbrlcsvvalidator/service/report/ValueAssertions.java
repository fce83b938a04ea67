package ru.dalvibex.xbrlcsvvalidator.service.report;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import ru.dalvibex.xbrlcsvvalidator.model.exception.CheckException;
import ru.dalvibex.xbrlcsvvalidator.model.exception.TableCheckException;
import ru.dalvibex.xbrlcsvvalidator.service.logger.LoggerService;

/**
 * Утверждения о значениях: функции верхнего уровня outerFormulas.js из папки таксономии,
 * каждая вызывается как name(tableId, row) и не выполнена, когда возвращает false
 */
class ValueAssertions {
    private final ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
    private final List<String> names = new ArrayList<>();

    /**
     * @param only имена утверждений, которые выполняются; пустой массив - все
     */
    ValueAssertions(String taxonomyFolder, String[] only) throws CheckException {
        try (Reader script = Files.newBufferedReader(Paths.get(taxonomyFolder, "outerFormulas.js"))) {
            engine.eval(script);
        } catch (Exception e) {
            throw new CheckException("Не удалось загрузить outerFormulas.js: " + e);
        }
        List<String> selected = Arrays.asList(only);
        engine.getBindings(ScriptContext.ENGINE_SCOPE).forEach((name, value) -> {
            if (value instanceof ScriptObjectMirror function && function.isFunction()
                    && (selected.isEmpty() || selected.contains(name))) {
                names.add(name);
            }
        });
    }

    /**
     * Выполняет утверждения для строки; потоки проверки обращаются к движку по очереди
     * @param row значения строки по именам столбцов
     */
    void check(String table, int rowNumber, Map<String, String> row, LoggerService logger) {
        synchronized (engine) {
            for (String name : names) {
                try {
                    if (Boolean.FALSE.equals(((Invocable) engine).invokeFunction(name, table, row))) {
                        logger.error(new TableCheckException(table, rowNumber, "", "Не выполнено утверждение " + name, name));
                    }
                } catch (Exception e) {
                    logger.error(new TableCheckException(table, rowNumber, "", "Ошибка утверждения " + name + ": " + e.getMessage(), name));
                }
            }
        }
    }
}
