/*
 * Maps each action name to a handler that reads request headers through c.h and body fields
 * through Wire.xml, changes the users, machines and purchases held in the shared Store, and
 * answers with ok() or an XML reply. A refused request is thrown as Wire.Fail with a numeric code
 * and message. accountReply builds the User, Account, Plan and Machines blocks that signup,
 * activate and userInfo all return. Linked services are kept as machines of type 3, one per
 * sub-type for each user.
 */
package server;

// Replacement for the app's server (stand-in): the account and device Actions. Server URL, sign-up, user info
// (log-in), device activation and replacement under the plan's device limit, user flags and bonus space,
// purchases, linked services, audit, status reports, push id and backup date.

import java.util.Map;

import static server.StubServer.ok;
import static server.StubServer.xml;
import static server.Wire.Fail;
import static server.Wire.Xml;
import static server.Wire.parseLong;

final class AccountActions {
    private AccountActions() {
    }

    private static final long GB = 1L << 30, MB = 1L << 20, DAY = 864_000_000_000L;

    static void register(Map<String, StubServer.Action> a) {
        a.put("GetUserServerURL", AccountActions::serverUrl);
        a.put("GetServerURLByIPAddress", AccountActions::serverUrl);
        a.put("SignupAndActivate", AccountActions::signup);
        a.put("GetUserInfo", AccountActions::userInfo);
        a.put("Activate", AccountActions::activate);
        a.put("ReplaceDevice", AccountActions::replaceDevice);
        a.put("ResendAuthenticationEmail", AccountActions::resendConfirmation);
        a.put("GetUserFlags", AccountActions::userFlags);
        a.put("AddBonusSpace", AccountActions::addBonus);
        a.put("InsertAudit", AccountActions::audit);
        a.put("StatusReport", AccountActions::statusReport);
        a.put("UpdateBackupDate", AccountActions::backupDate);
        a.put("UpdatePushDeviceID", AccountActions::pushId);
        a.put("OpenAuthintication", AccountActions::authToken);
        a.put("AndroidPurchase", AccountActions::purchase);
        a.put("ListAndroidPurchases", AccountActions::listPurchases);
        a.put("SyncService", AccountActions::syncService);
        for (String s : new String[]{"FaceBook", "DropBox", "Box", "Instagram", "OneDrive", "GoogleDrive"}) {
            a.put("Insert" + s + "Authentication", AccountActions::linkService);
        }
    }

    // ---------------------------------------------------------------- account

    /** The endpoint the app should use from now on; the email must belong to a user (not asked for a custom cloud). */
    private static Http.Response serverUrl(StubServer.Call c) {
        if (c.action.equals("GetUserServerURL")) {
            if (c.h("Email").isEmpty()) throw new Fail(2000, "Email not sent");
            if (c.store.user(c.h("Email")) == null) throw new Fail(2006, "Invalid email");
        }
        return xml(new Xml().open("Root").el("ServerURL", c.store.base + StubServer.ENDPOINT).close("Root"));
    }

    private static Http.Response signup(StubServer.Call c) throws java.io.IOException {
        String b = c.body(), email = Wire.xml(b, "Email"), password = Wire.xml(b, "Password");
        if (email == null || email.isBlank()) email = c.h("Email");
        email = email.trim();
        int loginMethod = (int) parseLong(Wire.xml(b, "LoginMethod"), 0);
        // a Google or Facebook account is keyed by the provider's id; its e-mail is the social e-mail
        String address = loginMethod == 0 ? email : nz(Wire.xml(b, "Email3")).trim();
        if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(2034, "Invalid email");
        if (c.store.user(email) != null) throw new Fail(2035, "Email already used");
        if (!nz(Wire.xml(b, "ResellerLicense")).isBlank()) throw new Fail(3021, "Invalid license"); // no licence is ever valid here
        if (loginMethod == 0 && (password == null || password.isEmpty())) throw new Fail(2033, "Password not sent");
        Store.User u = c.store.addUser(email);
        c.store.applySettings(u);
        u.passwordHash = Wire.sha256b64(password == null ? "" : password);
        u.loginType = loginMethod;
        u.name = nz(Wire.xml(b, "Name"));
        u.socialEmail = nz(Wire.xml(b, "Email3"));
        u.timeZone = nz(Wire.xml(b, "TimeZone"));
        u.pushDeviceId = nz(Wire.xml(b, "PushDeviceID"));
        Store.Machine m = c.store.addMachine(u, Wire.xml(b, "GUID"));
        describe(m, b);
        return xml(accountReply(c.store, u, m));
    }

