/*
 * Takes the Search page (index 10) through one sequence whose steps build on each other. An empty
 * search only toasts; a search by the keyboard action and one by the icon each add a word to the
 * history; a history row repeats its search; clear history empties the list. Each search waits on
 * both the result label and the adapter count, so neither a stale label nor a stale list can pass.
 */
package com.qualatra.appstore.browsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;

import org.junit.Test;

/** The Search tab (index 10): hot apps, searching by the keyboard and by the icon, the history, cancel. */
public class SearchTest extends BrowsingTestBase {

    @Test
    public void searchesByKeyboardIconAndHistoryShowTheResultsAndKeepTheWords() throws Exception {
        MainActivity main = launch();
        awaitText(main, "车载电台");
        tapText(main, "搜索");
        awaitShown(main, 10);
        View search = page(main, 10);
        RecyclerView hot = search.findViewById(R.id.rv_search_popular_apps);
        RecyclerView history = search.findViewById(R.id.rv_search_history);
        RecyclerView results = search.findViewById(R.id.rv_search_result);
        EditText word = search.findViewById(R.id.et_app_search1);
        await("the hot apps", () -> hot.getAdapter().getItemCount() == 4);
        assertTrue(texts(main).contains("天气预报"));

        // With an empty field the icon only toasts and searches nothing, so it adds no history
        // entry to the count checked later.
        search.findViewById(R.id.iv_search_icon1).performClick();   // no word
        assertEquals("请输入您要查询的应用名称！", latestToast());

        word.setText("停车");
        word.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await("the keyboard search's results", () -> "2个结果".equals(text(search, R.id.tv_search_result_accounts1))
                && results.getAdapter().getItemCount() == 2);
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("附近停车", "停车缴费")));

        // Cancel returns to the default view and empties the field, which the three assertions
        // check before the next word is typed.
        search.findViewById(R.id.iv_search_cancel1).performClick();
        host.idle();
        assertTrue(search.findViewById(R.id.cl_search_default_view).isShown());
        assertFalse(search.findViewById(R.id.cl_search_result_view).isShown());
        assertEquals("", word.getText().toString());

        word.setText("音乐");
        search.findViewById(R.id.iv_search_icon1).performClick();
        await("the icon search's result", () -> "1个结果".equals(text(search, R.id.tv_search_result_accounts1))
                && results.getAdapter().getItemCount() == 1);
        search.findViewById(R.id.iv_search_cancel1).performClick();
        host.idle();
        // Two entries, 停车 and 音乐, one for each search that ran; the empty-field tap added none.
        assertEquals(2, history.getAdapter().getItemCount());

        item(history, "停车").performClick();   // a history word searches again
        await("the history word's results", () -> "2个结果".equals(text(search, R.id.tv_search_result_accounts1))
                && results.getAdapter().getItemCount() == 2);
        // A history tap also puts its word back into the field.
        assertEquals("停车", word.getText().toString());

        search.findViewById(R.id.iv_search_cancel1).performClick();
        host.idle();
        search.findViewById(R.id.btn_search_clear_history).performClick();
        host.idle();
        assertEquals(0, history.getAdapter().getItemCount());
        // Once the list is empty, the clear-history button is hidden too.
        assertFalse(search.findViewById(R.id.btn_search_clear_history).isShown());
    }
}
