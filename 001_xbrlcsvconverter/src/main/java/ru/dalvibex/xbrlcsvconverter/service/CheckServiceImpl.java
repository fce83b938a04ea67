/*
 * Runs one XBRL-CSV validation on a background thread and shuts the JVM down when it ends, is
 * stopped, or sits idle. start reads the command-line options through EnvService and builds a
 * Config and an XbrlCsvValidator. It subscribes a new LogRecordConsumer and calls check; when
 * check returns, the state becomes STOP and stopApp schedules exit. A watchdog thread, started in
 * the constructor, polls every two seconds. It moves to PAUSE when the consumer pauses, and in
 * INIT or PAUSE it exits the app after ten minutes without activity. progress refreshes that
 * activity time, and logs returns PAUSE to RUN.
 */
package ru.dalvibex.xbrlcsvconverter.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

import ru.dalvibex.xbrlcsvconverter.LogRecordConsumer;
import ru.dalvibex.xbrlcsvvalidatorapi.Config;
import ru.dalvibex.xbrlcsvvalidatorapi.LogLevel;
import ru.dalvibex.xbrlcsvvalidatorapi.LogRecord;
import ru.dalvibex.xbrlcsvvalidatorapi.ProgressStatus;
import ru.dalvibex.xbrlcsvvalidatorapi.XbrlCsvValidator;

@Service
public class CheckServiceImpl implements CheckService {

    /**
     * Values for currentState; only INIT and PAUSE let the watchdog's idle timeout fire.
     */
    private final int STATE_INIT = 0;
    private final int STATE_RUN = 1;
    private final int STATE_PAUSE = 2;
    private final int STATE_STOP = 3;
    @Autowired
    EnvService envService;
    @Autowired
    private ApplicationContext appContext;

    private volatile XbrlCsvValidator xbrlCsvValidatorFacade;
    private volatile LogRecordConsumer logRecordConsumer;
    private volatile Boolean isRun = false;
    private volatile Boolean isInterrupt = false;
    private Thread checkThread;
    /**
     * Set at construction, on entering PAUSE and by progress; the watchdog compares it with
     * timeoutTime.
     */
    private volatile long lastActivityTime;
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    private long timeoutTime = 10 * 60 * 1000;
    private volatile int currentState = STATE_INIT;

    private Thread timeoutKillerThread;

    public CheckServiceImpl() {
        System.out.println("CheckServiceImpl created");

        lastActivityTime = System.currentTimeMillis();
        timeoutKillerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(2000);
                        long currentTime = System.currentTimeMillis();
                        // Entering PAUSE restarts the idle clock, so the client has a full timeout
                        // window to drain logs.
                        if (logRecordConsumer!=null && logRecordConsumer.isPaused() && currentState != STATE_PAUSE) {
                            currentState = STATE_PAUSE;
                            lastActivityTime = currentTime;
                        }
                        // RUN never times out, and STOP ends the watchdog because the check
                        // thread's stopApp already handles exit.
                        if (currentState == STATE_RUN) {
                            continue;
                        } else if (currentState == STATE_STOP) {
                            return;
                        } else if (currentTime - lastActivityTime > timeoutTime) {
                            // Example: paused at t=0 with no progress polls, the first two-second
                            // tick after t=600000 ms exits the app.
                            initiateShutdown(0);
                            return;
                        }


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        timeoutKillerThread.start();
    }

