/*
 * Parses command-line arguments with Apache Commons CLI against a fixed option set and serves
 * their values by short name. The constructor registers the options. setCmd must run before any
 * getProperty, because every getter reads the parsed CommandLine. The typed overloads return the
 * supplied default when an option is absent and parse its text otherwise, so flags such as draft7
 * and of need an explicit value like true.
 */
package ru.dalvibex.xbrlcsvconverter.service;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.springframework.stereotype.Service;

/**
 * Сервис работы с аргументами
 */
@Service
public class EnvServiceImpl implements EnvService {

    /**
     * Маска аргументов запуска
     */
    public Options options;

    /**
     * Null until setCmd parses successfully.
     */
    private CommandLine cmd;

    public EnvServiceImpl() {
        options = new Options();
        // p, s and x are required, so parsing fails if any of them is missing, and setCmd then
        // prints usage and exits.
        options.addRequiredOption("p", "package", true, "Путь к пакету отчета");
        options.addRequiredOption("s", "scheme", true, "Путь к схеме draft 7");
        options.addRequiredOption("x", "taxonomyFolder", true, "Путь к таксономии");
        // The Integer type is not used by the getters here, since they read the raw string and
        // parse it themselves.
        Option threads = Option.builder("t")
                .longOpt("threads")
                .hasArg()
                .desc("Количество потоков")
                .type(Integer.class).build();
        options.addOption(threads);

        Option numRecordsPerThread = Option.builder("n")
                .longOpt("numRecordsPerThread")
                .hasArg()
                .desc("Количество записей csv на поток")
                .type(Integer.class).build();
        options.addOption(numRecordsPerThread);

        options.addOption("l", "log", true, "Файл журнала проверки");
        options.addOption("sl", "systemLog", true, "Системный файл журнала");
        options.addOption("lv", "loggingLevel", true, "Уровень сообщений в журнале.\nДопустимые значения [DEBUG, INFO, WARN, ERROR, TRACE]\nПо умолчанию: ERROR");
        // Both draft7 and of take an argument; Boolean.parseBoolean turns any value other than
        // true, ignoring case, into false.
        options.addOption("draft7", "draft7", true, "draft7");
        options.addOption("me", "maxErrorsCount", true, "Максимальное количество ошибок");
        options.addOption("of", "outerFormulas", true, "Использовать формулы из outerFormulas.js\n" +
                "Допустимые значения [True, False]\n" +
                "По умолчанию: False");
    }

    @Override
    public void setCmd(String... args) {
        CommandLineParser parser = new DefaultParser();
        HelpFormatter helper = new HelpFormatter();
        try {
            cmd = parser.parse(options, args);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
            helper.printHelp("xbrlcsvconverter -p <xbrl-csv zip file> -s <json scheme> -x <taxonomyDir> [options]", options);
            System.exit(0);
        }
    }

    @Override
    public String getProperty(String name) {
        // Commons CLI returns null for an option that was not given, so callers of this overload
        // get null for a missing option.
        return cmd.getOptionValue(name);
    }

    @Override
    public String getProperty(String name, String optionalValue) {
        if(cmd.hasOption(name)) {
            return cmd.getOptionValue(name);
        }
        return optionalValue;
    }

    @Override
    public boolean getProperty(String name, boolean optionalValue) {
        if(cmd.hasOption(name)) {
            return Boolean.parseBoolean(cmd.getOptionValue(name));
        }
        return optionalValue;
    }

    @Override
    public int getProperty(String name, int optionalValue) {
        if(cmd.hasOption(name)) {
            // A non-numeric value such as -t four throws NumberFormatException to the caller
            // instead of falling back to the default.
            return Integer.parseInt(cmd.getOptionValue(name));
        }
        return optionalValue;
    }


}
