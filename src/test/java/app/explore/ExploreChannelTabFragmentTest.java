package app.explore;

import static com.appyet.TestSupport.await;
import static com.appyet.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.bima.app.R;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import lib.bottomsheet.BottomSheetMenuView;

@RunWith(RobolectricTestRunner.class)
public class ExploreChannelTabFragmentTest {

    MainActivity activity;
    ApplicationContext appContext;
    ExploreChannelTabFragment tabs;

    @Before
    public void setUp() {
        appContext = TestSupport.appContext();
    }

    /**
     * Opens Explore, switches to its "Tab" page and waits until that page's adapter has rows.
     */
    ExploreChannelTabFragment openTabs() {
        activity = TestSupport.launch();
        TestSupport.openModule(activity, "Explore");
        ExplorePagerFragment pager = (ExplorePagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        pager.pager.setCurrentItem(pager.keys.indexOf("Tab"));
        idle();
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page instanceof ExploreChannelTabFragment) {
                tabs = (ExploreChannelTabFragment) page;
            }
        }
        await(() -> tabs.adapter != null && !tabs.adapter.getData().isEmpty());
        return tabs;
    }

    List<String> rows() {
        List<String> names = new ArrayList<>();
        for (ExploreChannelTabFragment.ExploreChannelItem item : tabs.adapter.getData()) {
            names.add(item.name);
        }
        return names;
    }

    RecyclerView.ViewHolder row(String name) {
        // The adapter puts a header before the data, so a data index i is adapter position i +
        // header count.
        int position = rows().indexOf(name) + tabs.adapter.getHeaderLayoutCount();
        // Scrolled into view first, since rows that are not laid out have no view holder.
        tabs.recyclerView.scrollToPosition(position);
        idle();
        return tabs.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Clicks the row of the latest dialog's bottom sheet whose text equals the title; the title
     * row would match too.
     */
    static void tapMenuItem(String title) {
        BottomSheetMenuView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), BottomSheetMenuView.class);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(title)) {
                menu.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // Fails here rather than leaving the test waiting on a tap that never happened.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first view of the type, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tabPageListsTheAddedModulesWithTheirTabSwitch() {
        // The module switched off here is missing from the list; the expected rows show the rest.
        appContext.dataManager.setModuleIsAdded(3L, false);
        openTabs();
        assertEquals(List.of("News", "Community", "Explore", "Videos", "Music", "Pictures", "Unread"), rows());
        assertTrue(((SwitchButton) row("News").itemView.findViewById(R.id.explore_group_switch)).isChecked());
        assertFalse(((SwitchButton) row("Videos").itemView.findViewById(R.id.explore_group_switch)).isChecked());
        // One header and one footer around the rows.
        assertEquals(1, tabs.adapter.getHeaderLayoutCount());
        assertEquals(1, tabs.adapter.getFooterLayoutCount());
    }

    List<String> storedOrder() {
        List<String> names = new ArrayList<>();
        for (Module module : appContext.dataManager.getExploreModules()) {
            names.add(module.getName());
        }
        return names;
    }

    @Test
    public void draggingARowSavesTheNewOrder() {
        openTabs();
        ItemTouchHelper.Callback callback = tabs.adapter.getDraggableModule().getItemTouchHelperCallback();
        RecyclerView.ViewHolder news = row("News");
        // The calls below follow the touch helper's own order: select, move, moved, clear.
        callback.onSelectedChanged(news, ItemTouchHelper.ACTION_STATE_DRAG);
        // what the touch helper does while the row is dragged over the next one and let go
        RecyclerView.ViewHolder community = row("Community");
        assertTrue(callback.onMove(tabs.recyclerView, news, community));
        // Adapter positions include the header: News is at 1 and Community at 2.
        callback.onMoved(tabs.recyclerView, news, 1, community, 2, 0, 0);
        // The order is stored only once the drag ends, so the wait for it follows this.
        callback.clearView(tabs.recyclerView, news);
        await(() -> storedOrder().indexOf("Community") < storedOrder().indexOf("News"));
        assertEquals(List.of("Community", "News"), rows().subList(0, 2));
    }

    @Test
    public void theTabSwitchStoresWhetherTheModuleIsATab() {
        openTabs();
        // Module 5 is the Videos row and module 1 the News row.
        row("Videos").itemView.findViewById(R.id.explore_group_switch).performClick();
        await(() -> appContext.dataManager.getModule(5L).getIsTab());
        row("News").itemView.findViewById(R.id.explore_group_switch).performClick();
        await(() -> !appContext.dataManager.getModule(1L).getIsTab());
        // Turning the tab off leaves the module added.
        assertTrue(appContext.dataManager.getModule(1L).getIsAdded());
    }

    @Test
    public void withoutTheChannelPageTheTabSwitchAlsoAddsAndRemovesTheModule() {
        // With the channel page off, the switch also adds or removes the module.
        appContext.metadata.MetadataSetting.IsAllowExploreFeed = false;
        openTabs();
        row("News").itemView.findViewById(R.id.explore_group_switch).performClick();
        await(() -> !appContext.dataManager.getModule(1L).getIsAdded());
        assertFalse(appContext.dataManager.getModule(1L).getIsTab());
    }

    @Test
    public void deletingARowAsksForConfirmationFirst() {
        openTabs();
        row("Videos").itemView.findViewById(R.id.explore_group_extra).performClick();
        tapMenuItem("Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel keeps the module.
        confirm.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        idle();
        assertNotNull(appContext.dataManager.getModule(5L));

        row("Videos").itemView.findViewById(R.id.explore_group_extra).performClick();
        tapMenuItem("Delete");
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        await(() -> !rows().contains("Videos"));
        // Once confirmed, the module is gone from the store as well as from the list.
        assertTrue(appContext.dataManager.getModule(5L) == null);
    }

    @Test
    public void theAddButtonOffersChannelsAndChannelGroups() {
        openTabs();
        tabs.getView().findViewById(R.id.float_action_button).performClick();
        BottomSheetMenuView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), BottomSheetMenuView.class);
        // Two rows and no title row.
        assertEquals(2, menu.getChildCount());
        assertEquals("Channel", ((TextView) menu.getChildAt(0)).getText().toString());
        assertEquals("Channel group", ((TextView) menu.getChildAt(1)).getText().toString());

        // when the app allows no groups, the button opens the module selector at once
        appContext.metadata.MetadataSetting.IsAllowExploreCreateGroup = false;
        tabs.getView().findViewById(R.id.float_action_button).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ModuleSelectorFragment") instanceof ModuleSelectorFragment);
    }

    ModuleSelectorFragment openSelector() {
        tabs.getView().findViewById(R.id.float_action_button).performClick();
        tapMenuItem("Channel");
        ModuleSelectorFragment selector = (ModuleSelectorFragment) activity.getSupportFragmentManager().findFragmentByTag("ModuleSelectorFragment");
        // The selector fills its items later, so this waits for them.
        await(() -> selector.items != null);
        return selector;
    }

    List<String> addedModules() {
        List<String> names = new ArrayList<>();
        for (Module module : appContext.dataManager.getModules()) {
            if (module.getIsAdded()) {
                names.add(module.getName());
            }
        }
        return names;
    }

    @Test
    public void theModuleSelectorAddsTheTickedModulesAndRemovesTheUnticked() {
        // Module 6, Music, starts not added, so it shows unticked.
        appContext.dataManager.setModuleIsAdded(6L, false);
        openTabs();
        ModuleSelectorFragment selector = openSelector();
        List<String> titles = new ArrayList<>();
        for (ModuleSelectorFragment.ModuleItem item : selector.adapter.getItems()) {
            titles.add(item.title + (item.checked ? " √" : ""));
        }
        // Only some modules are offered; the first and last entries are extra rows without a tick.
        assertEquals(List.of("Channel", "Music", "News √", "Videos √", "Pictures √", "Unread √", ""), titles);

        // left unchanged, it changes nothing, not even the modules it does not offer
        List<ExploreChannelTabFragment.ExploreChannelItem> shown = tabs.adapter.getData();
        selector.dismiss();
        // Closing reloads the tab list; the wait is for a new list object.
        await(() -> tabs.adapter.getData() != shown);
        List<String> added = List.of("News", "Community", "Tweets", "Explore", "Videos", "Pictures", "Unread", "Downloads");
        // The modules the selector does not offer stay added too.
        assertEquals(added, addedModules());

        ModuleSelectorFragment again = openSelector();
        again.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        again.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        again.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        // 4 of 7 ticked before and after: Music on and News off cancel out, and tapping position 0
        // changes no tick.
        assertEquals("Select (4/7)", ((TextView) again.getView().findViewById(R.id.module_selector_select)).getText().toString());
        again.dismiss();
        await(() -> rows().contains("Music"));
        assertEquals(List.of("Community", "Tweets", "Explore", "Videos", "Music", "Pictures", "Unread", "Downloads"), addedModules());
    }

    @Test
    public void closingTheModuleSelectorBeforeItsListLoadsChangesNothing() {
        appContext.metadata.MetadataSetting.IsAllowExploreCreateGroup = false;
        openTabs();
        tabs.getView().findViewById(R.id.float_action_button).performClick();
        // Makes the selector exist now, so it can be dismissed before its list has loaded.
        activity.getSupportFragmentManager().executePendingTransactions();
        ((ModuleSelectorFragment) activity.getSupportFragmentManager().findFragmentByTag("ModuleSelectorFragment")).dismiss();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ModuleSelectorFragment"));
        assertEquals(List.of("News", "Community", "Tweets", "Explore", "Videos", "Music", "Pictures", "Unread", "Downloads"), addedModules());
    }

    @Test
    public void theGroupEditorCreatesAndEditsAFeedGroup() {
        // Gives News a "New" label, which the group editor shows as a badge.
        appContext.dataManager.getWritableDatabase().execSQL("UPDATE Module SET StatusLabel = 'New' WHERE ModuleId = 1");
        openTabs();
        tabs.getView().findViewById(R.id.float_action_button).performClick();
        tapMenuItem("Channel group");
        ExploreGroupDialog editor = (ExploreGroupDialog) activity.getSupportFragmentManager().findFragmentByTag("ExploreChannelGroupFragment");
        await(() -> editor.items != null);
        // its bar has the action bar's colour, for which its back arrow is white
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) editor.getView().findViewById(R.id.explore_channel_group_toolbar).getBackground()).getColor());
        TextView name = editor.getView().findViewById(R.id.explore_channel_group_name);
        editor.getView().findViewById(R.id.explore_channel_group_save).performClick();
        // An empty name blocks the save and shows an error.
        assertEquals("Required", name.getError().toString());

        assertEquals("New", ExploreFragmentTest.badgeText(editor.recyclerView.findViewHolderForAdapterPosition(0).itemView));
        name.setText("Daily");
        // Ticks the first item, News (module 1).
        editor.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        editor.getView().findViewById(R.id.explore_channel_group_save).performClick();
        await(() -> rows().contains("Daily"));
        // The group's guid is "FeedGroup:" followed by the name.
        Module group = appContext.dataManager.getModulesByGuid("FeedGroup:Daily").get(0);
        assertEquals("FeedGroup", group.getType());
        assertEquals("{\"ids\":[1]}", group.getJsonData());

        row("Daily").itemView.findViewById(R.id.explore_group_extra).performClick();
        tapMenuItem("Edit");
        ExploreGroupDialog edit = (ExploreGroupDialog) activity.getSupportFragmentManager().findFragmentByTag("ExploreChannelGroupFragment");
        await(() -> edit.items != null);
        TextView editName = edit.getView().findViewById(R.id.explore_channel_group_name);
        assertEquals("Daily", editName.getText().toString());
        // The editor opens with the stored name and ticks.
        assertTrue(edit.items.get(0).selected);
        editName.setText("Morning");
        // Unticks News, so the group keeps no ids.
        edit.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        edit.getView().findViewById(R.id.explore_channel_group_save).performClick();
        await(() -> rows().contains("Morning"));
        // Looked up again by id: the edit updates the same module rather than adding a new one.
        group = appContext.dataManager.getModule(group.getModuleId());
        assertEquals("Morning", group.getName());
        assertEquals("{\"ids\":[]}", group.getJsonData());
    }
}
