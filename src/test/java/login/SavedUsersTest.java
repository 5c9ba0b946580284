/*
 * Tests the saved-user store directly, with no server. setUp readies AppInfo and both user
 * databases, then builds a UserAccountManager over them. The first test checks what saveUser lists
 * back and what the account-type slot keeps. The second puts one account into the legacy database
 * and two more into a shared-preferences string. It then checks that migrateLegacyAccounts imports
 * them, drops a repeated suid and brings nothing back on a second run.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.login.user.UserAccountManager;
import com.welvaren.base.plugin.base.login.user.data.LegacyUserDb;
import com.welvaren.base.plugin.base.login.user.data.UserDb;
import com.welvaren.base.plugin.base.login.user.data.UserInfo;
import com.welvaren.base.plugin.base.login.user.data.UserRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The saved-user store the login rests on: encrypted records, the slots, and the migration of an old version's accounts. */
@RunWith(RobolectricTestRunner.class)
public class SavedUsersTest {
    private Application app;
    private UserAccountManager users;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The stores are initialised before the manager is built over them.
        AppInfo.getInstance().init(app);
        UserDb.init(app);
        LegacyUserDb.init(app);
        users = new UserAccountManager(app);
    }

    /**
     * Token and auto string derive from suid, e.g. suid "3" gives "token3" and "auto3";
     * is_tmp_account "1" marks a guest.
     */
    private static UserInfo user(String suid, String name, boolean guest) {
        UserInfo u = new UserInfo();
        u.suid = suid;
        u.username = name;
        u.access_token = "token" + suid;
        u.autoStr = "auto" + suid;
        u.is_tmp_account = guest ? "1" : "0";
        return u;
    }

    /**
     * Reduces the list to usernames so the order can be compared as one string.
     */
    private static ArrayList<String> names(ArrayList<UserInfo> list) {
        ArrayList<String> out = new ArrayList<String>();
        for (UserInfo u : list) {
            out.add(u.username);
        }
        return out;
    }

    @Test
    public void savedAccountsReadBackNewestFirstWithoutGuestsAndSlotsNeedAToken() {
        users.saveUser(user("1", "a@example.com", false));
        users.saveUser(user("2", "guest2@tmp", true));
        users.saveUser(user("3", "c@example.com", false));
        // Three saved, two listed: the guest is left out and the others come newest first.
        assertEquals("[c@example.com, a@example.com]", names(users.getNormalUsers()).toString());

        // The normal-account slot returns what was put into it.
        users.putUserInfo(user("3", "c@example.com", false), UserAccountManager.normalAccountType);
        assertEquals("3", users.getUserInfo(UserAccountManager.normalAccountType).suid);
        UserInfo noToken = user("4", "d@example.com", false);
        noToken.access_token = "";
        users.putUserInfo(noToken, UserAccountManager.normalAccountType);
        // After putting a user with an empty access_token, the slot reads back null rather than
        // that user.
        assertNull(users.getUserInfo(UserAccountManager.normalAccountType));
    }

    @Test
    public void oldVersionAccountsAreCopiedOnceAndDuplicatesByIdAreDropped() {
        // an old version's database row (same encrypted form) and its account string in prefs
        users.saveUser(user("1", "a@example.com", false));
        // Each current row is written unchanged into the legacy database and deleted from the
        // current one, so account 1 lives only where the old version kept it.
        SQLiteDatabase db = UserDb.openDatabase();
        SQLiteDatabase legacy = LegacyUserDb.openDatabase();
        for (UserRecord r : UserDb.queryAll(db)) {
            UserDb.saveRecord(legacy, r);
            // deleteById takes the row id as a String, hence the "" + prefix.
            UserDb.deleteById(db, "" + r.rowId);
        }
        db.close();
        legacy.close();
        // Two accounts joined by "&&", each a dash-separated string whose first field matches a
        // suid. The first repeats suid 1 under another name. commit() writes synchronously, so the
        // migration below sees the value.
        app.getSharedPreferences("welvaren_infos", 0).edit()
                .putString("welvaren_more_account", "1-renamed@example.com-t1-x1-0-100&&2-b@example.com-t2-x2-0-100").commit();

        users.migrateLegacyAccounts();
        // Account 1 keeps its database name and the repeat with suid 1 is dropped; b comes from
        // preferences and is listed first.
        assertEquals("[b@example.com, a@example.com]", names(users.getNormalUsers()).toString());

        users.removeUser(user("1", "a@example.com", false));
        users.removeUser(user("2", "b@example.com", false));
        // With both accounts removed, a second migration brings nothing back.
        users.migrateLegacyAccounts();
        assertEquals(0, users.getNormalUsers().size());
    }
}
