/*
 * Shows a bottom sheet where the user picks one of thirteen feed layouts for a single module, and
 * can optionally save that choice as the default for all feeds. When the view is built, it reads
 * the module's stored layout, falling back to the default from preferences, and highlights the
 * matching button. Each layout tap clears every highlight, marks the tapped button, notifies the
 * listener and writes the layout for moduleId through the data manager. Checking the apply-to-all
 * button reveals Save, which stores the layout as the preference default, resets the per-feed
 * layouts, dismisses the sheet and then calls onSaved.
 */
package app.explore;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bima.app.R;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.button.MaterialButton;
import com.appyet.data.Module;

/**
 * The caller must set module, moduleId and listener on the instance before the view is created,
 * because onCreateView reads module straight away. The theme, preferences and data manager are
 * reached through the inherited context field.
 */
public class LayoutSwitchSheet extends OptionsBottomSheetFragment {

    /**
     * Callbacks to the host. onLayoutChanged fires on every layout tap, before that layout is
     * persisted for the module. onSaved fires only from Save, after the sheet has been dismissed.
     */
    public interface Listener {
        void onLayoutChanged(String layout);
        void onSaved();
    }

    /**
     * Holds the currently chosen layout key, such as "GRID". It is seeded in onCreateView and
     * overwritten by each tap, and Save writes whichever value it holds last.
     */
    public String layout;
    /**
     * Key passed to updateFeedLayout on each tap. It is set separately from module, and nothing
     * here checks that the two refer to the same feed.
     */
    public Long moduleId;
    /**
     * Only its stored layout is read, once, to pick the initial highlight.
     */
    public Module module;
    /**
     * Mirrors the checked state of applyToAllButton. Its only effect here is to show or hide
     * saveButton.
     */
    public boolean applyToAll;
    /**
     * May stay null. Every call on it is guarded.
     */
    public Listener listener;
    public FloatingActionButton listButton;
    public FloatingActionButton richListButton;
    public FloatingActionButton cardListButton;
    public FloatingActionButton cardFlatButton;
    public FloatingActionButton cardMagazineButton;
    public FloatingActionButton cardMagazineFlatButton;
    public FloatingActionButton cardMagazineX2Button;
    public FloatingActionButton cardMagazineFlatX2Button;
    public FloatingActionButton cardMagazineX3Button;
    public FloatingActionButton cardMagazineFlatX3Button;
    public FloatingActionButton tileButton;
    public FloatingActionButton gridButton;
    public FloatingActionButton gridCompactButton;
    public MaterialButton applyToAllButton;
    public MaterialButton saveButton;

    /**
     * Takes no arguments bundle. All inputs are assigned to the public fields by the caller after
     * construction.
     */
    public static LayoutSwitchSheet newInstance() {
        LayoutSwitchSheet fragment = new LayoutSwitchSheet();
        return fragment;
    }

