/*
 * Shows one explore tab's modules as a list the user can reorder and edit, loaded through the data
 * manager on background tasks and shown through a header/footer adapter on a grid layout.
 * onActivityCreated reads the ModuleId argument and sets up the recycler view and the drag
 * listener. Each onResume starts LoadChannelListTask, whose onPostExecute stores the built rows in
 * channelItems, calls refreshList to build the layout manager and adapter if needed, and then
 * diffs the rows into the adapter. Dragging and switch toggles start tasks that write straight to
 * the data manager; the floating button and per-row menu open dialogs whose results lead to
 * selection, group-edit or delete work, and those paths reload the list afterward. Click positions
 * index into channelItems, and the layout-manager parcel in listState carries the scroll position
 * across saves and layout rebuilds.
 */
package app.explore;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.fragment.adapter.ExploreChannelTabAdapter;
import com.appyet.view.GridSpacingDecoration;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.bima.app.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kyleduo.switchbutton.SwitchButton;

import app.feed.model.FeedTypes;
import app.ui.base.MenuBottomSheetDialog;
import app.util.DimensionUtils;
import app.util.PixelLog;
import app.explore.adapter.ExploreChannelTabDiffCallback;
import ads.banner.ThemeUtils;
import app.common.BackgroundTask;
import app.common.ForumTitles;
import lib.bottomsheet.BottomSheetMenuView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the scroll callbacks so that finishing a scroll gesture can hide or show the activity
 * toolbar and player bar.
 */
public class ExploreChannelTabFragment extends Fragment implements ObservableScrollViewCallbacks {
    /**
     * Last orientation the layout was built for; -1 until onActivityCreated reads the real value.
     * onConfigurationChanged and onResume compare against it to detect rotation.
     */
    public int orientation = -1;
    /**
     * Layout-manager state captured in onSaveInstanceState or just before a rebuild in
     * refreshList(true), and reapplied by configureGridLayout so the scroll position survives.
     */
    public Parcelable listState;

    public MainActivity mainActivity;
    public ApplicationContext applicationContext;
    public ObservableRecyclerView recyclerView;
    /**
     * Read from the "ModuleId" argument and marked as the current module on every resume.
     */
    public Long moduleId;
    /**
     * Explore modules from the last load; written on the background thread of LoadChannelListTask.
     */
    public List<Module> modules;
    /**
     * Feed per module id, cleared and refilled on every load and used to pick icon URLs for each
     * row.
     */
    public Hashtable<Long, Feed> feedsByModuleId;
    /**
     * When its action view is expanded, onPause collapses it.
     */
    public MenuItem searchMenuItem;
    /**
     * Built in onActivityCreated and attached to the adapter's draggable module in refreshList, so
     * onActivityCreated must run before the adapter is first created or the adapter gets a null
     * listener.
     */
    public OnItemDragListener itemDragListener;

    public ExploreChannelTabAdapter adapter;
    /**
     * Rows from the most recent load. Positions from the child-click listener and from
     * showItemMenu index into this list, so it is replaced before the adapter receives the same
     * rows.
     */
    public List<ExploreChannelItem> channelItems;

    /**
     * True when the screen is at least 600 dp wide; set each time configureGridLayout runs.
     */
    public boolean isTablet;

    public ExploreChannelTabFragment() {
        modules = null;
        searchMenuItem = null;
    }

    public final void initViews() {

    }

    /**
     * Pulls the parcel stored under "LIST_STATE_KEY" so the next configureGridLayout can reapply
     * it; with no saved bundle, listState keeps whatever value it already had.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore saved layout manager state.
            listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
        }
    }

    /**
     * Stores state only once the recycler view and its layout manager exist; before
     * onActivityCreated recyclerView is null, so nothing is saved under the key.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Save list state
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() != null) {
                // Also kept in the field, so a later layout rebuild in the same instance can
                // restore it.
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
                bundle.putParcelable("LIST_STATE_KEY", listState);
            }
        }
    }

    /**
     * Collapses an expanded search action view so it is not left open when the fragment goes to
     * the background.
     */
    public void onPause() {
        super.onPause();
        // Collapse the expanded search view
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
    }

