package lib.logger.core;

/**
 * Decides whether a message may be printed; LogPrinter prints only what every adapter allows.
 */
public abstract class LogAdapter {

    public abstract boolean isLoggable(int priority, String message);
}
