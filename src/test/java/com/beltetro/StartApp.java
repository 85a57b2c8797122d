package com.beltetro;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.CommonTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (not a test surefire picks up by itself): mvn -q test -Dtest=StartApp.
 * Starts the shop stand-in and the app as the launcher does, then prints the tabs and the first
 * catalogue page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.begin();
        CommonTabActivity activity = AppTestSupport.launch();
        ListView list = (ListView) activity.findViewById(R.id.customList);
        // The catalogue fills in asynchronously, so rows appear only after the first page loads.
        AppTestSupport.waitFor("the first catalogue page", () -> list.getChildCount() > 0);
        ViewGroup tabs = activity.getTabControl();
        StringBuilder out = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Every tab is a TextView.
            out.append(" | ").append(((TextView) tabs.getChildAt(i)).getText());
        }
        out.append("\nКаталог:\n");
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Each catalogue row has a title and a detail text.
            out.append("  ").append(((TextView) row.findViewById(R.id.title)).getText()).append("  ")
                    .append(((TextView) row.findViewById(R.id.detail)).getText()).append('\n');
        }
        System.out.print(out);
    }
}
