/*
 * Hosts a swipeable pager of images with one ImageItemFragment per link, plus a line page
 * indicator, a gallery picker button, an open-in button, and download and share menu actions.
 * readArguments reads the host activity's intent extras during onCreate, before the menu and views
 * are created, so the button and menu flags are ready when onViewCreated and onCreateOptionsMenu
 * read them. The current page index lives in position: page selection updates it, it is saved
 * under "pageItem" and restored, and share, download and both buttons use it to pick the link.
 * Downloads go through the system DownloadManager and send the cookie only to hosts that match the
 * cookie domain. Sharing sends the file from Fresco's main disk cache through a FileProvider URI.
 */
package app.explore;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.appyet.activity.ImageViewerActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.mediapicker.MultiImageSelectorActivity;
import com.appyet.view.PhotoViewPager;
import com.bima.app.R;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.viewpagerindicator.LinePageIndicator;

import app.core.common.MimeUtils;
import app.feed.model.FeedTypes.ClickAction;
import app.util.PixelLog;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.viewpagerindicator.PageIndicator;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives page changes through the indicator, which onViewCreated registers as the pager's
 * listener with this fragment as the forwarding target.
 */
public class ImageViewerFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /* Instance Variable */
    public ApplicationContext appContext;
    public PhotoViewPager viewPager;
    /**
     * Index into imageLinks; SELECTED_POSITION sets it first, and later the restored "pageItem"
     * value or the selected page.
     */
    public int position;
    /**
     * Created only when null, so a view rebuilt while the fragment instance survives reuses the
     * same adapter.
     */
    public ImagePagerAdapter adapter;
    public PageIndicator pageIndicator;
    /**
     * Stays null when the intent carries no IMAGE_LINKS, and getCount then reports zero pages.
     */
    public ArrayList<String> imageLinks;
    public String cookieString;
    public String cookieDomain;

    /**
     * readArguments does not set it, so it keeps its default false; it is forwarded to the picker
     * as is_json.
     */
    public boolean isJson;
    /**
     * Like the two flags below, this default applies unless the matching intent extra overrides
     * it.
     */
    public boolean showGalleryButton = true;
    public boolean showOpenInButton = false;
    public boolean showDownloadButton = true;

    /**
     * Collects links returned by the open-in button as the select_result list.
     */
    public ArrayList<String> selectedResults = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        // Runs before the view exists so that onViewCreated and the menu see the final flag
        // values.
        readArguments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.image_viewer_option_menu, menu);

        MenuItem downloadItem = menu.findItem(R.id.menu_download);
        if (!showDownloadButton) {
            downloadItem.setVisible(false);
        }

        MenuItem shareItem = menu.findItem(R.id.menu_share);
        // Share is shown only when the application metadata setting IsAllowShare allows it.
        if (shareItem != null) {
            shareItem.setVisible(appContext.metadata.MetadataSetting.IsAllowShare);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menu_download: {
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Without the permission, this method only requests it with code 123 and does
                    // not start the download afterwards.
                    if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
                        downloadImage();
                    } else {
                        EasyPermissions.requestPermissions(getActivity(), null, 123, permissions);
                    }
                    break;
                }

                case R.id.menu_share:
                    shareImage();
                    // Returns directly, so super.onOptionsItemSelected is skipped for share.
                    return false;
                case android.R.id.home: {
                    // Up or home closes the whole viewer activity.
                    getActivity().finish();
                    break;
                }
            }
        } catch (Exception e) {
            PixelLog.logException(e);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.image_viewer, null);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Records an ImageViewer event each time the fragment resumes.
        appContext.analytics.track(ClickAction.ImageViewer);

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10012 is the request code the gallery button uses when it starts the picker.
        if (requestCode == 10012) {
            if (data != null && data.hasExtra("select_result")) {
                ArrayList<String> returnedList = data.getStringArrayListExtra("select_result");
                // Only the first returned path counts. It is matched against imageLinks by
                // equality, and when no link matches, control falls through to super.
                if (returnedList != null && returnedList.size() > 0) {
                    String path = returnedList.get(0);
                    int pos = 0;
                    for (String s : imageLinks) {
                        if (s.equals(path)) {
                            setPosition(pos);
                            // Jumps to the matched page without the swipe animation.
                            viewPager.setCurrentItem(position, false);
                            if (pageIndicator != null) {
                                pageIndicator.setCurrentItem(position);
                            }
                            return;
                        }

                        pos++;
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Read arguments
     */
    public final void readArguments() {
        try {
            // Reads the activity's intent extras, not the fragment's own arguments.
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                // SHARE_TITLE
                if (bundle.containsKey("SHARE_TITLE")) {
                    String shareTitle = bundle.getString("SHARE_TITLE");
                }

                // SHARE_URL
                if (bundle.containsKey("SHARE_URL")) {
                    String shareUrl = bundle.getString("SHARE_URL");
                }

                // SELECTED_POSITION
                if (bundle.containsKey("SELECTED_POSITION")) {
                    // Sets position before the pager exists; onViewCreated then applies it to the
                    // pager.
                    setPosition(bundle.getInt("SELECTED_POSITION"));
                }

                // IMAGE_LINKS
                if (bundle.containsKey("IMAGE_LINKS")) {
                    imageLinks = bundle.getStringArrayList("IMAGE_LINKS");
                }

                // COOKIE_STRING
                if (bundle.containsKey("COOKIE_STRING")) {
                    cookieString = bundle.getString("COOKIE_STRING");
                }

                // COOKIE_DOMAIN
                if (bundle.containsKey("COOKIE_DOMAIN")) {
                    cookieDomain = bundle.getString("COOKIE_DOMAIN");
                }

                // SHOW_GALLERY_BUTTON
                if (bundle.containsKey("SHOW_GALLERY_BUTTON")) {
                    showGalleryButton = bundle.getBoolean("SHOW_GALLERY_BUTTON");
                }

                // SHOW_OPENIN_BUTTON
                if (bundle.containsKey("SHOW_OPENIN_BUTTON")) {
                    showOpenInButton = bundle.getBoolean("SHOW_OPENIN_BUTTON");
                }

                // SHOW_DOWNLOAD
                if (bundle.containsKey("SHOW_DOWNLOAD")) {
                    showDownloadButton = bundle.getBoolean("SHOW_DOWNLOAD");
                }
            }
        } catch (Exception e) {
            PixelLog.logException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = getView().findViewById(R.id.pager);
        if (adapter == null) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
            // state, so ImageItemFragment.onResume runs for the current page.
            adapter = new ImagePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        // The true argument reverses the drawing order of pages for the zoom-out transformer.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        setPosition(position);

        // A saved "pageItem" overrides the position that came from the intent.
        if (savedInstanceState != null) {
            setPosition(savedInstanceState.getInt("pageItem", 0));
            viewPager.setCurrentItem(position);
        }

        pageIndicator = (LinePageIndicator) getView().findViewById(R.id.indicator);
        // The indicator attaches to the pager first and then forwards page events to this
        // fragment, so onPageSelected keeps position current.
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);
        pageIndicator.setCurrentItem(position);

        // Setup Action Bar
        ActionBar actionBar = ((ImageViewerActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Setup Gallery Button
        final ImageButton galleryButton = getView().findViewById(R.id.gallery);
        if (showGalleryButton) {
            galleryButton.setVisibility(View.VISIBLE);
            galleryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                        ArrayList<String> defaultList = new ArrayList<>();
                        // The picker receives the current link as its default selection, the whole
                        // list with the current index, and select_count_mode 0.
                        defaultList.add(getImageLinks(ImageViewerFragment.this).get(getPosition(ImageViewerFragment.this)));
                        intent.putExtra("show_camera", false);
                        intent.putExtra("show_video", false);
                        intent.putExtra("is_json", isJson(ImageViewerFragment.this));
                        intent.putStringArrayListExtra("default_list", defaultList);

                        intent.putStringArrayListExtra("user_defined_image_list", getImageLinks(ImageViewerFragment.this));
                        intent.putExtra("user_defined_image_position", getPosition(ImageViewerFragment.this));

                        intent.putExtra("select_count_mode", 0);

                        // The picker's result comes back to onActivityResult under the same
                        // request code, 10012.
                        startActivityForResult(intent, 10012);
                    } catch (Exception e) {
                        PixelLog.logException(e);
                    }
                }
            });
        } else {
            galleryButton.setVisibility(View.GONE);
        }

        // Setup OpenIn Button
        final ImageButton openInButton = getView().findViewById(R.id.openin);
        if (showOpenInButton) {
            openInButton.setVisibility(View.VISIBLE);
            openInButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent data = new Intent();
                        // Appends the current link, returns the accumulated list with RESULT_OK,
                        // and closes the activity.
                        getSelectedResults(ImageViewerFragment.this).add(getImageLinks(ImageViewerFragment.this).get(getPosition(ImageViewerFragment.this)));
                        data.putStringArrayListExtra("select_result", getSelectedResults(ImageViewerFragment.this));
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    } catch (Exception e) {
                        PixelLog.logException(e);
                    }
                }
            });
        } else {
            openInButton.setVisibility(View.GONE);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.setPosition(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager's own current item, which onViewCreated reads back under the same key.
        outState.putInt("pageItem", viewPager.getCurrentItem());
    }

    /**
     * Share Image
     */
    public final void shareImage() {
        // Get Local Path
        String link = imageLinks.get(position);
        // Looks up the main disk cache with the link text as the key; if nothing is cached under
        // it, sharing returns without any message.
        SimpleCacheKey cacheKey = new SimpleCacheKey(link);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);

        if (resource == null) {
            return;
        }

        String file = null;

        // The cast requires the cache to hand back file-backed resources.
        FileBinaryResource fileResource = (FileBinaryResource) resource;
        File resourceFile = fileResource.getFile();
        if (resourceFile != null) {
            file = resourceFile.getPath();
        }

        if (file == null) {
            return;
        }

        // Create Intent
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The type is fixed as image/jpeg whatever the cached format is.
        shareIntent.setType("image/jpeg");
        // Other apps read the cached file through the app's file provider
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", resourceFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without any storage permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Start Activity
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Download Image
     */
    public final void downloadImage() {
        String link = imageLinks.get(position);
        // Prepares the download folder before the helper builds the destination URI inside it.
        appContext.downloadHelper.prepareDownloadFolder();

        DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        String mimeType = MimeUtils.getMimeType(link);
        // A null or non-image type from MimeUtils becomes image/png, which then drives the file
        // name and the request's MIME type.
        if (mimeType == null || !mimeType.startsWith("image/")) {
            mimeType = "image/png";
        }
        String fileName = appContext.downloadHelper.buildFileName(null, link, mimeType);
        request.setDestinationUri(appContext.downloadHelper.getDownloadUri(fileName));

        // The notification-visibility API exists from Honeycomb onward; older versions use the
        // running-notification flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setShowRunningNotification(true);
        }

        // Wi-Fi is always allowed; when wifi-only is off, the flags become NETWORK_WIFI |
        // NETWORK_MOBILE.
        int allowedNetworkTypes = DownloadManager.Request.NETWORK_WIFI;
        if (!appContext.preferences.isDownloadOnWifiOnly()) {
            allowedNetworkTypes |= DownloadManager.Request.NETWORK_MOBILE;
        }
        request.setAllowedNetworkTypes(allowedNetworkTypes);

        // The forum's cookie goes only to the forum's host and its subdomains
        String host = Uri.parse(link).getHost();
        // With cookie domain d, host d or "img." followed by d gets the cookie, but a host that
        // merely ends in d without a preceding dot does not. An empty cookie, host or domain means
        // no header is added.
        if (!TextUtils.isEmpty(cookieString) && host != null && !TextUtils.isEmpty(cookieDomain)
                && (host.equals(cookieDomain) || host.endsWith("." + cookieDomain))) {
            request.addRequestHeader("Cookie", cookieString);
        }

        request.setAllowedOverRoaming(false);
        request.setTitle(fileName);
        request.setDescription(link);
        request.setMimeType(mimeType);

        // The returned download id is not kept; the toast shows the chosen file name.
        mgr.enqueue(request);
        Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
    }

    /**
     * 图片浏览适配器
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The behavior flag passes straight to FragmentStatePagerAdapter, and ImageViewerFragment
         * passes the resume-only-current behavior.
         */
        public ImagePagerAdapter(FragmentManager fragmentManager, int behavior) {
            super(fragmentManager, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a fresh page fragment, because the state adapter may destroy
            // off-screen pages and recreate them from saved state.
            Fragment fragment = new ImageItemFragment();
            Bundle bundle = new Bundle();
            // Each page gets its link and the cookie values as arguments, which
            // ImageItemFragment.onCreate reads.
            bundle.putString("IMAGE_LINK", getImageLinks(ImageViewerFragment.this).get(position));
            bundle.putString("COOKIE_DOMAIN", getCookieDomain(ImageViewerFragment.this));
            bundle.putString("COOKIE_STRING", getCookieString(ImageViewerFragment.this));
            fragment.setArguments(bundle);
            return fragment;
        }

        //add this method to refresh pager
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of
            // keeping existing fragments.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null link list yields zero pages instead of an exception.
            if (getImageLinks(ImageViewerFragment.this) != null) {
                return getImageLinks(ImageViewerFragment.this).size();
            }

            return 0;
        }

    }

    public static int getPosition(ImageViewerFragment fragment) {
        return fragment.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public static ArrayList<String> getImageLinks(ImageViewerFragment fragment) {
        return fragment.imageLinks;
    }

    public static boolean isJson(ImageViewerFragment fragment) {
        return fragment.isJson;
    }

    public static ArrayList<String> getSelectedResults(ImageViewerFragment fragment) {
        return fragment.selectedResults;
    }

    public static String getCookieDomain(ImageViewerFragment fragment) {
        return fragment.cookieDomain;
    }

    public static String getCookieString(ImageViewerFragment fragment) {
        return fragment.cookieString;
    }
}