    /** GetUserInfo: the log-in check, then the user, account, plan and every machine (devices and linked services). */
    private static Http.Response userInfo(StubServer.Call c) throws java.io.IOException {
        Store.User named = c.store.user(c.h("Email"));
        if (named != null && c.h("IsLogin").equals("1")) c.store.applySettings(named); // the sign-in: the user's settings
        Store.User u = c.user();
        if (!c.h("MachineGUID").isEmpty()) {
            Store.Machine m = c.store.machines.get(c.h("MachineGUID"));
            if (m == null || m.owner != u || m.status == 5) throw new Fail(2015, "Machine deleted");
            if (m.status == 1) throw new Fail(2012, "Machine suspended");
            m.lastActivity = Wire.now();
        }
        return xml(accountReply(c.store, u, u.machines.toArray(new Store.Machine[0])));
    }

    private static Http.Response resendConfirmation(StubServer.Call c) {
        Store.User u = c.user();
        u.confirmationMails++; // a stand-in: no mail is sent; tests may set User.confirmed
        return ok();
    }

    // ---------------------------------------------------------------- devices

    /** Adds this device as a mobile machine, or re-activates the machine that has its MachineKey. */
    private static Http.Response activate(StubServer.Call c) {
        Store.User u = c.user();
        String b = c.body(), key = nz(Wire.xml(b, "MachineKey"));
        Store.Machine m = null;
        if (!key.isEmpty() && !key.equals("0")) {
            for (Store.Machine x : u.machines) if (x.type == 2 && (x.status == 0 || x.status == 2) && key.equals(x.machineKey)) m = x;
        }
        if ((m == null || m.status != 0) && u.plan.mobiles >= 0 && u.activeMobiles() >= u.plan.mobiles) {
            throw new Fail(2008, "The plan allows " + u.plan.mobiles + " mobile device(s)");
        }
        if (m == null) m = c.store.addMachine(u, Wire.xml(b, "GUID"));
        m.status = 0;
        describe(m, b);
        return xml(accountReply(c.store, u, m));
    }

    /** Moves an existing machine (its backups and database) onto this device under a new GUID. */
    private static Http.Response replaceDevice(StubServer.Call c) {
        Store.User u = c.user();
        String b = c.body();
        Store.Machine m = c.store.machines.get(nz(Wire.xml(b, "GUID")).trim());
        if (m == null || m.owner != u || m.status == 5) throw new Fail(2015, "Machine deleted");
        if (m.type == 3 || m.type == 4) throw new Fail(2033, "Only a device can be replaced");
        if (m.status == 1) throw new Fail(2012, "Machine suspended");
        String key = nz(Wire.xml(b, "MachineKey"));
        for (Store.Machine x : u.machines) if (x != m && x.type == 2 && x.status == 0 && !key.isEmpty() && key.equals(x.machineKey)) x.status = 2;
        FileActions.dropUploads(m);
        c.store.renewGuid(m);
        m.status = 0;
        describe(m, b);
        return ok().header("NewMachineGuid", m.guid);
    }

