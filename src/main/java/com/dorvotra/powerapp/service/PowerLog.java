/*
 * Lets page JavaScript write log lines: each method sends the message to Logger2 under the tag
 * JAVASCRIPT and to an SLF4J logger named after this class, at the matching level.
 */
package com.dorvotra.powerapp.service;

import android.webkit.JavascriptInterface;

import app.shell.ActivityProvider;
import app.ui.Logger2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerLog extends ActivityProvider {

    public Logger log = LoggerFactory.getLogger(PowerLog.class);

    @JavascriptInterface
    public void log(String msg) {

        Logger2.info("JAVASCRIPT", msg);
        log.info(msg);
    }

    @JavascriptInterface
    public void warn(String msg) {

        Logger2.warning("JAVASCRIPT", msg);
        log.warn(msg);
    }

    @JavascriptInterface
    public void error(String msg) {

        Logger2.error("JAVASCRIPT", msg);
        log.error(msg);
    }

    /**
     * Identical to log: both write at info level to both sinks.
     */
    @JavascriptInterface
    public void info(String msg) {

        Logger2.info("JAVASCRIPT", msg);
        log.info(msg);
    }

    @JavascriptInterface
    public void debug(String msg) {

        Logger2.debug("JAVASCRIPT", msg);
        log.debug(msg);
    }
}
