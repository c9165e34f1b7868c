package com.github.arturogutierrez;

/**
 * Stand-in (see Badges): the launcher can't show a badge.
 */
public class BadgesNotSupportedException extends Exception {
    public BadgesNotSupportedException(String message) {
        super(message);
    }
}
