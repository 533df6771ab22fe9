package pipi.weightlimit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import pipi.weightlimit.PiPiApplication;
import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.host.AppHost;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiDatabaseManager;
import pipi.weightlimit.model.managers.PiPiUserDataManager;

@RunWith(RobolectricTestRunner.class)
public class SavedLoginTest {

    /** After a login the app is left and its process ends; the launcher then opens the main screen as the saved user. */
    @Test
    public void launcherWithSavedLoginOpensMain() throws Exception {
        AppHost host = Accounts.login(new AppHost().start(), "13800000003", "student456");
        host.back();
        assertNull(host.current());

        // a new process starts without what the old one held in memory: the one-time start-up, the current user,
        // the user table and the open database
        forget(PiPiApplication.class, "initialized");
        forget(PiPiCurrentUserManager.class, "instance");
        forget(PiPiUserDataManager.class, "instance");
        forget(PiPiDatabaseManager.class, "singleton");

        host = new AppHost().start();
        assertEquals(MainActivity.class, host.current().getClass());
        host.click("activity_main_tab_mine").waitIdle();
        assertEquals("小张", Accounts.text(host, "fragment_mine_name"));
    }

    private static void forget(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
    }
}
