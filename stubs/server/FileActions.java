/*
 * Maps action names to handlers that read the call's headers, XML or JSON body and the shared
 * Store, then answer with XML, JSON or a plain success, or throw Fail with a numeric code. Uploads
 * write request bodies at their offsets into temporary part files tracked on the machine; the
 * final chunk either turns a file into a new version or moves the database into place, and
 * dropUploads discards unfinished parts. The XML and JSON listings are built from the machine's
 * entries through Children, sorted by order where asked, and cut by page. Folders have no records
 * of their own: their ids and keys come from a name-based UUID of the machine and path, and
 * folderByKey finds a folder again by searching the parents of stored paths.
 */
package server;

// Replacement for the app's server (stand-in): the storage Actions. De-duplication check, chunked upload of
// files and of the machine database, listings (restore lists, versions, browse, search), download links,
// delete, favourites, share links and the storage statistics.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static server.StubServer.json;
import static server.StubServer.ok;
import static server.StubServer.xml;
import static server.Wire.Fail;
import static server.Wire.Xml;
import static server.Wire.bool;
import static server.Wire.normPath;
import static server.Wire.num;
import static server.Wire.parseLong;
import static server.Wire.str;

final class FileActions {
    private FileActions() {
    }

    /** CategoryFileType values the app reads in FileType. */
    static final int OTHER = 0, DOCUMENT = 1, PHOTO = 2, VIDEO = 3, AUDIO = 4, FOLDER = 6;
    private static final long FLAG_FOLDER = 0x1, FLAG_WEB_DELETED = 0x20, FLAG_OCR = 0x04000000L, FLAG_FREE_OCR = 0x400000000L;
    private static final Set<String> PHOTOS = Set.of("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "tif", "tiff", "dng");
    private static final Set<String> VIDEOS = Set.of("mp4", "3gp", "mkv", "mov", "avi", "webm", "m4v", "wmv", "flv", "mpg", "mpeg", "ts");
    private static final Set<String> AUDIO_EXT = Set.of("mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "wma", "opus", "mid", "midi");
    private static final Set<String> DOCUMENTS = Set.of("pdf", "doc", "docx", "txt", "rtf", "odt", "xls", "xlsx", "ods", "ppt", "pptx", "odp", "csv", "htm", "html", "xml", "json", "epub", "md");

    static void register(Map<String, StubServer.Action> a) {
        a.put("CheckDeDuplication", FileActions::dedup);
        a.put("PutChunkedFile", FileActions::putChunk);
        a.put("PutData", FileActions::putData);
        a.put("GetFileListMobile", FileActions::listFiles);
        a.put("GetFileVersionListMobile", FileActions::listVersions);
        a.put("Download", FileActions::restoreLinks);
        a.put("BrowseFiles", FileActions::browse);
        a.put("SearchFiles", FileActions::search);
        a.put("GetFilesDownloadLinks", FileActions::downloadLinks);
        a.put("DeleteFiles", FileActions::delete);
        a.put("UpdateFavoriteFiles", FileActions::favorites);
        a.put("GetAppShareLink", FileActions::share);
        a.put("GetGeneralStatistics", FileActions::statistics);
    }

    static int category(Store.Version v) {
        String ext = Wire.extension(v.name());
        return PHOTOS.contains(ext) ? PHOTO : VIDEOS.contains(ext) ? VIDEO : AUDIO_EXT.contains(ext) ? AUDIO : DOCUMENTS.contains(ext) ? DOCUMENT : OTHER;
    }

    static boolean ocr(Store.Version v) {
        return (v.flags & (FLAG_OCR | FLAG_FREE_OCR)) != 0;
    }

    /** TypeFilter (FileTypeFlags): 0 all, 1 documents, 2 photos, 4 videos, 8 audio, 16 OCR, 32 other, 64 folders, 128 all but folders. */
    private static boolean typeMatches(long filter, Store.Version v) {
        if (filter == 0 || filter == 128) return true;
        int cat = category(v);
        long bit = cat == DOCUMENT ? 1 : cat == PHOTO ? 2 : cat == VIDEO ? 4 : cat == AUDIO ? 8 : 32;
        return (filter & bit) != 0 || (filter & 16) != 0 && ocr(v);
    }

    private static boolean foldersMatch(long filter) {
        return filter == 0 || (filter & 64) != 0;
    }

    // ---------------------------------------------------------------- upload

    /** One code per GSFile, in request order: 2020 when this machine already holds that path with that size and date. */
    private static Http.Response dedup(StubServer.Call c) {
        Store.Machine m = c.machine("MachineGUID");
        Xml x = new Xml().open("ArrayOfGSFile");
        for (String f : Wire.xmlBlocks(c.body(), "GSFile")) {
            Store.Entry e = m.files.get(normPath(Wire.unb64(Wire.xml(f, "fileDestination"))));
            boolean same = e != null && !e.deleted && e.latest().size == parseLong(Wire.xml(f, "fileSize"), -2)
                    && e.latest().modified == parseLong(Wire.xml(f, "ModificationDate"), -2);
            x.el("errorCode", same ? 2020 : 2021);
        }
        return xml(x.close("ArrayOfGSFile"));
    }

    /**
     * One chunk of a file: bytes at chunkOffset; isLast completes the file as a new version. A chunk may be sent
     * again (same offset). 2067 when the file is already complete, 2010 over quota, 2022 for a chunk with no upload.
     */
    private static Http.Response putChunk(StubServer.Call c) throws IOException {
        Store.Machine m = c.machine("MachineGUID");
        String path = normPath(Wire.unb64(c.h("fileName")));
        if (path.isEmpty()) throw new Fail(2000, "fileName not sent");
        long size = parseLong(c.h("fileSize"), -1), offset = parseLong(c.h("chunkOffset"), -1);
        long modified = parseLong(c.h("ModificationDate"), 0);
        if (size < 0 || offset < 0) throw new Fail(2000, "fileSize or chunkOffset not sent");
        String key = c.h("FileHash").isEmpty() ? "path:" + path : c.h("FileHash");
        Store.Upload u = m.uploads.get(key);
        Store.Entry e = m.files.get(path);
        boolean sameAsStored = e != null && !e.deleted && e.latest().size == size && e.latest().modified == modified;
        if (u != null && u.done && u.path.equals(path) && u.size == size && u.modified == modified) throw new Fail(2067, "File already uploaded");
        if (offset == 0) {
            if (sameAsStored) throw new Fail(2067, "File already uploaded");
            long allowed = m.owner.allowedSpace();
            if (allowed >= 0 && m.owner.usedSpace() + size > allowed) throw new Fail(2010, "Storage quota exceeded");
            if (u == null || u.done || !u.path.equals(path) || u.size != size) {
                if (u != null && !u.done) Files.deleteIfExists(u.part);
                u = new Store.Upload();
                u.part = Files.createTempFile(c.store.dir.resolve("uploads"), "file-", ".part");
                m.uploads.put(key, u);
            }
            u.path = path;
            u.size = size;
            u.modified = modified;
            u.created = parseLong(c.h("CreationDate"), modified);
            u.flags = parseLong(c.h("FileFlags"), 0);
        } else if (u == null || u.done || !u.path.equals(path) || u.size != size || offset > u.received) {
            throw new Fail(2022, "No upload in progress at this offset");
        }
        byte[] chunk = c.req.body;
        if (offset + chunk.length > size) throw new Fail(2025, "Chunk goes past fileSize");
        try (RandomAccessFile f = new RandomAccessFile(u.part.toFile(), "rw")) {
            f.seek(offset);
            f.write(chunk);
        }
        u.received = Math.max(u.received, offset + chunk.length);
        m.lastActivity = Wire.now();
        if (c.h("isLast").equalsIgnoreCase("true")) {
            if (u.received != size) {
                Files.deleteIfExists(u.part);
                m.uploads.remove(key);
                throw new Fail(2025, "Received " + u.received + " of " + size + " bytes");
            }
            c.store.addVersion(c.store.entry(m, path), u);
            u.done = true;
        }
        return ok();
    }

    /** One chunk of the machine's database; the last chunk makes it the machine's DataURL. */
    private static Http.Response putData(StubServer.Call c) throws IOException {
        Store.Machine m = c.machine("MachineGUID");
        long offset = parseLong(c.h("chunkOffset"), -1);
        if (offset < 0) throw new Fail(2000, "chunkOffset not sent");
        if (offset == 0) {
            if (m.dbPart != null) Files.deleteIfExists(m.dbPart);
            m.dbPart = Files.createTempFile(c.store.dir.resolve("uploads"), "db-", ".part");
            m.dbPartSize = 0;
        } else if (m.dbPart == null || offset > m.dbPartSize) {
            throw new Fail(2022, "No database upload in progress at this offset");
        }
        try (RandomAccessFile f = new RandomAccessFile(m.dbPart.toFile(), "rw")) {
            f.seek(offset);
            f.write(c.req.body);
        }
        m.dbPartSize = Math.max(m.dbPartSize, offset + c.req.body.length);
        if (!c.h("MachineKey").isEmpty()) m.machineKey = c.h("MachineKey");
        if (c.h("isLast").equalsIgnoreCase("true")) {
            if (m.dbToken.isEmpty()) {
                m.dbToken = Wire.hex(16);
                c.store.dbTokens.put(m.dbToken, m);
            }
            m.dbFile = c.store.dir.resolve("machinedb").resolve(m.dbToken);
            Files.move(m.dbPart, m.dbFile, StandardCopyOption.REPLACE_EXISTING);
            m.dbPart = null;
        }
        m.lastActivity = Wire.now();
        return ok();
    }

    static void dropUploads(Store.Machine m) {
        for (Store.Upload u : m.uploads.values()) if (!u.done) u.part.toFile().delete();
        m.uploads.clear();
        if (m.dbPart != null) m.dbPart.toFile().delete();
        m.dbPart = null;
    }

    // ---------------------------------------------------------------- folders

    /** The immediate sub-folders (path to the latest versions below it) and files of a folder on one machine. */
    private static final class Children {
        final Map<String, List<Store.Version>> folders = new LinkedHashMap<>();
        final List<Store.Version> files = new ArrayList<>();

        Children(Store.Machine m, String folder, boolean withDeleted) {
            for (Store.Entry e : m.files.values()) {
                if (e.deleted && !withDeleted) continue;
                String p = e.path;
                if (!folder.isEmpty() && !p.startsWith(folder + "/")) continue;
                String rest = folder.isEmpty() ? p : p.substring(folder.length() + 1);
                int slash = rest.indexOf('/');
                if (slash < 0) files.add(e.latest());
                else folders.computeIfAbsent((folder.isEmpty() ? "" : folder + "/") + rest.substring(0, slash), k -> new ArrayList<>()).add(e.latest());
            }
        }
    }

    private static long folderId(Store.Machine m, String path) {
        UUID id = UUID.nameUUIDFromBytes((m.id + "/" + path).getBytes(StandardCharsets.UTF_8));
        return 1L << 52 | id.getMostSignificantBits() & ((1L << 52) - 1);
    }

    private static String folderKey(Store.Machine m, String path) {
        return Long.toHexString(folderId(m, path));
    }

    /** The folder path with this key on the machine, or null. */
    private static String folderByKey(Store.Machine m, String key) {
        for (Store.Entry e : m.files.values()) {
            for (String p = Wire.parent(e.path); !p.isEmpty(); p = Wire.parent(p)) if (folderKey(m, p).equals(key)) return p;
        }
        return null;
    }

    private static long flags(Store.Version v) {
        return v.flags | (v.entry.deleted ? FLAG_WEB_DELETED : 0);
    }

    // ---------------------------------------------------------------- restore listings (XML)

    /** GetFileListMobile: one folder of one machine, INDEX/LIMIT paged, folders as Size -1 and M_Date -1. */
    private static Http.Response listFiles(StubServer.Call c) {
        c.user();
        Store.Machine m = c.target(c.h("MachineGUID"));
        if (m == null) throw new Fail(2013, "MachineGUID not sent");
        String folder;
        if (c.h("SearchType").equalsIgnoreCase("Path")) {
            folder = normPath(Wire.unb64(c.h("PARENT")));
        } else {
            String key = c.h("PARENT");
            folder = key.isEmpty() || key.equals("0") || key.equals("-1") ? "" : folderByKey(m, key);
            if (folder == null) throw new Fail(2027, "Folder not found");
        }
        Xml items = new Xml();
        int total = 0, from = (int) parseLong(c.h("INDEX"), 0), limit = (int) parseLong(c.h("LIMIT"), 0);
        if (!c.h("IS_FOR_COLD_STORAGE").equalsIgnoreCase("true")) {
            Children ch = new Children(m, folder, c.h("ShowDeleted").equalsIgnoreCase("true"));
            List<Object> all = new ArrayList<>(ch.folders.keySet());
            ch.files.sort(Comparator.comparing(v -> v.name().toLowerCase(Locale.ROOT)));
            all.addAll(ch.files);
            total = all.size();
            for (Object o : page(all, from, limit)) {
                if (o instanceof String) {
                    items.empty("File", "Size", -1, "M_Date", -1, "Name", Wire.fileName((String) o), "Flag", FLAG_FOLDER,
                            "Key", folderKey(m, (String) o), "Large_URL", "", "Medium_URL", "", "Vid_URL", "");
                } else {
                    Store.Version v = (Store.Version) o;
                    boolean photo = category(v) == PHOTO;
                    items.empty("File", "Size", v.size, "M_Date", v.modified, "Name", v.name(), "Flag", flags(v), "Key", v.entry.key,
                            "Large_URL", photo ? c.store.thumbUrl(v, "l0") : "", "Medium_URL", photo ? c.store.thumbUrl(v, "m0") : "", "Vid_URL", category(v) == VIDEO ? c.store.fileUrl(v) : "");
                }
            }
        }
        boolean more = limit > 0 && from + limit < total;
        return xml(new Xml().open("Root", "IsThereMore", more).append(items).close("Root"));
    }

    /** GetFileVersionListMobile: every version of one file (FilePathHash = the Key of a listing), newest first. */
    private static Http.Response listVersions(StubServer.Call c) {
        Store.User u = c.user();
        Store.Machine m = c.target(c.h("MachineGUID"));
        Store.Entry e = c.store.entryByKey(u, c.h("FilePathHash"));
        if (e == null || m != null && e.machine != m) throw new Fail(2027, "File not found");
        Xml x = new Xml().open("Root");
        if (!c.h("IS_FOR_COLD_STORAGE").equalsIgnoreCase("true")) {
            List<Store.Version> all = new ArrayList<>(e.versions);
            all.sort(Comparator.comparingInt((Store.Version v) -> v.number).reversed());
            for (Store.Version v : page(all, (int) parseLong(c.h("INDEX"), 0), (int) parseLong(c.h("LIMIT"), 0))) {
                boolean photo = category(v) == PHOTO;
                x.empty("File", "Size", v.size, "M_Date", v.modified, "Name", e.path, "Flag", flags(v) & Integer.MAX_VALUE, "Key", v.hash,
                        "Large_URL", photo ? c.store.thumbUrl(v, "l0") : "", "Medium_URL", photo ? c.store.thumbUrl(v, "m0") : "",
                        "VersionNumber", v.number);
            }
        }
        return xml(x.close("Root"));
    }

    /** Download: links for files named by Key / version hash / folder Key (IsHash='1') or by server path; folders give the files below. */
    private static Http.Response restoreLinks(StubServer.Call c) {
        Store.User u = c.user();
        String b = c.body(), guid = Wire.xml(b, "GUID");
        Store.Machine m = c.target(guid == null || guid.isBlank() ? c.h("MachineGUID") : guid);
        boolean byHash = b.matches("(?s).*<Files\\s+IsHash=['\"]1['\"].*");
        int number = (int) parseLong(Wire.xml(b, "V_Number"), -1);
        List<Store.Version> found = new ArrayList<>();
        for (String f : Wire.xmlValues(b, "File")) {
            Store.Version v = byHash ? c.store.versions.get(f.trim()) : null;
            Store.Entry e = byHash ? c.store.entryByKey(u, f.trim()) : m == null ? null : m.files.get(normPath(f));
            if (v != null && v.entry.machine.owner == u) {
                found.add(v);
            } else if (e != null) {
                for (Store.Version x : e.versions) if (number > 0 ? x.number == number : x == e.latest()) found.add(x);
            } else if (m != null && (!byHash || folderByKey(m, f.trim()) != null)) {
                String folder = byHash ? folderByKey(m, f.trim()) : normPath(f);
                for (Store.Entry x : m.files.values()) if (!x.deleted && (folder.isEmpty() || x.path.startsWith(folder + "/"))) found.add(x.latest());
            }
        }
        Xml x = new Xml().open("Root");
        for (Store.Version v : page(found, (int) parseLong(Wire.xml(b, "Index"), 0), (int) parseLong(Wire.xml(b, "Limit"), 0))) {
            x.empty("File", "O_Size", v.size, "M_date", v.modified, "Path", v.entry.path, "Flag", flags(v), "URL", c.store.fileUrl(v));
        }
        return xml(x.close("Root"));
    }

    // ---------------------------------------------------------------- discover listings (JSON)

    /** BrowseFiles: the folders and files directly in FilterPath ("" = the machine root), folders first. */
    private static Http.Response browse(StubServer.Call c) {
        Store.User u = c.user();
        JsonObject j = c.json();
        Store.Machine target = c.target(c.h("BrowseMachineGUID"));
        String folder = normPath(str(j, "FilterPath", "")), query = str(j, "SearchQuery", "").toLowerCase(Locale.ROOT);
        long filter = num(j, "TypeFilter", 0);
        boolean withDeleted = bool(j, "ShowDeletedItems");
        List<JsonObject> folders = new ArrayList<>();
        List<Store.Version> files = new ArrayList<>();
        for (Store.Machine m : u.machines) {
            if (target != null && m != target) continue;
            Children ch = new Children(m, folder, withDeleted);
            if (foldersMatch(filter)) ch.folders.forEach((p, in) -> {
                if (Wire.fileName(p).toLowerCase(Locale.ROOT).contains(query)) folders.add(folderJson(m, p, in));
            });
            for (Store.Version v : ch.files) if (typeMatches(filter, v) && v.name().toLowerCase(Locale.ROOT).contains(query)) files.add(v);
        }
        int sort = (int) num(j, "SortType", 3);
        folders.sort(Comparator.comparing((JsonObject o) -> o.get("FileName").getAsString().toLowerCase(Locale.ROOT)));
        if (sort == 2) Collections.reverse(folders);
        files.sort(order(sort));
        List<JsonElement> all = new ArrayList<>(folders);
        for (Store.Version v : files) all.add(fileJson(c.store, v));
        return filesReply(page(all, (int) num(j, "PageFrom", 0), (int) num(j, "PageLimit", 0)));
    }

    /** SearchFiles: the user's files (one machine or all) by name, tag, face, type and mode, paged. */
    private static Http.Response search(StubServer.Call c) {
        Store.User u = c.user();
        JsonObject j = c.json();
        Store.Machine target = c.target(c.h("BrowseMachineGUID"));
        int mode = (int) num(j, "SearchMode", 0);
        long filter = num(j, "TypeFilter", 0);
        boolean withDeleted = bool(j, "ShowDeletedItems"), asBrowse = bool(j, "IsSearchAsBrowse") || mode == 4;
        String folder = asBrowse && !bool(j, "IsMachineRoot") ? normPath(str(j, "FilterPath", "")) : "";
        String query = str(j, "SearchQuery", "").trim();
        List<String> tags = new ArrayList<>();
        if (bool(j, "SearchTags") && !query.isEmpty()) {
            for (String t : bool(j, "IsForSearchMultipleTags") ? query.split(",") : new String[]{query}) if (!t.isBlank()) tags.add(t.trim().toLowerCase(Locale.ROOT));
        }
        List<List<String>> faces = Wire.stringLists(j.get("FaceDBIDs"));
        Predicate<Store.Version> showsFaces = faces.isEmpty() ? v -> true : AiStandIn.faceFilter(u, faces);
        List<Store.Version> hits = new ArrayList<>();
        for (Store.Version v : c.store.latest(u, target, true)) {
            Store.Entry e = v.entry;
            boolean keep = mode == 1 ? e.favorite && !e.deleted : mode == 2 ? e.deleted : mode == 3 ? e.shared && !e.deleted : !e.deleted || withDeleted;
            keep = keep && typeMatches(filter, v) && (folder.isEmpty() || e.path.startsWith(folder + "/"));
            if (keep && !tags.isEmpty()) keep = AiStandIn.tags(v).stream().anyMatch(tags::contains);
            else if (keep && !query.isEmpty()) keep = v.name().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
            keep = keep && showsFaces.test(v);
            if (keep) hits.add(v);
        }
        hits.sort(order((int) num(j, "SortType", 4)));
        List<JsonElement> out = new ArrayList<>();
        for (Store.Version v : page(hits, (int) num(j, "PageFrom", 0), (int) num(j, "PageLimit", 0))) out.add(fileJson(c.store, v));
        return filesReply(out);
    }

    /** SortType: 3/2 name asc/desc, 5/4 modified asc/desc, 7/6 size asc/desc, 11/10 backup date asc/desc. */
    private static Comparator<Store.Version> order(int sort) {
        Comparator<Store.Version> byName = Comparator.comparing(v -> v.name().toLowerCase(Locale.ROOT));
        switch (sort) {
            case 2: return byName.reversed();
            case 5: return Comparator.comparingLong((Store.Version v) -> v.modified).thenComparing(byName);
            case 4: return Comparator.comparingLong((Store.Version v) -> -v.modified).thenComparing(byName);
            case 7: return Comparator.comparingLong((Store.Version v) -> v.size).thenComparing(byName);
            case 6: return Comparator.comparingLong((Store.Version v) -> -v.size).thenComparing(byName);
            case 11: return Comparator.comparingLong((Store.Version v) -> v.backupDate).thenComparing(byName);
            case 10: return Comparator.comparingLong((Store.Version v) -> -v.backupDate).thenComparing(byName);
            default: return byName;
        }
    }

    private static <T> List<T> page(List<T> all, int from, int limit) {
        int start = Math.min(Math.max(0, from), all.size());
        int end = limit > 0 ? Math.min(all.size(), start + limit) : all.size();
        return all.subList(start, end);
    }

    private static Http.Response filesReply(List<? extends JsonElement> files) {
        JsonArray a = new JsonArray();
        files.forEach(a::add);
        JsonObject o = new JsonObject();
        o.add("Files", a);
        return json(o);
    }

    static JsonObject fileJson(Store store, Store.Version v) {
        Store.Entry e = v.entry;
        Store.Machine m = e.machine;
        int cat = category(v);
        boolean photo = cat == PHOTO;
        JsonObject o = common(m, e.path, e.id, v.name(), v.size, v.modified, v.backupDate, v.hash, v.guid, cat, flags(v), false);
        o.addProperty("Extension", Wire.extension(v.name()));
        o.addProperty("VersionNumber", v.number);
        o.addProperty("VersionID", v.id);
        o.addProperty("IsLatest", v == e.latest());
        o.addProperty("HashID", v.id);
        o.addProperty("IsFileProcessed", photo);
        o.addProperty("IsFavoriteFile", e.favorite);
        if (photo && v.blob != null) {
            // the photo's size, read from its stored bytes; 0 stays for what Java cannot read
            try (ImageInputStream in = ImageIO.createImageInputStream(v.blob.toFile())) {
                Iterator<ImageReader> readers = in == null ? Collections.emptyIterator() : ImageIO.getImageReaders(in);
                if (readers.hasNext()) {
                    ImageReader reader = readers.next();
                    reader.setInput(in);
                    o.addProperty("WidthResolution", reader.getWidth(0));
                    o.addProperty("HieghtResolution", reader.getHeight(0));
                    reader.dispose();
                }
            } catch (IOException unreadable) {
                // not an image: no resolution
            }
        }
        o.addProperty("SmallThumbURL", photo ? store.thumbUrl(v, "s0") : "");
        o.addProperty("MeduimThumbURL", photo ? store.thumbUrl(v, "m0") : "");
        o.addProperty("CroppedThumbURL", photo ? store.thumbUrl(v, "c0") : "");
        o.addProperty("LargeThumbURL", photo ? store.thumbUrl(v, "l0") : "");
        // No transcoding here: the copy a video or music file plays from is the original.
        o.addProperty("TranscodedVideoSdURL", cat == VIDEO ? store.fileUrl(v) : "");
        o.addProperty("TranscodedAudioURL", cat == AUDIO ? store.fileUrl(v) : "");
        JsonArray d = new JsonArray();
        AiStandIn.describe(v).forEach(d::add);
        o.add("AIDescription", d);
        return o;
    }

    private static JsonObject folderJson(Store.Machine m, String path, List<Store.Version> inside) {
        long size = 0, modified = 0, backup = 0;
        for (Store.Version v : inside) {
            size += v.size;
            modified = Math.max(modified, v.modified);
            backup = Math.max(backup, v.backupDate);
        }
        long id = folderId(m, path);
        JsonObject o = common(m, path, id, Wire.fileName(path), size, modified, backup, "d" + Long.toHexString(id),
                UUID.nameUUIDFromBytes((m.guid + "/" + path).getBytes(StandardCharsets.UTF_8)).toString(), FOLDER, FLAG_FOLDER, true);
        o.addProperty("Extension", "");
        o.addProperty("VersionNumber", 0);
        o.addProperty("VersionID", 0);
        o.addProperty("IsLatest", true);
        o.addProperty("HashID", id);
        o.addProperty("IsFileProcessed", false);
        o.addProperty("IsFavoriteFile", false);
        for (String k : new String[]{"SmallThumbURL", "MeduimThumbURL", "CroppedThumbURL", "LargeThumbURL"}) o.addProperty(k, "");
        o.add("AIDescription", new JsonArray());
        return o;
    }

    private static JsonObject common(Store.Machine m, String path, long fileId, String name, long size, long modified, long backup,
                                     String hash, String guid, int type, long flags, boolean folder) {
        JsonObject o = new JsonObject();
        o.addProperty("FileIndex", "files_" + m.owner.id);
        o.addProperty("FileID", fileId);
        o.addProperty("FileName", name);
        o.addProperty("UserID", m.owner.id);
        o.addProperty("FileSize", size);
        o.addProperty("ModificationDate", modified);
        o.addProperty("FilePath", path);
        o.addProperty("FileHashPath", hash);
        o.addProperty("OriginalFileHashPath", hash);
        o.addProperty("MachineGUID", m.guid);
        o.addProperty("DeviceName", m.displayName());
        o.addProperty("MachineID", String.valueOf(m.id));
        o.addProperty("MachineType", m.type);
        o.addProperty("IsMacMachine", false);
        o.addProperty("FramesCount", 0);
        o.addProperty("FileType", type);
        JsonObject f = new JsonObject();
        f.addProperty("Flags", flags);
        for (String k : new String[]{"IsCompressed", "IsEncrypted", "IsHidden", "IsSystemFile", "IsBlockLevel", "IsBlockSource"}) f.addProperty(k, false);
        f.addProperty("IsFolder", folder);
        o.add("FileFlag", f);
        o.addProperty("TranscodedFlag", 0);
        o.addProperty("TranscodedSdSize", 0);
        o.addProperty("TranscodedHdSize", 0);
        o.addProperty("ColdOffsetStart", 0);
        o.addProperty("ColdOffsetEnd", 0);
        o.addProperty("WidthResolution", 0);
        o.addProperty("HieghtResolution", 0);
        o.addProperty("ParentPath", Wire.parent(path));
        o.addProperty("DocumentLanguage", 0);
        o.addProperty("FileCost", size);
        o.addProperty("FileCompressSize", size);
        o.addProperty("PageCount", 0);
        o.addProperty("TranscodedVideoSdURL", "");
        o.addProperty("TranscodedVideoHdURL", "");
        o.addProperty("TranscodedAudioURL", "");
        o.addProperty("BackupDate", backup);
        o.addProperty("GUID", guid);
        return o;
    }

    // ---------------------------------------------------------------- links, delete, favourites, share

    /** GetFilesDownloadLinks: a link per FileHashPath sent (thumbnail kinds get the image URL; no transcodes, so the original). */
    private static Http.Response downloadLinks(StubServer.Call c) {
        Store.User u = c.user();
        JsonElement list = c.json().get("DownloadedFiles");
        if (list == null || !list.isJsonArray()) throw new Fail(2033, "DownloadedFiles not sent");
        JsonArray out = new JsonArray();
        for (JsonElement el : list.getAsJsonArray()) {
            JsonObject in = el.getAsJsonObject();
            Store.Version v = c.store.versions.get(str(in, "FileHashPath", ""));
            if (v == null || v.entry.machine.owner != u) throw new Fail(2027, "File not found: " + str(in, "FileHashPath", ""));
            String kind = str(in, "TranscodedFlag", "Original");
            String thumb = kind.equals("SmallThumb") ? "s0" : kind.equals("MediumThumb") ? "m0" : kind.equals("CroppedThumb") ? "c0" : kind.equals("LargeThumb") ? "l0" : null;
            JsonObject o = new JsonObject();
            o.addProperty("FileHashPath", v.hash);
            o.addProperty("DownloadLink", thumb != null && category(v) == PHOTO ? c.store.thumbUrl(v, thumb) : c.store.fileUrl(v));
            o.addProperty("GUID", v.guid);
            o.addProperty("TranscodedFlag", kind);
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("DownloadedFiles", out);
        return json(o);
    }

    /** DeleteFiles: by machine and path (a folder path deletes what is under it); PermanentDelete removes the bytes. */
    private static Http.Response delete(StubServer.Call c) {
        Store.User u = c.user();
        boolean permanent = c.h("PermanentDelete").equalsIgnoreCase("true");
        JsonElement list = c.json().get("DeletedFiles");
        if (list == null || !list.isJsonArray()) throw new Fail(2033, "DeletedFiles not sent");
        for (JsonElement el : list.getAsJsonArray()) {
            JsonObject in = el.getAsJsonObject();
            Store.Machine m = c.store.machines.get(str(in, "MachineGUID", ""));
            if (m == null || m.owner != u) continue;
            String path = normPath(str(in, "FilePath", ""));
            Store.Entry e = m.files.get(path);
            if (bool(in, "IsVersionFile") && e != null) {
                for (Store.Version v : new ArrayList<>(e.versions)) if (v.guid.equalsIgnoreCase(str(in, "FileGuid", ""))) c.store.removeVersion(v);
                continue;
            }
            List<Store.Entry> hit = new ArrayList<>();
            for (Store.Entry x : m.files.values()) if (x.path.equals(path) || x.path.startsWith(path + "/")) hit.add(x);
            for (Store.Entry x : hit) {
                if (permanent) new ArrayList<>(x.versions).forEach(c.store::removeVersion);
                else x.deleted = true;
            }
        }
        return ok();
    }

    private static Store.Entry entryOf(StubServer.Call c, JsonObject in, String guidKey, String pathKey) {
        Store.Machine m = c.store.machines.get(str(in, "MachineGUID", ""));
        Store.Entry e = m != null && m.owner == c.user() ? m.files.get(normPath(str(in, pathKey, ""))) : null;
        if (e == null) {
            Store.Version v = c.store.versionByGuid(c.user(), str(in, guidKey, ""));
            if (v != null) e = v.entry;
        }
        return e;
    }

    private static Http.Response favorites(StubServer.Call c) {
        JsonElement list = c.json().get("Files");
        if (list == null || !list.isJsonArray()) throw new Fail(2033, "Files not sent");
        for (JsonElement el : list.getAsJsonArray()) {
            Store.Entry e = entryOf(c, el.getAsJsonObject(), "FileGUID", "FilePath");
            if (e != null) e.favorite = bool(el.getAsJsonObject(), "UpdateFavorite");
        }
        return ok();
    }

    /** GetAppShareLink: a link on this server that serves the shared file (or lists several). */
    private static Http.Response share(StubServer.Call c) {
        JsonElement list = c.json().get("SharedFilesInfo");
        if (list == null || !list.isJsonArray()) throw new Fail(2033, "SharedFilesInfo not sent");
        Store.Share s = new Store.Share();
        for (JsonElement el : list.getAsJsonArray()) {
            JsonObject in = el.getAsJsonObject();
            Store.Version v = c.store.versionByGuid(c.user(), str(in, "GUID", ""));
            Store.Entry e = v != null ? v.entry : entryOf(c, in, "GUID", "Path");
            if (e == null) continue;
            e.shared = true;
            s.files.add(v != null ? v : e.latest());
        }
        if (s.files.isEmpty()) throw new Fail(2027, "Nothing to share");
        String token = Wire.hex(12);
        c.store.shares.put(token, s);
        JsonObject o = new JsonObject();
        o.addProperty("ShareLink", c.store.base + "/share/" + token);
        return json(o);
    }

    // ---------------------------------------------------------------- statistics

    /** Totals per kind (attributes Bytes then Count), then Storage: account, user, machine blocks in that order. */
    private static Http.Response statistics(StubServer.Call c) {
        Store.User u = c.user();
        Store.Machine m = c.machineIfAny("MachineGUID");
        long[] bytes = new long[7], count = new long[7];
        for (Store.Version v : c.store.latest(u, null, false)) {
            int k = category(v);
            bytes[k] += v.size;
            count[k]++;
            if (ocr(v)) {
                bytes[5] += v.size;
                count[5]++;
            }
        }
        long used = u.usedSpace();
        Xml x = new Xml().open("Root");
        String[] names = {"other", "documents", "photos", "videos", "audio", "ocr"};
        for (int k = 0; k < names.length; k++) x.empty(names[k], "Bytes", bytes[k], "Count", count[k]);
        x.open("Storage");
        x.open("Account").el("HotUsedSpace", used).el("ColdUsedSpace", 0).el("HotBonusSpace", u.bonusSpace).el("ColdBonusSpace", u.bonusColdSpace).close("Account");
        x.open("User").el("HotCapacity", u.allowedSpace()).el("HotUsedSpace", used).el("ColdCapacity", u.plan.coldCapacity + u.bonusColdSpace).el("ColdUsedSpace", 0).close("User");
        x.open("Machine").el("HotCapacity", -1).el("ColdCapacity", -1).el("HotUsedSpace", m == null ? 0 : m.usedSpace()).el("ColdUsedSpace", 0).close("Machine");
        x.close("Storage").el("IsAdmin", true);
        return xml(x.close("Root"));
    }
}
