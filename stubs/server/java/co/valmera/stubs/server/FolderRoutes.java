// Part of the stand-in for the app's backend (see StubServer): study-material folders with their
// files (a folder's tutor adds, removes and deletes), and file uploads, kept as given.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * route handles uploads, folder tags, folders and their attachments itself and passes every other
 * call to studyMaterial, which returns null for a path it doesn't know. Folders, uploads, tags,
 * level files and links are arrays in the server's shared store, changed in place; serveUpload
 * reads the uploads while holding the server's lock. An upload keeps its base64 content, which is
 * removed from the copy placed in a folder or at a level and from the answer to the upload. Owner
 * checks compare the user's tutorId with the item's or its folder's ownerId. Study-material pages
 * hold 20 items, with folders ahead of files.
 */
class FolderRoutes implements StubServer.Routes {
    private static final Pattern FOLDER = Pattern.compile("folders/(\\d+)");
    private static final Pattern UPLOAD = Pattern.compile("/uploads/(\\d+)/.*");
    private static final Pattern ATTACHMENTS = Pattern.compile("folders/(\\d+)/attachments(?:/(\\d+))?");

    private final StubServer server;

    FolderRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-folders.json");
        server.seed("seed-freeres.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher folder = FOLDER.matcher(call.path);
        Matcher attachments = ATTACHMENTS.matcher(call.path);
        if (call.is("POST", "attachments/upload")) {
            return upload(call.user(), call.body);
        } else if (call.is("GET", "folders/tags")) {
            call.user();
            return StubServer.wrap("data", server.store().getAsJsonArray("folderTags"));
        } else if (call.is("POST", "folders")) {
            return create(call.user(), call.body);
        } else if (folder.matches() && call.method.equals("PUT")) {
            JsonObject found = folder(Integer.parseInt(folder.group(1)));
            requireOwner(call.user(), found);
            String name = name(call.body);
            requireUniqueName(found.get("ownerId"), found.get("parentId"), name, found);
            found.addProperty("name", name);
            if (call.body.has("tagIds")) {
                found.add("tags", tags(StubServer.string(call.body, "tagIds")));
            }
            return StubServer.message("Folder updated");
        } else if (folder.matches()) {
            JsonObject user = call.user();
            JsonObject found = folder(Integer.parseInt(folder.group(1)));
            if (call.method.equals("GET")) {
                JsonObject detail = found.deepCopy();
                detail.remove("ownerId");
                return StubServer.wrap("data", detail);
            } else if (call.method.equals("DELETE")) {
                requireOwner(user, found);
                server.store().getAsJsonArray("folders").remove(found);
                return StubServer.message("Folder deleted");
            }
        } else if (attachments.matches()) {
            JsonObject found = folder(Integer.parseInt(attachments.group(1)));
            requireOwner(call.user(), found);
            JsonArray files = found.getAsJsonArray("attachments");
            if (call.method.equals("POST") && attachments.group(2) == null) {
                JsonObject file = file(call.body.get("attachmentId").getAsInt());
                if (files.size() >= 100) {
                    throw new StubServer.ApiError(400, "A folder holds at most 100 files");
                }
                JsonObject entry = file.deepCopy();
                entry.remove("content");
                files.add(entry);
                return StubServer.message("File added");
            } else if (call.method.equals("DELETE") && attachments.group(2) != null) {
                int id = Integer.parseInt(attachments.group(2));
                for (JsonElement element : files) {
                    if (element.getAsJsonObject().get("id").getAsInt() == id) {
                        files.remove(element);
                        return StubServer.message("File removed");
                    }
                }
                throw new StubServer.ApiError(404, "File not in this folder");
            }
        }
        return studyMaterial(call);
    }

