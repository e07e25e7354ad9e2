/*
 * Holds one process-wide session id in a static field, null until some code assigns it.
 */
package com.lorrovik.car.main.activity;

/**
 * 类描述： session
 */
public class Session {

    public static String sessionId = null;

}
