/*
 * Fetches one JSON document from a URI on a background thread and turns such responses into
 * Playlist, Video, Source and CuePoint models. doInBackground sends a GET request whose headers
 * are the BCOV-POLICY value plus any extra options, and returns the parsed JSON, or null after
 * emitting an "error" event. The build methods walk the JSON top-down: playlist to videos, then
 * each video to its properties, its sources grouped by delivery type, and its cue points. Keys not
 * consumed explicitly are copied as plain Java maps, lists and values. Non-fatal problems are
 * appended to the shared errors list, which is never cleared.
 */
package com.brightcove.player.edge;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.event.Component;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.event.RegisteringEventEmitter;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.media.HttpService;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Playlist;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.ErrorUtil;
import com.brightcove.player.util.StringUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a single-URI AsyncTask whose result is the raw JSON response; its emitter is registered
 * under this class so the declared events are checked.
 */
@Emits(events = {
    "analyticsCatalogRequest",
    "analyticsCatalogResponse",
    "error"})
@ListensFor(events = {})
abstract class EdgeTask extends AsyncTask<URI, Void, JSONObject> implements Component {
    private static final String TAG = EdgeTask.class.getSimpleName();
    private static final String EN = "en";
    private static final String TEXT_UNKNOWN = "text/unknown";
    // Container names recognised in a source's "container" field; M2TS maps to HLS and M4F to DASH
    // in buildSourceFromJSON.
    private static final String M2TS = "m2ts";
    private static final String MP4 = "mp4";
    private static final String FLV = "flv";
    private static final String WVM = "wvm";
    private static final String M4F = "m4f";

    // MIME types in a source's "type" field; when they match, they override whatever the container
    // chose.
    private static final String HLS_X = "application/x-mpegURL";
    private static final String HLS_APPLE = "application/vnd.apple.mpegurl";
    private static final String DASH = "application/dash+xml";

    public static final String AD_SUPPORTED = "AD_SUPPORTED";
    public static final String ECONOMICS = "economics";
    public static final String FREE = "FREE";

    private static final String ACCOUNT_ID = "account_id";
    private static final String CUE_POINTS = "cue_points";
    private static final String CUSTOM_FIELDS = "custom_fields";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String REFERENCE_ID = "reference_id";
    private static final String DESCRIPTION = "description";

    private static final String VIDEOS = "videos";

    private static final String DURATION = "duration";
    private static final String POSTER = "poster";
    private static final String SOURCES = "sources";
    private static final String TEXT_TRACKS = "text_tracks";

    // Cue Points
    private static final String TIME = "time";
    private static final String TYPE = "type";

    // Text Tracks
    private static final String KIND = "kind";
    private static final String CAPTIONS = "captions";
    private static final String SRC = "src";
    private static final String MIME_TYPE = "mime_type";
    private static final String SRCLANG = "srclang";

    // Sources
    private static final String AVG_BITRATE = "avg_bitrate";
    private static final String CONTAINER = "container";
    private static final String PROFILES = "profiles";
    private static final String KEY_SYSTEMS = "key_systems";
    private static final String THUMBNAIL = "thumbnail";

    // Wrapped by RegisteringEventEmitter in the constructor, so emits go through the wrapper
    // rather than the emitter passed in.
    protected EventEmitter eventEmitter;

    protected HttpService httpService;

    // Set only by doInBackground, so it is null until the task has run.
    protected URI uri;
    protected String baseURL;
    // Collects messages for bad poster URIs and cue points missing time or type; it grows across
    // every build call on this task.
    protected List<String> errors;

    // Added after the policy header, so an option named BCOV-POLICY replaces the policy value.
    private Map<String, String> options;
    protected String account;
    private String policy;

    EdgeTask(EventEmitter eventEmitter, String baseURL, Map<String, String> options, String account, String policy) {
        this.eventEmitter = RegisteringEventEmitter.build(eventEmitter, EdgeTask.class);

        this.baseURL = baseURL;
        this.options = options;
        this.account = account;
        this.policy = policy;

        httpService = new HttpService();
        errors = new ArrayList<String>();
    }