    /**
     * Removes index 0 until none remain, because each removal shifts the rest down.
     * configureGridLayout calls this so refreshList can then add exactly one spacing decoration.
     */
    public final void clearItemDecorations() {
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * Reapplies the theme, then rebuilds the layout only when the orientation really changed,
     * passing true so the current scroll state is captured first. Any exception is logged rather
     * than rethrown.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            ThemeUtils.applyTheme(getActivity());

            if (orientation != newConfig.orientation) {
                orientation = newConfig.orientation;
                refreshList(true);
            }
        } catch (Exception e) {
            PixelLog.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts require the hosting activity to be a MainActivity and its application an
        // ApplicationContext; any other host throws ClassCastException here.
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();
        // Lets this fragment take part in options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout params from the XML are not
        // resolved against the container.
        return inflater.inflate(R.layout.explore_channel_tab_list, null);
    }

    /**
     * All setup sits in one try block: a failure is logged and leaves later fields such as
     * recyclerView or itemDragListener null.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        try {
            View view = getView();

            // Create recycler view
            moduleId = getArguments().getLong("ModuleId");
            // Recorded here so the first onResume sees no orientation change and skips the extra
            // refresh.
            orientation = getActivity().getResources().getConfiguration().orientation;
            recyclerView = view.findViewById(R.id.home_recycler);
            // Hints that item changes do not resize the recycler view itself, letting it skip
            // relayout of its own bounds.
            recyclerView.setHasFixedSize(true);
            initViews();
            // Routes scroll gestures to onUpOrCancelMotionEvent below.
            recyclerView.setScrollViewCallbacks(this);
            recyclerView.setVerticalFadingEdgeEnabled(false);

            // Background follows the theme: the dark main background or the light card background.
            if (applicationContext.themeManager.isDarkTheme()) {
                view.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
            } else {
                view.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.card_background_light));
            }

            // Highlights the dragged row while it moves and saves the order once it is dropped.
            // Each animation runs over 300 ms between two theme colours; light theme fades #F4F4F4
            // to #E3E3E3 on start and back on end.
            itemDragListener = new OnItemDragListener() {
                @Override
                public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                    final BaseViewHolder holder = (BaseViewHolder) viewHolder;
                    int toColorInt;
                    int fromColorInt;
                    if (applicationContext.themeManager.isDarkTheme()) {
                        toColorInt = Color.parseColor("#454545");
                        fromColorInt = Color.parseColor("#343434");
                    } else {
                        toColorInt = Color.parseColor("#E3E3E3");
                        fromColorInt = Color.parseColor("#F4F4F4");
                    }

                    // ValueAnimator.ofArgb exists only from API 21, so older devices skip the fade
                    // but still save the order.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Runs from the darker highlight back to the resting colour, e.g. #454545
                        // to #343434 in the dark theme.
                        ValueAnimator animator = ValueAnimator.ofArgb(toColorInt, fromColorInt);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                holder.itemView.setBackgroundColor((Integer) animation
                                        .getAnimatedValue());
                            }
                        });

                        animator.setDuration(300);
                        animator.start();
                    }

                    // Saves after every drop; SaveOrderTask snapshots the adapter's current rows,
                    // which already reflect the move.
                    new SaveOrderTask().execute();
                }

                @Override
                public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                }

                @Override
                public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                    final BaseViewHolder holder = (BaseViewHolder) viewHolder;
                    int fromColorInt;
                    int toColorInt;
                    if (applicationContext.themeManager.isDarkTheme()) {
                        fromColorInt = Color.parseColor("#454545");
                        toColorInt = Color.parseColor("#343434");
                    } else {
                        fromColorInt = Color.parseColor("#E3E3E3");
                        toColorInt = Color.parseColor("#F4F4F4");
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Arguments run resting colour first, so the row fades into the highlight,
                        // e.g. #F4F4F4 to #E3E3E3 in the light theme, the reverse of the drop
                        // animation.
                        ValueAnimator animator = ValueAnimator.ofArgb(toColorInt, fromColorInt);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                holder.itemView.setBackgroundColor((Integer) animation.getAnimatedValue());
                            }
                        });

                        animator.setDuration(300);
                        animator.start();
                    }
                }
            };
        } catch (Exception e) {
            PixelLog.logException(e);
        }
    }

    /**
     * Reloads the rows on every resume so changes made elsewhere show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);

        new LoadChannelListTask().execute();

        // Covers a rotation that happened while paused. With false, refreshList only builds a
        // layout manager when none exists, and the stored orientation is updated afterward.
        if (orientation != getActivity().getResources().getConfiguration().orientation) {
            refreshList(false);
            orientation = getActivity().getResources().getConfiguration().orientation;
        }

        // Tells the module manager this tab's module is current each time it becomes visible.
        applicationContext.moduleManager.setCurrentModule(moduleId);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * An UP gesture hides the toolbar and player bar, and a DOWN gesture shows them. Each branch
     * checks the toolbar state first, so repeated gestures in the same direction do nothing.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (mainActivity.isToolbarShown()) {
                mainActivity.hideToolbar(null);
                applicationContext.playerManager.hidePlayerBar();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!mainActivity.isToolbarShown()) {
                mainActivity.showToolbar(null);
                applicationContext.playerManager.showPlayerBar();
            }
        }

        // Also dismisses the soft keyboard from whichever view holds focus; with no focused view
        // the keyboard is left alone.
        InputMethodManager inputMethodManager = (InputMethodManager) applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds a one-column grid layout manager from the screen width in dp, restores any saved
     * scroll state, attaches it and clears all item decorations. Callers that want spacing must
     * add it again afterward, as refreshList does.
     */
    public final void configureGridLayout() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // Width in dp is pixels divided by density. For example, 1080 px at density 3.0 gives 360
        // dp (not a tablet), and 1600 px at density 2.0 gives 800 dp (a tablet).
        float dpWidth = outMetrics.widthPixels / density;

