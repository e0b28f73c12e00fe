/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.dradario.custompromos.exceptions;

public class MailformedConfigException extends RuntimeException {

    public MailformedConfigException(String message) {
        super(message);
    }
}
