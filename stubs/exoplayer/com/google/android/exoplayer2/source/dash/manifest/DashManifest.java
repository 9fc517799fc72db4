// Stand-in for the customized ExoPlayer build: the DASH manifest, an MPD read with the JDK's XML
// parser, with the customized getters for the MPD attributes sceneSeekThumbsUrl and bufferDuration.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.c.e;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class DashManifest {
    private static final String WIDEVINE_SCHEME = "urn:uuid:" + C.WIDEVINE_UUID;
    private static final Pattern DURATION = Pattern.compile("^(-)?P(?:([\\d.]+)Y)?(?:([\\d.]+)M)?"
            + "(?:([\\d.]+)D)?(?:T(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?)?$");
    private static final double[] UNIT_MS = {0, 0, 31536000000d, 2592000000d, 86400000d,
            3600000d, 60000d, 1000d};

    /** The presentation duration in ms, or C.TIME_UNSET. */
    public final long durationMs;
    private final List<Period> periods;
    private final String sceneSeekThumbsUrl;
    private final long bufferDurationMs;

    public DashManifest(long durationMs, List<Period> periods, String sceneSeekThumbsUrl,
                        long bufferDurationMs) {
        this.durationMs = durationMs;
        this.periods = periods;
        this.sceneSeekThumbsUrl = sceneSeekThumbsUrl;
        this.bufferDurationMs = bufferDurationMs;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }

    /** The thumbnail description URL, resolved against the MPD, or null. */
    public String getSceneSeekThumbsUrl() {
        return sceneSeekThumbsUrl;
    }

    /** The bufferDuration in ms, or C.TIME_UNSET. */
    public long getBufferDuration() {
        return bufferDurationMs;
    }

    public static DashManifest parse(InputStream in, String location) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element mpd = factory.newDocumentBuilder().parse(in).getDocumentElement();
            if (!"MPD".equals(mpd.getLocalName())) {
                // A root that is not MPD gives a plain IOException here; ExoPlayer's parser
                // reports an invalid MPD as a ParserException, its IOException subclass.
                throw new IOException("Not an MPD: " + mpd.getLocalName());
            }
            List<Period> periods = new ArrayList<>();
            for (Element period : children(mpd, "Period")) {
                List<AdaptationSet> adaptationSets = new ArrayList<>();
                for (Element set : children(period, "AdaptationSet")) {
                    adaptationSets.add(parseAdaptationSet(set));
                }
                periods.add(new Period(adaptationSets));
            }
            String thumbs = mpd.getAttribute("sceneSeekThumbsUrl");
            return new DashManifest(parseDuration(mpd.getAttribute("mediaPresentationDuration")),
                    periods, thumbs.isEmpty() ? null : URI.create(location).resolve(thumbs).toString(),
                    parseDuration(mpd.getAttribute("bufferDuration")));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot parse the MPD " + location, e);
        }
    }

    private static AdaptationSet parseAdaptationSet(Element set) {
        String mimeType = set.getAttribute("mimeType");
        String lang = set.getAttribute("lang");
        e setDrm = drmInitData(set, mimeType);
        List<Representation> representations = new ArrayList<>();
        // Representations carry only a Format; BaseURL and segment elements are skipped, so unlike
        // ExoPlayer's parser nothing here can locate media segments.
        for (Element rep : children(set, "Representation")) {
            String repMimeType = attr(rep, set, "mimeType");
            e drm = drmInitData(rep, repMimeType);
            String channels = "";
            for (Element config : children(rep, "AudioChannelConfiguration")) {
                channels = config.getAttribute("value");
            }
            for (Element config : children(set, "AudioChannelConfiguration")) {
                channels = channels.isEmpty() ? config.getAttribute("value") : channels;
            }
            representations.add(new Representation(new Format(
                    rep.getAttribute("id").isEmpty() ? null : rep.getAttribute("id"),
                    repMimeType.isEmpty() ? null : repMimeType,
                    number(attr(rep, set, "width")), number(attr(rep, set, "height")),
                    number(rep.getAttribute("bandwidth")), number(channels),
                    number(attr(rep, set, "audioSamplingRate")),
                    lang.isEmpty() ? null : lang, drm != null ? drm : setDrm)));
        }
        String type = set.getAttribute("contentType");
        if (type.isEmpty()) {
            type = representations.isEmpty() || representations.get(0).format.sampleMimeType == null
                    ? mimeType : representations.get(0).format.sampleMimeType;
        }
        int renderer = type.startsWith("video") ? 0 : type.startsWith("audio") ? 1
                : type.startsWith("text") || type.startsWith("application") ? 2 : -1;
        return new AdaptationSet(renderer, representations);
    }

    /** The Widevine ContentProtection's cenc:pssh of element, or null. */
    private static e drmInitData(Element element, String mimeType) {
        // Only a Widevine ContentProtection with a pssh child is kept, and only its first pssh;
        // ExoPlayer's parser also keeps other DRM schemes, such as PlayReady, in the DrmInitData.
        for (Element protection : children(element, "ContentProtection")) {
            if (WIDEVINE_SCHEME.equalsIgnoreCase(protection.getAttribute("schemeIdUri"))) {
                for (Element pssh : children(protection, "pssh")) {
                    byte[] data = Base64.getMimeDecoder().decode(pssh.getTextContent().trim());
                    return new e(new e.a(C.WIDEVINE_UUID, mimeType, data, false));
                }
            }
        }
        return null;
    }

    private static String attr(Element element, Element parent, String name) {
        String value = element.getAttribute(name);
        return value.isEmpty() ? parent.getAttribute(name) : value;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Format.NO_VALUE;
        }
    }

    /** An ISO 8601 duration in ms, or C.TIME_UNSET when absent. */
    private static long parseDuration(String value) {
        Matcher matcher = DURATION.matcher(value);
        if (value.isEmpty() || !matcher.matches()) {
            return C.TIME_UNSET;
        }
        double ms = 0;
        for (int i = 2; i <= 7; i++) {
            if (matcher.group(i) != null) {
                ms += Double.parseDouble(matcher.group(i)) * UNIT_MS[i];
            }
        }
        return (long) (matcher.group(1) != null ? -ms : ms);
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
