// The stand-in server's grow endpoints: marketing posters, video templates and the videos made
// from them, and the files the app uploads (seed-grow.json).
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GrowRoutes implements StubServer.Routes {
    private static final int PAGE_SIZE = 10;
    private static final Pattern POSTER = Pattern.compile("grow/posters/(\\d+)");
    private static final Pattern TEMPLATE_FORM = Pattern.compile("grow/videos/templates/(\\d+)/form");
    private static final Pattern VIDEO = Pattern.compile("grow/videos/([\\w-]+)");
    private static final Pattern FILE = Pattern.compile("files/(\\d+)");

    private final StubServer server;

    GrowRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-grow.json");
        // the seed's videos name their files on this server
        for (JsonElement video : store().getAsJsonArray("videos")) {
            video.getAsJsonObject().addProperty("videoUrl", server.url() + "api/" + video.getAsJsonObject().get("videoUrl").getAsString());
        }
    }

    private JsonObject store() {
        return server.store();
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher poster = POSTER.matcher(call.path);
        Matcher templateForm = TEMPLATE_FORM.matcher(call.path);
        Matcher video = VIDEO.matcher(call.path);
        Matcher file = FILE.matcher(call.path);
        if (call.is("GET", "grow/posters")) {
            call.user();
            return posters(Integer.parseInt(call.query.getOrDefault("categoryId", "-1")));
        } else if (call.method.equals("GET") && poster.matches()) {
            call.user();
            return StubServer.wrap("poster", find("posters", "id", poster.group(1), "Poster not found"));
        } else if (call.method.equals("GET") && templateForm.matches()) {
            call.user();
            JsonObject template = find("videoTemplates", "templateId", templateForm.group(1), "Template not found");
            JsonObject form = template.getAsJsonObject("form").deepCopy();
            form.add("templateId", template.get("templateId"));
            return StubServer.wrap("videoTemplateFormModel", form);
        } else if (call.is("POST", "grow/videos")) {
            return createVideo(tutor(call), call.body);
        } else if (call.is("GET", "grow/videos")) {
            return videos(tutor(call), call.query);
        } else if (call.method.equals("DELETE") && video.matches()) {
            JsonObject user = tutor(call);
            JsonObject found = find("videos", "videoId", video.group(1), "Video not found");
            if (!found.get("tutorId").equals(user.get("id"))) {
                throw new StubServer.ApiError(403, "This video is not yours");
            }
            store().getAsJsonArray("videos").remove(found);
            return StubServer.message("Video deleted");
        } else if (call.method.equals("GET") && file.matches()) {
            return find("files", "id", file.group(1), "File not found");
        }
        return null;
    }

    private JsonObject tutor(StubServer.Call call) throws StubServer.ApiError {
        JsonObject user = call.user();
        if (user.get("type").getAsInt() != 1) {
            throw new StubServer.ApiError(403, "Only tutors can make marketing videos");
        }
        return user;
    }

    private JsonObject find(String list, String key, String value, String notFound) throws StubServer.ApiError {
        for (JsonElement element : store().getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, notFound);
    }

    /**
     * A category's posters, or all of them for -1.
     */
    private JsonElement posters(int categoryId) {
        JsonArray posters = new JsonArray();
        for (JsonElement element : store().getAsJsonArray("posters")) {
            if (categoryId == -1 || element.getAsJsonObject().get("categoryId").getAsInt() == categoryId) {
                posters.add(element.deepCopy());
            }
        }
        return StubServer.wrap("posters", posters);
    }

    /**
     * Makes the video of a template from the form's values: every variable of the template needs
     * one. The video file holds the template and the values it was made from.
     */
    private JsonElement createVideo(JsonObject user, JsonObject body) throws StubServer.ApiError {
        if (!body.has("templateId") || !body.has("variables")) {
            throw new StubServer.ApiError(400, "A template and its values are required");
        }
        JsonObject template = find("videoTemplates", "templateId", body.get("templateId").getAsString(), "Template not found");
        JsonObject values = body.getAsJsonObject("variables");
        for (String name : variableNames(template.getAsJsonObject("form"))) {
            if (!values.has(name) || values.get(name).getAsString().trim().isEmpty()) {
                throw new StubServer.ApiError(400, "A value for " + name + " is required");
            }
        }
        int number = store().get("nextVideoNumber").getAsInt();
        store().addProperty("nextVideoNumber", number + 1);
        JsonObject video = new JsonObject();
        video.addProperty("videoId", "video-" + number);
        video.addProperty("videoTitle", template.get("title").getAsString() + " " + number);
        video.addProperty("videoUrl", saveFile("video-" + number + ".mp4", body.toString().getBytes(StandardCharsets.UTF_8)));
        video.addProperty("shareText", "Watch our new video: " + template.get("title").getAsString());
        video.add("categoryType", template.get("category"));
        video.add("courseId", store().getAsJsonObject("organization").get("id"));
        video.add("tutorId", user.get("id"));
        video.add("values", values.deepCopy());
        store().getAsJsonArray("videos").add(video);
        JsonObject response = StubServer.message("Your video is being made");
        response.add("data", StubServer.wrap("videoId", video.get("videoId")));
        return response;
    }

    private static java.util.List<String> variableNames(JsonObject form) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (JsonElement variable : form.getAsJsonArray("variables")) {
            names.add(variable.getAsJsonObject().get("variableName").getAsString());
        }
        for (JsonElement scene : form.getAsJsonArray("scenes")) {
            for (JsonElement element : scene.getAsJsonObject().getAsJsonArray("sceneElements")) {
                names.add(element.getAsJsonObject().get("variableName").getAsString());
            }
        }
        return names;
    }

    /**
     * The tutor's videos for the course, newest first, a page at a time.
     */
    private JsonElement videos(JsonObject user, Map<String, String> query) {
        int courseId = Integer.parseInt(query.getOrDefault("courseId", "-1"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonArray mine = new JsonArray();
        JsonArray all = store().getAsJsonArray("videos");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject video = all.get(i).getAsJsonObject();
            if (video.get("tutorId").equals(user.get("id")) && video.get("courseId").getAsInt() == courseId) {
                mine.add(video);
            }
        }
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
            pageItems.add(mine.get(i).deepCopy());
        }
        JsonObject list = new JsonObject();
        list.add("myVideosList", pageItems);
        list.addProperty("hasNextPage", page * PAGE_SIZE < mine.size());
        return StubServer.wrap("list", list);
    }

    /**
     * Keeps the file and gives the address it can be fetched from.
     */
    private String saveFile(String name, byte[] content) {
        JsonArray files = store().getAsJsonArray("files");
        int id = files.size() + 1;
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("name", name);
        file.addProperty("content", Base64.getEncoder().encodeToString(content));
        files.add(file);
        return server.url() + "api/files/" + id;
    }
}
