/*
 * Forgotten-account reply: a contact address plus the list of past logins.
 */
package com.weldeno.moduel.email;

import java.util.List;

public class ForgetEntry {
    /** Customer service email. */
    public String service;
    public List<LoginHistory> accounts;
}
