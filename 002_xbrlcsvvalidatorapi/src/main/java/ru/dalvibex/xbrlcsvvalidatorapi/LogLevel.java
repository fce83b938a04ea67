/*
 * Severity values for Config; build maps each to the same-named slf4j Level.
 */
package ru.dalvibex.xbrlcsvvalidatorapi;

public enum LogLevel {
    DEBUG,
    WARN,
    ERROR,
    INFO,
    TRACE
}
