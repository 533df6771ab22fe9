package pipi.weightlimit.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipi.weightlimit.activity.LoginActivity;
import pipi.weightlimit.host.AppHost;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;

@RunWith(RobolectricTestRunner.class)
public class MqttLogoutTest {

    /** Logging in on another device makes the server send LOGOUT over MQTT: the dialog says so and leads to the login screen. */
    @Test
    public void loginOnAnotherDeviceLogsThisOneOut() throws Exception {
        AppHost host = Accounts.login(new AppHost().start(), "13800000002", "student123");
        Accounts.until(host, () -> PiPiChatMessageManager.getInstance().isConnected());
        Accounts.post("account/login", "", "another-phone", "{\"mobile\":\"13800000002\",\"countryCode\":\"+86\",\"passwd\":\"student123\"}");

        Accounts.until(host, () -> Accounts.dialogSays("您的账号已在其他设备登录"));
        while (host.openDialog() != null) host.dialog("确定").waitIdle();
        assertEquals(LoginActivity.class, host.current().getClass());
    }
}