    /**
     * Restyles the apply-to-all button for a checked state. Icon and background tint depend on
     * both the state and the dark or light theme, giving four tint combinations, while text and
     * icon colour depend only on the theme.
     */
    public void updateApplyToAll(boolean checked) {
        if (checked) {
            applyToAllButton.setIconResource(R.drawable.check_circle_outline);
            if (context.themeManager.isDarkTheme()) {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_checked_dark));
            } else {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_checked_light));
            }
        } else {
            applyToAllButton.setIconResource(R.drawable.label_variant_outline);
            if (context.themeManager.isDarkTheme()) {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_unchecked_dark));
            } else {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_unchecked_light));
            }
        }
        if (context.themeManager.isDarkTheme()) {
            applyToAllButton.setTextColor(this.getResources().getColor(R.color.bottomsheet_button_switch_text_dark));
            applyToAllButton.setIconTint(this.getResources().getColorStateList(R.color.bottomsheet_button_switch_text_dark));
        } else {
            applyToAllButton.setTextColor(this.getResources().getColor(R.color.bottomsheet_button_switch_text_light));
            applyToAllButton.setIconTint(this.getResources().getColorStateList(R.color.bottomsheet_button_switch_text_light));
        }
        // Sets the checked state last, after styling. When called from the checked-change
        // listener, this passes the state the button already has.
        applyToAllButton.setChecked(checked);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before super.onCreateDialog runs, so any use the base class makes of it while
        // building the dialog sees false.
        dimBackground = false;
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The returned view must contain all the layout buttons, the apply-to-all button and the
        // save button looked up below. Otherwise the later setter calls on these fields fail.
        View view = inflater.inflate(R.layout.feeditem_switch_layout, container, false);

        // Only the frame background follows the theme here. The layout buttons use the same
        // pressed and normal colours in both themes.
        if (context.themeManager.isDarkTheme()) {
            view.findViewById(R.id.bottom_sheet_frame).setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_dark);
        } else {
            view.findViewById(R.id.bottom_sheet_frame).setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_light);
        }

        // These thirteen assignments must run before resetLayoutSelection or any click handler can
        // be used, because both touch every field.
        listButton = view.findViewById(R.id.fabList);
        richListButton = view.findViewById(R.id.fabListRich);
        cardListButton = view.findViewById(R.id.fabCardList);
        cardFlatButton = view.findViewById(R.id.fabCardFlat);
        cardMagazineButton = view.findViewById(R.id.fabCardMag);
        cardMagazineFlatButton = view.findViewById(R.id.fabCardMagFlat);
        cardMagazineX2Button = view.findViewById(R.id.fabCardMagX2);
        cardMagazineFlatX2Button = view.findViewById(R.id.fabCardMagX2Flat);
        cardMagazineX3Button = view.findViewById(R.id.fabCardMagX3);
        cardMagazineFlatX3Button = view.findViewById(R.id.fabCardMagX3Flat);
        tileButton = view.findViewById(R.id.fabTile);
        gridButton = view.findViewById(R.id.fabGrid);
        gridCompactButton = view.findViewById(R.id.fabGridCompact);

        // Dereferences module, so it throws if the caller did not set it before showing the sheet.
        layout = module.getLayout();
        // Covers both null and "". Example: a module with layout "" and a preference default of
        // "GRID" ends up with layout "GRID", and gridButton is highlighted by the chain below.
        if (TextUtils.isEmpty(layout)) {
            layout = context.preferences.getDefaultLayout();
        }
        // Colours only the matching button and does not call setSelected, unlike the click
        // handlers. A key that matches none of the thirteen strings leaves every button in its
        // normal colour while layout keeps that key.
        if (layout.equals("LIST")) {
            listButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("LIST_RICH")) {
            richListButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_LIST")) {
            cardListButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_FLAT")) {
            cardFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE")) {
            cardMagazineButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE_FLAT")) {
            cardMagazineFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE_X2")) {
            cardMagazineX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE_FLAT_X2")) {
            cardMagazineFlatX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE_X3")) {
            cardMagazineX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE_FLAT_X3")) {
            cardMagazineFlatX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("TILE")) {
            tileButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("GRID")) {
            gridButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("GRID_COMPACT")) {
            gridCompactButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        }

        // Every layout handler follows the same order: clear all thirteen buttons, mark this one
        // and colour it pressed, set layout, notify the listener, then persist for moduleId. The
        // reset must come first, or the previously chosen button would stay coloured.
        listButton.setOnClickListener(v -> {
            resetLayoutSelection();
            listButton.setSelected(true);
            layout = "LIST";
            listButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            // Persists per module on every tap, whether or not apply-to-all is checked. Closing
            // the sheet without pressing Save still keeps the last tap for this module.
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        richListButton.setOnClickListener(v -> {
            resetLayoutSelection();
            richListButton.setSelected(true);
            layout = "LIST_RICH";
            richListButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        cardListButton.setOnClickListener(v -> {
            resetLayoutSelection();
            cardListButton.setSelected(true);
            layout = "CARD_LIST";
            cardListButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        cardFlatButton.setOnClickListener(v -> {
            resetLayoutSelection();
            cardFlatButton.setSelected(true);
            layout = "CARD_FLAT";
            cardFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        cardMagazineButton.setOnClickListener(v -> {
            resetLayoutSelection();
            cardMagazineButton.setSelected(true);
            layout = "CARD_MAGAZINE";
            cardMagazineButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        cardMagazineFlatButton.setOnClickListener(v -> {
            resetLayoutSelection();
            cardMagazineFlatButton.setSelected(true);
            layout = "CARD_MAGAZINE_FLAT";
            cardMagazineFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        cardMagazineX2Button.setOnClickListener(v -> {
            resetLayoutSelection();
            cardMagazineX2Button.setSelected(true);
            layout = "CARD_MAGAZINE_X2";
            cardMagazineX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        cardMagazineFlatX2Button.setOnClickListener(v -> {
            resetLayoutSelection();
            cardMagazineFlatX2Button.setSelected(true);
            layout = "CARD_MAGAZINE_FLAT_X2";
            cardMagazineFlatX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        cardMagazineX3Button.setOnClickListener(v -> {
            resetLayoutSelection();
            cardMagazineX3Button.setSelected(true);
            layout = "CARD_MAGAZINE_X3";
            cardMagazineX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        cardMagazineFlatX3Button.setOnClickListener(v -> {
            resetLayoutSelection();
            cardMagazineFlatX3Button.setSelected(true);
            layout = "CARD_MAGAZINE_FLAT_X3";
            cardMagazineFlatX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        tileButton.setOnClickListener(v -> {
            resetLayoutSelection();
            tileButton.setSelected(true);
            layout = "TILE";
            tileButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        gridButton.setOnClickListener(v -> {
            resetLayoutSelection();
            gridButton.setSelected(true);
            layout = "GRID";
            gridButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });
        // Example: with "GRID" shown, tapping this button resets all thirteen buttons, sets layout
        // to "GRID_COMPACT", passes it to onLayoutChanged and stores it for moduleId.
        gridCompactButton.setOnClickListener(v -> {
            resetLayoutSelection();
            gridCompactButton.setSelected(true);
            layout = "GRID_COMPACT";
            gridCompactButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
            if (listener != null) {
                listener.onLayoutChanged(layout);
            }
            context.dataManager.updateFeedLayout(moduleId, layout);
        });

        // Looked up here, before the initial updateApplyToAll call at the end of this method,
        // which needs the field to be non-null.
        applyToAllButton = view.findViewById(R.id.bottom_sheet_apply_to_all);
        applyToAllButton.addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialButton button, boolean isChecked) {
                // Restyles first, then records the state and toggles saveButton. Save can only be
                // reached while apply-to-all is checked; unchecking hides it with GONE, so it
                // takes no space.
                updateApplyToAll(isChecked);
                applyToAll = isChecked;
                saveButton.setVisibility(applyToAll ? View.VISIBLE : View.GONE);
            }
        });

        // Assigned after the checked listener is registered but before updateApplyToAll(false)
        // runs. Any checked-change callback raised during this method therefore already finds
        // saveButton set.
        saveButton = view.findViewById(R.id.bottom_sheet_save);
        if (context.themeManager.isDarkTheme()) {
            saveButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_dark));
        } else {
            saveButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_light));
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever layout currently holds, meaning the last tapped key, or the
                // initial key if nothing was tapped.
                context.preferences.setDefaultLayout(layout);
                // Runs after the new default is written. Feeds whose layout is reset can then fall
                // back to that default, as onCreateView does for an empty layout.
                context.dataManager.resetFeedLayouts();
                // Dismisses before notifying, so the host's onSaved handler runs with the sheet
                // already being closed.
                dismiss();
                if (listener != null) {
                    listener.onSaved();
                }
            }
        });

        // Styles the apply-to-all button as unchecked on every view creation. applyToAll itself is
        // only updated by the checked listener.
        updateApplyToAll(false);

        return view;
    }

    /**
     * Restores all thirteen layout buttons to unselected and the normal colour. It relies on the
     * fields assigned in onCreateView, so it must not be called before the view exists.
     */
    public final void resetLayoutSelection() {
        listButton.setSelected(false);
        listButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        richListButton.setSelected(false);
        richListButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardListButton.setSelected(false);
        cardListButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardFlatButton.setSelected(false);
        cardFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineButton.setSelected(false);
        cardMagazineButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineFlatButton.setSelected(false);
        cardMagazineFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineX2Button.setSelected(false);
        cardMagazineX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineFlatX2Button.setSelected(false);
        cardMagazineFlatX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineX3Button.setSelected(false);
        cardMagazineX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineFlatX3Button.setSelected(false);
        cardMagazineFlatX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        tileButton.setSelected(false);
        tileButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        gridButton.setSelected(false);
        gridButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        gridCompactButton.setSelected(false);
        gridCompactButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
    }

}
