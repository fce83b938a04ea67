package ru.dalvibex.xbrlcsvvalidator.model.exception;

/**
 * Ошибка проверки пакета без позиции в таблице
 */
public class CheckException extends Exception {

    public CheckException(String message) {
        super(message);
    }
}
