/*
 * Downloads a document, parses it with a namespace-aware DOM parser, and decides from the root
 * element whether it is RSS, RDF or Atom; any other root gives null. The feed's title and site
 * link come from the channel element, or from the root for Atom. Each item or entry then becomes a
 * FeedItem through item(), which fills guid, snippet, date, thumbnail and enclosure by trying
 * several element names in a fixed order. The static helpers children, child, text, link and first
 * do every lookup by local name over direct children only, so prefixes don't matter except where a
 * namespace is checked. detect wraps read for the three detector classes.
 */
package app.parser;

import android.text.Html;
import android.text.TextUtils;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import app.core.common.MimeUtils;
import app.parser.detect.DetectionResult;
import app.util.DateTimeUtils;
import app.util.ImageUrlExtractor;
import app.util.Md5Utils;
import app.util.PixelLog;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads a feed, RSS 0.9x/2.0, RDF (RSS 1.0) or Atom: the feed's title, site and type, and its articles.
 */
public class FeedParser {

    /**
     * The Atom namespace is checked on the Atom root and on Atom links, the RDF one on the RDF
     * root and rdf:about, and the media one is skipped by text().
     */
    public static final String ATOM_NS = "http://www.w3.org/2005/Atom";
    public static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    public static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
    /**
     * Longest snippet kept, in characters.
     */
    public static final int SNIPPET_LENGTH = 300;
    /**
     * date() tries these in order and keeps the first that parses: a value like "Tue, 3 Jun ...
     * +0000" matches the first pattern, while an ISO value with fractional seconds fails the first
     * three and matches the fourth.
     */
    public static final String[] DATE_FORMATS = {"EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"};
    /**
     * One client serves every read on every thread, so connections and their pool are shared.
     */
    public static final OkHttpClient client = new OkHttpClient();

    /**
     * Null until parse() sets it.
     */
    public Feed feed;
    public List<FeedItem> items = new ArrayList<>();

