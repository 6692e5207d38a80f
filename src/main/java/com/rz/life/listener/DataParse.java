/*
 * Parses a string; implementations may throw any Exception, so callers must catch or declare it.
 */
package com.rz.life.listener;

public interface DataParse {
    void onParse(String jDate) throws Exception;
}
