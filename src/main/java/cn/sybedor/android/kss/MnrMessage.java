package cn.sybedor.android.kss;

import android.content.Intent;

/**
 * What the MNR watchdog logs when a monitored event, action or handler message runs too long.
 */
class MnrMessage {
    final int type;
    /** Action of the monitored intent; null for a custom handler. */
    final String name;
    /** Who handles it: a class or class name, or the message for a custom handler. */
    final Object handler;
    final MonitoredHandler source;

    MnrMessage(int type, MonitoredHandler h, Intent i, Object c) {
        this.type = type;
        this.source = h;
        this.name = i == null ? null : i.getAction();
        this.handler = c;
    }
}
