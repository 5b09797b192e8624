/*
 * Carries a message string with optional arguments; the one-argument constructor leaves args null.
 */
package com.calvabex.wsimapsdk.utli;

public class MessageEvent {
    public final String msg;
    public final Object[] args;

    public MessageEvent(String msg) {
        this.msg = msg;
        this.args = null;
    }

    public MessageEvent(String msg, Object... args) {
        this.msg = msg;
        this.args = args;
    }
}
