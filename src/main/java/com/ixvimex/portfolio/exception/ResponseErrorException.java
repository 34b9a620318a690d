/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.ixvimex.portfolio.exception;

public class ResponseErrorException extends Exception {
    public ResponseErrorException(String strMessage) {
        super(strMessage);
    }
}
