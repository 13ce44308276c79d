package logging;

import app.model.NetworkScanState;

/**
 * Appends to the shared log lines that ApiRequestTask writes too.
 */
public final class Log2 {
    public static void log(String line) {
        NetworkScanState.getInstance().logLines.add(line);
    }
}
