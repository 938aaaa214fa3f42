/* Stand-in of the host platform: a logger on java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String message) {
        logger.logp(Level.INFO, logger.getName(), "", message);
    }
}
