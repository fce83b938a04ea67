package ru.dalvibex.xbrlcsvconverter.service;

/**
 * Сервис приема аргументов
 */
public interface EnvService {
    /**
     * Запись параметров запуска пакета проверки
     * @param args - аргументы запуска
     */
    public void setCmd(String ... args);

    /**
     * Поиск специальных флагов
     * @param name поисковое значение
     * @return значение аргумента
     */
    public String getProperty(String name);

    /**
     * Returns the option's value when the option is present, otherwise optionalValue.
     */
    public String getProperty(String name, String optionalValue);

    /**
     * Поиск специальных флагов
     * @param name разбираемое значение
     * @param optionalValue опциональное значение
     * @return разобранное или опциональное значение
     */
    public boolean getProperty(String name, boolean optionalValue);

    /**
     * Поиск специальных флагов
     * @param name разбираемое значение
     * @param optionalValue опциональное значение
     * @return разобранное или опциональное значение
     */
    public int getProperty(String name, int optionalValue);
}