    @Override
    protected JSONObject doInBackground(URI... uris) {
        // Exactly one URI is required; zero or several throw before any request is made.
        if (uris == null || uris.length != 1) {
            throw new IllegalArgumentException(ErrorUtil.getMessage("uriRequired"));
        }

        this.uri = uris[0];
        Map<String, String> requestProperties = new HashMap<>();
        // The policy header goes in first so that caller options can override it.
        requestProperties.put("BCOV-POLICY", policy);
        if (options != null) {
            requestProperties.putAll(options);
        }
        JSONObject response = null;
        if (requestProperties != null) {
            try {
                // On IOException or JSONException the error is logged and emitted, and response
                // stays null.
                response = httpService.doJSONGetRequest(uri, requestProperties);
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e);
                emitError(String.format(ErrorUtil.getMessage("uriError"), uri.toString()), e);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException" + e);
                emitError("Not a valid JSON Response", e);
            }
        } else {
            try {
                response = httpService.doJSONGetRequest(uri);
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e);
                emitError(String.format(ErrorUtil.getMessage("uriError"), uri.toString()), e);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException" + e);
                emitError("Not a valid JSON Response", e);
            }
        }
        // Null means the request or JSON parse failed and an "error" event has already been sent.
        return response;
    }

    // A missing or null "videos" key yields a playlist with an empty video list; the
    // playlist-level properties are built first.
    protected Playlist buildPlaylistFromJSON(final JSONObject json) throws JSONException {
        Map<String, Object> playlistProperties = buildPlaylistProperties(json);

        List<Video> videos = new ArrayList<>();
        if (!json.isNull(VIDEOS)) {
            JSONArray videosArray = json.getJSONArray(VIDEOS);
            for (int i = 0; i < videosArray.length(); i++) {
                JSONObject videoJSON = videosArray.getJSONObject(i);
                if (videoJSON != null) {
                    Video video = buildVideoFromJSON(videoJSON);
                    videos.add(video);
                }
            }
        }
        return new Playlist(playlistProperties, videos);
    }

    private Map<String, Object> buildPlaylistProperties(final JSONObject json) throws JSONException {
        Map<String, Object> playlistProperties = new HashMap<>();

        if (!json.isNull(ID)) {
            // The playlist id is read as a long, whereas a video id is stored as a string.
            playlistProperties.put("id", json.getLong(ID));
        }
        if (!json.isNull(REFERENCE_ID)) {
            playlistProperties.put("reference_id", json.getString(REFERENCE_ID));
        }
        if (!json.isNull(NAME)) {
            playlistProperties.put("name", json.getString(NAME));
        }
        if (!json.isNull(DESCRIPTION)) {
            playlistProperties.put("description", json.getString(DESCRIPTION));
        }

        // Keys already stored with typed values are skipped so the raw copy does not overwrite
        // them.
        Set<String> skip = new HashSet<>();
        skip.add(ID);
        skip.add(REFERENCE_ID);
        skip.add(NAME);
        skip.add(DESCRIPTION);
        parseJSONProperties(json, playlistProperties, skip);
        return playlistProperties;
    }

    // Cue points come back null when the JSON has no cue_points key, which selects the constructor
    // without cue points.
    protected Video buildVideoFromJSON(final JSONObject json) throws JSONException {

        Map<String, Object> videoProperties = buildVideoProperties(json);
        Set<SourceCollection> sourceCollections = buildVideoSourceCollections(json);
        List<CuePoint> cuePoints = buildVideoCuePoints(json, eventEmitter);

        Video video;

        if (cuePoints != null) {
            video = new Video(videoProperties, sourceCollections, cuePoints);
        } else {
            video = new Video(videoProperties, sourceCollections);
        }

        return video;
    }

    // Renames some keys (account_id to pubId, poster to stillImageUri) and reads duration as an
    // int; other keys keep their JSON names.
    private Map<String, Object> buildVideoProperties(final JSONObject json) throws JSONException {
        Map<String, Object> videoProperties = new HashMap<>();

        // Put video properties.

        if (!json.isNull(ACCOUNT_ID)) {
            videoProperties.put("pubId", json.getString(ACCOUNT_ID));
        }
        if (!json.isNull(ID)) {
            videoProperties.put("id", json.getString(ID));
        }
        if (!json.isNull(DURATION)) {
            videoProperties.put("duration", json.getInt(DURATION));
        }

        if (!json.isNull(POSTER)) {
            String poster = json.getString(POSTER);
            try {
                videoProperties.put("stillImageUri", new URI(poster));
            } catch (URISyntaxException e) {
                String message = String.format(ErrorUtil.getMessage("invalidURI"), poster);
                errors.add(message);
                emitError(message, e);
            }
        }

        // Process Text Tracks.
        if (!json.isNull(TEXT_TRACKS)) {
            JSONArray textTracks = json.getJSONArray(TEXT_TRACKS);

            List<Pair<Uri, BrightcoveCaptionFormat>> captionSources =
                    new ArrayList<Pair<Uri, BrightcoveCaptionFormat>>();
            for (int i = 0; i < textTracks.length(); i++) {
                JSONObject textTrack = textTracks.getJSONObject(i);
                // Only tracks whose kind is "captions" and that have a src become caption sources;
                // getString throws JSONException if kind is absent, which aborts the whole video.
                if (textTrack.getString(KIND).equals(CAPTIONS) &&
                        !textTrack.isNull(SRC)) {

                    // If mime_type is not present, default to "text/unknown".
                    String mimeType = TEXT_UNKNOWN;
                    if (!textTrack.isNull(MIME_TYPE)) {
                        mimeType = textTrack.getString(MIME_TYPE);
                    }

                    // If srclang is not present, default to "en".
                    String srclang = EN;
                    if (!textTrack.isNull(SRCLANG)) {
                        srclang = textTrack.getString(SRCLANG);
                    }

                    BrightcoveCaptionFormat brightcoveCaptionFormat =
                            BrightcoveCaptionFormat.createCaptionFormat(mimeType, srclang);
                    Pair<Uri, BrightcoveCaptionFormat> caption =
                            Pair.create(Uri.parse(textTrack.getString(SRC)), brightcoveCaptionFormat);
                    captionSources.add(caption);
                }
            }

            // Stored whenever text_tracks is present, even if no track qualified and the list is
            // empty.
            videoProperties.put("captionSources", captionSources);
        }

        // Process Custom Fields
        if (!json.isNull(CUSTOM_FIELDS)) {
            JSONObject customFieldsJSON = json.getJSONObject(CUSTOM_FIELDS);
            Map<String, String> customFields = new HashMap<>();
            // Each custom field value is read as a string; keys are stored under their own names.
            if (customFieldsJSON != null && customFieldsJSON.length() > 0) {
                for (Iterator<?> keys = customFieldsJSON.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    if (key != null) {
                        customFields.put(key, customFieldsJSON.getString(key));
                    }
                }
                // An empty custom_fields object adds no customFields entry at all.
                if (customFields.size() > 0) {
                    videoProperties.put("customFields", customFields);
                }
            }
        }

        // Add the rest of the fields.

        Set<String> skip = new HashSet<>();
        skip.add(ACCOUNT_ID);
        skip.add(CUE_POINTS);
        skip.add(CUSTOM_FIELDS);
        skip.add(DURATION);
        skip.add(ID);
        skip.add(POSTER);
        skip.add(SOURCES);
        skip.add(TEXT_TRACKS);
        parseJSONProperties(json, videoProperties, skip);
        return videoProperties;
    }

    // Produces one SourceCollection per delivery type, e.g. two MP4 sources and one HLS source
    // give two collections, one holding two sources.
    private Set<SourceCollection> buildVideoSourceCollections(final JSONObject json)
            throws JSONException {
        Set<SourceCollection> collections = new HashSet<>();
        Set<Source> sources = buildSourcesFromJSON(json);
        Set<DeliveryType> deliveryTypes = new HashSet<>();

        if (!sources.isEmpty()) {
            HashMap<DeliveryType, Set<Source>> sourcemap = new HashMap<>();
            for (Source source : sources) {
                DeliveryType deliveryType = source.getDeliveryType();

                // Sources are bucketed by delivery type, creating the bucket on first sight.
                Set<Source> sourceSet = sourcemap.get(deliveryType);
                if (sourceSet == null) {
                    sourceSet = new HashSet<>();
                    sourcemap.put(deliveryType, sourceSet);
                }
                sourceSet.add(source);
            }

            for (DeliveryType deliveryType : sourcemap.keySet()) {
                Set<Source> s = sourcemap.get(deliveryType);
                collections.add(new SourceCollection(s, deliveryType));
                deliveryTypes.add(deliveryType);
            }
        }

        return collections;
    }

    private Set<Source> buildSourcesFromJSON(final JSONObject jsonSource) throws JSONException {
        Set<Source> sources = new HashSet<>();

        // optJSONArray gives null when sources is absent or not an array, so the video then has no
        // sources.
        JSONArray sourcesArray = jsonSource.optJSONArray(SOURCES);
        if (sourcesArray != null) {
            for (int i = 0; i < sourcesArray.length(); i++) {
                JSONObject jsonSourceObject = sourcesArray.getJSONObject(i);
                Source source = buildSourceFromJSON(jsonSourceObject);
                if (source != null) {
                    sources.add(source);
                }
            }
        }
        return sources;
    }

    // Returns null to drop a source that has no src, an hbbtv or dvb profile, or a FairPlay key
    // system; callers skip nulls.
    private Source buildSourceFromJSON(final JSONObject json) throws JSONException {
        Source source;
        Map<String, Object> sourceProperties = new HashMap<>();

        if (!json.isNull(SRC)) {
            sourceProperties.put("url", json.getString(SRC));
        } else {
            Log.w(TAG, "Ignoring source without a src: " + json);
            return null;
        }

        // Profiles are matched by string prefix only.
        if (!json.isNull(PROFILES) &&
                (json.getString(PROFILES).startsWith("urn:hbbtv") ||
                        json.getString(PROFILES).startsWith("urn:dvb"))) {
            Log.w(TAG, "Ignoring profiles: " + json.getString(PROFILES));
            return null;
        }

        if (!json.isNull(KEY_SYSTEMS)) {
            JSONObject keySystems = json.getJSONObject(KEY_SYSTEMS);
            Map<String, Object> keySystemMap = new HashMap<>();
            // The key_systems object is flattened into a map just to inspect its key names.
            parseJSONProperties(keySystems, keySystemMap, Collections.<String>emptySet());
            for (Map.Entry<String, Object> entry : keySystemMap.entrySet()) {
                // Any key beginning with com.apple.fps drops the whole source.
                if (entry.getKey().startsWith("com.apple.fps")) {
                    Log.w(TAG, "Ignoring FairPlay source.");
                    return null;
                }
            }
        }

        // Unrecognised containers map to UNKNOWN; with no container key at all, no deliveryType is
        // set here.
        if (!json.isNull(CONTAINER)) {
            String container = json.getString(CONTAINER);
            if (container.equalsIgnoreCase(MP4)) {
                sourceProperties.put("deliveryType", DeliveryType.MP4);
            } else if (container.equalsIgnoreCase(M2TS)) {
                sourceProperties.put("deliveryType", DeliveryType.HLS);
            } else if (container.equalsIgnoreCase(FLV)) {
                sourceProperties.put("deliveryType", DeliveryType.FLV);
            } else if (container.equalsIgnoreCase(WVM)) {
                sourceProperties.put("deliveryType", DeliveryType.WVM);
            } else if (container.equalsIgnoreCase(M4F)) {
                sourceProperties.put("deliveryType", DeliveryType.DASH);
            } else {
                sourceProperties.put("deliveryType", DeliveryType.UNKNOWN);
            }
        }

        // Runs after the container mapping so a matching type wins, e.g. container "mp4" with type
        // "application/dash+xml" ends as DASH; an unrecognised type leaves the container's choice.
        if (!json.isNull(TYPE)) {
            String type = json.getString(TYPE);
            if (type.equalsIgnoreCase(DASH)) {
                sourceProperties.put("deliveryType", DeliveryType.DASH);
            } else if (type.equalsIgnoreCase(HLS_X) ||
                    type.equalsIgnoreCase(HLS_APPLE)) {
                sourceProperties.put("deliveryType", DeliveryType.HLS);
            }
        }

        if (!json.isNull(AVG_BITRATE)) {
            sourceProperties.put("bitRate", json.getInt(AVG_BITRATE));
        }

        // profiles and key_systems are not skipped, so they are also copied into the source
        // properties, key_systems as a nested map.
        Set<String> skip = new HashSet<>(4);
        skip.add(SRC);
        skip.add(CONTAINER);
        skip.add(TYPE);
        skip.add(AVG_BITRATE);
        parseJSONProperties(json, sourceProperties, skip);

        source = new Source(sourceProperties);

        return source;
    }

    // Returns null rather than an empty list when cue_points is absent; entries missing time or
    // type are left out.
    private List<CuePoint> buildVideoCuePoints(final JSONObject json, final EventEmitter eventEmitter)
            throws JSONException {
        List<CuePoint> cuePoints = null;

        if (!json.isNull(CUE_POINTS)) {
            cuePoints = new ArrayList<>();
            JSONArray cuePointsArray = json.getJSONArray(CUE_POINTS);
            for (int i = 0; i < cuePointsArray.length(); i++) {
                JSONObject cuePointJSON = cuePointsArray.getJSONObject(i);
                CuePoint cuePoint = buildCuePointFromJSON(cuePointJSON, eventEmitter);
                if (cuePoint != null) {
                    cuePoints.add(cuePoint);
                }
            }
        }
        return cuePoints;
    }

    private CuePoint buildCuePointFromJSON(final JSONObject json, final EventEmitter eventEmitter)
            throws JSONException {
        CuePoint cuePoint;
        String type;
        int time;

        // Missing time or type is only recorded in errors; unlike the poster case, no error event
        // is emitted.
        if (json.isNull(TIME)) {
            String message = String.format(ErrorUtil.getMessage("missingCuePointProperty"), TIME);
            errors.add(message);
            return null;
        }

        if (json.isNull(TYPE)) {
            String message = String.format(ErrorUtil.getMessage("missingCuePointProperty"), TYPE);
            errors.add(message);
            return null;
        }

        time = 0;
        type = null;

        Map<String, Object> cuePointProperties = new HashMap<>();

        for (Iterator<?> keys = json.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            if (key.equals(TIME)) {
                // Seconds to milliseconds.
                time = (int) (1000 * json.getDouble(TIME));
            } else if (key.equals(TYPE)) {
                type = json.getString(TYPE);
            } else {
                // Stored as strings first; parseJSONProperties below then replaces each non-null
                // one with its parsed value, so only null-valued keys keep the string form.
                cuePointProperties.put(key, json.get(key).toString());
            }
        }

        Set<String> skip = new HashSet<>(2);
        skip.add(TIME);
        skip.add(TYPE);
        parseJSONProperties(json, cuePointProperties, skip);

        cuePoint = new CuePoint(time, type, cuePointProperties);

        return cuePoint;
    }

    // Copies every key that is non-empty, non-null and not in skip, converting nested values, and
    // overwrites any entry already in the map under the same key.
    protected void parseJSONProperties(final JSONObject json, final Map<String, Object> properties,
                                       final Set<String> skip) throws JSONException {
        for (Iterator<?> keys = json.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            if (!StringUtil.isEmpty(key) && !json.isNull(key) && !skip.contains(key)) {
                Object value = json.get(key);
                value = parseObject(value);
                properties.put(key, value);
            }
        }
    }

    // Turns a JSONObject into a Map and a JSONArray into a List recursively; other values are
    // returned unchanged.
    private Object parseObject(final Object object) throws JSONException {
        Object parsed = object;

        // json.get() won't only return Strings, Numbers, etc., but JSONObjects too
        if (object instanceof JSONObject) {
            // Recursively parse properties of the JSONObject.
            Map<String, Object> props = new HashMap<>();
            parseJSONProperties((JSONObject) object, props, Collections.<String>emptySet());
            parsed = props;

        } else if (object instanceof JSONArray) {
            JSONArray array = (JSONArray) object;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Array elements are converted but never filtered, so null elements stay in the
                // list, unlike null-valued object keys, which are dropped.
                Object item = parseObject(array.get(i));
                list.add(item);
            }
            parsed = list;
        }

        return parsed;
    }

    // The emitted message appends the exception's message, e.g. "Not a valid JSON Response: "
    // followed by e.getMessage(); e must not be null.
    protected void emitError(final String message, final Exception e) {
        Log.e(TAG, message, e);

        Map<String, Object> errorProperties = new HashMap<>();
        errorProperties.put("message", message + ": " + e.getMessage());
        eventEmitter.emit("error", errorProperties);
    }
}