    /** Copies the device description fields that the body carries onto the machine. */
    private static void describe(Store.Machine m, String b) {
        String v;
        if ((v = Wire.xml(b, "ComputerName")) != null && !v.isBlank()) {
            m.computerName = v;
            m.nickName = Wire.b64(v);
        }
        if ((v = Wire.xml(b, "SystemAccount")) != null) m.systemAccount = v;
        if ((v = Wire.xml(b, "BuildNumber")) != null) m.buildNumber = v;
        if ((v = Wire.xml(b, "WinVersion")) != null) m.winVersion = v;
        if ((v = Wire.xml(b, "MachineKey")) != null) m.machineKey = v.trim();
        if ((v = Wire.xml(b, "PushDeviceID")) != null) m.pushDeviceId = v;
        m.type = (int) parseLong(Wire.xml(b, "MachineType"), m.type);
        m.subType = (int) parseLong(Wire.xml(b, "MachineSubType"), m.subType);
        m.lastActivity = Wire.now();
    }

    // ---------------------------------------------------------------- reply blocks (sign-up, activation, user info)

    static Xml accountReply(Store store, Store.User u, Store.Machine... machines) {
        Xml x = new Xml().open("Root");
        x.open("User").el("Email", u.email).el("Name", u.name).el("IsAdmin", true).el("IsSearchOnly", false).el("IsBackupOnly", false)
                .el("TimeZone", u.timeZone).el("UserFlags", u.flags).el("UsedSpace", u.usedSpace()).el("ColdUsedSpace", 0).el("PolicyID", 0)
                .el("AllowCustomEncryption", false).el("AllowNonLocalDrives", true).close("User");
        x.open("Account").el("IsResellerUser", false).el("SigninLink", System.getProperty("stub.web", store.base))
                .el("UsedSpace", u.usedSpace()).el("ColdUsedSpace", 0).el("AccountFlags", u.accountFlags)
                .el("RegEndDate", u.planEndDate).el("UsedMobilesCount", u.activeMobiles()).close("Account");
        Store.Plan p = u.plan;
        x.open("Plan").el("MaximumFileSize", -1).el("IsAIFacesDisabled", false).el("IsAILabelsDisabled", false)
                .el("Name", p.name).el("Capacity", p.capacity).el("ColdCapacity", p.coldCapacity).el("Users", 1)
                .el("Servers", 0).el("Type", p.type).el("SubFreq", p.subFreq).el("MediaCapacity", -1).el("OCR", 0)
                .el("Mobiles", p.mobiles).el("MediaType", "").el("Flags", 0).el("IsPremium", p.premium).close("Plan");
        for (Store.Machine m : machines) machineXml(x, store, m);
        return x.close("Root");
    }

    static void machineXml(Xml x, Store store, Store.Machine m) {
        x.open("Machines").el("ID", m.id).el("GUID", m.guid).el("SystemAccount", m.systemAccount)
                .el("ComputerName", m.computerName).el("NickName", m.nickName).el("Capacity", -1).el("ColdCapacity", -1)
                .el("UsedSpace", m.usedSpace()).el("ColdUsedSpace", 0).el("Status", m.status).el("EncryptionPass", "")
                .el("Flags", m.flags).el("ComputerType", 0).el("Type", m.type).el("SubType", m.subType)
                .el("SaasAuthStatus", m.saasAuthStatus).el("LastActivityDate", Wire.usDateTime(m.lastActivity)).el("CreateDate", m.createDate)
                .el("MachineKey", m.machineKey).el("DataURL", store.dataUrl(m)).close("Machines");
    }

    // ---------------------------------------------------------------- flags and bonus space

