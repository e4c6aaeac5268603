/*
 * Checks screens reached without the login flow: the help centre's title and item lists, editor
 * screens that show one section chosen by an intent extra, and the history fragment added to
 * another activity. assertShown finds the visible view through phone.find and resolves each hidden
 * one by resource name in the current activity.
 */
package com.example.administrator.babyfirst.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.babyfirst.OnPhone;
import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.common.model.Baby;
import com.example.administrator.babyfirst.fragment.HistoryFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends OnPhone {

    @Test
    public void aTitleSelectsAndAnItemOpensTheDetail() {
        phone.start(UserHelpActivity.class);
        waitFor("rv_center_help[5]: 帮助文档", "rv_help_data[3]: 帮助文档01");
        // Selecting the third title should paint only that title white; all six rows are checked,
        // so a second highlighted row also fails.
        phone.item("rv_center_help", 2);
        RecyclerView titles = (RecyclerView) phone.find("rv_center_help");
        int white = ContextCompat.getColor(titles.getContext(), R.color.color_white);
        for (int i = 0; i < 6; i++) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so all
            // six titles must be on screen.
            TextView title = titles.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.lth_content);
            assertEquals(i == 2, title.getCurrentTextColor() == white);
        }
        // After the selection the item list holds one entry, and tapping it opens the detail
        // screen.
        assertEquals(1, ((RecyclerView) phone.find("rv_help_data")).getAdapter().getItemCount());
        phone.item("rv_help_data", 0);
        waitFor("screen: HelpDetailActivity");
    }

    @Test
    public void anEditorShowsTheSectionOfItsType() {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), UserEditorActivity.class)
                .putExtra(UserEditorActivity.TYPE, UserEditorActivity.EditType.HEIGHT.ordinal()));
        waitFor("screen: UserEditorActivity", "lth_tv_title: 输入身高");
        assertShown("ll_height", "ll_sex", "ll_birthday", "ll_city", "ll_weight");
        Baby baby = new Baby();
        // The birthday preset on the Baby extra must appear in the date field.
        baby.birthday = "2015-03-05";
        phone.start(new Intent(RuntimeEnvironment.getApplication(), UserEditorNewActivity.class)
                .putExtra(UserEditorNewActivity.TYPE, UserEditorActivity.EditType.BIRTHDAY.ordinal())
                .putExtra(UserEditorNewActivity.BABY, baby));
        waitFor("screen: UserEditorNewActivity", "lth_tv_title: 选择出生日期", "let_birthday: 2015-03-05");
        assertShown("ll_birthday", "ll_sex", "ll_city");
        phone.start(EditorInfoActivity.class);
        waitFor("screen: EditorInfoActivity");
    }

    private void assertShown(String shown, String... hidden) {
        assertEquals(View.VISIBLE, phone.find(shown).getVisibility());
        for (String id : hidden) {
            // A view missing from the layout makes findViewById return null, and the visibility
            // call then throws instead of failing the assertion.
            View view = phone.activity().findViewById(phone.activity().getResources().getIdentifier(id, "id", "com.example.administrator.babyfirst"));
            assertEquals(id, View.GONE, view.getVisibility());
        }
    }

    @Test
    public void historyFragmentShowsItsFourGroupsAndThePie() {
        phone.start(EditorInfoActivity.class);
        AppCompatActivity host = (AppCompatActivity) phone.activity();
        // commitNow attaches the fragment synchronously over the host's content, so its views
        // exist before waitFor starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, HistoryFragment.newInstance(0)).commitNow();
        waitFor("elv_list[0]: 入座异常 | 2", "elv_list[1]: 遗忘异常 | 2", "elv_list[2]: ISOFIX异常 | 2", "elv_list[3]: 支撑腿异常 | 2");
        // Tapping group 1 expands it, so its first child takes row 2 and pushes the next group
        // down.
        phone.item("elv_list", 1);
        waitFor("elv_list[2]: 12月1日 | 遗忘异常");
        // The pie's values field is read by reflection and must hold six entries; the height check
        // proves the chart was laid out.
        List<?> cake = ReflectionHelpers.getField(phone.find("pie_chart"), "values");
        assertEquals(6, cake.size());
        assertTrue(phone.find("pie_chart").getHeight() > 0);
    }
}
