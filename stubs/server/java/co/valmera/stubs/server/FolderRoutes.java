// Part of the stand-in for the app's backend (see StubServer): study-material folders with their
// files (a folder's tutor adds, removes and deletes), and file uploads, kept as given.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FolderRoutes implements StubServer.Routes {
    private static final Pattern FOLDER = Pattern.compile("folders/(\\d+)");
    private static final Pattern ATTACHMENTS = Pattern.compile("folders/(\\d+)/attachments(?:/(\\d+))?");

    private final StubServer server;

    FolderRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-folders.json");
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
        return null;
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
}
