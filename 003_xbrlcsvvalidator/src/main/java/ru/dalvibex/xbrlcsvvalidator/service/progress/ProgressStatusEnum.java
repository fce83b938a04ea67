/*
 * Life cycle of a check: INIT, then RUN, ending DONE or INTERRUPTED.
 */
package ru.dalvibex.xbrlcsvvalidator.service.progress;

public enum ProgressStatusEnum {
    INIT,
    RUN,
    DONE,
    INTERRUPTED
}
