/*
 * Builds the ExoPlayer track renderers for an HLS stream. buildRenderers creates an
 * AsyncRendererBuilder, which downloads the playlist once and delivers it on the display
 * component's main looper. onSingleManifest then builds video, audio, text and ID3 renderers and
 * hands them to the callback. All renderers share one load control, one bandwidth meter and one
 * timestamp adjuster provider. cancel sets a flag in the pending builder, so a playlist result
 * that arrives afterwards is dropped instead of reaching the callback.
 */
package com.brightcove.player.render;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.HlsTrackSelector;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.hls.Variant;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link ExoPlayerVideoDisplayComponent.RendererBuilder} for HLS.
 */
public class HLSRendererBuilder implements ExoPlayerVideoDisplayComponent.RendererBuilder {

    private static final String TAG = HLSRendererBuilder.class.getSimpleName();

    /**
     * Allocation unit for the shared allocator: 64 * 1024 = 65,536 bytes.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Buffer budget per audio or video sample source is 256 * 65,536 = 16,777,216 bytes (16 MiB).
     */
    private static final int BUFFER_SEGMENTS = 256;
    /**
     * Subtitles need far less buffering: 2 * 65,536 = 131,072 bytes (128 KiB).
     */
    private static final int TEXT_BUFFER_SEGMENTS = 2;

    private final Context context;
    private final String userAgent;
    private final String url;
    /**
     * May be null, and every use checks for that; each entry becomes an HTTP request property on
     * the playlist and segment requests.
     */
    private final Map<String, String> headers;
    /**
     * The builder from the latest buildRenderers call, kept so cancel can reach it; it is null
     * before the first build and after cancel.
     */
    private AsyncRendererBuilder asyncRendererBuilder;

    /**
     * Only stores its arguments; no network work starts until buildRenderers.
     */
    public HLSRendererBuilder(Context context, String userAgent, String url, Map<String, String> headers) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public void buildRenderers(ExoPlayerVideoDisplayComponent exoPlayerVideoDisplayComponent,
            ExoPlayerVideoDisplayComponent.RendererBuilderCallback callback) {
        // A new builder is made for each call, so each build gets its own fetcher and its own
        // cancel flag.
        asyncRendererBuilder = new AsyncRendererBuilder(context, userAgent, url, headers, exoPlayerVideoDisplayComponent,
            callback);
        asyncRendererBuilder.init();
    }

    @Override
    public void cancel() {
        // The null check makes cancel a no-op before any build or when called a second time;
        // clearing the field drops the reference to the canceled builder.
        if (asyncRendererBuilder != null) {
            asyncRendererBuilder.cancel();
            asyncRendererBuilder = null;
        }
    }

    /**
     * Helper class for handling building renderer.
     *
     */
    private static final class AsyncRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist> {

        private final Context context;
        private final String userAgent;
        private final String url;
        private final Map<String, String> headers;
        private final ExoPlayerVideoDisplayComponent exoPlayerVideoDisplayComponent;
        private final ExoPlayerVideoDisplayComponent.RendererBuilderCallback callback;
        /**
         * Set up in the constructor but started only by init, so building this object costs no
         * network traffic.
         */
        private final ManifestFetcher<HlsPlaylist> playlistFetcher;

        /**
         * Checked first in both fetcher callbacks, so neither renderers nor errors reach the
         * callback once cancel has run.
         */
        private boolean canceled;

