package sg.vallavio.laylio2.contentFragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import sg.vallavio.SampleData;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.utils.SelectedItemHelper;
import stubs.backend.BackendServer;

/** The content sections as a user reaches them: the main screen on a station, its tabs, lists, taps and the screens started. */
final class ContentScreens {
    private ContentScreens() {
    }

    static SelectedItemHelper selection() {
        return new SelectedItemHelper(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.product_id),
                RuntimeEnvironment.getApplication().getString(R.string.contentprovider_authority));
    }

    /** Syncs the sample data with one of its files (under radioactive/laylio-org/laylio2/) changed by the edit. */
    static void syncEdited(String file, UnaryOperator<String> edit) throws IOException {
        // Edits go to a copy, so the shared sample data stays as it was for the other tests.
        Path data = SampleData.copy();
        Path edited = data.resolve("radioactive/laylio-org/laylio2/" + file);
        Files.writeString(edited, edit.apply(Files.readString(edited)));
        // The server serves the edited copy for this one sync and is stopped even if the sync
        // throws.
        BackendServer backend = BackendServer.start(data, 0);
        try {
            SampleData.sync(backend);
        } finally {
            backend.stop();
        }
    }

    /** The main screen with the station picked, on the section of the tab with the label. */
    static Laylio2MainActivity mainScreen(String stationId, String tab) {
        // The station is set before the activity is built, so the screen opens on it.
        selection().setPlayingAndSelectedStationId(stationId);
        Laylio2MainActivity main = Robolectric.buildActivity(Laylio2MainActivity.class).setup().get();
        showTab(main, tab);
        return main;
    }

    /** A tap on the main screen's tab with the label. */
    static void showTab(Laylio2MainActivity main, String tab) {
        View tabs = main.findViewById(R.id.main_section_tabs);
        // The tabs are built from synced data. The label is searched for again after the wait, and
        // text() ignores tabs that are not visible.
        SampleData.await(() -> text(tabs, tab) != null);
        text(tabs, tab).performClick();
    }

    /** The screen that the intent opens, set up. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, since its class name is what gets loaded.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The next screen that the app starts. */
    static Intent nextScreen() {
        // The poll peeks so that it consumes nothing, and the get then takes the intent off the
        // queue.
        SampleData.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The list with the id, laid out once it has at least the number of rows. */
    static RecyclerView list(Activity activity, int id, int rows) {
        SampleData.await(() -> {
            RecyclerView list = activity.findViewById(id);
            if (list == null) {
                return false;
            }
            // The width is exactly 480 and the height unspecified. The list is then laid out 8000
            // tall, so many rows bind in one pass before they are counted.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
            list.layout(0, 0, 480, 8000);
            return list.getChildCount() >= rows;
        });
        return activity.findViewById(id);
    }

    /** The shown texts under the view with the id, in order. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // A view that is invisible or gone hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** The shown text view under the root with the text, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact and case-sensitive, and the first match in depth-first order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on the text: the clickable view that holds it takes it. */
    static void tap(View root, String text) {
        View view = text(root, text);
        // The text must be showing and have a clickable ancestor; otherwise the walk reaches a
        // null view.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The titles of the category headers of a categorized list, in order. */
    static List<String> categories(RecyclerView list) {
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Header rows are the ones that hold a more label, and the title is read from the same
            // row.
            if (list.getChildAt(i).findViewById(R.id.more_lbl) != null) {
                categories.add(((TextView) list.getChildAt(i).findViewById(R.id.title_lbl)).getText().toString());
            }
        }
        return categories;
    }

    /** A tap on the row at the position: the clickable view that holds it takes it. */
    static void tap(RecyclerView list, int position) {
        // The position must already be bound by a layout, or there is no holder. The walk descends
        // through first children only.
        View view = list.findViewHolderForAdapterPosition(position).itemView;
        while (!view.isClickable()) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        view.performClick();
    }

    /** The view laid out on a screen of 480 by 800 pixels, and the layout reported as a window's pass reports it. */
    static void layOut(View view) {
        // Both dimensions are exact. The global layout dispatch runs the listeners that a window's
        // layout pass would trigger.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /** The row of the list (or page of the pager) that shows the text. */
    static View row(ViewGroup list, String text) {
        View view = text(list, text);
        // The text must lie under the list, or the walk runs past it to the root.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Whether the view with the id under the root shows. */
    static boolean shows(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A tap on the "more" label of the category header with the title. */
    static void tapMore(View list, String category) {
        ((View) text(list, category).getParent()).findViewById(R.id.more_lbl).performClick();
    }
}
