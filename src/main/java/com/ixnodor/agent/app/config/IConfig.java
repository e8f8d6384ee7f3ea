package com.ixnodor.agent.app.config;

/**
 * A settings source: parse applies cfg to ConfigModel and returns true when it was taken.
 */
public interface IConfig {
    boolean parse(Object cfg);
}