    private static Http.Response userFlags(StubServer.Call c) {
        Store.User u = c.user();
        Store.Machine m = c.machineIfAny("MachineGUID");
        if (m != null) m.lastActivity = Wire.now();
        long allowed = u.allowedSpace();
        boolean almostFull = allowed >= 0 && u.usedSpace() >= allowed * 9 / 10;
        Http.Response r = xml(new Xml().open("Root").el("IsCapacityAlmostFull", almostFull).el("IsColdCapacityAlmostFull", false).close("Root"));
        r.header("Flags", String.valueOf(u.flags)).header("BonusFlags", String.valueOf(u.bonusFlags));
        if (u.lastDailyBonus > 0) r.header("LastBonusDate", String.valueOf(u.lastDailyBonus));
        return r;
    }

    /** Daily gift once a day; the other rewards once per user. The server decides the size. */
    private static Http.Response addBonus(StubServer.Call c) {
        Store.User u = c.user();
        int type = (int) parseLong(c.h("BonusSpaceType"), -1);
        long reward;
        switch (type) {
            case 0x01: reward = (long) (GB * 0.05); break;
            case 0x02: reward = GB; break;
            case 0x04: case 0x10: reward = 200 * MB; break;
            case 0x08: reward = 300 * MB; break;
            default: throw new Fail(2033, "Unknown BonusSpaceType");
        }
        long now = Wire.now();
        boolean claimed = type == 0x01 ? u.lastDailyBonus > 0 && now - u.lastDailyBonus < DAY : (u.bonusFlags & type) != 0;
        if (claimed) {
            Fail f = new Fail(2026, "Bonus already claimed");
            if (u.lastDailyBonus > 0) f.header("LastBonusDate", String.valueOf(u.lastDailyBonus));
            throw f;
        }
        if (c.h("BonusStorageType").equals("1")) u.bonusColdSpace += reward;
        else u.bonusSpace += reward;
        u.bonusFlags |= type;
        if (type == 0x01) u.lastDailyBonus = now;
        Http.Response r = ok();
        if (u.lastDailyBonus > 0) r.header("LastBonusDate", String.valueOf(u.lastDailyBonus));
        return r;
    }

    // ---------------------------------------------------------------- reports

    private static Http.Response audit(StubServer.Call c) {
        c.user().audit.add(Wire.now() + " ActionType=" + nz(Wire.xml(c.body(), "ActionType")));
        return ok();
    }

    private static Http.Response statusReport(StubServer.Call c) {
        Store.Machine m = c.machine("MachineGUID");
        String b = c.body();
        m.reports.add("StatusType=" + nz(Wire.xml(b, "StatusType")) + " Time=" + nz(Wire.xml(b, "StatusTimeUTC"))
                + " RunCount=" + nz(Wire.xml(b, "BackupRunCount")) + " RunBytes=" + nz(Wire.xml(b, "BackupRunSizeBytes"))
                + " Pending=" + nz(Wire.xml(b, "BackupRunPendingCount")));
        m.lastActivity = Wire.now();
        return ok();
    }

    private static Http.Response backupDate(StubServer.Call c) {
        Store.Machine m = c.machine("MachineGUID");
        m.backupDate = m.lastActivity = Wire.now();
        return ok();
    }

    private static Http.Response pushId(StubServer.Call c) {
        Store.User u = c.user();
        String id = c.h("PushDeviceID");
        if (id.isEmpty() || id.equals("null")) throw new Fail(2000, "PushDeviceID not sent");
        u.pushDeviceId = id;
        Store.Machine m = c.machineIfAny("MachineGUID");
        if (m != null) m.pushDeviceId = id;
        return ok();
    }

    private static Http.Response authToken(StubServer.Call c) {
        Store.User u = c.user();
        u.authToken = Wire.hex(20);
        return ok().header("Token", u.authToken);
    }

    // ---------------------------------------------------------------- purchases

