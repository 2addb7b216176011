/*
 * Two handlers that take (dataDate, runningParams): ok stores both joined by '|' in lastRun, and
 * fail always throws.
 */
package jes.ioc.web.c.ext;

import org.springframework.stereotype.Component;

/** Distributed-job handlers for the tests. */
@Component
public class DjobTestBean {
    /**
     * Volatile, so a write made on the thread that runs a handler is seen by a test thread reading
     * it.
     */
    static volatile String lastRun;

    public void ok(String dataDate, String runningParams) {
        lastRun = dataDate + "|" + runningParams;
    }

    public void fail(String dataDate, String runningParams) {
        throw new IllegalStateException("boom");
    }
}
