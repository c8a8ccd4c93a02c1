package com.brightcove.player.edge;

import static org.junit.Assert.assertEquals;

import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

// The rules by which EdgeTask turns the playback service's JSON into a Video.
@RunWith(RobolectricTestRunner.class)
public class EdgeTaskTest {

    @Test
    public void videoKeepsItsWellFormedCuePointsAndGroupsItsSourcesByDeliveryType() throws Exception {
        EdgeTask task = new EdgeTask(new EventEmitterImpl(), "http://127.0.0.1/", null, null, "policy") {
        };
        Video video = task.buildVideoFromJSON(new JSONObject("{\"id\": \"1\", \"cue_points\": ["
                + "{\"time\": 1.5, \"type\": \"AD\"}, {\"type\": \"AD\"}, {\"time\": 3}],"
                + "\"sources\": [{\"src\": \"a.mp4\", \"container\": \"MP4\"},"
                // a recognised MIME type wins over the container
                + "{\"src\": \"a.m3u8\", \"container\": \"MP4\", \"type\": \"application/x-mpegURL\"},"
                + "{\"container\": \"MP4\"}]}"));

        // Cue points without a time or a type are left out (with an error each), not kept as null.
        assertEquals(1, video.getCuePoints().size());
        assertEquals(1500, video.getCuePoints().get(0).getPosition());
        assertEquals(2, task.errors.size());
        Set<DeliveryType> types = new HashSet<>();
        for (SourceCollection collection : video.getSourceCollections()) {
            assertEquals(1, collection.getSources().size());
            types.add(collection.getDeliveryType());
        }
        assertEquals(Set.of(DeliveryType.MP4, DeliveryType.HLS), types);
    }
}
