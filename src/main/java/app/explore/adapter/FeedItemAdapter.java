/*
 * Adapts a list of feed items into RecyclerView rows: an optional header spacer at position 0,
 * banner-ad slots, and article rows that show thumbnails, publisher, date, media playback and
 * download state. Null entries in the item list mark non-article rows; getItemViewType turns each
 * position into a numeric view type from that and from layoutMode and the item's thumbnails.
 * onCreateViewHolder inflates either the compact or the regular layout for that type, and
 * onBindViewHolder fills whichever views that layout holds. The shared ApplicationContext supplies
 * theme colours, banner ad objects, the currently playing item and icon URLs. The item list is the
 * adapter's own copy, changed only through appendItems, removeItem and replaceItems, which also
 * notify the RecyclerView.
 */
package app.explore.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import ads.banner.BannerAdManager;
import app.feed.model.FeedTypes.ArticleLayout;
import app.feed.model.FeedTypes.IconStyle;
import app.util.PixelLog;
import app.util.DateTimeUtils;
import app.util.DimensionUtils;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.exoplayer.DownloadTracker;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.bima.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FeedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Local asset image set on a thumbnail view whenever building or attaching its Fresco request
     * throws, so the view shows this image in place of a stale one.
     */
    public static final Uri placeholderUri = Uri.parse("asset:///html/pixel.webp");
    /**
     * Shared application object that binding reads for theme colours, preferences, playback state,
     * banner ad instances and icon URLs.
     */
    public ApplicationContext context;
    /**
     * Adapter-owned list in which a null entry stands for a header (position 0) or an ad slot (any
     * other position); because the field is public it can be reassigned, which is why the
     * accessors check for null.
     */
    public List<FeedItem> items;
    /**
     * Lookup from feed id to Feed; binding uses it to find the publisher for each item and
     * tolerates a missing entry (null feed).
     */
    public final Hashtable<Long, Feed> feedsById;
    /**
     * Lookup from module id to module, used only to pass the feed's module to getIconUrls.
     */
    public final Hashtable<Long,com.appyet.data.Module> modulesById;
    /**
     * Layout inflated for regular (non-compact) article rows.
     */
    public final int itemLayoutId;
    /**
     * Layout inflated for compact article rows; the value -1 turns the compact variant off, so
     * every article row then uses itemLayoutId.
     */
    public final int compactLayoutId;
    /**
     * When true, rows get only the title, with a colour chosen by read state, and most other text
     * binding is skipped.
     */
    public boolean titleOnly;
    /**
     * Square decode size for the main and the two extra thumbnails, set once in the constructor.
     */
    public com.facebook.imagepipeline.common.ResizeOptions thumbSize;
    public com.facebook.imagepipeline.common.ResizeOptions smallThumbSize;
    /**
     * Layout mode string compared in getItemViewType and onBindViewHolder; the "CARD_MAGAZINE"
     * prefix also picks the magazine ad objects and size.
     */
    public String layoutMode;
    /**
     * Adds 46 dp to the height of the header spacer rows.
     */
    public final boolean extraPadding;
    /**
     * Extra pixels added to the header spacer height on top of its dp-based size.
     */
    public int offsetPx;
    /**
     * Adapter position whose ad slot shows the featured banner object in place of the regular one.
     */
    public final int featuredPosition;


    /**
     * Copies the incoming items into a fresh ArrayList, so later add or remove calls on the
     * caller's list do not reach this adapter, and sizes the thumbnail decode targets from the
     * screen and the module. The module argument is read only here, to choose thumbSize.
     */
    public FeedItemAdapter(ApplicationContext context, List<FeedItem> items, final com.appyet.data.Module module,
                           final Hashtable<Long, Feed> feedsById, final Hashtable<Long,com.appyet.data.Module> modulesById,
                           int itemLayoutId, final int compactLayoutId, final int offsetPx, final boolean titleOnly, final boolean showRecyclerViewOverlay,
                           final String layoutMode, final boolean extraPadding, final int featuredPosition) {
        this.offsetPx = offsetPx;
        this.extraPadding = extraPadding;
        this.feedsById = feedsById;
        this.modulesById = modulesById;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.itemLayoutId = itemLayoutId;
        this.compactLayoutId = compactLayoutId;
        this.titleOnly = titleOnly;
        this.context = context;
        this.layoutMode = layoutMode;
        this.featuredPosition = featuredPosition;

        DimensionUtils.dpToPx(context, 1.0f);
        // Loads the preferences up front, because onBindViewHolder reads the article layout from
        // them for every row.
        this.context.preferences.load();
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getBoolean(R.bool.is_tablet) ? 140 : 130,
                this.context.getResources().getDisplayMetrics());
        DimensionUtils.dpToPx(context, 12.0f);
        // Reads the default display's pixel size, which is needed only for the magazine thumbnail
        // size below.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Only the exact "CARD_MAGAZINE" module layout gets screen-sized thumbnails: a square of
        // the smaller screen side, for example 1080 on a 1080x2340 screen, giving 1080x1080. Every
        // other layout, including the X2 and X3 variants, falls back to 140 dp, which is 420 px at
        // density 3.
        if (module != null && module.getLayout() != null && module.getLayout().equals("CARD_MAGAZINE")) {
            int smallestSize = screenHeight < screenWidth ? screenHeight : screenWidth;
            thumbSize = new com.facebook.imagepipeline.common.ResizeOptions(smallestSize, smallestSize);
        } else {
            int size = DimensionUtils.dpToPx(this.context, 140.0f);
            thumbSize = new com.facebook.imagepipeline.common.ResizeOptions(size, size);
        }
        // The 24 dp square is used only for the small publisher icon beside the subtitle.
        int smallSize = DimensionUtils.dpToPx(this.context, 24.0f);
        smallThumbSize = new com.facebook.imagepipeline.common.ResizeOptions(smallSize, smallSize);
    }

    /**
     * Holder for the header spacer row; it needs no view references because nothing is bound into
     * it.
     */
    public static class ActionBarHolder extends RecyclerView.ViewHolder {
        public ActionBarHolder(final View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for banner ad slots; adViewLayout is the container that the banner objects draw into
     * during binding.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adViewLayout;
        public LinearLayout adRoot;
        public AdHolder(View itemView) {
            super(itemView);
            adViewLayout = itemView.findViewById(R.id.ad_view_layout);
            adRoot = itemView.findViewById(R.id.ad_root);
        }
    }

    /**
     * Adds items to the end and notifies only the new range, so rows already on screen are not
     * rebound. With 20 existing and 10 new items it reports an insert at index 20 with count 10. A
     * null or empty argument changes nothing.
     */
    public void appendItems(final List<FeedItem> items) {
        if (this.items != null && items != null && items.size() > 0) {
            int startIndex = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(startIndex, items.size());
        }
    }

    /**
     * Hands out the live internal list, so a caller that edits it must also notify the adapter
     * itself.
     */
    public List<FeedItem> getItems() {
        return items;
    }

    /**
     * Returns null both for positions out of range and for null placeholder entries;
     * getItemViewType relies on that null to pick a header or ad type.
     */
    public FeedItem getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows, so the RecyclerView then shows nothing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header and ad rows are detected from a null item, so a null at position 0 becomes the
        // header and a null anywhere else becomes an ad slot.
        FeedItem item = getItem(position);
        if (item == null) {
            if (position == 0) {
                // A headerMode of 2 selects the shorter 48 dp header type, -2; any other value
                // selects the 56 dp type, -1 (heights set in onCreateViewHolder).
                if (context.headerMode == 2) {
                    return -2;
                }
                else {
                    return -1;
                }
            }
            return 0;
        }

        // Compact types need a compact layout and all three thumbnail fields to be non-null. For
        // example, a "LIST" item with all three thumbnails gives 5, but without thumbnail2 it
        // gives 17. This method needs a non-null layoutMode, since equals is called on it
        // directly.
        if (compactLayoutId == -1 || item.getThumbnail() == null || item.getThumbnail1() == null || item.getThumbnail2() == null) {
            if (layoutMode.equals("LIST")) {
                return 17;
            } else if (layoutMode.equals("LIST_RICH")) {
                return 31;
            } else if (layoutMode.equals("CARD_LIST")) {
                return 18;
            } else if (layoutMode.equals("CARD_FLAT")) {
                return 19;
            } else if (layoutMode.equals("CARD_MAGAZINE")) {
                return 20;
            } else if (layoutMode.equals("CARD_MAGAZINE_FLAT")) {
                return 21;
            } else if (layoutMode.equals("CARD_MAGAZINE_X2")) {
                return 22;
            } else if (layoutMode.equals("CARD_MAGAZINE_FLAT_X2")) {
                return 23;
            } else if (layoutMode.equals("CARD_MAGAZINE_X3")) {
                return 24;
            } else if (layoutMode.equals("CARD_MAGAZINE_FLAT_X3")) {
                return 25;
            } else if (layoutMode.equals("TILE")) {
                return 26;
            } else if (layoutMode.equals("GRID")) {
                return 27;
            } else if (layoutMode.equals("GRID_COMPACT")) {
                return 28;
            }
            // Unknown layout modes fall back to 1 here and to 2 in the compact branch;
            // onCreateViewHolder maps each value this method returns to either the regular or the
            // compact layout.
            return 1; // Default list
        } else {
            if (layoutMode.equals("LIST")) {
                return 5;
            } else if (layoutMode.equals("LIST_RICH")) {
                return 30;
            } else if (layoutMode.equals("CARD_LIST")) {
                return 6;
            } else if (layoutMode.equals("CARD_FLAT")) {
                return 7;
            } else if (layoutMode.equals("CARD_MAGAZINE")) {
                return 8;
            } else if (layoutMode.equals("CARD_MAGAZINE_FLAT")) {
                return 9;
            } else if (layoutMode.equals("CARD_MAGAZINE_X2")) {
                return 10;
            } else if (layoutMode.equals("CARD_MAGAZINE_FLAT_X2")) {
                return 11;
            } else if (layoutMode.equals("CARD_MAGAZINE_X3")) {
                return 12;
            } else if (layoutMode.equals("CARD_MAGAZINE_FLAT_X3")) {
                return 13;
            } else if (layoutMode.equals("TILE")) {
                return 14;
            } else if (layoutMode.equals("GRID")) {
                return 15;
            } else if (layoutMode.equals("GRID_COMPACT")) {
                return 16;
            }
            return 2; // Default compact
        }
    }

    /**
     * Finds the item with equals, removes its first match, then asks for rows from that index
     * onward to be rebound so that position-dependent binding (featured ad, header) is refreshed.
     * An item not in the list is ignored.
     */
    public void removeItem(final FeedItem item) {
        if (items != null && item != null) {
            int index = items.indexOf(item);
            if (index >= 0) {
                items.remove(index);
                notifyItemRemoved(index);
                notifyItemRangeChanged(index, items.size());
            }
        }
    }

    /**
     * Passes the item as a change payload for its first equal match. This adapter only overrides
     * the two-argument onBindViewHolder, so the row is fully rebound in place.
     */
    public void updateItem(final FeedItem item) {
        if (items != null && item != null) {
            int index = items.indexOf(item);
            if (index >= 0) {
                notifyItemChanged(index, item);
            }
        }
    }

    /**
     * Computes the difference between the new list and the current one with FeedItemDiffCallback
     * and dispatches the resulting change events, then replaces the contents of the existing list
     * object in place, keeping the same list instance that getItems returned.
     */
    public void replaceItems(final List<FeedItem> newItems) {
        androidx.recyclerview.widget.DiffUtil.calculateDiff(new FeedItemDiffCallback(context, newItems, items)).dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newItems);
    }

    /**
     * Holds every view any feed item layout might contain; each lookup yields null when the
     * inflated layout lacks that id, which is why binding checks most of these fields before use.
     */
    public static class FeedItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout contentLayout;
        public SimpleDraweeView thumbView;
        public SimpleDraweeView thumb1View;
        public SimpleDraweeView thumb2View;
        public TextView titleView;
        public TextView snippetView;
        public TextView pubDateView;
        public TextView subtitleView;
        public LinearLayout subtitleLayout;
        public LinearLayout mediaInfoLayout;
        public TextView mediaInfoText;
        public SimpleDraweeView subtitleIcon;
        public FrameLayout selectableFrame;
        public ImageView starIcon;
        public ImageView podcastIcon;
        public ImageView articleIcon;
        public ProgressBar progressBar;
        public LinearLayout podcastLayout;
        public TextView podcastText;
        public TextView commentsView;
        public ImageView commentsIcon;
        public MaterialCardView cardView;
        public RelativeLayout frameLayout;
        public RelativeLayout downloadWrap;
        public CircularProgressIndicator downloadProgress;
        public ImageView downloadIcon;

        public AnimationDrawable playingAnimation;
        public ImageView playingIcon;
        public ImageView pauseIcon;

        public FeedItemHolder(View itemView) {
            super(itemView);
            downloadWrap = itemView.findViewById(R.id.exo_media_player_download_wrap);
            downloadProgress = itemView.findViewById(R.id.exo_media_player_download_progress);
            downloadIcon = itemView.findViewById(R.id.exo_media_player_download);
            mediaInfoLayout = itemView.findViewById(R.id.feeditem_item_media_info);
            mediaInfoText = itemView.findViewById(R.id.feeditem_item_media_info_text);
            titleView = itemView.findViewById(R.id.feeditem_item_title);
            snippetView = itemView.findViewById(R.id.feeditem_item_snippet);
            titleView = itemView.findViewById(R.id.feeditem_item_title);
            subtitleView = itemView.findViewById(R.id.feeditem_item_subtitle);
            pubDateView = itemView.findViewById(R.id.feeditem_item_pubdate);
            podcastText = itemView.findViewById(R.id.feeditem_item_podcasttxt);
            selectableFrame = itemView.findViewById(R.id.selectableItem);
            starIcon = itemView.findViewById(R.id.feeditem_item_star);
            podcastIcon = itemView.findViewById(R.id.feeditem_item_podcast);
            articleIcon = itemView.findViewById(R.id.feeditem_item_article);
            progressBar = itemView.findViewById(R.id.feeditem_item_progressbar);
            thumbView = itemView.findViewById(R.id.feeditem_item_thumb);
            thumb1View = itemView.findViewById(R.id.feeditem_item_thumb1);
            thumb2View = itemView.findViewById(R.id.feeditem_item_thumb2);
            contentLayout = itemView.findViewById(R.id.feeditem_item_content);
            podcastLayout = itemView.findViewById(R.id.feeditem_item_podcast_layout);
            commentsView = itemView.findViewById(R.id.feeditem_item_comments);
            commentsIcon = itemView.findViewById(R.id.feeditem_item_comments_icon);
            subtitleIcon = itemView.findViewById(R.id.feeditem_item_subtitle_icon);
            subtitleLayout = itemView.findViewById(R.id.feeditem_item_subtitle_layout);
            cardView = itemView.findViewById(R.id.feeditem_item_cardview);
            frameLayout = itemView.findViewById(R.id.feeditem_item_frame);

            // The playing indicator's background must be an AnimationDrawable, because binding
            // starts and stops it through playingAnimation whenever playingIcon is present.
            playingIcon = itemView.findViewById(R.id.exo_media_player_playing);
            if (playingIcon != null) {
                playingAnimation = (AnimationDrawable) playingIcon.getBackground();
            }
            pauseIcon = itemView.findViewById(R.id.exo_media_player_pause);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the type stored in the holder, which matches the type getItemViewType gave
        // this position when the holder was created or last rebound.
        switch (viewHolder.getItemViewType()) {
            // Header spacer rows have nothing to bind; their size was fixed when the holder was
            // created.
            case -2:
            case -1: {
                break;
            }
            case 0: {
                AdHolder adHolder = (AdHolder) viewHolder;
                // Every layout mode starting with "CARD_MAGAZINE" gets a rectangle ad; other modes
                // get a large banner. The same prefix test then picks the magazine or list banner
                // object.
                BannerAdManager.BannerSize adSize = BannerAdManager.BannerSize.LARGE_BANNER;
                if (layoutMode != null && layoutMode.startsWith("CARD_MAGAZINE")) {
                    adSize = BannerAdManager.BannerSize.RECTANGLE;
                }
                // Only the single featuredPosition uses the featured banner objects; every other
                // ad slot shares the regular magazine or list object.
                if (position == featuredPosition) {
                    if (layoutMode != null && layoutMode.startsWith("CARD_MAGAZINE")) {
                        context.featuredMagazineBannerAd.show(adHolder.adViewLayout, adSize);
                    } else {
                        context.featuredListBannerAd.show(adHolder.adViewLayout, adSize);
                    }
                } else if (layoutMode != null && layoutMode.startsWith("CARD_MAGAZINE")) {
                    context.magazineBannerAd.show(adHolder.adViewLayout, adSize);
                } else {
                    context.listBannerAd.show(adHolder.adViewLayout, adSize);
                }
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 30:
            case 1:
            case 2:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
                try {
                    // Any exception from here on is caught at the end of this block and logged;
                    // the rest of this row's binding is then skipped, and views not yet reached
                    // keep whatever they showed before.
                    final FeedItemHolder holder = (FeedItemHolder) viewHolder;
                    // Get item
                    final FeedItem item = items.get(position);

                    // Get feed
                    Feed feed = feedsById.get(item.getFeed().getFeedId());

                    // A failure in the playback or thumbnail-visibility step hides the main
                    // thumbnail, which also skips thumbnail loading below, since that step runs
                    // only for a visible thumbView.
                    try {
                        // Playback state
                        if (holder.playingIcon != null) {
                            // Writes isPlaying and playState onto the item itself, so the model
                            // carries the playback state seen at the last bind. This step expects
                            // pauseIcon whenever playingIcon exists.
                            if (item.getFeedItemId() != null && item.getFeedItemId().equals(context.playingFeedItemId)) {
                                item.isPlaying = true;
                                item.playState = context.playbackState;
                            } else {
                                item.isPlaying = false;
                            }
                            if (item.isPlaying) {
                                // playing
                                if (context.playbackState == 1) {
                                    // Starts the animation only when it is not already running, so
                                    // repeated binds do not restart it from its first frame.
                                    if (!holder.playingAnimation.isRunning()) {
                                        holder.playingAnimation.start();
                                    }
                                    holder.playingIcon.setVisibility(View.VISIBLE);
                                    holder.playingIcon.setBackgroundTintList(ColorStateList.valueOf(context.themeManager.getAccentColor()));
                                    holder.pauseIcon.setVisibility(View.GONE);
                                }
                                // paused
                                else {
                                    holder.playingIcon.setVisibility(View.GONE);
                                    holder.pauseIcon.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Stops the animation on rows that are not playing, so a recycled
                                // holder does not keep animating for another item.
                                if (holder.playingAnimation.isRunning()) {
                                    holder.playingAnimation.stop();
                                }
                                holder.playingIcon.setVisibility(View.GONE);
                                holder.pauseIcon.setVisibility(View.GONE);
                            }
                        }
                        // Check if need to hide thumbnail view from layout
                        // An item without media link and thumbnail hides the thumbnail,
                        // unless title only is set or the module image is the default
                        if (feed != null && (item.getEnclosureLink() == null && item.getThumbnailMD5() == null)
                                && (feed.getFavIcon() == null || !feed.getFavIcon().startsWith("http") || item.getEnclosureLink() == null)) {
                            // In effect, with a known feed, an item with neither an enclosure link
                            // nor a thumbnail MD5 loses its thumbnail unless the row is title-only
                            // or the feed uses the module's default image. Rows whose feed is
                            // missing always keep the thumbnail visible.
                            if (!titleOnly && !feed.getIsModuleImageDefault()) {
                                holder.thumbView.setVisibility(View.GONE);
                            } else {
                                holder.thumbView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.thumbView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        holder.thumbView.setVisibility(View.GONE);
                        PixelLog.logException(ex);
                    }
                    // Binding thumbnail0 as needed
                    List<String> favIconList = null;
                    // Collects candidate images in priority order: the item's own thumbnail first,
                    // then the feed's icon URLs. Fresco then shows the first request in the array
                    // that loads.
                    try {
                        if (holder.thumbView != null && holder.thumbView.getVisibility() == View.VISIBLE) {
                            List<com.facebook.imagepipeline.request.ImageRequest> requests = new ArrayList<>();
                            // Only http(s) thumbnail URLs are requested; any other value is
                            // skipped, leaving just the feed icons as candidates.
                            if (item.getThumbnail() != null && item.getThumbnail().startsWith("http")) {
                                // If thumbnail url starts with http, download
                                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail()));
                                builder.setLocalThumbnailPreviewsEnabled(false);
                                builder.setProgressiveRenderingEnabled(false);
                                builder.setResizeOptions(thumbSize);
                                requests.add(builder.build());
                            }
                            // Load the feed's icon images
                            if (holder.thumbView != null && holder.thumbView.getVisibility() == View.VISIBLE) {
                                // With no feed, getIconUrls is called with a null module and a
                                // null feed. The returned list is kept in favIconList for the
                                // subtitle icon below.
                                favIconList = context.getIconUrls(feed == null ? null : modulesById.get(feed.getModuleId()), feed, IconStyle.Small);
                                if (favIconList != null) {
                                    for (String favIcon : favIconList) {
                                        // Each icon URL gets its own try, so one URL that fails to
                                        // parse is logged and skipped without losing the other
                                        // candidates.
                                        try {
                                            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(favIcon));
                                            builder.setLocalThumbnailPreviewsEnabled(false);
                                            builder.setResizeOptions(thumbSize);
                                            requests.add(builder.build());
                                        } catch (Exception ex) {
                                            PixelLog.logException(ex);
                                        }
                                    }
                                }
                            }

                            // With no candidate request, the view's current controller is left as
                            // it is.
                            if (holder.thumbView != null && requests.size() > 0) {
                                com.facebook.imagepipeline.request.ImageRequest[] imageRequests = requests.toArray(new com.facebook.imagepipeline.request.ImageRequest[requests.size()]);
                                com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder =
                                        com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
                                // The false flag makes Fresco try the requests in order, without
                                // first checking every candidate in the cache.
                                builder.setFirstAvailableImageRequests(
                                        imageRequests,
                                        false);
                                builder.setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif);
                                // Passing the old controller lets Fresco reuse that controller
                                // instance on the recycled view rather than allocate a new one.
                                builder.setOldController(holder.thumbView.getController());
                                com.facebook.drawee.controller.AbstractDraweeController controller = builder.build();
                                holder.thumbView.setController(controller);
                            }
                        }
                    } catch (Exception ex) {
                        holder.thumbView.setImageURI(placeholderUri);
                        PixelLog.logException(ex);
                    }

                    // Binding thumbnail1 and thumbnail2 as needed
                    if (item.getThumbnail1() != null && item.getThumbnail1().startsWith("http") && item.getThumbnail2() != null && item.getThumbnail2().startsWith("http")) {
                        // Thumbnails 1 and 2 are shown only when both are http URLs; each view is
                        // bound in its own try, so a failure on one still lets the other load.
                        if (holder.thumb1View != null) {
                            try {
                                holder.thumb1View.setVisibility(View.VISIBLE);
                                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail1()));
                                builder.setLocalThumbnailPreviewsEnabled(false);
                                builder.setProgressiveRenderingEnabled(false);
                                builder.setResizeOptions(thumbSize);

                                List<com.facebook.imagepipeline.request.ImageRequest> requests = new ArrayList<>();
                                requests.add(builder.build());

                                com.facebook.imagepipeline.request.ImageRequest[] imageRequests = requests.toArray(new com.facebook.imagepipeline.request.ImageRequest[requests.size()]);
                                com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder =
                                        com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();

                                controllerBuilder.setFirstAvailableImageRequests(
                                        imageRequests
                                );
                                controllerBuilder.setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif);
                                controllerBuilder.setOldController(holder.thumb1View.getController());
                                com.facebook.drawee.controller.AbstractDraweeController controller = controllerBuilder.build();
                                holder.thumb1View.setController(controller);
                            } catch (Exception ex2) {
                                holder.thumb1View.setImageURI(placeholderUri);
                                PixelLog.logException(ex2);
                            }
                        }
                        if (holder.thumb2View != null) {
                            try {
                                holder.thumb2View.setVisibility(View.VISIBLE);
                                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail2()));
                                builder.setLocalThumbnailPreviewsEnabled(false);
                                builder.setProgressiveRenderingEnabled(false);
                                builder.setResizeOptions(thumbSize);

                                List<com.facebook.imagepipeline.request.ImageRequest> requests = new ArrayList<>();
                                requests.add(builder.build());

                                com.facebook.imagepipeline.request.ImageRequest[] imageRequests = requests.toArray(new com.facebook.imagepipeline.request.ImageRequest[requests.size()]);
                                com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder =
                                        com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();

                                controllerBuilder.setFirstAvailableImageRequests(
                                        imageRequests
                                );
                                controllerBuilder.setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif);
                                controllerBuilder.setOldController(holder.thumb2View.getController());
                                com.facebook.drawee.controller.AbstractDraweeController controller = controllerBuilder.build();
                                holder.thumb2View.setController(controller);
                            } catch (Exception ex2) {
                                holder.thumb2View.setImageURI(placeholderUri);
                                PixelLog.logException(ex2);
                            }
                        }
                    } else {
                        // When the pair is not usable, both extra views are hidden, but only if
                        // the layout has both.
                        if (holder.thumb1View != null && holder.thumb2View != null) {
                            holder.thumb1View.setVisibility(View.GONE);
                            holder.thumb2View.setVisibility(View.GONE);
                        }
                    }


                    // The full binding path; title-only rows skip to the else branch near the end.
                    if (!titleOnly) {
                        // Set title, snippet, pubdate and subtitle
                        if (holder.titleView != null) {
                            holder.titleView.setText(item.getTitle());
                        }

                        if (holder.subtitleView != null) {
                            // The publisher line is hidden when the feed is unknown, its title is
                            // blank or whitespace only, or the feed turns off showing the
                            // publisher. Layouts with a wrapper hide the whole wrapper, icon
                            // included.
                            if (feed == null || feed.getTitle() == null || feed.getTitle().trim().length() == 0 || !feed.getIsShowPublisher()) {
                                if (holder.subtitleLayout != null) {
                                    holder.subtitleLayout.setVisibility(View.GONE);
                                } else {
                                    holder.subtitleView.setVisibility(View.GONE);
                                }
                            } else {
                                if (holder.subtitleLayout != null) {
                                    holder.subtitleLayout.setVisibility(View.VISIBLE);
                                }

                                holder.subtitleView.setText(feed.getTitle());

                                if (holder.subtitleIcon != null) {
                                    // Reuse the icon list already loaded for thumbnail0, if any
                                    if (favIconList == null) {
                                        // Fetches the icon URLs only when the thumbnail step did
                                        // not already do so, for example when the main thumbnail
                                        // was hidden.
                                        favIconList = context.getIconUrls(modulesById.get(feed.getModuleId()), feed, IconStyle.Small);
                                    }

                                    if (favIconList != null) {
                                        List<com.facebook.imagepipeline.request.ImageRequest> requests = new ArrayList<>();
                                        for (String favIcon : favIconList) {
                                            try {
                                                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(favIcon));
                                                builder.setLocalThumbnailPreviewsEnabled(false);
                                                // Icons here decode at the 24 dp small size, not the
                                                // thumbnail size used for the same URLs above.
                                                builder.setResizeOptions(smallThumbSize);
                                                requests.add(builder.build());
                                            } catch (Exception ex) {
                                                PixelLog.logException(ex);
                                            }
                                        }

                                        if (requests.size() > 0) {
                                            com.facebook.imagepipeline.request.ImageRequest[] imageRequests = requests.toArray(new com.facebook.imagepipeline.request.ImageRequest[requests.size()]);
                                            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder =
                                                    com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
                                            builder.setFirstAvailableImageRequests(
                                                    imageRequests,
                                                    false);
                                            builder.setAutoPlayAnimations(false);
                                            builder.setOldController(holder.subtitleIcon.getController());
                                            com.facebook.drawee.controller.AbstractDraweeController controller = builder.build();
                                            holder.subtitleIcon.setController(controller);
                                            holder.subtitleIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            // INVISIBLE keeps the icon's space when the list held
                                            // URLs but none could be built, so the subtitle text
                                            // stays aligned; a null list in the branch below
                                            // removes the icon with GONE.
                                            holder.subtitleIcon.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        if (holder.subtitleIcon != null) {
                                            holder.subtitleIcon.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } else if (holder.subtitleLayout != null) {
                            holder.subtitleLayout.setVisibility(View.GONE);
                        }

                        if (holder.snippetView != null) {
                            holder.snippetView.setText(item.getSnippet());
                        }

                        // The star is handled again after this branch, so title-only rows get it
                        // too.
                        if (holder.starIcon != null) {
                            if (item.getIsStar()) {
                                holder.starIcon.setVisibility(View.VISIBLE);
                                holder.starIcon.setColorFilter(context.themeManager.getAccentColor());
                            } else {
                                holder.starIcon.setVisibility(View.GONE);
                            }
                        }

                        if (holder.podcastIcon != null) {
                            if (item.getEnclosureLink() != null) {
                                holder.podcastIcon.setVisibility(View.VISIBLE);
                                // Requires a non-null enclosure type whenever an enclosure link
                                // exists; the match ignores case, so "Video/MP4" also gets the
                                // movie icon.
                                if (item.getEnclosureType().toLowerCase().contains("video")) {
                                    holder.podcastIcon.setImageResource(R.drawable.status_movie);
                                } else {
                                    holder.podcastIcon.setImageResource(R.drawable.status_audio);
                                }
                            } else {
                                holder.podcastIcon.setVisibility(View.GONE);
                            }
                        }

                        if (holder.progressBar != null) {
                            if (item.getEnclosureLink() != null) {
                                // A missing or non-positive duration sets the maximum to 1, so the
                                // bar still has a valid range. With a duration of 600 and a
                                // position of 150 the bar shows one quarter.
                                if (item.getEnclosureDuration() != null && item.getEnclosureDuration() > 0) {
                                    holder.progressBar.setMax(item.getEnclosureDuration());
                                } else {
                                    holder.progressBar.setMax(1);
                                }
                                // The bar appears only when a playback position has been stored;
                                // both values are passed straight to the bar, in whatever unit the
                                // item uses.
                                if (item.getEnclosureCurrentPosition() != null) {
                                    holder.progressBar.setProgress(item.getEnclosureCurrentPosition());
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                } else {
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        }

                        // A missing date uses INVISIBLE rather than GONE, so the row keeps the
                        // date's space.
                        if (item.getPubDate() == null) {
                            if (holder.pubDateView != null) {
                                holder.pubDateView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // Formats the date relative to now, in whole minutes at the smallest,
                            // with abbreviated units.
                            CharSequence date = DateUtils.getRelativeTimeSpanString(item.getPubDate().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
                            if (holder.pubDateView != null) {
                                holder.pubDateView.setText(date);
                                // With no feed the date is shown; otherwise the feed's
                                // show-pub-date setting decides.
                                if (feed == null || feed.getIsShowPubDate()) {
                                    holder.pubDateView.setVisibility(View.VISIBLE);
                                } else {
                                    holder.pubDateView.setVisibility(View.GONE);
                                }
                            }
                        }

                        // Comment count views are always hidden in this adapter, whatever the item
                        // holds.
                        if (holder.commentsView != null && holder.commentsIcon != null) {
                            holder.commentsView.setVisibility(View.GONE);
                            holder.commentsIcon.setVisibility(View.GONE);
                        }

                        if (holder.downloadWrap != null) {
                            // -2 marks a download state not yet looked up. It is resolved once
                            // from the download tracker by media URL and cached on the item, with
                            // -1 meaning no download exists, so later binds skip the lookup.
                            if (item.DownloadState == -2) {
                                DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
                                Download download = null;
                                if (item.getMediaUrl() != null && downloadTracker != null) {
                                    download = downloadTracker.getDownload(item.getMediaUrl());
                                }
                                if (download != null) {
                                    item.DownloadState = download.state;
                                    item.PercentDownloaded = download.getPercentDownloaded();
                                } else {
                                    item.DownloadState = -1;
                                }
                            }
                            // Every ExoPlayer download state constant is non-negative, so any
                            // download found by the tracker shows the download wrapper, while -1
                            // hides it.
                            if (item.DownloadState >= 0) {
                                // downloaded
                                if (item.DownloadState == Download.STATE_COMPLETED) {
                                    holder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                    holder.downloadIcon.setColorFilter(context.themeManager.getSecondaryColor());
                                    holder.downloadProgress.setVisibility(View.GONE);
                                }
                                // downloading
                                else if (item.DownloadState == Download.STATE_DOWNLOADING) {
                                    // Truncates the percentage, so 42.7 becomes 42.
                                    int percentDownloaded = (int) item.PercentDownloaded;
                                    // A drop in progress, as when a recycled holder moves from an
                                    // item at 80 to one at 30, is set without animation so the
                                    // ring jumps back; an increase animates; an equal value is
                                    // left unchanged.
                                    if (holder.downloadProgress.getProgress() > percentDownloaded) {
                                        holder.downloadProgress.setAnimationEnabled(false);
                                        holder.downloadProgress.setCurrentProgress(percentDownloaded);
                                    } else if (holder.downloadProgress.getProgress() < percentDownloaded) {
                                        holder.downloadProgress.setAnimationEnabled(true);
                                        holder.downloadProgress.setCurrentProgress(percentDownloaded);
                                    }
                                    // not download
                                    if (percentDownloaded <= 0) {
                                        // Zero or below (an unknown percentage included) counts as
                                        // not yet started: the ring is hidden and the plain
                                        // download icon is shown.
                                        if (holder.downloadProgress.getVisibility() != View.GONE) {
                                            holder.downloadProgress.setVisibility(View.GONE);
                                        }
                                        holder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                        holder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    }
                                    // downloading progress
                                    else {
                                        // The ring colour is set only when the ring changes from
                                        // hidden to shown, which is enough because it always
                                        // receives the same accent colour.
                                        if (holder.downloadProgress.getVisibility() != View.VISIBLE) {
                                            holder.downloadProgress.setVisibility(View.VISIBLE);
                                            holder.downloadProgress.setProgressColor(context.themeManager.getAccentColor());
                                        }
                                        holder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline_down);
                                        holder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    }
                                }
                                // pending
                                else if (item.DownloadState == Download.STATE_QUEUED) {
                                    holder.downloadIcon.setImageResource(R.drawable.clock_check_outline);
                                    holder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    holder.downloadProgress.setVisibility(View.GONE);
                                }
                                // other states
                                else {
                                    holder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                    holder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    holder.downloadProgress.setVisibility(View.GONE);
                                }
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                                holder.downloadWrap.setVisibility(View.VISIBLE);
                            } else {
                                // no download state
                                holder.downloadWrap.setVisibility(View.GONE);
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.downloadProgress.setVisibility(View.GONE);
                            }
                        }

                        // The duration label appears only for items with an enclosure link,
                        // formatted by DateTimeUtils from the enclosure duration.
                        if (holder.podcastLayout != null && holder.podcastText != null) {
                            if (item.getEnclosureLink() != null) {
                                holder.podcastLayout.setVisibility(View.VISIBLE);
                                holder.podcastText.setText(DateTimeUtils.formatDuration(item.getEnclosureDuration()));
                            } else {
                                holder.podcastLayout.setVisibility(View.GONE);
                            }
                        }

                        // Text size
                        float textSize = 1.0f;
                        // Tablets scale every text size below by 1.2, so the 17 dp title becomes
                        // 20.4 dp.
                        if (context.getResources().getBoolean(R.bool.is_tablet))
                            textSize = 1.2f;
                        // Support classic layout
                        if (holder.snippetView != null) {
                            // The classic article layouts force the snippet off (ClassicSimple) or
                            // on (ClassicRich); any other layout falls through to the picture
                            // check below.
                            if (context.preferences.getArticleLayout() == ArticleLayout.ClassicSimple) {
                                holder.snippetView.setVisibility(View.GONE);
                            } else if (context.preferences.getArticleLayout() == ArticleLayout.ClassicRich) {
                                holder.snippetView.setVisibility(View.VISIBLE);
                            } else {
                                // Do not display snippet if there is a picture
                                if (itemLayoutId == R.layout.feeditem_list_item_classic_mg_card_light && (item.getThumbnailMD5() != null || holder.thumbView.getVisibility() == View.VISIBLE)) {
                                    // Only the light magazine card layout drops the snippet when
                                    // the item has a thumbnail hash or a visible thumbnail.
                                    holder.snippetView.setVisibility(View.GONE);
                                } else {
                                    holder.snippetView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        if (holder.articleIcon != null) {
                            // Only a pending article download shows the icon; completed and every
                            // other status hide it.
                            if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted) {
                                holder.articleIcon.setVisibility(View.GONE);
                            } else if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
                                holder.articleIcon.setImageResource(R.drawable.article_red);
                                holder.articleIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.articleIcon.setVisibility(View.GONE);
                            }
                        }

                        // Sizes are reapplied on each bind, so a holder that is reused never keeps
                        // another row's sizes.
                        if (holder.titleView != null) {
                            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17 * textSize);

                            if (holder.subtitleView != null) {
                                holder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11 * textSize);
                            }

                            if (holder.snippetView != null) {
                                holder.snippetView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * textSize);
                            }

                            if (holder.pubDateView != null) {
                                holder.pubDateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * textSize);
                            }

                            if (holder.podcastText != null) {
                                holder.podcastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * textSize);
                            }
                        }

                        // Hands the read state, the text and card views and the layout mode to the
                        // theme manager, which styles the row last, after every text and
                        // visibility change above.
                        context.themeManager.applyItemStyle(item.getIsRead(), holder.titleView, holder.pubDateView,
                                holder.snippetView, holder.podcastText, holder.subtitleView, null, null, null,
                                holder.cardView, holder.frameLayout, layoutMode);
                    }
                    // Title only
                    else {
                        if (holder.titleView != null) {
                            holder.titleView.setText(item.getTitle());
                            holder.titleView.setVisibility(View.VISIBLE);

                            // Title-only rows mark read state by colour alone: unread items use
                            // the title colour, read items the footer colour.
                            if (!item.getIsRead()) {
                                holder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                            } else {
                                holder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                            }
                        }
                    }

                    // Display media info duration and star as needed
                    if (holder.starIcon != null) {
                        // Update star
                        if (item.getIsStar()) {
                            // Runs for both binding paths, so title-only rows also reflect the
                            // star state.
                            holder.starIcon.setVisibility(View.VISIBLE);
                            holder.starIcon.setColorFilter(context.themeManager.getAccentColor());
                        } else {
                            holder.starIcon.setVisibility(View.GONE);
                        }
                    }

                    // The media info badge needs both an enclosure and a visible main thumbnail,
                    // since the badge sits over that image.
                    if (holder.mediaInfoLayout != null) {
                        // Update media info duration
                        if (item.getEnclosureLink() != null && holder.thumbView.getVisibility() == View.VISIBLE) {
                            holder.mediaInfoLayout.setVisibility(View.VISIBLE);
                            // A missing or non-positive duration hides only the text and leaves
                            // the badge itself visible.
                            if (item.getEnclosureDuration() != null && item.getEnclosureDuration() > 0) {
                                holder.mediaInfoText.setVisibility(View.VISIBLE);
                                holder.mediaInfoText.setText(DateTimeUtils.formatDuration(item.getEnclosureDuration()));
                            } else {
                                holder.mediaInfoText.setVisibility(View.GONE);
                            }
                        } else {
                            holder.mediaInfoLayout.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception ex) {
                    // Logs the failure instead of letting it crash the list.
                    PixelLog.logException(ex);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Creates one holder per view type: header spacers of fixed height, an ad container, or a feed
     * item row inflated from the compact or regular layout. Each value getItemViewType can return
     * has a case here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // extraPadding adds 46 dp to both header heights, so for example the -1 header grows from
        // 56 dp to 102 dp before offsetPx is added.
        int addPaddingDp = extraPadding ? 46 : 0;
        switch (viewType) {
            case -2: {
                // Total height is the dp size in pixels plus offsetPx, while the minimum height is
                // only the dp part, so with offsetPx 0 both are equal.
                final int iconSizePx = DimensionUtils.dpToPx(this.context, addPaddingDp + 48);
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.actionbar_adapter_item, parent, false);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, iconSizePx + offsetPx);
                view.setLayoutParams(lp);
                view.setMinimumHeight(iconSizePx);
                return new ActionBarHolder(view);
            }
            case -1: {
                final int iconSizePx = DimensionUtils.dpToPx(this.context, addPaddingDp + 56);
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.actionbar_adapter_item, parent, false);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, iconSizePx + offsetPx);
                view.setLayoutParams(lp);
                view.setMinimumHeight(iconSizePx);
                return new ActionBarHolder(view);
            }
            case 0:
                // The ad container comes from BannerAdManager; AdHolder then looks up its inner
                // layouts by id.
                view = BannerAdManager.createContainer(context);
                return new AdHolder(view);
            // Compact layout
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 30:
                // Every compact type shares the single compactLayoutId layout; the layout mode
                // affects only the type number, not which layout is inflated.
                view = LayoutInflater.from(parent.getContext()).inflate(compactLayoutId, parent, false);
                FeedItemHolder compactHolder = new FeedItemHolder(view);
                // The progress drawable is tinted once at creation with SRC_IN, so every later
                // bind of this holder shows the theme's progress colour.
                if (compactHolder.progressBar != null)
                    compactHolder.progressBar.getProgressDrawable().setColorFilter(context.themeManager.getProgressColor(), PorterDuff.Mode.SRC_IN);
                return compactHolder;
            // Regular layout
            case 1:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
                // Every regular type, including the fallback type 1, inflates the same
                // itemLayoutId.
                view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
                FeedItemHolder holder = new FeedItemHolder(view);
                if (holder.progressBar != null)
                    holder.progressBar.getProgressDrawable().setColorFilter(context.themeManager.getProgressColor(), PorterDuff.Mode.SRC_IN);
                return holder;
            // Any type outside the cases above yields no holder.
            default:
                return null;
        }
    }

    public void setOverlayVisible(boolean isVisible) {
    }
}