    private JsonObject folder(int id) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("folders")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Folder not found");
    }

    private static void requireOwner(JsonObject user, JsonObject folder) throws StubServer.ApiError {
        if (!user.has("tutorId") || !user.get("tutorId").equals(folder.get("ownerId"))) {
            throw new StubServer.ApiError(403, "Only the folder's tutor can change it");
        }
    }

    private JsonObject create(JsonObject user, JsonObject body) throws StubServer.ApiError {
        if (!user.has("tutorId")) {
            throw new StubServer.ApiError(403, "Only a tutor can add folders");
        }
        String name = name(body);
        JsonElement parent = body.has("parentFolderId") && body.get("parentFolderId").getAsInt() > 0
                ? body.get("parentFolderId") : null;
        if (parent != null) {
            requireOwner(user, folder(parent.getAsInt()));
        }
        requireUniqueName(user.get("tutorId"), parent, name, null);
        JsonArray folders = server.store().getAsJsonArray("folders");
        int id = 41;
        for (JsonElement element : folders) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject created = new JsonObject();
        created.addProperty("id", id);
        created.addProperty("name", name);
        created.add("ownerId", user.get("tutorId"));
        created.add("parentId", parent);
        created.add("batchCode", body.get("batchCode"));
        created.add("batchResourceId", body.get("batchResourceId"));
        created.add("tags", tags(StubServer.string(body, "tagIds")));
        created.add("attachments", new JsonArray());
        folders.add(created);
        return StubServer.message("Folder added");
    }

    private static String name(JsonObject body) throws StubServer.ApiError {
        String name = StubServer.string(body, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.ApiError(400, "A folder needs a name");
        }
        return name;
    }

    /** A tutor's folder names are unique within their parent folder. */
    private void requireUniqueName(JsonElement ownerId, JsonElement parentId, String name, JsonObject self)
            throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("folders")) {
            JsonObject other = element.getAsJsonObject();
            JsonElement otherParent = other.has("parentId") ? other.get("parentId") : null;
            boolean sameParent = parentId == null || parentId.isJsonNull()
                    ? otherParent == null || otherParent.isJsonNull() : parentId.equals(otherParent);
            if (other != self && ownerId.equals(other.get("ownerId")) && sameParent
                    && name.trim().equalsIgnoreCase(other.get("name").getAsString().trim())) {
                throw new StubServer.ApiError(400, "A folder with this name already exists");
            }
        }
    }

    /** The tags of the comma-separated ids, as the tag list names them. */
    private JsonArray tags(String ids) throws StubServer.ApiError {
        JsonArray tags = new JsonArray();
        if (ids == null || ids.isEmpty()) {
            return tags;
        }
        for (String id : ids.split(",")) {
            JsonObject found = null;
            for (JsonElement element : server.store().getAsJsonArray("folderTags")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                    found = element.getAsJsonObject();
                }
            }
            if (found == null) {
                throw new StubServer.ApiError(400, "Unknown tag " + id);
            }
            tags.add(found.deepCopy());
        }
        return tags;
    }

    private JsonObject file(int id) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("uploads")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "File not found");
    }

    private JsonObject upload(JsonObject user, JsonObject body) throws StubServer.ApiError {
        String name = StubServer.string(body, "fileName");
        String content = StubServer.string(body, "content");
        if (name == null || content == null) {
            throw new StubServer.ApiError(400, "A file name and content are required");
        }
        Base64.getDecoder().decode(content);
        JsonArray files = server.store().getAsJsonArray("uploads");
        int id = 1001 + files.size();
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("fileName", name);
        file.add("format", body.get("format"));
        file.addProperty("url", server.url() + "uploads/" + id + "/" + name);
        file.addProperty("isUploaded", 1);
        file.addProperty("content", content);
        file.add("uploadedBy", user.get("id"));
        files.add(file);
        JsonObject answer = file.deepCopy();
        answer.remove("content");
        return answer;
    }

    /**
     * An uploaded file's bytes at its url, as they were uploaded; 404 for one not uploaded.
     */
    void serveUpload(HttpExchange exchange) throws IOException {
        Matcher path = UPLOAD.matcher(exchange.getRequestURI().getPath());
        byte[] bytes = null;
        synchronized (server) {
            for (JsonElement element : server.store().getAsJsonArray("uploads")) {
                if (path.matches() && element.getAsJsonObject().get("id").getAsInt() == Integer.parseInt(path.group(1))) {
                    bytes = Base64.getDecoder().decode(element.getAsJsonObject().get("content").getAsString());
                }
            }
        }
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    // Free resources and study material: a level's folders and files page by page, files put at a
    // level, renamed and deleted, a batch's external link, new tags, and the free videos

    private static final Pattern LEVEL_FILE = Pattern.compile("study-material/attachments/(\\d+)");
    private static final Pattern VIDEO_STATUS = Pattern.compile("resources/([^/]+)/status");
    private static final int PAGE_SIZE = 20;

    private JsonElement studyMaterial(StubServer.Call call) throws StubServer.ApiError {
        Matcher file = LEVEL_FILE.matcher(call.path);
        Matcher status = VIDEO_STATUS.matcher(call.path);
        if (call.is("GET", "study-material")) {
            call.user();
            return StubServer.wrap("data", level(call.query));
        } else if (call.is("POST", "study-material/attachments")) {
            return saveFiles(call.user(), call.body);
        } else if (file.matches() && call.method.equals("PUT")) {
            JsonObject found = levelFile(call.user(), Integer.parseInt(file.group(1)));
            String name = StubServer.string(call.body, "fileName");
            if (name == null || name.trim().isEmpty()) {
                throw new StubServer.ApiError(400, "A file needs a name");
            }
            found.addProperty("fileName", name);
            return StubServer.message("File renamed");
        } else if (file.matches() && call.method.equals("DELETE")) {
            JsonObject found = levelFile(call.user(), Integer.parseInt(file.group(1)));
            holderOf(found).remove(found);
            return StubServer.message("File deleted");
        } else if (call.is("PUT", "study-material/link")) {
            return link(call.user(), call.body);
        } else if (call.is("POST", "folders/tags")) {
            return createTag(call.user(), call.body);
        } else if (status.matches() && call.method.equals("GET")) {
            call.user();
            return videoStatus(status.group(1), call.query.get("orgId"));
        } else if (call.is("GET", "resources/videos")) {
            call.user();
            JsonArray videos = new JsonArray();
            for (JsonElement element : server.store().getAsJsonArray("freeVideos")) {
                JsonObject video = element.getAsJsonObject();
                if (video.get("active").getAsBoolean() && hasTag(video, tagIds(call.query.get("tagIds")))) {
                    videos.add(video.deepCopy());
                }
            }
            return StubServer.wrap("data", videos);
        }
        return null;
    }

    private static int number(String text, int fallback) {
        return text == null || text.isEmpty() ? fallback : Integer.parseInt(text);
    }

    private static java.util.Set<String> tagIds(String ids) {
        java.util.Set<String> set = new java.util.HashSet<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) set.add(id.trim());
            }
        }
        return set;
    }

    /** True when no tags are asked for, or the item has one of them. */
    private static boolean hasTag(JsonObject item, java.util.Set<String> ids) {
        if (ids.isEmpty()) return true;
        if (!item.has("tags")) return false;
        for (JsonElement tag : item.getAsJsonArray("tags")) {
            String id = tag.isJsonObject() ? tag.getAsJsonObject().get("id").getAsString() : tag.getAsString();
            if (ids.contains(id)) return true;
        }
        return false;
    }

    private static int batchOf(JsonObject item) {
        JsonElement batch = item.get("batchResourceId");
        return batch == null || batch.isJsonNull() ? 0 : Math.max(batch.getAsInt(), 0);
    }

    private static boolean matches(JsonObject item, String key, String query) {
        return query == null || query.isEmpty()
                || item.get(key).getAsString().toLowerCase().contains(query.toLowerCase());
    }

    /**
     * One page of a level: free (resourceType 0) or a batch's (1), at its top or inside folderId;
     * folders come before files, both newest first or by name.
     */
    private JsonObject level(java.util.Map<String, String> query) throws StubServer.ApiError {
        int folderId = number(query.get("folderId"), 0);
        int batchId = number(query.get("resourceType"), 0) == 1 ? number(query.get("batchId"), 0) : 0;
        String search = query.get("query");
        java.util.Set<String> tags = tagIds(query.get("tagIds"));
        java.util.List<JsonObject> folders = new java.util.ArrayList<>();
        for (JsonElement element : server.store().getAsJsonArray("folders")) {
            JsonObject other = element.getAsJsonObject();
            JsonElement parent = other.get("parentId");
            boolean here = folderId > 0 ? parent != null && !parent.isJsonNull() && parent.getAsInt() == folderId
                    : (parent == null || parent.isJsonNull()) && batchOf(other) == batchId;
            if (here && matches(other, "name", search) && hasTag(other, tags)) {
                JsonObject shown = other.deepCopy();
                shown.remove("attachments");
                shown.remove("ownerId");
                folders.add(shown);
            }
        }
        java.util.List<JsonObject> files = new java.util.ArrayList<>();
        if (tags.isEmpty()) {
            JsonArray held = folderId > 0 ? folder(folderId).getAsJsonArray("attachments") : server.store().getAsJsonArray("levelFiles");
            for (JsonElement element : held) {
                JsonObject other = element.getAsJsonObject();
                if ((folderId > 0 || batchOf(other) == batchId) && matches(other, "fileName", search)) {
                    files.add(other);
                }
            }
        }
        boolean byName = "name".equals(query.get("sortBy")) || "title".equals(query.get("sortBy"));
        java.util.Comparator<JsonObject> newest = java.util.Comparator.comparingInt(item -> -item.get("id").getAsInt());
        folders.sort(byName ? java.util.Comparator.comparing(item -> item.get("name").getAsString().toLowerCase()) : newest);
        files.sort(byName ? java.util.Comparator.comparing(item -> item.get("fileName").getAsString().toLowerCase()) : newest);
        int from = (number(query.get("page"), 1) - 1) * PAGE_SIZE;
        JsonArray pageFolders = new JsonArray();
        JsonArray pageFiles = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, folders.size() + files.size()); i++) {
            if (i < folders.size()) {
                pageFolders.add(folders.get(i));
            } else {
                pageFiles.add(files.get(i - folders.size()));
            }
        }
        JsonObject level = new JsonObject();
        level.add("folders", pageFolders);
        level.add("attachments", pageFiles);
        level.addProperty("foldersCount", folders.size());
        level.addProperty("attachmentsCount", files.size());
        if (batchId > 0 && folderId == 0) {
            for (JsonElement element : server.store().getAsJsonArray("studyMaterialLinks")) {
                if (element.getAsJsonObject().get("batchId").getAsInt() == batchId) {
                    level.add("studyMaterialUrl", element.deepCopy());
                }
            }
        }
        return level;
    }

    /** Files uploaded before (named by their url) put at a level: a folder, or a free or batch top. */
    private JsonObject saveFiles(JsonObject user, JsonObject body) throws StubServer.ApiError {
        if (!user.has("tutorId")) {
            throw new StubServer.ApiError(403, "Only a tutor can add files");
        }
        int folderId = body.has("folderId") ? body.get("folderId").getAsInt() : 0;
        JsonArray target;
        if (folderId > 0) {
            JsonObject found = folder(folderId);
            requireOwner(user, found);
            target = found.getAsJsonArray("attachments");
        } else {
            target = server.store().getAsJsonArray("levelFiles");
        }
        int batchId = body.has("resourceType") && body.get("resourceType").getAsInt() == 1 ? body.get("batchId").getAsInt() : 0;
        for (JsonElement url : body.getAsJsonArray("urls")) {
            JsonObject upload = null;
            for (JsonElement element : server.store().getAsJsonArray("uploads")) {
                if (element.getAsJsonObject().get("url").getAsString().equals(url.getAsString())) {
                    upload = element.getAsJsonObject();
                }
            }
            if (upload == null) {
                throw new StubServer.ApiError(404, "File not uploaded");
            }
            JsonObject entry = upload.deepCopy();
            entry.remove("content");
            entry.remove("uploadedBy");
            if (folderId == 0) {
                entry.add("ownerId", user.get("tutorId"));
                entry.addProperty("batchResourceId", batchId);
            }
            target.add(entry);
        }
        return StubServer.message("Files added");
    }

    /** The array that holds a level file: the top files, or its folder's. */
    private JsonArray holderOf(JsonObject file) {
        JsonArray top = server.store().getAsJsonArray("levelFiles");
        if (top.contains(file)) return top;
        for (JsonElement element : server.store().getAsJsonArray("folders")) {
            JsonArray files = element.getAsJsonObject().getAsJsonArray("attachments");
            if (files.contains(file)) return files;
        }
        return top;
    }

    /** A file at a level, which only its tutor (or its folder's) changes. */
    private JsonObject levelFile(JsonObject user, int id) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("levelFiles")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                requireOwner(user, element.getAsJsonObject());
                return element.getAsJsonObject();
            }
        }
        for (JsonElement element : server.store().getAsJsonArray("folders")) {
            for (JsonElement file : element.getAsJsonObject().getAsJsonArray("attachments")) {
                if (file.getAsJsonObject().get("id").getAsInt() == id) {
                    requireOwner(user, element.getAsJsonObject());
                    return file.getAsJsonObject();
                }
            }
        }
        throw new StubServer.ApiError(404, "File not found");
    }

    /** A batch's external link, set by its tutor; an empty link removes it. */
    private JsonObject link(JsonObject user, JsonObject body) throws StubServer.ApiError {
        String code = StubServer.string(body, "batchCode");
        JsonObject batch = null;
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            if (element.getAsJsonObject().get("batchCode").getAsString().equals(code)) {
                batch = element.getAsJsonObject();
            }
        }
        if (batch == null) {
            throw new StubServer.ApiError(404, "Batch not found");
        }
        requireOwner(user, batch);
        JsonArray links = server.store().getAsJsonArray("studyMaterialLinks");
        for (JsonElement element : links) {
            if (element.getAsJsonObject().get("batchId").equals(batch.get("batchId"))) {
                links.remove(element);
                break;
            }
        }
        String url = StubServer.string(body, "link");
        if (url == null || url.trim().isEmpty()) {
            return StubServer.message("Link removed");
        }
        JsonObject created = new JsonObject();
        created.add("batchId", batch.get("batchId"));
        created.addProperty("batchStudyMaterialUrl", url.trim());
        created.add("name", batch.get("name"));
        created.add("createdByName", user.get("name"));
        links.add(created);
        return StubServer.message("Link saved");
    }

    private JsonObject createTag(JsonObject user, JsonObject body) throws StubServer.ApiError {
        if (!user.has("tutorId")) {
            throw new StubServer.ApiError(403, "Only a tutor can add tags");
        }
        String name = StubServer.string(body, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.ApiError(400, "A tag needs a name");
        }
        JsonArray tags = server.store().getAsJsonArray("folderTags");
        int id = 1;
        for (JsonElement element : tags) {
            if (element.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name.trim())) {
                throw new StubServer.ApiError(400, "A tag with this name already exists");
            }
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject tag = new JsonObject();
        tag.addProperty("id", id);
        tag.addProperty("name", name.trim());
        tags.add(tag);
        JsonObject answer = StubServer.message("Tag added");
        answer.add("data", tag.deepCopy());
        return answer;
    }

    /** Whether a shared free video still plays: its key while active, else a message. */
    private JsonObject videoStatus(String id, String orgId) throws StubServer.ApiError {
        if (!server.store().getAsJsonObject("organization").get("id").getAsString().equals(orgId)) {
            throw new StubServer.ApiError(404, "Organisation not found");
        }
        for (JsonElement element : server.store().getAsJsonArray("freeVideos")) {
            JsonObject video = element.getAsJsonObject();
            if (video.get("id").getAsString().equals(id)) {
                boolean active = video.get("active").getAsBoolean();
                JsonObject data = new JsonObject();
                data.addProperty("videoStatus", active ? 1 : 0);
                data.addProperty("youtubeKey", active ? video.get("youtubeKey").getAsString() : "");
                JsonObject answer = StubServer.message(active ? "" : "This video is no longer shared");
                answer.add("data", data);
                return answer;
            }
        }
        throw new StubServer.ApiError(404, "Video not found");
    }
}
