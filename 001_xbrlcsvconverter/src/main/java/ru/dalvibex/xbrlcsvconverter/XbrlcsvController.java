/*
 * Exposes the check run as GET endpoints under xbrl-csv, each delegating directly to CheckService:
 * start launches a background check, progress and log are polled by the client, and stop
 * interrupts it.
 */
package ru.dalvibex.xbrlcsvconverter;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.dalvibex.xbrlcsvconverter.service.CheckService;
import ru.dalvibex.xbrlcsvconverter.service.EnvService;
import ru.dalvibex.xbrlcsvvalidatorapi.LogRecord;
import ru.dalvibex.xbrlcsvvalidatorapi.ProgressStatus;

/**
 * Контроллер REST
 */
@RestController
@RequestMapping(value="xbrl-csv")
public class XbrlcsvController {

    @Autowired
    EnvService envService;

    @Autowired
    CheckService checkService;

    /**
     * Старт процесса проверки
     */
    @GetMapping("/start")
    public void start() {
        // Returns at once because the check runs on its own thread; a call while that thread is
        // alive does nothing.
        checkService.start();
    }

    /**
     * Получить статус выполнения пакета проверки
     * @return статус
     */
    @GetMapping("/progress")
    public ProgressStatus progress() {
        // Each call also resets the service's ten-minute idle timer once a check has started.
        return checkService.progress();
    }

    /**
     * Получить журнал выполнения пакета проверки
     * @return список журнала
     */
    @GetMapping("/log")
    public List<LogRecord> logs() {
        // Returns at most 1000 records per call and moves a paused run back to running.
        return checkService.logs();
    }

    /**
     * Остановить пакет проверки
     * @return статус остановки
     */
    @GetMapping("/stop")
    public ProgressStatus stop() {
        // Also schedules the whole application to exit about ten seconds later.
        return checkService.stop();
    }
}
