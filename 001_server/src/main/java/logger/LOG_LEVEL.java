/*
 * Severity label printed in each log entry header by writeMessage.
 */
package logger;

public enum LOG_LEVEL {
	INFO,
	ERROR
}