    /**
     * Downloads the document at the address (its host's server setting applies) and reads it; null when it is no feed.
     */
    public static FeedParser read(ApplicationContext context, String link) throws Exception {
        // The request goes to the address returned by preferences.resolveUrl, but parse() stores
        // the link as given.
        Request request = new Request.Builder().url(context.preferences.resolveUrl(link)).build();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx reply throws instead of parsing an error page, so detect() reports Failed.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + link);
            }
            // The try-with-resources closes the response only after parse() has read the whole
            // stream.
            return parse(response.body().byteStream(), link);
        }
    }

    /**
     * Success with the feed read when the document at the feed's address is a feed of that type.
     */
    public static DetectionResult detect(ApplicationContext context, Feed feed, Feed.FeedTypeEnum type) {
        // Network, HTTP and XML errors all land in the catch; a document that is no feed, or a
        // feed of another type, also falls through to Failed.
        try {
            FeedParser parser = read(context, feed.getLink());
            if (parser != null && parser.feed.getFeedType() == type) {
                return new DetectionResult(DetectionResult.Status.Success, parser.feed);
            }
        } catch (Exception ex) {
            PixelLog.logException(ex);
        }
        return new DetectionResult(DetectionResult.Status.Failed, null);
    }

    public static FeedParser parse(InputStream in, String link) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // External DTDs and entities are read as empty: nothing is loaded from other hosts or files
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        // Malformed XML throws here and reaches the caller.
        Element root = builder.parse(in).getDocumentElement();
        FeedParser parser = new FeedParser();
        parser.feed = new Feed();
        parser.feed.setLink(link);
        // Looked up before the type is known; the Atom branch replaces it with the root.
        Element channel = child(root, "channel");
        List<Element> entries;
        // RSS 0.9x/2.0: root rss with a channel child, and the items sit inside the channel.
        if ("rss".equals(root.getLocalName()) && channel != null) {
            parser.feed.setFeedType(Feed.FeedTypeEnum.RSS);
            entries = children(channel, "item");
        } else if ("RDF".equals(root.getLocalName()) && RDF_NS.equals(root.getNamespaceURI()) && channel != null) {
            parser.feed.setFeedType(Feed.FeedTypeEnum.RDF);
            entries = children(root, "item");
        } else if ("feed".equals(root.getLocalName()) && ATOM_NS.equals(root.getNamespaceURI())) {
            parser.feed.setFeedType(Feed.FeedTypeEnum.ATOM);
            channel = root;
            entries = children(root, "entry");
        } else {
            // Null rather than an exception, so callers can tell "not a feed" from a failed
            // download.
            return null;
        }
        parser.feed.setTitle(text(channel, "title"));
        parser.feed.setWebLink(link(channel));
        for (Element entry : entries) {
            parser.items.add(parser.item(entry));
        }
        return parser;
    }

    public FeedItem item(Element entry) {
        FeedItem item = new FeedItem();
        item.setFeed(feed);
        item.setTitle(text(entry, "title"));
        item.setLink(link(entry));
        // Guid fallback order: RSS guid, Atom id, rdf:about, then the item link; when all are
        // empty the title is used. getAttributeNS gives "" for a missing attribute, which first()
        // skips.
        String guid = first(text(entry, "guid"), text(entry, "id"), entry.getAttributeNS(RDF_NS, "about"), item.getLink());
        item.setGuid(guid == null ? item.getTitle() : guid);
        // Summary comes from description or summary; content from an encoded element, Atom
        // content, or else the summary; below, a missing summary takes the content, so either one
        // fills the other.
        String summary = first(text(entry, "description"), text(entry, "summary"));
        String content = first(text(entry, "encoded"), text(entry, "content"), summary);
        if (summary == null) {
            summary = content;
        }
        if (summary != null) {
            String snippet = Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY).toString().replace('\uFFFC', ' ').replaceAll("\\s+", " ").trim();
            // A 450-character text keeps its first 300 characters; shorter text is kept whole.
            item.setSnippet(snippet.length() > SNIPPET_LENGTH ? snippet.substring(0, SNIPPET_LENGTH) : snippet);
        }
        // Date sources in order: RSS pubDate, Atom published, Atom updated, then any element named
        // date; null when none is present or none parses.
        item.setPubDate(date(first(text(entry, "pubDate"), text(entry, "published"), text(entry, "updated"), text(entry, "date"))));

        String thumbnail = null;
        // Every direct child is scanned whatever its namespace; children with neither a url nor an
        // href attribute are skipped.
        for (Element e : children(entry, null)) {
            String name = e.getLocalName();
            String url = first(e.getAttribute("url"), e.getAttribute("href"));
            if (url == null) {
                continue;
            }
            // The type attribute wins; otherwise the type is guessed from the URL through
            // MimeUtils, and may stay null.
            String type = first(e.getAttribute("type"), MimeUtils.getMimeType(url));
            // An enclosure element, or a link with rel="enclosure", is an enclosure. A thumbnail
            // or image element is always an image, and so is an enclosure or content element of an
            // image/ type. So an enclosure typed audio/mpeg becomes the enclosure link, while a
            // content element typed image/jpeg becomes the thumbnail.
            boolean enclosure = "enclosure".equals(name) || ("link".equals(name) && "enclosure".equals(e.getAttribute("rel")));
            boolean image = "thumbnail".equals(name) || "image".equals(name) || (type != null && type.startsWith("image/") && (enclosure || "content".equals(name)));
            // The first image wins; an image enclosure never becomes the enclosure link.
            if (image && thumbnail == null) {
                thumbnail = url;
            } else if (enclosure && !image && item.getEnclosureLink() == null) {
                item.setEnclosureLink(url);
                item.setEnclosureType(first(type, "application/octet-stream"));
                item.setMediaUrl(url);
            }
        }
        // With no image element, the thumbnail falls back to the first img src found in the
        // content HTML.
        List<String> images = ImageUrlExtractor.extract(content);
        if (TextUtils.isEmpty(thumbnail) && !images.isEmpty()) {
            thumbnail = images.get(0);
        }
        if (!TextUtils.isEmpty(thumbnail)) {
            item.setThumbnail(thumbnail);
            // The MD5 of the thumbnail URL is stored next to it.
            item.setThumbnailMD5(Md5Utils.md5(thumbnail));
        }
        String duration = text(entry, "duration");
        // A duration element is parsed only for items that have an enclosure.
        if (item.getEnclosureLink() != null && duration != null) {
            item.setEnclosureDuration(DateTimeUtils.parseDurationMillis(duration));
        }
        return item;
    }

    /**
     * A new SimpleDateFormat is built for each attempt because that class is not thread-safe.
     * Locale.US lets English day and month names parse on any device locale.
     */
    public static Date date(String value) {
        if (value == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(value.trim());
            } catch (Exception ignored) {
                // the next format
            }
        }
        return null;
    }

    /**
     * The address of the site or article: an Atom link (alternate), or the text of an RSS link.
     */
    public static String link(Element parent) {
        // An Atom link counts only with no rel or rel="alternate"; other links (self, enclosure)
        // are passed over. A non-Atom link counts by its trimmed text.
        for (Element e : children(parent, "link")) {
            if (ATOM_NS.equals(e.getNamespaceURI())) {
                if (e.getAttribute("rel").isEmpty() || "alternate".equals(e.getAttribute("rel"))) {
                    return e.getAttribute("href");
                }
            } else if (!e.getTextContent().trim().isEmpty()) {
                return e.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * Returns the first non-empty trimmed text among children of that name. Media-namespace
     * children are skipped, so media:title or media:description never replace the item's own.
     */
    public static String text(Element parent, String name) {
        for (Element e : children(parent, name)) {
            if (!MEDIA_NS.equals(e.getNamespaceURI()) && !e.getTextContent().trim().isEmpty()) {
                return e.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * The first direct child of that name, or null.
     */
    public static Element child(Element parent, String name) {
        List<Element> children = children(parent, name);
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * The child elements with that local name, or all of them for null.
     */
    public static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<>();
        // Only direct children are walked, not all descendants as getElementsByTagName would, so
        // an item's nested elements don't leak into the channel's lookups.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
                children.add((Element) node);
            }
        }
        return children;
    }

    /**
     * Both null and "" are skipped; returns null when every value is empty or none is given.
     */
    public static String first(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }
}
