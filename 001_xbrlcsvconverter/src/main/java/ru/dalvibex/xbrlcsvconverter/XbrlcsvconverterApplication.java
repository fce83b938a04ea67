package ru.dalvibex.xbrlcsvconverter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import ru.dalvibex.xbrlcsvconverter.service.CheckService;
import ru.dalvibex.xbrlcsvconverter.service.EnvService;

@SpringBootApplication
public class XbrlcsvconverterApplication implements CommandLineRunner {

    @Autowired
    EnvService envService;

    @Autowired
    CheckService checkService;
    /**
     * Точка входа запуска спрингбутового приложения
     * @param args аргументы командной строки
     */
    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(XbrlcsvconverterApplication.class);
        application.run(args);
    }

    /**
     * Переустановка аргументов
     * @param args аргументы
     * @throws Exception ошибка установки аргументов
     */
    @Override
    public void run(String... args) throws Exception {
        // Arguments are parsed only after the context is up. Invalid or missing required options
        // print help and end the process with status 0.
        envService.setCmd(args);
    }
}
