#!/usr/bin/env python3
"""What the Android Gradle plugin would do before javac, for this Maven build.

Unpacks each AAR that maven-dependency-plugin copied to target/aars (its classes into target/classes,
its resources, with the few textual fixes that Debian's aapt1 needs, into target/aar-res), runs aapt
over src/main/res and the libraries' resources to write R for the app and each library package and the
resource package target/resources.ap_, writes BuildConfig, and writes Robolectric's test_config.properties.
Each file is written only when its content changed, so that an unchanged build compiles nothing again.

Usage: python3 tools/prepare_android.py /usr/share/android-framework-res/framework-res.apk
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
APP_PACKAGE = "com.obrono.intelli"
# Packages whose R the app's own code imports beside the app's.
OWN_EXTRA_PACKAGES = ["com.obrono.intelli.base"]
# The product build that BuildConfig describes (see README).
BUILD_CONFIG = {"APPLICATION_ID": APP_PACKAGE, "BUILD_TYPE": "debug", "FLAVOR": "intelli",
                "VERSION_NAME": "1.0"}
LAST_API = 29  # framework-res.apk that aapt1 links against


def unpack_aar(aar, classes_dir, res_root):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode("utf-8")).group(1)
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                unpack_jar(z.read(entry), classes_dir)
        res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if not res:
            return package, None
        out = os.path.join(res_root, name)
        for entry in res:
            folder = entry.split("/")[1]
            api = re.search(r"-v(\d+)(-|$)", folder)
            if api and int(api.group(1)) > LAST_API:
                continue
            dest = os.path.join(out, entry[4:])
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            data = z.read(entry)
            if entry.endswith(".xml"):
                data = fix_xml(folder, data.decode("utf-8")).encode("utf-8")
            write(dest, data)
        return package, out


def unpack_jar(data, classes_dir):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as j:
        for entry in j.namelist():
            if entry.endswith("/") or entry.startswith("META-INF/") or entry.endswith("module-info.class"):
                continue
            # a stand-in in stubs/ takes the place of the library's class of that name
            if os.path.exists(os.path.join(ROOT, "stubs", re.sub(r"(\$.*)?\.class$", ".java", entry))):
                continue
            write(os.path.join(classes_dir, entry), j.read(entry))


def write(path, data):
    """Writes data to path unless the file holds it already (its time then stays)."""
    if os.path.exists(path):
        with open(path, "rb") as f:
            if f.read() == data:
                return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def fix_xml(folder, text):
    """The textual fixes that aapt1 needs in library resources."""
    if folder.startswith("values"):
        text = re.sub(r'(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"', r"\1", text)
        text = re.sub(r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]*")', r"\1\2", text)
        text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
    else:
        text = text.replace('"@id/', '"@+id/')
    return text


def main():
    framework = sys.argv[1]
    classes_dir = os.path.join(TARGET, "classes")
    res_root = os.path.join(TARGET, "aar-res")
    gen = os.path.join(TARGET, "generated-sources", "r")
    aapt_out = os.path.join(TARGET, "aapt-r")
    for d in (res_root, aapt_out):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(classes_dir, exist_ok=True)
    packages, res_dirs = [], []
    aars_dir = os.path.join(TARGET, "aars")
    for aar in sorted(os.listdir(aars_dir)):
        package, res = unpack_aar(os.path.join(aars_dir, aar), classes_dir, res_root)
        if package not in packages and package != APP_PACKAGE:
            packages.append(package)
        if res:
            res_dirs.append(res)
    os.makedirs(aapt_out, exist_ok=True)
    ap = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-S", os.path.join(ROOT, "src/main/res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-I", framework, "-J", aapt_out, "-F", ap, "--extra-packages", ":".join(OWN_EXTRA_PACKAGES + packages)]
    subprocess.run(cmd, check=True)

    for folder, _, names in os.walk(aapt_out):
        for name in names:
            with open(os.path.join(folder, name), "rb") as f:
                write(os.path.join(gen, os.path.relpath(folder, aapt_out), name), f.read())
    build_config = "package %s;\n\n/** Written by tools/prepare_android.py, as Android's build would. */\n" \
                   "public final class BuildConfig {\n    public static final boolean DEBUG = true;\n" % APP_PACKAGE
    for key, value in BUILD_CONFIG.items():
        build_config += '    public static final String %s = "%s";\n' % (key, value)
    write(os.path.join(gen, *APP_PACKAGE.split("."), "BuildConfig.java"),
          (build_config + "    public static final int VERSION_CODE = 1;\n}\n").encode("utf-8"))

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    write(os.path.join(config, "test_config.properties"), ("android_merged_manifest=%s\nandroid_resource_apk=%s\n"
          "android_custom_package=%s\n" % (os.path.join(ROOT, "src/main/AndroidManifest.xml"), ap, APP_PACKAGE)).encode("utf-8"))


if __name__ == "__main__":
    main()
