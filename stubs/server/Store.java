package server;

// Replacement for the app's server (stand-in): the in-memory state (users, their machines, backed-up files
// with their versions, uploads in progress, purchases, shares). File bytes are kept in the data folder.
// Nothing outlives the server process. Callers hold the Store's lock while they read or change it.
// Users' settings: the data folder's users.txt, read when a user signs up or signs in (GetUserInfo with IsLogin; see applySettings).

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {
    /** A plan: the free plan allows one mobile device; a purchase moves the user to the plan its product ID names. */
    public static final class Plan {
        public final String name;
        public final int type, subFreq, mobiles, premium;
        public final long capacity, coldCapacity;

        /** Public so in-process tests can put a user on another plan (a business plan, say). */
        public Plan(String name, int type, int subFreq, long capacity, long coldCapacity, int mobiles, int premium) {
            this.name = name;
            this.type = type;
            this.subFreq = subFreq;
            this.capacity = capacity;
            this.coldCapacity = coldCapacity;
            this.mobiles = mobiles;
            this.premium = premium;
        }

        /** Home account (type 0), Free subscription (SubFreq 1), 5 GiB, one mobile device. */
        public static final Plan FREE = new Plan("Free", 0, 1, 5L << 30, 0, 1, 0);

        /** Product IDs look like "s.1.m.100gb.4": m or y is the period, the size is the capacity. */
        static Plan forProduct(String productId) {
            Matcher m = Pattern.compile("\\.([my])\\.(\\d+)gb", Pattern.CASE_INSENSITIVE).matcher(productId == null ? "" : productId);
            if (!m.find()) return null;
            boolean yearly = m.group(1).equalsIgnoreCase("y");
            long gb = Long.parseLong(m.group(2));
            return new Plan(gb + " GB " + (yearly ? "Yearly" : "Monthly"), 0, yearly ? 3 : 2, gb << 30, 0, 5, 1);
        }
    }

    public static final class User {
        public final long id;
        public final String email;
        public String name = "", passwordHash = "", socialEmail = "", timeZone = "0", pushDeviceId = "", authToken = "";
        public int loginType, flags, bonusFlags, failedLogins;
        public long accountFlags;
        public boolean confirmed = true, suspended;
        public long bonusSpace, bonusColdSpace, lastDailyBonus, blockedUntil, createDate = Wire.now(), planEndDate;
        public Plan plan = Plan.FREE;
        public int confirmationMails;
        public final List<Machine> machines = new ArrayList<>();
        public final List<Purchase> purchases = new ArrayList<>();
        public final List<String> audit = new ArrayList<>();
        final AiStandIn.Faces faces = new AiStandIn.Faces();

        User(long id, String email) {
            this.id = id;
            this.email = email;
        }

        public long usedSpace() {
            return machines.stream().mapToLong(Machine::usedSpace).sum();
        }

        /** Bytes the user may store; -1 is unlimited. */
        public long allowedSpace() {
            return plan.capacity < 0 ? -1 : plan.capacity + bonusSpace;
        }

        long activeMobiles() {
            return machines.stream().filter(m -> m.type == 2 && m.status == 0).count();
        }
    }

    public static final class Machine {
        public final long id;
        public final User owner;
        public String guid, computerName = "", nickName = "", systemAccount = "", machineKey = "", buildNumber = "", winVersion = "", pushDeviceId = "";
        /** type: PC0 Vault1 Mobile2 Services3; subType: Android4, DropBox6 …; status: Active0 Suspend1 Archive2 … Deleted5. */
        public int type = 2, subType = 4, status = 0, flags = 0, saasAuthStatus = 0;
        public long createDate = Wire.now(), lastActivity = createDate, backupDate;
        public String accessToken = "", refreshToken = "", serviceUser = "";
        public final Map<String, Entry> files = new TreeMap<>();
        final Map<String, Upload> uploads = new HashMap<>();
        public final List<String> reports = new ArrayList<>();
        String dbToken = "";
        Path dbFile, dbPart;
        long dbPartSize;

        Machine(long id, User owner, String guid) {
            this.id = id;
            this.owner = owner;
            this.guid = guid;
        }

        public long usedSpace() {
            return files.values().stream().flatMap(e -> e.versions.stream()).mapToLong(v -> v.size).sum();
        }

        String displayName() {
            String n = Wire.unb64(nickName);
            return n == null || n.isBlank() ? computerName : n;
        }
    }

    /** One backed-up path on one machine, with all its versions (the last is the latest). */
    public static final class Entry {
        public final long id;
        public final Machine machine;
        public final String path, key = Wire.hex(16);
        public final List<Version> versions = new ArrayList<>();
        public boolean deleted, favorite, shared;

        Entry(long id, Machine machine, String path) {
            this.id = id;
            this.machine = machine;
            this.path = path;
        }

        public Version latest() {
            return versions.get(versions.size() - 1);
        }
    }

    public static final class Version {
        public final long id;
        public final Entry entry;
        public final String guid = UUID.randomUUID().toString(), hash = Wire.hex(16);
        public int number;
        public long size, modified, created, backupDate = Wire.now(), flags;
        Path blob;

        Version(long id, Entry entry) {
            this.id = id;
            this.entry = entry;
        }

        public String name() {
            return Wire.fileName(entry.path);
        }
    }

    static final class Upload {
        String path;
        long size, modified, created, flags, received;
        Path part;
        boolean done;
    }

    public static final class Purchase {
        public String orderId = "", token = "", productId = "", email = "";
        public long transactionDate;
        public int purchaseType;
        public boolean amazon;
    }

    static final class Share {
        final List<Version> files = new ArrayList<>();
    }

    final Path dir;
    final String base;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Machine> machines = new HashMap<>();
    final Set<String> retiredGuids = new HashSet<>();
    final Map<String, Version> versions = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();
    /** Purchase tokens the store would confirm as paid. The replacement cannot ask the store: only code among the tests adds to it. */
    public final Set<String> paidTokens = new HashSet<>();
    final Map<String, Share> shares = new HashMap<>();
    final Map<String, Machine> dbTokens = new HashMap<>();
    private long seq = 1000;

    Store(Path dir, String base) throws IOException {
        this.dir = dir;
        this.base = base;
        Files.createDirectories(dir.resolve("blobs"));
        Files.createDirectories(dir.resolve("uploads"));
        Files.createDirectories(dir.resolve("machinedb"));
    }

    long nextId() {
        return ++seq;
    }

    /** The user with this email (case-insensitive), or null. Public so in-process tests can inspect or adjust state. */
    public synchronized User user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
    }

    public synchronized Machine machine(String guid) {
        return guid == null ? null : machines.get(guid);
    }

    /**
     * The line of the data folder's users.txt that names this user, if any: "email setting ...", with
     * planType=N (Enumeration.AccountType ordinal: 1 Business), accountFlags=N (2097152: ads on),
     * capacity=BYTES, mobiles=N (phones the plan allows), planEnd=YYYY-MM-DD, userFlags=N (2048: a
     * mandatory update, 8192: start a backup), unconfirmed, suspended.
     * What a line leaves out stays as it is (new users: Plan.FREE, flags 0, confirmed, not suspended).
     */
    void applySettings(User u) throws IOException {
        Path file = dir.resolve("users.txt");
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file)) {
            String[] words = line.trim().split("\\s+");
            if (!words[0].equalsIgnoreCase(u.email)) continue;
            Plan p = u.plan;
            int type = p.type, mobiles = p.mobiles;
            long capacity = p.capacity;
            for (int i = 1; i < words.length; i++) {
                String[] set = words[i].split("=", 2);
                String value = set.length > 1 ? set[1] : "";
                switch (set[0]) {
                    case "planType": type = Integer.parseInt(value); break;
                    case "accountFlags": u.accountFlags = Long.parseLong(value); break;
                    case "userFlags": u.flags = Integer.parseInt(value); break;
                    case "capacity": capacity = Long.parseLong(value); break;
                    case "mobiles": mobiles = Integer.parseInt(value); break;
                    case "planEnd": u.planEndDate = Wire.fileTime(java.time.LocalDate.parse(value).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()); break;
                    case "unconfirmed": u.confirmed = false; break;
                    case "suspended": u.suspended = true; break;
                    default: throw new IllegalArgumentException("users.txt: unknown setting " + words[i]);
                }
            }
            u.plan = new Plan(p.name, type, p.subFreq, capacity, p.coldCapacity, mobiles, p.premium);
        }
    }

    User addUser(String email) {
        User u = new User(nextId(), email.trim());
        users.put(email.trim().toLowerCase(Locale.ROOT), u);
        return u;
    }

    Machine addMachine(User owner, String guid) {
        String g = guid == null || guid.isBlank() || machines.containsKey(guid) || retiredGuids.contains(guid) ? newGuid() : guid;
        Machine m = new Machine(nextId(), owner, g);
        owner.machines.add(m);
        machines.put(g, m);
        return m;
    }

    static String newGuid() {
        return Wire.hex(16).toUpperCase(Locale.ROOT);
    }

    /** Gives a machine a new GUID; the old one answers "machine deleted" from then on. */
    void renewGuid(Machine m) {
        machines.remove(m.guid);
        retiredGuids.add(m.guid);
        m.guid = newGuid();
        machines.put(m.guid, m);
    }

    Entry entry(Machine m, String path) {
        return m.files.computeIfAbsent(path, p -> new Entry(nextId(), m, p));
    }

    Version addVersion(Entry e, Upload u) throws IOException {
        Version v = new Version(nextId(), e);
        v.number = e.versions.isEmpty() ? 1 : e.latest().number + 1;
        v.size = u.size;
        v.modified = u.modified;
        v.created = u.created;
        v.flags = u.flags;
        v.blob = dir.resolve("blobs").resolve(v.hash);
        Files.move(u.part, v.blob);
        e.versions.add(v);
        e.deleted = false;
        versions.put(v.hash, v);
        return v;
    }

    void removeVersion(Version v) {
        v.entry.versions.remove(v);
        versions.remove(v.hash);
        try {
            Files.deleteIfExists(v.blob);
        } catch (IOException ignored) {
            // the bytes go with the temp folder anyway
        }
        if (v.entry.versions.isEmpty()) v.entry.machine.files.remove(v.entry.path);
    }

    /** The entry with this path-hash key on any of the user's machines, or null. */
    Entry entryByKey(User u, String key) {
        for (Machine m : u.machines) for (Entry e : m.files.values()) if (e.key.equals(key)) return e;
        return null;
    }

    Version versionByGuid(User u, String guid) {
        for (Machine m : u.machines) for (Entry e : m.files.values()) for (Version v : e.versions) if (v.guid.equalsIgnoreCase(guid)) return v;
        return null;
    }

    /** Latest versions of the user's files, on one machine or (machine null) all. */
    List<Version> latest(User u, Machine only, boolean includeDeleted) {
        List<Version> out = new ArrayList<>();
        for (Machine m : u.machines) {
            if (only != null && m != only) continue;
            for (Entry e : m.files.values()) if (!e.deleted || includeDeleted) out.add(e.latest());
        }
        return out;
    }

    // ---- URLs on this server ----
    String fileUrl(Version v) {
        return base + "/files/" + v.hash;
    }

    String thumbUrl(Version v, String kind) {
        return base + "/GetSearchImages.aspx?LoadImages=1&url=" + v.hash + "_" + kind + "&FileGUID=" + v.guid;
    }

    String dataUrl(Machine m) {
        return m.dbFile == null ? "" : base + "/MachineData/" + m.dbToken;
    }
}
