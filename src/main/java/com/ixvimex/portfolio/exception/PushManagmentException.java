/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.ixvimex.portfolio.exception;

public class PushManagmentException extends Exception {
    
    public PushManagmentException(String strMessage) {
        super(strMessage);
    }
}
