package server;

// STAND-IN for the AI features of the app's server (faces, tags, descriptions, life emoji): the real models
// can't be had, so the answers are made from the stored files. Each folder holding photos is one "face", which
// a photo of another folder also shows when its file name contains the folder's name (Oskar/Oskar_and_Mila.jpg);
// each folder name and file extension is a "tag"; a description is the file's name in words. The changes the
// app makes (renamed, hidden, combined and split faces) are kept per user, and searching by a face or a tag
// finds the files behind it (see FileActions.search).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static server.StubServer.json;
import static server.StubServer.ok;
import static server.Wire.Fail;
import static server.Wire.bool;
import static server.Wire.num;
import static server.Wire.str;
import static server.Wire.strings;

final class AiStandIn {
    private AiStandIn() {
    }

    /** What the user changed about faces, keyed by face index (one per photo folder). */
    static final class Faces {
        final Map<String, String> names = new HashMap<>(), mergedInto = new HashMap<>();
        final Set<String> hidden = new HashSet<>();
        final Map<String, Long> changed = new HashMap<>();
        final Map<String, Integer> thumbVersion = new HashMap<>();

        void touch(String face) {
            changed.put(face, Wire.now());
            thumbVersion.merge(face, 1, Integer::sum);
        }
    }

    /** A face as listed: the dominant index, the indices combined into it, and the photos of all of them. */
    private static final class Group {
        final String id;
        final List<String> members = new ArrayList<>();
        final List<Store.Version> photos = new ArrayList<>();

        Group(String id) {
            this.id = id;
        }

        long created() {
            return photos.stream().mapToLong(v -> v.backupDate).min().orElse(0);
        }
    }

    static void register(Map<String, StubServer.Action> a) {
        a.put("ListFaces", AiStandIn::listFaces);
        a.put("ListPossibleMatchesFaces", AiStandIn::possibleMatches);
        a.put("CombineFaces", AiStandIn::combine);
        a.put("UnCombineFaces", AiStandIn::split);
        a.put("RenameFaces", AiStandIn::rename);
        a.put("ChangeFaceVisibility", AiStandIn::visibility);
        a.put("GetRelativeTags", AiStandIn::relativeTags);
        a.put("SearchTag", AiStandIn::searchTag);
        a.put("GetAIDescription", AiStandIn::description);
        a.put("GetLifeEmoji", AiStandIn::lifeEmoji);
    }

    // ---------------------------------------------------------------- the stand-in "models"