        public AsyncRendererBuilder(Context context, String userAgent, String url, Map<String, String> headers,
                ExoPlayerVideoDisplayComponent exoPlayerVideoDisplayComponent,
                ExoPlayerVideoDisplayComponent.RendererBuilderCallback callback) {
            this.url = url;
            this.context = context;
            this.userAgent = userAgent;
            this.headers = headers;
            this.exoPlayerVideoDisplayComponent = exoPlayerVideoDisplayComponent;
            this.callback = callback;

            // The playlist request gets no bandwidth meter, so the manifest download does not
            // affect bitrate estimates; 8000 ms connect and read timeouts, and cross-protocol
            // redirects are off.
            DefaultHttpDataSource manifestHttpDataSource = new DefaultHttpDataSource(userAgent, null, null, 8000, 8000,
                false);

            if (headers != null) {
                for(Map.Entry<String, String> entry : headers.entrySet()) {
                    manifestHttpDataSource.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            HlsPlaylistParser parser = new HlsPlaylistParser();

            // DefaultUriDataSource sends http(s) URIs through the configured HTTP source and
            // handles local schemes itself.
            playlistFetcher = new ManifestFetcher<HlsPlaylist>(url, new DefaultUriDataSource(context, null,
                manifestHttpDataSource), parser);
        }

        public void init() {
            // One-shot load whose result comes back on the main handler's looper, through
            // onSingleManifest or onSingleManifestError.
            playlistFetcher.singleLoad(exoPlayerVideoDisplayComponent.getMainHandler().getLooper(), this);
        }

        public void cancel() {
            // The download keeps running; only its result is ignored.
            canceled = true;
        }

        @Override
        public void onSingleManifest(HlsPlaylist manifest) {
            if (canceled) {
                return;
            }

            Handler mainHandler = exoPlayerVideoDisplayComponent.getMainHandler();
            // One load control for every sample source built below, so video, audio and subtitle
            // buffering draw on the same allocator.
            LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));

            BandwidthMeter bandwidthMeter = exoPlayerVideoDisplayComponent.getBandwidthMeter();

            // Timestamp adjuster provider shared by all HLS chunk sources:
            PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

            // Instantiate default bandwidth meter if not provided by Video Display Component:
            if (bandwidthMeter == null) {
                // The default meter reports its estimates to the display component through the
                // main handler.
                bandwidthMeter = new DefaultBandwidthMeter(mainHandler, exoPlayerVideoDisplayComponent);
            }

            // Build the video renderer:
            DataSource dataSource;
            // Unlike the playlist source, this one feeds the bandwidth meter, so segment downloads
            // drive the estimates used to switch variants.
            DefaultHttpDataSource httpDataSource = new DefaultHttpDataSource(userAgent, null, bandwidthMeter, 8000,
                    8000, false);

            if (headers != null) {
                for(Map.Entry<String, String> entry : headers.entrySet()) {
                    httpDataSource.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            dataSource = new DefaultUriDataSource(context, bandwidthMeter, httpDataSource);


            HlsTrackSelector trackSelector;
            // A positive value caps variant selection; zero or a negative value falls through to
            // the default selector.
            int peakBitrate = exoPlayerVideoDisplayComponent.getPeakBitrate();

            // Set the maximum bit rate if it was specified by the user:
            if (peakBitrate > 0) {
                trackSelector = new HLSPeakBitrateTrackSelector(context, peakBitrate);
            }

            // Or use the default track selector:
            else {
                trackSelector = DefaultHlsTrackSelector.newDefaultInstance(context);
            }

            // Splice mode with the component's switch-up and switch-down buffer thresholds; the
            // trailing 0 tags this source's events, while the audio sources use 1 and the subtitle
            // sample source uses 2.
            HlsChunkSource videoChunkSource = new HlsChunkSource(true, dataSource, url,
                    manifest, trackSelector, bandwidthMeter,
                    timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE,
                    exoPlayerVideoDisplayComponent.getMinBufferDurationToSwitchUp(),
                    exoPlayerVideoDisplayComponent.getMaxBufferDurationToSwitchDown(),
                    mainHandler, exoPlayerVideoDisplayComponent, 0);

            // Gives the display component access to the video chunk source.
            exoPlayerVideoDisplayComponent.setHlsChunkSource(videoChunkSource);

            // This sample source also feeds the muxed-audio, ID3 and EIA-608 renderers below, so
            // all of them read from the same downloaded segments.
            HlsSampleSource hlsSampleSource = new HlsSampleSource(videoChunkSource, loadControl,
                    BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, exoPlayerVideoDisplayComponent, 0);

            // Scale-to-fit scaling, 5000 ms allowed joining time, and dropped frames reported in
            // batches of 50.
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, hlsSampleSource,
                    MediaCodecSelector.DEFAULT, MediaCodecVideoTrackRenderer.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000,
                    mainHandler, exoPlayerVideoDisplayComponent, 50);

            // Build the audio renderer:
            DataSource audioDataSource = null;

            MediaCodecAudioTrackRenderer audioRenderer = null;
            SampleSource[] audioSampleSources = null;

            boolean isHlsMasterPlaylist = manifest instanceof HlsMasterPlaylist;
            // True only for a master playlist that lists alternate audio; a media playlist or an
            // empty audio list takes the single-source branch.
            boolean hasAudios = isHlsMasterPlaylist && !((HlsMasterPlaylist) manifest).audios.isEmpty();

            // If this is Master playlist and has alternate audio, then we will use it:
            if (hasAudios) {
                HlsMasterPlaylist hlsMasterPlaylist = (HlsMasterPlaylist) manifest;
                // One slot per audio rendition; each loop pass fills exactly one slot through one
                // of the two branches, so no slot stays null.
                audioSampleSources = new SampleSource[hlsMasterPlaylist.audios.size()];
                int sourceIndex = 0;
                List<String> audioTracks = new ArrayList<String>();
                String defaultTrack = null;

                // Create sample source for every alternate audio group found in the
                // Master Playlist:
                for (Variant audioVariant : hlsMasterPlaylist.audios) {
                    // A rendition with its own URL gets a separate download pipeline; a null URL
                    // means its audio travels inside the video segments.
                    if (audioVariant.url != null) {
                        // A fresh HTTP source per rendition, with the same user agent, meter,
                        // timeouts and headers as the video source.
                        httpDataSource = new DefaultHttpDataSource(userAgent, null, bandwidthMeter, 8000, 8000, false);

                        // Set some headers:
                        if (headers != null) {
                            for(Map.Entry<String, String> entry : headers.entrySet()) {
                                httpDataSource.setRequestProperty(entry.getKey(), entry.getValue());
                            }
                        }

                        audioDataSource = new DefaultUriDataSource(context, bandwidthMeter, httpDataSource);
                        List<Variant> audioVariants = new ArrayList<Variant>();
                        audioVariants.add(audioVariant);

                        // The one rendition is wrapped as the only variant of a synthetic master
                        // playlist, with empty lists for the other categories, so the chunk source
                        // treats it like a one-variant stream.
                        HlsMasterPlaylist audioMasterPlaylist = new HlsMasterPlaylist(url, audioVariants,
                            new ArrayList<Variant>(), new ArrayList<Variant>(), new ArrayList<Variant>(),
                            new ArrayList<Variant>(), null, null);

                        // Audio segments use the default selector rather than the peak-bitrate
                        // cap, and they share the timestamp adjuster provider so audio and video
                        // timestamps line up.
                        HlsChunkSource audioChunkSource = new HlsChunkSource(true, audioDataSource, audioVariant.url,
                                audioMasterPlaylist, DefaultHlsTrackSelector.newDefaultInstance(context),
                                bandwidthMeter, timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE,
                                exoPlayerVideoDisplayComponent.getMinBufferDurationToSwitchUp(),
                                exoPlayerVideoDisplayComponent.getMaxBufferDurationToSwitchDown(),
                                mainHandler, exoPlayerVideoDisplayComponent, 1);

                        audioSampleSources[sourceIndex++] = new HlsSampleSource(audioChunkSource, loadControl,
                            BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, exoPlayerVideoDisplayComponent, 1);
                    }

                    // If the audio group is multiplexed, then we use the audio sample source built for video:
                    else {
                        // Reusing the video sample source avoids a second download of the same
                        // segments.
                        audioSampleSources[sourceIndex++] = hlsSampleSource;
                    }

                    // Collect the audio track name:
                    audioTracks.add(audioVariant.getFormat().id);

                    // Remember the default audio track:
                    if (audioVariant.isDefault()) {
                        // When several renditions are marked default, the last one in playlist
                        // order wins.
                        defaultTrack = audioVariant.getFormat().id;
                    }
                }

                // Instantiate the array of audio sample sources into audio renderer:
                audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSources, MediaCodecSelector.DEFAULT, null,
                    true, mainHandler, exoPlayerVideoDisplayComponent, AudioCapabilities.getCapabilities(context),
                    AudioManager.STREAM_MUSIC);

                // Emit the list of audio tracks:
                Map<String, Object> properties = new HashMap<String, Object>();
                // The ids follow playlist order, which matches the slots in audioSampleSources;
                // with renditions "en" then "fr", tracks is ["en","fr"] and slot 1 holds the "fr"
                // source.
                properties.put("tracks", audioTracks);
                // The "track" key is left out when no rendition is marked default.
                if (defaultTrack != null) {
                    properties.put("track", defaultTrack);
                }
                // The event is emitted only in this branch; streams without alternate audio emit
                // no audioTracks event.
                exoPlayerVideoDisplayComponent.getEventEmitter().emit("audioTracks", properties);
            }

            // Instantiate audio renderer using the sample source built for video:
            else {
                // The renderer reads audio from the video sample source, for media playlists and
                // for master playlists without alternate audio.
                audioRenderer = new MediaCodecAudioTrackRenderer(new SampleSource[] { hlsSampleSource },
                    MediaCodecSelector.DEFAULT, null, true, mainHandler, exoPlayerVideoDisplayComponent,
                    AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
            }

            // Build the ID3 metadata renderer:
            MetadataTrackRenderer<List<Id3Frame>> id3Renderer = new MetadataTrackRenderer<List<Id3Frame>>(hlsSampleSource,
                    new Id3Parser(), exoPlayerVideoDisplayComponent, mainHandler.getLooper());

            // Determine if subtitles are muxed with video/audio, or in WebVTT:
            boolean useWebvtt = (manifest instanceof HlsMasterPlaylist) ? !((HlsMasterPlaylist) manifest).subtitles.isEmpty() : false;

            // Build a sample source for subtitles exposed as a separate rendition:
            TrackRenderer textRenderer;

            if (useWebvtt) {
                // Built from the user agent alone, so the header map does not reach subtitle
                // requests and no custom HTTP source is involved.
                DataSource webvttDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

                // The subtitle selector picks from the master playlist's subtitle renditions; this
                // shorter constructor has no event handler or listener.
                HlsChunkSource webvttChunkSource = new HlsChunkSource(false, webvttDataSource, url,
                        manifest, DefaultHlsTrackSelector.newSubtitleInstance(), bandwidthMeter,
                        timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);

                // Uses the 128 KiB text budget from the shared load control and tags its events
                // with 2.
                HlsSampleSource textHlsSampleSource = new HlsSampleSource(webvttChunkSource, loadControl,
                        TEXT_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, exoPlayerVideoDisplayComponent, 2);

                textRenderer = new TextTrackRenderer(new SampleSource[] { textHlsSampleSource },
                    exoPlayerVideoDisplayComponent, mainHandler.getLooper());
            }

            // Otherwise just build the renderer for the embedded 608 captions:
            else {
                // EIA-608 captions are extracted from the main video sample source.
                textRenderer = new Eia608TrackRenderer(hlsSampleSource, exoPlayerVideoDisplayComponent, mainHandler.getLooper());
            }

            // Invoke the callback (video, audio, text, metadata):
            TrackRenderer[] renderers = new TrackRenderer[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;
            renderers[3] = id3Renderer;

            // The meter passed on is either the component's own or the default one created above.
            callback.onRenderers(renderers, bandwidthMeter);
        }

        @Override
        public void onSingleManifestError(IOException e) {
            if (canceled) {
                return;
            }

            // Playlist load failures are passed on unchanged unless the build was canceled.
            callback.onRenderersError(e);
        }
    }

}