        isTablet = dpWidth >= 600;
        final boolean isSevenInch = dpWidth > 900;

        // Span count 1 puts each item on its own row.
        GridLayoutManager layoutManager = new GridLayoutManager(applicationContext, 1);
        // Customize span sizes
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The default of one span also covers any position outside channelItems or with a
                // null type.
                int gridSize = 1;

                if (channelItems != null && position >= 0 && position < channelItems.size()) {
                    ExploreChannelItem item = channelItems.get(position);

                    if (item.type != null && (item.type.equals("_HEADER") || item.type.equals("_GROUP") || item.type.equals("_SEARCH"))) {
                        if (isTablet) {
                            gridSize = 1;
                        }
                    }
                }

                return gridSize;
            }
        });

        // If there is a stored state
        if (listState != null) {
            // Restore state
            layoutManager.onRestoreInstanceState(listState);
        }

        // Configure layouts
        recyclerView.setLayoutManager(layoutManager);

        // Clear item decorations
        clearItemDecorations();
    }

    /**
     * Offers a themed bottom sheet with two choices: adding channels opens the module selector,
     * and adding a group opens the group editor with a null id for a new group. Tapping either
     * choice closes the sheet before opening the next dialog.
     */
    public final void showAddMenu() {
        int theme;
        // Use dark menu
        if (applicationContext.themeManager.isDarkTheme()) {
            theme = R.style.BottomSheetDialogDark;
        } else {
            theme = R.style.BottomSheetDialogLight;
        }
        // The dialog style is picked to match the app theme.
        final MenuBottomSheetDialog bottomSheet = new MenuBottomSheetDialog(getActivity(), theme);

        // Create bottom sheet menu view
        BottomSheetMenuView contentView = new BottomSheetMenuView(getActivity(), BottomSheetMenuView.MenuType.LIST, null, new BottomSheetMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }

                // Only these two item ids act; any other id just closes the sheet.
                if (item.getItemId() == R.id.explore_channel_tab_add_context_menu_channel) {
                    showModuleSelector();
                } else if (item.getItemId() == R.id.explore_channel_tab_add_context_menu_channel_group) {
                    showGroupEditor(null);
                }
                return true;
            }
        }, applicationContext.themeManager.isDarkTheme());

        // Create menu
        contentView.inflateMenu(R.menu.explore_channel_tab_add_context_menu, new ArrayList<String>());

        // Use dark menu
        if (applicationContext.themeManager.isDarkTheme()) {
            contentView.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
        } else {
            contentView.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
        }

        // Fully expand bottom sheet
        bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // design_bottom_sheet is the Material library's container id inside
                // BottomSheetDialog. Forcing STATE_EXPANDED with skip-collapsed shows every menu
                // entry without a half-height peek.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        bottomSheet.setContentView(contentView);
        // Make it cancellable
        bottomSheet.setCanceledOnTouchOutside(true);
        bottomSheet.setCancelable(true);
        // Show bottom sheet menu
        bottomSheet.show();
    }

    /**
     * Per-row menu for the row at position in channelItems. Edit opens the group editor for that
     * row's module, and delete asks for confirmation before running DeleteGroupTask.
     */
    public final void showItemMenu(final int position) {
        int theme;
        // Use dark menu
        if (applicationContext.themeManager.isDarkTheme()) {
            theme = R.style.BottomSheetDialogDark;
        } else {
            theme = R.style.BottomSheetDialogLight;
        }
        final MenuBottomSheetDialog bottomSheet = new MenuBottomSheetDialog(getActivity(), theme);

        // Create bottom sheet menu view
        BottomSheetMenuView contentView = new BottomSheetMenuView(getActivity(), BottomSheetMenuView.MenuType.LIST, null, new BottomSheetMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }

                if (item.getItemId() == R.id.explore_channel_tab_item_context_menu_edit) {
                    // The module id is read at tap time from the current channelItems.
                    showGroupEditor(channelItems.get(position).moduleId);
                } else if (item.getItemId() == R.id.explore_channel_tab_item_context_menu_delete) {
                    // Shows a warning dialog with upper-cased Yes and Cancel labels; it can be
                    // dismissed by back press.
                    final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setContentText(getResources().getString(R.string.confirm_message));
                    sweetAlertDialog.setConfirmText(getResources().getString(R.string.yes).toUpperCase());
                    sweetAlertDialog.setCancelText(getResources().getString(R.string.cancel).toUpperCase());
                    sweetAlertDialog.setCancelable(true);
                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            // Position is resolved again when Yes is pressed, so channelItems must
                            // still hold the same row then. The delete task reloads the list
                            // itself when it finishes.
                            new DeleteGroupTask(channelItems.get(position)).execute();
                            dialog.dismissWithAnimation();
                        }
                    });

                    // Cancel only closes the dialog, and nothing is deleted.
                    sweetAlertDialog.setCancelButton(getResources().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismissWithAnimation();
                        }
                    });
                    sweetAlertDialog.show();
                }
                return true;
            }
        }, applicationContext.themeManager.isDarkTheme());

        // Create menu
        contentView.inflateMenu(R.menu.explore_channel_tab_item_context_menu, new ArrayList<String>());

        // Use dark menu
        if (applicationContext.themeManager.isDarkTheme()) {
            contentView.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
        } else {
            contentView.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
        }

        // Fully expand bottom sheet
        bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        bottomSheet.setContentView(contentView);
        // Make it cancellable
        bottomSheet.setCanceledOnTouchOutside(true);
        bottomSheet.setCancelable(true);
        // Show bottom sheet menu
        bottomSheet.show();
    }

    /**
     * A null moduleId comes from the add menu, and a row's id comes from edit. When the dialog
     * reports dismissal, the list is reloaded so a created or edited group appears.
     */
    public final void showGroupEditor(Long moduleId) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ExploreGroupDialog dialog = new ExploreGroupDialog();
        dialog.setModuleId(moduleId);
        dialog.setDismissListener(new ExploreGroupDialog.DismissListener() {
            @Override
            public void dismiss() {
                new LoadChannelListTask().execute();
            }
        });

        dialog.show(fm, "ExploreChannelGroupFragment");
    }

    /**
     * Opens the module picker limited to the listed module types. The listener starts
     * ApplySelectionTask only for a non-empty result, so an empty result changes nothing.
     */
    public final void showModuleSelector() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ModuleSelectorFragment fragment = new ModuleSelectorFragment();

        List<String> filter = new ArrayList<>();
        filter.add("Feed");
        filter.add("FeedQuery");
        filter.add("FeedGroup");
        filter.add("Media");
        filter.add("Local.Audio");
        filter.add("Local.Video");
        filter.add("Local.Image");
        filter.add("FeedGroup");
        fragment.setModuleTypeFilter(filter);
        fragment.setListener(new ModuleSelectorFragment.ModuleSelectionListener() {
            @Override
            public void onModulesSelected(List<ModuleSelectorFragment.ModuleItem> selections) {
                if (selections.size() > 0) {
                    new ApplySelectionTask(selections).execute();
                }
            }
        });

        fragment.show(fm, "ModuleSelectorFragment");
    }

    /**
     * Does nothing once detached from the activity. recreate=true snapshots the scroll state and
     * rebuilds the layout and spacing, and a missing layout manager is built either way. The
     * adapter, with its header, footer, drag setup and click handlers, is created only once and
     * then attached if the recycler view has none.
     */
    public final void refreshList(boolean recreate) {
        if (getActivity() == null) {
            return;
        }

        if (recreate && recyclerView.getLayoutManager() != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }

        if (recyclerView.getLayoutManager() == null || recreate) {
            configureGridLayout();

            // Add custom margins
            int marginPixelsNegative = DimensionUtils.dpToPx(applicationContext, 3.0F);
            int marginPixelsPositive = DimensionUtils.dpToPx(applicationContext, 0.0F);
            // Added right after configureGridLayout cleared all decorations, so rebuilds never
            // stack spacing.
            recyclerView.addItemDecoration(new GridSpacingDecoration(marginPixelsNegative, marginPixelsPositive, marginPixelsPositive));
        }

        if (adapter == null || recyclerView.getAdapter() == null) {
            if (adapter == null) {
                // Starts empty; rows arrive through setDiffNewData at the end of each load.
                adapter = new ExploreChannelTabAdapter(applicationContext, new ArrayList<>(), R.layout.explore_group_list_item_circle);

                // Header layout depends on whether the activity shows a tab bar, and its tag strip
                // takes the theme's primary colour.
                final View headerView = getLayoutInflater().inflate(mainActivity.hasTabBar() ? R.layout.explore_channel_tab_header : R.layout.explore_channel_tab_header_notab, recyclerView, false);
                headerView.findViewById(R.id.group_bar_tag).setBackgroundColor(applicationContext.themeManager.getPrimaryColor());
                View footerView = getLayoutInflater().inflate(R.layout.explore_group_list_footer, recyclerView, false);

                FloatingActionButton floatButton;
                // The floating button lives in this fragment's own view and is wired only when the
                // adapter is first built. When metadata allows creating groups it offers the add
                // menu; otherwise it goes straight to the module selector.
                floatButton = ((FloatingActionButton) getView().findViewById(R.id.float_action_button));
                floatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (applicationContext.metadata.MetadataSetting.IsAllowExploreCreateGroup) {
                            showAddMenu();
                        } else {
                            showModuleSelector();
                        }
                    }
                });

                adapter.addHeaderView(headerView);
                adapter.addFooterView(footerView);
                // Clicks on the extra button and the switch inside each row reach the child-click
                // listener below.
                adapter.addChildClickViewIds(R.id.explore_group_extra, R.id.explore_group_switch);
                // Dragging starts only from the explore_group_drag handle, not by long press, and
                // swiping is turned off.
                adapter.getDraggableModule().setDragOnLongPressEnabled(false);
                adapter.getDraggableModule().setSwipeEnabled(false);
                adapter.getDraggableModule().setDragEnabled(true);
                adapter.getDraggableModule().setOnItemDragListener(itemDragListener);
                adapter.getDraggableModule().setToggleViewId(R.id.explore_group_drag);
                adapter.getDraggableModule().getItemTouchHelperCallback().setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
                // Lets setDiffNewData update only the rows that changed instead of redrawing the
                // whole list.
                adapter.setDiffCallback(new ExploreChannelTabDiffCallback());
                adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        if (view.getId() == R.id.explore_group_extra) {
                            // Show appropriate context menu
                            showItemMenu(position);
                        } else if (view.getId() == R.id.explore_group_switch) {
                            SwitchButton switchButton = (SwitchButton) view;
                            // position is used as an index into channelItems.
                            ExploreChannelItem channelItem = channelItems.get(position);
                            channelItem.isTab = switchButton.isChecked();

                            // When explore feeds are not allowed, the added flag follows the
                            // switch as well, matching what UpdateGroupTask writes.
                            if (!applicationContext.metadata.MetadataSetting.IsAllowExploreFeed) {
                                channelItem.isAdded = switchButton.isChecked();
                            }

                            new UpdateGroupTask(channelItem.moduleId, channelItem.isTab).execute();
                        }
                    }
                });
            }

            if (recyclerView.getAdapter() == null && adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Rebuilds the rows from the data manager off the main thread and hands them to the adapter on
     * the main thread; the items field carries the rows between the two.
     */
    public class LoadChannelListTask extends BackgroundTask<Void, Void, Void> {
        public List<ExploreChannelItem> items;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Set adapter if not set
            if (recyclerView.getAdapter() == null && adapter != null) {
                recyclerView.setAdapter(adapter);

                if (recyclerView.getLayoutManager() == null) {
                    configureGridLayout();
                }
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Both reads run on the background thread; modules is a fragment field written
                // here.
                modules = applicationContext.dataManager.getExploreModules();
                List<Feed> feeds = applicationContext.dataManager.getFeeds();

                // The table is reused and cleared each load, so stale feeds from earlier loads
                // never remain.
                if (feedsByModuleId == null) {
                    feedsByModuleId = new Hashtable<>();
                } else {
                    feedsByModuleId.clear();
                }

                if (feeds != null) {
                    for (Feed feed : feeds) {
                        // Keyed by module id; a later feed with the same id replaces the earlier
                        // one.
                        feedsByModuleId.put(feed.getModuleId(), feed);
                    }
                }

                // If an exception is thrown below, it is logged and whatever rows were built so
                // far are still delivered to onPostExecute.
                items = new ArrayList<>();

                if (modules != null && modules.size() > 0) {
                    ExploreChannelItem lastItem = null;
                    for (int i = 0; i < modules.size(); i++) {
                        Module module = modules.get(i);
                        // Skips structural and utility module types: GroupDivider, Settings,
                        // Downloads, Themes, Sync and Divider.
                        if (!module.getType().equals("GroupDivider") && !module.getType().equals("Settings")
                                && !module.getType().equals("Downloads") && !module.getType().equals("Themes")
                                && !module.getType().equals("Sync") && !module.getType().equals("Divider")) {
                            // A module without an icon gets one by type: "Media" becomes
                            // "media_player.webp", and any type not listed, such as "FeedQuery",
                            // becomes "feed.webp".
                            if (module.getIcon() == null) {
                                if (module.getType().equals("Feed")) {
                                    module.setIcon("feed.webp");
                                } else if (module.getType().equals("Downloads")) {
                                    module.setIcon("download.webp");
                                } else if (module.getType().equals("Sync")) {
                                    module.setIcon("sync_now.webp");
                                } else if (module.getType().equals("Themes")) {
                                    module.setIcon("switch_theme.webp");
                                } else if (module.getType().equals("Settings")) {
                                    module.setIcon("settings.webp");
                                } else if (module.getType().equals("Explore")) {
                                    module.setIcon("explore.webp");
                                } else if (module.getType().equals("Media")) {
                                    module.setIcon("media_player.webp");
                                } else if (module.getType().equals("Home")) {
                                    module.setIcon("home.webp");
                                } else {
                                    module.setIcon("feed.webp");
                                }
                            } else if (module.getIcon().endsWith(".png")) {
                                module.setIcon(module.getIcon().replace(".png", ".webp"));
                            }

                            // The feed may be null when no feed belongs to this module; it is
                            // passed to getIconUrls as is.
                            Feed feed = feedsByModuleId.get(module.getModuleId());
                            final ArrayList<String> imageUrls = applicationContext.getIconUrls(module, feed, FeedTypes.IconStyle.Small);
                            // The display name goes through ForumTitles.localize before it is
                            // shown.
                            ExploreChannelItem channelItem = new ExploreChannelItem(ForumTitles.localize(applicationContext, module.getName()), module.getStatusLabel(),
                                    module.getType(), module.getModuleId(), module.getIcon(), module.getGuid(), module.getIsStickyOnTop(),
                                    imageUrls, module.getIsAdded(), module.getIsTab(), module.getTabOrder());
                            items.add(channelItem);
                            lastItem = channelItem;
                        }
                    }
                    // Only the final kept row shows a divider; with three kept modules that is the
                    // row at index 2.
                    if (lastItem != null) {
                        lastItem.showDivider = true;
                    }
                }
            } catch (Exception e) {
                PixelLog.logException(e);
            }
            return null;
        }

        /**
         * Returns early when the fragment is no longer attached, so no views are touched after
         * detachment.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (!isAdded()) {
                    return;
                }

                // Make sure the current list is always up to date
                channelItems = items;

                // Refresh
                refreshList(false);

                if (adapter != null) {
                    // Uses the diff callback to compute updates against the rows already shown.
                    adapter.setDiffNewData(items);
                }
            } catch (Exception e) {
                PixelLog.logException(e);
            }
        }
    }

    // Background task to save the order properly
    public class SaveOrderTask extends BackgroundTask<Void, Void, Void> {
        /**
         * Copy of the adapter's rows taken on the main thread, so the background save is not
         * affected by drags that happen while it runs.
         */
        public List<ExploreChannelItem> items;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            items = new ArrayList<>(adapter.getData());
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                List<Long> results = new ArrayList<>();
                // Module ids in their displayed order; rows shown as ids 7, 3, 9 are saved as [7,
                // 3, 9].
                for (ExploreChannelItem exploreChannelItem : items) {
                    results.add(exploreChannelItem.moduleId);
                }

                applicationContext.dataManager.saveModuleOrder(results);
            } catch (Exception e) {
                PixelLog.logException(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    // Background task to apply the module selection
    public class ApplySelectionTask extends BackgroundTask<Void, Void, Void> {
        /**
         * Items returned by the module selector, each with its id and checked flag.
         */
        public List<ModuleSelectorFragment.ModuleItem> selections;

        public ApplySelectionTask(List<ModuleSelectorFragment.ModuleItem> selections) {
            this.selections = selections;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            // Checked ids not yet added go into toAdd, and unchecked ids that the selector offered
            // go into toRemove. For example, with selections {5 checked, 6 unchecked, 8 checked},
            // where 5 is already added and 8 is not, toAdd is [8] and toRemove is [6]. Modules the
            // selector never offered are left untouched.
            try {
                List<Module> allModules = applicationContext.dataManager.getModules();
                List<Long> moduleIds = new ArrayList<>();
                // the modules the selector offered and left unticked
                List<Long> unticked = new ArrayList<>();

                for (ModuleSelectorFragment.ModuleItem item : selections) {
                    if (item.checked) {
                        moduleIds.add(item.moduleId);
                    } else {
                        unticked.add(item.moduleId);
                    }
                }

                List<Long> toRemove = new ArrayList<>();
                List<Long> toAdd = new ArrayList<>();

                for (Long moduleId : moduleIds) {
                    boolean exist = false;
                    for (Module module : allModules) {
                        // A checked id missing from allModules also lands in toAdd.
                        if (module.getModuleId().equals(moduleId) && module.getIsAdded()) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        toAdd.add(moduleId);
                    }
                }

                for (Module module : allModules) {
                    boolean exist = false;
                    for (Long moduleId : moduleIds) {
                        if (module.getModuleId().equals(moduleId)) {
                            exist = true;
                            break;
                        }
                    }
                    // An id that appears both checked and unchecked stays added, because the
                    // checked entry counts as existing.
                    if (!exist && unticked.contains(module.getModuleId())) {
                        toRemove.add(module.getModuleId());
                    }
                }

                // Removals are written before additions.
                applicationContext.dataManager.updateModulesAdded(toRemove, false);
                applicationContext.dataManager.updateModulesAdded(toAdd, true);
            } catch (Exception e) {
                PixelLog.logException(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // After a successful or failed write, the reload runs only while the fragment is still
            // attached.
            if (!isAdded()) {
                return;
            }

            new LoadChannelListTask().execute();
        }
    }

    // Background task to update a group's tab state
    public class UpdateGroupTask extends BackgroundTask<Void, Void, Void> {
        /**
         * Module whose tab flag is written.
         */
        public Long moduleId;
        /**
         * Holds the switch's checked state, which the click handler passes as the row's tab flag.
         */
        public boolean isAdded;

        /**
         * Takes a primitive long, so a null Long from the caller throws NullPointerException while
         * unboxing.
         */
        public UpdateGroupTask(long moduleId, boolean isAdded) {
            this.moduleId = moduleId;
            this.isAdded = isAdded;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Without explore-feed permission, the tab and added flags are written together
                // with the same value; otherwise only the tab flag changes.
                if (!applicationContext.metadata.MetadataSetting.IsAllowExploreFeed) {
                    applicationContext.dataManager.updateModuleTabAndAdded(moduleId, isAdded, isAdded);
                } else {
                    applicationContext.dataManager.updateModuleTab(moduleId, isAdded);
                }
            } catch (Exception e) {
                PixelLog.logException(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    // Background task to delete group
    public class DeleteGroupTask extends BackgroundTask<Void, Void, Void> {
        /**
         * Row chosen from the item menu; only its moduleId is used.
         */
        public ExploreChannelItem group;

        public DeleteGroupTask(ExploreChannelItem group) {
            this.group = group;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // A failed delete is logged, and the list is still reloaded afterward.
                applicationContext.dataManager.deleteModule(group.moduleId);
            } catch (Exception e) {
                PixelLog.logException(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The reload after deletion runs only while the fragment is still attached.
            if (!isAdded()) {
                return;
            }

            new LoadChannelListTask().execute();
        }
    }

    // Explore group holder
    public class ExploreChannelItem {
        /**
         * Row model built by LoadChannelListTask. The span lookup reads type, moduleId drives
         * order saving, edit and delete, and the switch updates isTab and isAdded.
         */
        public String name;
        public String type;
        public Long moduleId;
        public String guid;
        public List<String> imageUrls;
        /**
         * Set only on the last row of a load.
         */
        public boolean showDivider;
        public boolean isAdded;
        public boolean isTab;
        /**
         * Tab position copied from the module.
         */
        public int tabOrder;

        public ExploreChannelItem(String name, String statusLabel, String type, Long moduleId, String icon, String guid, boolean isStickyOnTop,
                                  List<String> imageUrls, boolean isAdded, boolean isTab, int tabOrder) {
            this.name = name;
            this.imageUrls = imageUrls;
            this.type = type;
            this.moduleId = moduleId;
            this.guid = guid;
            this.isAdded = isAdded;
            this.isTab = isTab;
            this.tabOrder = tabOrder;
        }
    }
}
