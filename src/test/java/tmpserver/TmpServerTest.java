package tmpserver;

import com.weldeno.SdkTestCase;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.game.GameRequestApi;
import com.weldeno.moduel.login.LoginRequestApi;
import com.weldeno.moduel.email.EmailRequestApi;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

public class TmpServerTest extends SdkTestCase {
    @Test
    public void flow() throws Exception {
        startSdk();
        String name = registerNewUser();
        SdkSession s = SdkSession.getInstance();
        GameInfo gi = new GameInfo();
        gi.serverNo = "s1"; gi.serverName = "S1"; gi.roleId = "r1"; gi.roleName = "R"; gi.roleLevel = "1";
        s.setGameInfo(gi);
        AtomicReference<Object> r = new AtomicReference<>();
        GameRequestApi.enterGame(listener(r));
        waitFor(() -> r.get() != null);
        assertEquals("", r.get());
        System.out.println("role " + s.getGameInfo().sdkRoleId + " server " + s.getGameInfo().serverId);
        String old = s.getToken();
        server.expireToken(name);
        r.set(null);
        GameRequestApi.levelUp(listener(r));
        waitFor(() -> r.get() != null);
        assertEquals("", r.get());
        System.out.println("token " + old + " -> " + s.getToken());
        r.set(null);
        EmailRequestApi.sendEmail("b@x.example", listener(r));
        waitFor(() -> r.get() != null);
        r.set(null);
        EmailRequestApi.boundEmail("b@x.example", server.lastCode("b@x.example"), listener(r));
        waitFor(() -> r.get() != null);
        System.out.println("bound " + r.get());
        r.set(null);
        LoginRequestApi.loginNormal(name, "wrong", listener(r));
        waitFor(() -> r.get() != null);
        System.out.println("wrong pw: " + r.get());
    }
}
