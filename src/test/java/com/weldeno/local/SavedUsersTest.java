/*
 * Checks the order of the saved-user list and the rule that auto-login depends on the first user's
 * auto token.
 */
package com.weldeno.local;

import com.weldeno.SdkTestCase;
import com.weldeno.moduel.login.LoginUserInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SavedUsersTest extends SdkTestCase {

    /**
     * Saving goes through UserDBHelper, so each call places the user first in the list.
     */
    private LoginUserInfo save(String name, String autoToken) {
        LoginUserInfo info = new LoginUserInfo();
        info.userName = name;
        info.autoToken = autoToken;
        UserDBHelper.addUser(activity, info);
        return info;
    }

    private String order() {
        StringBuilder sb = new StringBuilder();
        for (LoginUserInfo info : UserDBHelper.getUserList(activity)) {
            sb.append(info.userName).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void lastSavedComesFirstAndOnlyTheFirstUsersAutoTokenCounts() {
        LoginUserInfo a = save("a", "token-a");
        save("b", null);
        // The newest saved user comes first, so b precedes a.
        assertEquals("b a", order());
        SdkSession session = SdkSession.getInstance();
        session.saveUserList(UserDBHelper.getUserList(activity));
        // b is first and has no auto token, so auto-login is off even though a has one.
        assertFalse(session.canAutoLogin());
        UserDBHelper.updateUser(activity, a);
        // updateUser moves a back to the front; with its token first, auto-login is allowed.
        assertEquals("a b", order());
        session.saveUserList(UserDBHelper.getUserList(activity));
        assertTrue(session.canAutoLogin());
    }
}
