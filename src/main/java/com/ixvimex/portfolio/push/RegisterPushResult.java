/*
 * Server reply to token registration; only error_code 0 counts as accepted.
 */
package com.ixvimex.portfolio.push;

public class RegisterPushResult {
    public int error_code;
}
