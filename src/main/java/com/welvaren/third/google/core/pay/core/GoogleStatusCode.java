/*
 * Each constant carries a fixed lowercase text: its name without the STATE_ prefix, in lower case.
 * The constants pair up. Every ORDER_ state from NORMAL_ORDER onward has a REPLENISH_ twin with
 * the same suffix, so handlers for one flow can mirror the other. The CLIENT_ states exist only on
 * the order side, and the UN_CONSUME states only on the replenish side. Code that compares the
 * text must match the full string, prefix included.
 */
package com.welvaren.third.google.core.pay.core;

/**
 * States of a Google order and of a replenish run. getValue and getCode are the same text, which
 * the channel reports under "code".
 */
public enum GoogleStatusCode {
    STATE_UNKNOWN("unknown"),
    STATE_NOT_SUPPORTED("not_supported"),
    STATE_REPLENISH_UN_CONSUME_ORDER_EXIST("replenish_un_consume_order_exist"),
    STATE_REPLENISH_UN_CONSUME_ORDER_NOT_EXIST("replenish_un_consume_order_not_exist"),
    STATE_ORDER_CLIENT_SUCCESSFUL("order_client_successful"),
    STATE_ORDER_CLIENT_CANCEL("order_client_cancel"),
    STATE_ORDER_CLIENT_UNSUCCESSFUL("order_client_unsuccessful"),
    STATE_ORDER_NORMAL_ORDER("order_normal_order"),
    STATE_ORDER_PROMOTIONAL_ORDER("order_promotional_order"),
    STATE_ORDER_LOCAL_ORDER_EXIST("order_local_order_exist"),
    STATE_ORDER_LOCAL_ORDER_NOT_EXIST("order_local_order_not_exist"),
    STATE_ORDER_SUCCESSFUL("order_successful"),
    STATE_ORDER_UNSUCCESSFUL("order_unsuccessful"),
    STATE_REPLENISH_NORMAL_ORDER("replenish_normal_order"),
    STATE_REPLENISH_PROMOTIONAL_ORDER("replenish_promotional_order"),
    STATE_REPLENISH_LOCAL_ORDER_EXIST("replenish_local_order_exist"),
    STATE_REPLENISH_LOCAL_ORDER_NOT_EXIST("replenish_local_order_not_exist"),
    STATE_REPLENISH_SUCCESSFUL("replenish_successful"),
    STATE_REPLENISH_UNSUCCESSFUL("replenish_unsuccessful");

    /**
     * Set once per constant by the implicitly private constructor and never changed.
     */
    private final String value;

    GoogleStatusCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getCode() {
        return value;
    }
}
