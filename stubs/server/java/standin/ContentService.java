// The content service (prefix /ds): a stand-in for the app's content server. It reads a content
// folder on each request and answers the feeds the data layer asks for, in the feed format its
// parsers read:
//   profile.json              {"MetaData":[{"Key","Value"}…]}          GET /ds/v1/profile/
//   sections.json             [{"Id","Name","ParentId","Path",…}…]     GET /ds/v1/sections/
//   items/*.json              one content item each ({"Id","Type","Title","MetaData",…}); its
//                             "Section" {"Path"} names its section, its "Taxonomy" its topics
//   photos/*                  image files                              GET /ds/photos/<file>[/…]
// Feeds built from the items (newest DisplayTime first, "types" filters by Type):
//   GET /ds/v1/content/?section_id=N&index=&count=[&include_layout=true]
//                             {"TotalCount","Items":[page],"Layout":[all]} of the section's items
//   GET /ds/v1/content/<id>/  the item itself
//   GET /ds/v1/following/?topic_ids=a,b&count=  [{"TopicId","TotalCount","Layout","Items"}…]
//   GET /ds/v1/search/?query=words&count=       {"TotalCount","Items"} whose title, description
//                             or body holds every word
// While the system property standin.content names a folder (a test's own content), it is read
// instead of the folder given.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ContentService implements HttpHandler {
    private final File folder;

    ContentService(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/ds".length());
            Map<String, String> query = SsorService.parseForm(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/photos/")) {
                File photo = new File(folder(), "photos/" + path.split("/")[2]);
                SsorService.send(exchange, photo.isFile() ? 200 : 404, "image/png", photo.isFile() ? Files.readAllBytes(photo.toPath()) : new byte[0]);
                return;
            }
            JsonElement answer = answer(path.split("/"), query);
            if (answer == null) {
                SsorService.send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                SsorService.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            SsorService.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** path is "/v1/<feed>/[<id>/]" split on "/"; null when nothing answers it. */
    private JsonElement answer(String[] path, Map<String, String> query) throws IOException {
        if (path.length < 3 || !path[1].equals("v1")) {
            return null;
        }
        switch (path[2]) {
            case "profile":
                return read("profile.json");
            case "sections":
                return read("sections.json");
            case "content":
                if (path.length > 3) {
                    for (JsonObject item : items()) {
                        if (item.get("Id").getAsString().equals(path[3])) {
                            return item;
                        }
                    }
                    return null;
                }
                return sectionFeed(query);
            case "following":
                JsonArray topics = new JsonArray();
                for (String topicId : query.getOrDefault("topic_ids", "").split(",")) {
                    List<JsonObject> matches = new ArrayList<>();
                    for (JsonObject item : ofTypes(items(), query)) {
                        if (hasTopic(item, topicId)) {
                            matches.add(item);
                        }
                    }
                    JsonObject topic = feed(matches, 0, intParam(query, "count"), true);
                    topic.addProperty("TopicId", topicId);
                    topics.add(topic);
                }
                return topics;
            case "search":
                List<JsonObject> found = new ArrayList<>();
                String[] words = query.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
                for (JsonObject item : ofTypes(items(), query)) {
                    String text = (string(item, "Title") + " " + string(item, "Description") + " "
                            + metaData(item, "Body")).toLowerCase(Locale.ROOT);
                    if (Arrays.stream(words).allMatch(text::contains)) {
                        found.add(item);
                    }
                }
                return feed(found, 0, intParam(query, "count"), false);
            default:
                return null;
        }
    }

    /** The items of the section whose Id is section_id: those whose Section.Path is its Path. */
    private JsonElement sectionFeed(Map<String, String> query) throws IOException {
        String sectionPath = null;
        for (JsonElement section : read("sections.json").getAsJsonArray()) {
            if (section.getAsJsonObject().get("Id").getAsString().equals(query.get("section_id"))) {
                sectionPath = string(section.getAsJsonObject(), "Path");
            }
        }
        if (sectionPath == null) {
            return null;
        }
        List<JsonObject> inSection = new ArrayList<>();
        for (JsonObject item : ofTypes(items(), query)) {
            JsonElement section = item.get("Section");
            if (section != null && sectionPath.equals(string(section.getAsJsonObject(), "Path"))) {
                inSection.add(item);
            }
        }
        return feed(inSection, intParam(query, "index"), intParam(query, "count"),
                "true".equals(query.get("include_layout")));
    }

    /** {"TotalCount", "Items": count items from index (all when count is 0), "Layout": every item}. */
    private static JsonObject feed(List<JsonObject> items, int index, int count, boolean withLayout) {
        JsonObject feed = new JsonObject();
        feed.addProperty("TotalCount", items.size());
        JsonArray page = new JsonArray();
        int end = count > 0 ? Math.min(items.size(), index + count) : items.size();
        for (int i = Math.max(0, index); i < end; i++) {
            page.add(items.get(i));
        }
        feed.add("Items", page);
        if (withLayout) {
            JsonArray layout = new JsonArray();
            for (JsonObject item : items) {
                JsonObject entry = new JsonObject();
                entry.addProperty("Id", string(item, "Id"));
                entry.addProperty("Type", string(item, "Type"));
                entry.addProperty("LastModifiedTime", metaData(item, "LastModifiedTime"));
                JsonArray overrides = new JsonArray();
                for (String key : new String[] {"Title", "Description"}) {
                    JsonObject override = new JsonObject();
                    override.addProperty("Key", key);
                    override.addProperty("Value", string(item, key));
                    overrides.add(override);
                }
                entry.add("Overrides", overrides);
                layout.add(entry);
            }
            feed.add("Layout", layout);
        }
        return feed;
    }

    /** Every item file, newest DisplayTime first. */
    private List<JsonObject> items() throws IOException {
        List<JsonObject> items = new ArrayList<>();
        File[] files = new File(folder(), "items").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            items.add(read("items/" + file.getName()).getAsJsonObject());
        }
        items.sort((a, b) -> string(b, "DisplayTime").compareTo(string(a, "DisplayTime")));
        return items;
    }

    private static List<JsonObject> ofTypes(List<JsonObject> items, Map<String, String> query) {
        if (!query.containsKey("types")) {
            return items;
        }
        List<String> types = Arrays.asList(query.get("types").toLowerCase(Locale.ROOT).split(","));
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject item : items) {
            if (types.contains(string(item, "Type").toLowerCase(Locale.ROOT))) {
                kept.add(item);
            }
        }
        return kept;
    }

    private static boolean hasTopic(JsonObject item, String topicId) {
        JsonElement taxonomy = item.get("Taxonomy");
        if (taxonomy == null) {
            return false;
        }
        for (Map.Entry<String, JsonElement> type : taxonomy.getAsJsonObject().entrySet()) {
            for (JsonElement topic : type.getValue().getAsJsonArray()) {
                if (topicId.equals(string(topic.getAsJsonObject(), "Id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String metaData(JsonObject item, String key) {
        JsonElement metaData = item.get("MetaData");
        if (metaData != null) {
            for (JsonElement entry : metaData.getAsJsonArray()) {
                if (key.equals(string(entry.getAsJsonObject(), "Key"))) {
                    return string(entry.getAsJsonObject(), "Value");
                }
            }
        }
        return "";
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int intParam(Map<String, String> query, String name) {
        try {
            return Integer.parseInt(query.getOrDefault(name, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(folder(), name).toPath()), StandardCharsets.UTF_8));
    }

    private File folder() {
        return new File(System.getProperty("standin.content", folder.getPath()));
    }

}