    private static String faceIndex(Store.Version v) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest((v.entry.machine.id + "/" + Wire.parent(v.entry.path)).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("face");
            for (int i = 0; i < 6; i++) sb.append(String.format("%02x", d[i]));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tags of a file: the names of its folders below the storage and type folders, and its extension. */
    static List<String> tags(Store.Version v) {
        Set<String> t = new LinkedHashSet<>();
        String[] parts = Wire.parent(v.entry.path).split("/");
        for (int i = 2; i < parts.length; i++) if (!parts[i].isBlank()) t.add(parts[i].toLowerCase(Locale.ROOT));
        String ext = Wire.extension(v.name());
        if (!ext.isEmpty()) t.add(ext);
        return new ArrayList<>(t);
    }

    /** The description of a photo: its file name in words. */
    static List<String> describe(Store.Version v) {
        List<String> out = new ArrayList<>();
        if (FileActions.category(v) != FileActions.PHOTO) return out;
        String name = v.name(), base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String words = String.join(" ", base.split("[_\\-.\\s]+")).trim();
        if (!words.isEmpty()) out.add(words);
        return out;
    }

    /** The faces of each photo: its folder's, and that of each other photo folder whose name its file name contains. */
    private static Map<Store.Version, Set<String>> photoFaces(Store.User u) {
        Map<Store.Version, Set<String>> out = new LinkedHashMap<>();
        Map<String, Set<String>> folders = new HashMap<>();
        for (Store.Machine m : u.machines) {
            for (Store.Entry e : m.files.values()) {
                if (e.deleted || FileActions.category(e.latest()) != FileActions.PHOTO) continue;
                out.put(e.latest(), new LinkedHashSet<>(List.of(faceIndex(e.latest()))));
                String[] parts = Wire.parent(e.path).split("/");
                if (parts.length > 2 && !parts[parts.length - 1].isBlank()) folders.computeIfAbsent(parts[parts.length - 1].toLowerCase(Locale.ROOT), k -> new HashSet<>()).add(faceIndex(e.latest()));
            }
        }
        out.forEach((v, faces) -> folders.forEach((name, f) -> {
            if (v.name().toLowerCase(Locale.ROOT).contains(name)) faces.addAll(f);
        }));
        return out;
    }

    private static List<Group> groups(Store.User u) {
        Map<String, List<Store.Version>> byFace = new LinkedHashMap<>();
        photoFaces(u).forEach((v, faces) -> faces.forEach(f -> byFace.computeIfAbsent(f, k -> new ArrayList<>()).add(v)));
        Map<String, Group> groups = new LinkedHashMap<>();
        for (String face : byFace.keySet()) {
            String d = u.faces.mergedInto.get(face);
            if (d == null || !byFace.containsKey(d)) d = face;
            groups.computeIfAbsent(d, Group::new);
        }
        for (Map.Entry<String, List<Store.Version>> f : byFace.entrySet()) {
            String d = u.faces.mergedInto.get(f.getKey());
            Group g = groups.get(d != null && groups.containsKey(d) ? d : f.getKey());
            if (f.getKey().equals(g.id)) g.members.add(0, f.getKey());
            else g.members.add(f.getKey());
            for (Store.Version v : f.getValue()) if (!g.photos.contains(v)) g.photos.add(v);
        }
        for (Group g : groups.values()) g.photos.sort(Comparator.comparing(v -> v.entry.path));
        return new ArrayList<>(groups.values());
    }

    private static Group groupOf(List<Group> groups, String face) {
        for (Group g : groups) if (g.members.contains(face)) return g;
        return null;
    }

    /** Which files show every face asked for; each inner list is one face's indices. */
    static Predicate<Store.Version> faceFilter(Store.User u, List<List<String>> faces) {
        List<Group> groups = groups(u);
        List<Group> wanted = new ArrayList<>();
        for (List<String> face : faces) {
            Group g = null;
            for (String f : face) if (g == null) g = groupOf(groups, f);
            wanted.add(g);
        }
        Map<Store.Version, Set<String>> photoFaces = photoFaces(u);
        return v -> {
            Set<String> mine = photoFaces.get(v);
            return mine != null && wanted.stream().allMatch(g -> g != null && g.members.stream().anyMatch(mine::contains));
        };
    }

    // ---------------------------------------------------------------- faces

    private static JsonObject faceJson(Store store, Store.User u, Group g) {
        Faces s = u.faces;
        JsonObject o = new JsonObject();
        o.addProperty("Count", g.photos.size());
        o.addProperty("ID", g.id);
        o.addProperty("AccountID", String.valueOf(u.id));
        o.addProperty("UserID", (int) u.id);
        o.addProperty("Status", 0);
        o.addProperty("Type", "Face");
        o.addProperty("DeleteDate", "");
        o.addProperty("ModificationDate", String.valueOf(s.changed.getOrDefault(g.id, g.created())));
        o.addProperty("InsertDate", String.valueOf(g.created()));
        o.addProperty("UniqueDBIndex", g.id);
        o.addProperty("FaceIndex", "faces_" + u.id);
        o.addProperty("FaceID", g.id);
        o.addProperty("IsCombined", g.members.size() > 1);
        o.add("CombinedFacesIDs", array(g.members));
        o.addProperty("IsHidden", s.hidden.contains(g.id));
        o.addProperty("FaceName", s.names.getOrDefault(g.id, ""));
        o.add("FaceDBIndex", array(g.members));
        o.addProperty("FaceThumbPath", store.thumbUrl(g.photos.get(0), "c0"));
        o.addProperty("CreateDate", g.created());
        o.addProperty("FaceThumbVersion", s.thumbVersion.getOrDefault(g.id, 0));
        return o;
    }

    private static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    private static JsonObject entity(long count, String index) {
        JsonObject o = new JsonObject();
        o.addProperty("Count", count);
        o.addProperty("DBIndices", index);
        return o;
    }

    private static Http.Response facesReply(StubServer.Call c, List<Group> all, JsonArray related) {
        JsonObject j = c.json();
        int from = (int) Math.max(0, num(j, "PageFrom", 0)), limit = (int) num(j, "PageLimit", 0);
        int end = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
        JsonArray faces = new JsonArray(), allowed = new JsonArray();
        for (int i = Math.min(from, all.size()); i < end; i++) faces.add(faceJson(c.store, c.user(), all.get(i)));
        for (Group g : all) allowed.add(entity(g.photos.size(), g.id));
        JsonObject o = new JsonObject();
        o.add("Faces", faces);
        o.add("AllowedFacesDBIDs", allowed);
        o.add("RelatedFacesDBIDs", related);
        o.addProperty("IsLast", end >= all.size());
        return json(o);
    }

    /** ListFaces: visible faces (hidden ones too on SearchHiddenFaces), or those sharing photos with FaceDBIDs. */
    private static Http.Response listFaces(StubServer.Call c) {
        Store.User u = c.user();
        JsonObject j = c.json();
        List<Group> groups = groups(u), out = new ArrayList<>();
        boolean withHidden = bool(j, "SearchHiddenFaces"), top = bool(j, "TopMatchesOnly");
        long threshold = Math.max(2, num(j, "TopMatchesThreshold", 2));
        List<List<String>> asked = Wire.stringLists(j.get("FaceDBIDs"));
        JsonArray related = new JsonArray();
        Set<Store.Version> shown = new HashSet<>();
        Set<Group> askedGroups = new HashSet<>();
        for (List<String> face : asked) for (String f : face) {
            Group g = groupOf(groups, f);
            if (g != null && askedGroups.add(g)) shown.addAll(g.photos);
        }
        for (Group g : groups) {
            if (!withHidden && u.faces.hidden.contains(g.id) || top && g.photos.size() < threshold) continue;
            if (!asked.isEmpty()) {
                long shared = g.photos.stream().filter(shown::contains).count();
                if (askedGroups.contains(g) || shared == 0) continue;
                related.add(entity(shared, g.id));
            }
            out.add(g);
        }
        int sort = (int) num(j, "SortOrder", 1);
        Comparator<Group> order = sort == 0 ? Comparator.comparingInt((Group g) -> g.photos.size())
                : sort == 2 ? Comparator.comparingLong(Group::created)
                : sort == 3 ? Comparator.comparingLong((Group g) -> -g.created())
                : Comparator.comparingInt((Group g) -> -g.photos.size());
        out.sort(order.thenComparing(g -> g.id));
        return facesReply(c, out, related);
    }

    /** ListPossibleMatchesFaces: the other visible faces, most photos first, as candidates to combine. */
    private static Http.Response possibleMatches(StubServer.Call c) {
        Store.User u = c.user();
        List<Group> groups = groups(u);
        Group me = groupOf(groups, str(c.json(), "UniqueDBIndex", ""));
        if (me == null) throw new Fail(2027, "Face not found");
        List<String> combined = strings(c.json().get("CombinedDBIndices"));
        List<Group> out = new ArrayList<>();
        for (Group g : groups) {
            if (g != me && !u.faces.hidden.contains(g.id) && g.members.stream().noneMatch(combined::contains)) out.add(g);
        }
        out.sort(Comparator.comparingInt((Group g) -> -g.photos.size()).thenComparing(g -> g.id));
        return facesReply(c, out, new JsonArray());
    }

    /** CombineFaces: the first named face (else the one with most photos) stays; the others join it. */
    private static Http.Response combine(StubServer.Call c) {
        Store.User u = c.user();
        Faces s = u.faces;
        List<Group> groups = groups(u), chosen = new ArrayList<>();
        JsonElement list = c.json().get("Faces");
        if (list == null || !list.isJsonArray()) throw new Fail(2017, "Faces not sent");
        String sentName = "";
        for (JsonElement el : list.getAsJsonArray()) {
            Group g = groupOf(groups, str(el.getAsJsonObject(), "UniqueDBIndex", ""));
            if (g == null) throw new Fail(2017, "Face not found: " + str(el.getAsJsonObject(), "UniqueDBIndex", ""));
            if (!chosen.contains(g)) chosen.add(g);
            if (sentName.isEmpty()) sentName = str(el.getAsJsonObject(), "Name", "");
        }
        if (chosen.size() < 2) throw new Fail(2017, "Two faces are needed to combine");
        Group dominant = chosen.stream().filter(g -> !s.names.getOrDefault(g.id, "").isEmpty()).findFirst()
                .orElse(chosen.stream().max(Comparator.comparingInt(g -> g.photos.size())).orElse(chosen.get(0)));
        String name = s.names.getOrDefault(dominant.id, "");
        List<String> all = new ArrayList<>(dominant.members);
        for (Group g : chosen) {
            if (g == dominant) continue;
            if (name.isEmpty()) name = s.names.getOrDefault(g.id, "");
            for (String f : g.members) {
                s.mergedInto.put(f, dominant.id);
                s.names.remove(f);
                s.hidden.remove(f);
                all.add(f);
            }
        }
        if (name.isEmpty()) name = sentName;
        if (!name.isEmpty()) s.names.put(dominant.id, name);
        s.touch(dominant.id);
        JsonObject o = new JsonObject();
        o.add("CombinedFacesDBIndex", array(all));
        o.addProperty("DominantFaceDBIndex", dominant.id);
        o.addProperty("Success", true);
        return json(o);
    }

    /** UnCombineFaces: the indices in CombinedFacesDbIndices (all but the dominant when none) become faces again. */
    private static Http.Response split(StubServer.Call c) {
        Store.User u = c.user();
        Faces s = u.faces;
        List<Group> groups = groups(u);
        List<String> unique = strings(c.json().get("UniqueDBIndcies"));
        Group g = groupOf(groups, unique.isEmpty() ? "" : unique.get(0));
        if (g == null) throw new Fail(2027, "Face not found");
        List<String> out = new ArrayList<>(strings(c.json().get("CombinedFacesDbIndices")));
        out.retainAll(g.members);
        if (out.isEmpty()) out = g.members.subList(1, g.members.size());
        List<String> stay = new ArrayList<>(g.members);
        stay.removeAll(out);
        for (String f : g.members) s.mergedInto.remove(f);
        if (!stay.isEmpty()) {
            String d = stay.get(0);
            for (String f : stay) if (!f.equals(d)) s.mergedInto.put(f, d);
            if (!d.equals(g.id) && s.names.containsKey(g.id)) s.names.put(d, s.names.remove(g.id));
            s.touch(d);
        }
        out.forEach(s::touch);
        return ok();
    }

    /** The faces named by UniqueDBIndcies and FacesIDs; 2027 when none is known. */
    private static List<Group> targets(StubServer.Call c) {
        List<Group> groups = groups(c.user()), out = new ArrayList<>();
        List<String> ids = strings(c.json().get("UniqueDBIndcies"));
        ids.addAll(strings(c.json().get("FacesIDs")));
        for (String id : ids) {
            Group g = groupOf(groups, id);
            if (g != null && !out.contains(g)) out.add(g);
        }
        if (out.isEmpty()) throw new Fail(2027, "Face not found");
        return out;
    }

    private static Http.Response rename(StubServer.Call c) {
        Faces s = c.user().faces;
        String name = str(c.json(), "FaceName", "").trim();
        for (Group g : targets(c)) {
            if (name.isEmpty()) s.names.remove(g.id);
            else s.names.put(g.id, name);
            s.touch(g.id);
        }
        return ok();
    }

    private static Http.Response visibility(StubServer.Call c) {
        Faces s = c.user().faces;
        String v = str(c.json(), "Visibility", "");
        if (!v.equals("Hide") && !v.equals("Show")) throw new Fail(2033, "Visibility must be Hide or Show");
        for (Group g : targets(c)) {
            if (v.equals("Hide")) s.hidden.add(g.id);
            else s.hidden.remove(g.id);
            s.touch(g.id);
        }
        return ok();
    }

    // ---------------------------------------------------------------- tags, descriptions, emoji

    /** Tag to the latest versions that carry it, most used first. */
    private static Map<String, List<Store.Version>> tagIndex(StubServer.Call c, Store.Machine only) {
        Map<String, List<Store.Version>> index = new HashMap<>();
        for (Store.Version v : c.store.latest(c.user(), only, false)) for (String t : tags(v)) index.computeIfAbsent(t, k -> new ArrayList<>()).add(v);
        Map<String, List<Store.Version>> sorted = new LinkedHashMap<>();
        index.entrySet().stream().sorted(Comparator.comparingInt((Map.Entry<String, List<Store.Version>> e) -> -e.getValue().size()).thenComparing(Map.Entry::getKey))
                .forEach(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }

    private static Http.Response tagsReply(Map<String, Long> weights, long limit) {
        JsonObject tags = new JsonObject();
        weights.entrySet().stream().limit(limit > 0 ? limit : Long.MAX_VALUE).forEach(e -> {
            JsonObject t = new JsonObject(), info = new JsonObject();
            JsonArray text = new JsonArray();
            text.add(e.getKey());
            info.addProperty(e.getKey(), e.getValue());
            t.add("TagText", text);
            t.addProperty("TagWeight", e.getValue());
            t.addProperty("TagType", "AI");
            t.add("TagTextInfo", info);
            tags.add(e.getKey(), t);
        });
        JsonObject o = new JsonObject();
        o.addProperty("UserTagCount", 0);
        o.addProperty("AiTagCount", tags.size());
        o.addProperty("SocialTagCount", 0);
        o.add("Tags", tags);
        return json(o);
    }

    /** GetRelativeTags: all tags by use, or (SearchTag) the tags found on the files that carry SearchTag. */
    private static Http.Response relativeTags(StubServer.Call c) {
        Map<String, List<Store.Version>> index = tagIndex(c, c.target(c.h("BrowseMachineGUID")));
        String tag = str(c.json(), "SearchTag", "").trim().toLowerCase(Locale.ROOT);
        Map<String, Long> weights = new LinkedHashMap<>();
        if (tag.isEmpty()) {
            index.forEach((t, files) -> weights.put(t, (long) files.size()));
        } else {
            Set<Store.Version> with = new HashSet<>(index.getOrDefault(tag, List.of()));
            index.forEach((t, files) -> {
                long n = files.stream().filter(with::contains).count();
                if (!t.equals(tag) && n > 0) weights.put(t, n);
            });
        }
        return tagsReply(weights, num(c.json(), "TagCount", 500));
    }

    /** SearchTag: the tags that contain the typed text. */
    private static Http.Response searchTag(StubServer.Call c) {
        String q = str(c.json(), "SearchTag", "").trim().toLowerCase(Locale.ROOT);
        Map<String, Long> weights = new LinkedHashMap<>();
        tagIndex(c, null).forEach((t, files) -> {
            if (t.contains(q)) weights.put(t, (long) files.size());
        });
        return tagsReply(weights, num(c.json(), "TagCount", 500));
    }

    /** GetAIDescription: the description of the file named by GUID (or FileID). */
    private static Http.Response description(StubServer.Call c) {
        Store.User u = c.user();
        Store.Version v = c.store.versionByGuid(u, str(c.json(), "GUID", ""));
        long fileId = num(c.json(), "FileID", -1);
        for (Store.Machine m : u.machines) for (Store.Entry e : m.files.values()) if (v == null && e.id == fileId) v = e.latest();
        if (v == null) throw new Fail(2027, "File not found");
        return json(array(describe(v)));
    }

    /** GetLifeEmoji: one emoji per tag that has photos, its picture one of those photos. */
    private static Http.Response lifeEmoji(StubServer.Call c) {
        JsonArray out = new JsonArray();
        long max = num(c.json(), "Count", 100);
        for (Map.Entry<String, List<Store.Version>> e : tagIndex(c, null).entrySet()) {
            if (out.size() >= max) break;
            Store.Version photo = e.getValue().stream().filter(v -> FileActions.category(v) == FileActions.PHOTO).findFirst().orElse(null);
            if (photo == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("DisplayName", e.getKey());
            o.addProperty("ID", "emoji-" + e.getKey());
            o.add("Labels", array(List.of(e.getKey())));
            o.addProperty("URI", c.store.thumbUrl(photo, "s0"));
            o.addProperty("Version", 1);
            o.addProperty("CreateDate", photo.backupDate);
            out.add(o);
        }
        return json(out);
    }
}