    private static Http.Response purchase(StubServer.Call c) {
        Store.User u = c.user();
        String b = c.body(), token = nz(Wire.xml(b, "PurchaseToken")).trim();
        if (token.isEmpty()) throw new Fail(2033, "PurchaseToken not sent");
        Store.Purchase p = c.store.purchases.get(token);
        if (p != null) {
            if (!u.purchases.contains(p)) throw new Fail(2054, "Purchase token already linked to another user");
            return ok();
        }
        if (!c.store.paidTokens.contains(token)) throw new Fail(2026, "Purchase token not confirmed by the store");
        p = new Store.Purchase();
        p.token = token;
        p.orderId = nz(Wire.xml(b, "OrderID"));
        p.productId = nz(Wire.xml(b, "ProductID"));
        p.email = nz(Wire.xml(b, "Email"));
        p.transactionDate = parseLong(Wire.xml(b, "TransactionDate"), System.currentTimeMillis());
        p.purchaseType = (int) parseLong(Wire.xml(b, "PurchaseType"), 0);
        p.amazon = "true".equalsIgnoreCase(nz(Wire.xml(b, "IsAmazon")).trim());
        c.store.purchases.put(token, p);
        u.purchases.add(p);
        Store.Plan plan = Store.Plan.forProduct(p.productId);
        if (plan != null) {
            u.plan = plan;
            u.planEndDate = Wire.fileTime(p.transactionDate + (plan.subFreq == 3 ? 365L : 31L) * 86_400_000L);
        }
        return ok();
    }

    private static Http.Response listPurchases(StubServer.Call c) {
        Store.User u = c.user();
        boolean amazon = c.h("IsAmazon").equalsIgnoreCase("true");
        Xml x = new Xml().open("Root");
        for (Store.Purchase p : u.purchases) {
            if (p.amazon != amazon) continue;
            x.open("Purchase").el("PurchaseType", p.purchaseType).el("OrderID", p.orderId).el("ProductID", p.productId)
                    .el("TransactionDate", p.transactionDate).el("Email", p.email).el("PurchaseToken", p.token).close("Purchase");
        }
        return xml(x.close("Root"));
    }

    // ---------------------------------------------------------------- linked services (machines of type 3)

    private static int serviceSubType(String action) {
        switch (action) {
            case "InsertDropBoxAuthentication": return 6;
            case "InsertBoxAuthentication": return 7;
            case "InsertFaceBookAuthentication": return 8;
            case "InsertGoogleDriveAuthentication": return 10;
            case "InsertOneDriveAuthentication": return 11;
            default: return 12;
        }
    }

    private static Store.Machine service(Store.User u, int subType) {
        for (Store.Machine m : u.machines) if (m.type == 3 && m.subType == subType && m.status != 5) return m;
        return null;
    }

    private static Http.Response linkService(StubServer.Call c) {
        Store.User u = c.user();
        String b = c.body(), token = nz(Wire.xml(b, "AccessToken")).trim();
        if (token.isEmpty()) throw new Fail(2051, "No access token");
        int subType = serviceSubType(c.action);
        Store.Machine s = service(u, subType);
        if (s == null) {
            s = c.store.addMachine(u, null);
            s.type = 3;
            s.subType = subType;
            s.systemAccount = s.computerName = c.action.substring(6, c.action.length() - 14);
            s.nickName = Wire.b64(s.computerName);
        }
        s.accessToken = token;
        s.refreshToken = nz(Wire.xml(b, "RefreshToken"));
        s.serviceUser = nz(Wire.xml(b, "Username"));
        s.saasAuthStatus = 0;
        s.status = 0;
        s.lastActivity = Wire.now();
        return ok();
    }

    /** Marks the linked service as synced; 2059 if it was never linked, 2058 once unlinked. */
    private static Http.Response syncService(StubServer.Call c) {
        Store.Machine s = service(c.user(), (int) parseLong(c.h("ServiceStatus"), -1));
        if (s == null || s.saasAuthStatus == 4) throw new Fail(2059, "Service not authenticated");
        if (s.saasAuthStatus == 5) throw new Fail(2058, "Service unlinked");
        s.saasAuthStatus = 1;
        s.lastActivity = Wire.now();
        return ok();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