    @Override
    public synchronized void start() {
        // While a check is running, another start is ignored.
        if (checkThread != null && checkThread.isAlive()) {
            return;
        }
        // Each run gets a new consumer, so no records carry over from a previous run; the consumer
        // holds this service so that a full queue can call stop.
        logRecordConsumer = new LogRecordConsumer(this);
        currentState = STATE_RUN;
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                isRun = true;
                // Keys are the short option names registered in EnvServiceImpl; p, s and x are
                // required there, and the rest fall back to the defaults given here.
                String packageFile = envService.getProperty("p");
                String schemaFile = envService.getProperty("s");
                String taxFile = envService.getProperty("x");
                boolean isDraft7 = envService.getProperty("draft7", false);
                int cnt = envService.getProperty("t", 4);
                int csvRecordsPerThread = envService.getProperty("n", 1000);
                int maxErrors = envService.getProperty("me", -1);
                String systemLogFileName = envService.getProperty("sl", "xbrlcsvconverter.log");
                String logFileName = envService.getProperty("l", "check.csv");
                boolean isOuterFormulas = envService.getProperty("of", false);
                String lvString = envService.getProperty("lv", "ERROR");
                // An unrecognised lv value maps to INFO, while an absent lv gives ERROR through
                // the default above.
                LogLevel lv = LogLevel.TRACE;
                switch (lvString) {
                    case "DEBUG":
                        lv = LogLevel.DEBUG;
                        break;
                    case "WARN":
                        lv = LogLevel.WARN;
                        break;
                    case "ERROR":
                        lv = LogLevel.ERROR;
                        break;
                    case "INFO":
                        lv = LogLevel.INFO;
                        break;
                    case "TRACE":
                        lv = LogLevel.TRACE;
                        break;
                    default:
                        lv = LogLevel.INFO;
                }
                Config config = Config.getBuilder()
                        .setSystemLogFileName(systemLogFileName)
                        .setLogFileName(logFileName)
                        .setSystemLogSeverity(lv)
                        .setNumberOfTreads(cnt)
                        .setCsvRecordsPerThread(csvRecordsPerThread)
                        .setIsCheckJsonDraft7(isDraft7)
                        .setMaxErrors(maxErrors)
                        .setIsOuterFormulas(isOuterFormulas)
                        .build();

                xbrlCsvValidatorFacade = new XbrlCsvValidator(packageFile, schemaFile, taxFile, config);
                // Subscribing before check lets records from the start of validation reach the
                // queue.
                xbrlCsvValidatorFacade.subscribeLog(logRecordConsumer);
                try {
                    xbrlCsvValidatorFacade.check();
                } catch (Exception e) {
                    // The exception is printed and swallowed, so the state update and scheduled
                    // exit below still run.
                    e.printStackTrace();
                }
                isRun = false;
                // isInterrupt is set on normal completion too, so a later stop skips the interrupt
                // path and only schedules exit.
                isInterrupt = true;
                currentState = STATE_STOP;
                stopApp();
            }
        });
        checkThread.start();
    }

    /**
     * Closes the Spring context with the given code, then ends the JVM with status 0 regardless of
     * that code.
     */
    public void initiateShutdown(int returnCode) {
        try {
            SpringApplication.exit(appContext, () -> returnCode);
            System.out.println("app stopped");
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    @Override
    public ProgressStatus progress() {
        // Before start there is no validator, so an empty ProgressStatus is returned and the idle
        // clock is not refreshed.
        if (xbrlCsvValidatorFacade != null) {
            ProgressStatus p = xbrlCsvValidatorFacade.getProgress();
            p.setRun(isRun);
            p.setInterrupt(isInterrupt);
            lastActivityTime = System.currentTimeMillis();
            return p;
        }
        return new ProgressStatus();
    }

    @Override
    public List<LogRecord> logs() {
            if (logRecordConsumer != null) {
                // Leaving PAUSE depends on this call; the consumer itself accepts records again
                // only once fewer than 9000 remain.
                if (currentState == STATE_PAUSE) {
                    currentState = STATE_RUN;
                }
                return logRecordConsumer.getLogs();
            }
        return new ArrayList<>();
    }

    @Override
    public ProgressStatus stop() {
        // Only the first stop of an unfinished check interrupts the validator; later calls, or a
        // stop before start, just schedule exit.
        if (xbrlCsvValidatorFacade != null && !isInterrupt) {
            isRun = false;
            isInterrupt = true;
            // Progress is read before interrupting, and the 200 ms sleep precedes filling in the
            // run and interrupt flags.
            ProgressStatus p = xbrlCsvValidatorFacade.getProgress();
            xbrlCsvValidatorFacade.interrupt();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            p.setRun(isRun);
            p.setInterrupt(isInterrupt);
            stopApp();
            return p;
        }
        stopApp();
        return new ProgressStatus();
    }

    @Override
    public boolean isInterrupted() {
        return isInterrupt;
    }

    /**
     * Exit runs on a separate thread after ten seconds, so the caller returns before the context
     * closes.
     */
    private void stopApp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("wait to stop");
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
                initiateShutdown(0);
            }
        }).start();
    }
}
