package cn.sybedor.android.ui;

import static cn.sybedor.android.Host.nextStarted;
import static cn.sybedor.android.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.e.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The organization screens and the employee search, signed in as alice against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class OrganizationTest {

    @Before
    public void signIn() throws Exception {
        Host.signIn();
    }

    @After
    public void stopServer() {
        Host.stopServer();
    }

    /** Adds a member to a department on the stand-in. */
    static void addMember(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sybedor.server")
                + "/_admin/member").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String names(Activity screen) {
        ListView list = screen.findViewById(R.id.listview1);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            names.add(row.getString(row.getColumnIndex("name")));
        }
        return names.toString();
    }

    static void clickRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listview1);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** The root screen, opened from its launcher entry, once it has loaded the structure. */
    static EkpOrganizationActivity root() throws Exception {
        EkpOrganizationActivity root = Host.launch(EkpOrganizationActivity.class);
        waitFor(() -> "[Engineering, Sales]".equals(names(root)));
        assertEquals("Example Corp", root.getTitle().toString());
        return root;
    }

    static EkpOrganizationActivity department(EkpOrganizationActivity from, int position,
            String members) throws Exception {
        clickRow(from, position);
        EkpOrganizationActivity child = open(EkpOrganizationActivity.class, nextStarted(from));
        waitFor(() -> members.equals(names(child)));
        return child;
    }

    /** Opens the row's contact popup and chooses its entry at index. */
    static void contact(Activity screen, int position, int index) {
        clickRow(screen, position);
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        menu.getChildAt(index).performClick();
    }

    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message))
                .getText().toString();
    }

    @Test
    public void theRootOpensADepartmentWithItsMembers() throws Exception {
        EkpOrganizationActivity engineering = department(root(), 0, "[Alice Liddell]");
        assertEquals("Engineering", engineering.getTitle().toString());
    }

    @Test
    public void refreshBringsAMemberAddedOnTheServer() throws Exception {
        EkpOrganizationActivity sales = department(root(), 1, "[Bob Builder]");
        addMember("{\"account\":\"erin@example.com\",\"password\":\"p\",\"name\":\"Erin Ek\","
                + "\"dept_id\":\"12\"}");
        sales.refreshItem.getItemView().performClick();
        waitFor(() -> "[Bob Builder, Erin Ek]".equals(names(sales)));
        Host.server.destroy();
        sales.refreshItem.getItemView().performClick();
        // a failed load is told, and the stored structure stays
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(sales.getString(R.string.networkerror), toastText());
        assertEquals("[Bob Builder, Erin Ek]", names(sales));
    }

    @Test
    public void theContactPopupDialsTextsAndMailsOrSaysWhatIsMissing() throws Exception {
        addMember("{\"account\":\"dave@example.com\",\"password\":\"p\",\"name\":\"Dave\","
                + "\"dept_id\":\"11\"}");
        ComponentName apps = new ComponentName("com.example.apps", "com.example.apps.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(apps);
        String[][] filters = { { Intent.ACTION_DIAL, "tel" }, { Intent.ACTION_SENDTO, "smsto" },
                { Intent.ACTION_SENDTO, "mailto" } };
        for (String[] f : filters) {
            IntentFilter filter = new IntentFilter(f[0]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(f[1]);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addIntentFilterForActivity(apps, filter);
        }
        EkpOrganizationActivity engineering = department(root(), 0, "[Alice Liddell, Dave]");
        String[] expected = { Intent.ACTION_DIAL + " tel:13800000001",
                Intent.ACTION_SENDTO + " smsto:13800000001",
                Intent.ACTION_SENDTO + " mailto:alice@example.com" };
        for (int i = 0; i < 3; i++) {
            contact(engineering, 0, i);
            Intent started = nextStarted(engineering);
            assertEquals(expected[i], started.getAction() + " " + started.getData());
        }
        contact(engineering, 1, 0);
        waitFor(() -> engineering.getString(R.string.mobile_empty).equals(toastText()));
        contact(engineering, 1, 2);
        waitFor(() -> engineering.getString(R.string.email_empty).equals(toastText()));
        assertEquals(null, nextStarted(engineering));
    }

    @Test
    public void searchFindsMembersByPartOfANameOrShowsTheEmptyView() throws Exception {
        EkpOrganizationActivity sales = department(root(), 1, "[Bob Builder]");
        // the title bar's first item, the search icon
        ViewGroup items = (ViewGroup) sales.getTitleBar().getChildAt(2);
        assertEquals(R.drawable.gd_action_bar_search, shadowOf(
                ((ImageView) items.getChildAt(0)).getDrawable()).getCreatedFromResId());
        items.getChildAt(0).performClick();
        SearchEmployeeActivity search = open(SearchEmployeeActivity.class, nextStarted(sales));
        EditText box = search.findViewById(R.id.activity_search_edittext);
        box.setText("e");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "[Alice Liddell, Bob Builder]".equals(names(search)));
        box.setText("zzz");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView empty = search.findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE && search.getString(
                R.string.search_organization_empty).equals(empty.getText().toString()));
        assertEquals("[]", names(search));
    }
}
