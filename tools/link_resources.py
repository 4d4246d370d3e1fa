#!/usr/bin/env python3
"""Build step (exec-maven-plugin, generate-sources): the Android part of the Maven build.

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars/: classes.jar (and libs/*.jar)
   into target/classes (test-only AARs into target/test-classes), res/ kept for linking.
2. Pins every resource that the linked res/ defines and a given R.java names to that R.java's id
   (a generated public.xml), so the given R classes stay the app's R.
3. Links src/main/res with the AARs' res/ through Debian's aapt against framework-res.apk into
   target/resources.ap_, and writes R.java for the AAR packages only (target/generated-sources/r).
4. Writes com/android/tools/test_config.properties, which tells Robolectric where all of it is.
5. Test data: each src/test/apk/<name>/AndroidManifest.xml becomes a small real APK,
   target/test-classes/apk/<name>.apk (a class path resource "apk/<name>.apk").
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src/main/res")
ASSETS = os.path.join(ROOT, "src/main/assets")
TEST_APKS = os.path.join(ROOT, "src/test/apk")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.calneno.cc"
# The given R classes: they stay, and aapt writes none for their packages.
GIVEN_R = [
    "src/main/java/com/calneno/cc/R.java",
    "src/main/java/com/cc/common/R.java",
    "src/main/java/com/cc/membership/R.java",
    "src/main/java/com/cc/nearbytransfer/R.java",
    "src/main/java/com/cc/bridge/ads/R.java",
    "src/main/java/androidx/recyclerview/R.java",
]
# res/ folders aapt 1 can't link against this framework (API 31+ attributes), or, for the support
# library's appcompat-v7 (under ExFilePicker), whose attrs AndroidX appcompat defines in other formats.
SKIPPED_RES = {"core-splashscreen": ["values-v31"], "appcompat-v7": ["values*"]}
# Support-library layouts share their names with AndroidX appcompat's but name the support classes: those
# that name them are linked under a prefix and that package's R points its layout fields at them; the
# others are left to AndroidX.
RENAMED_LAYOUTS = {"appcompat-v7": ("android.support.v7.appcompat", "support_")}
# aapt 1 wants attr as the package's first type (0x7f01), where the given R has anim: neither is pinned,
# and no code reads either through a given R.
UNPINNED = {"styleable", "attr", "anim"}
ID_PATTERN = re.compile(r"@\+id/([A-Za-z0-9_.]+)")


def rewrite_id_tags(res):
    """aapt 1 knows <item type="id" name=".."/>, not the newer <id name=".."/>."""
    for folder in os.listdir(res) if os.path.isdir(res) else []:
        if folder.startswith("values"):
            for file in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, file)
                with open(path, encoding="utf-8") as f:
                    text = f.read()
                fixed = re.sub(r"<id (name=\"[^\"]+\")\s*/>", r'<item type="id" \1/>', text)
                if fixed != text:
                    with open(path, "w", encoding="utf-8") as f:
                        f.write(fixed)


def rename_layouts(res, prefix):
    folders = [f for f in os.listdir(res) if f.split("-")[0] == "layout"]
    kept = set()
    for folder in folders:
        for file in os.listdir(os.path.join(res, folder)):
            with open(os.path.join(res, folder, file), encoding="utf-8") as f:
                if "android.support." in f.read():
                    kept.add(file[:-4])
    for folder in folders:
        for file in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, file)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            os.remove(path)
            if file[:-4] in kept:
                text = re.sub(r"@layout/(\w+)", lambda m: "@layout/" + (prefix if m.group(1) in kept else "")
                              + m.group(1), text)
                with open(os.path.join(res, folder, prefix + file), "w", encoding="utf-8") as f:
                    f.write(text)


def point_layouts(r_java, prefix):
    with open(r_java, encoding="utf-8") as f:
        text = f.read()
    start = text.index("public static final class layout {")
    end = text.index("}", start)
    block = text[start:end]
    ids = dict(re.findall(r"int %s(\w+)=(0x[0-9a-f]+);" % prefix, block))
    block = re.sub(r"int (\w+)=(0x[0-9a-f]+);", lambda m: "int %s=%s;" % (m.group(1), ids.get(m.group(1), m.group(2))),
                   block)
    with open(r_java, "w", encoding="utf-8") as f:
        f.write(text[:start] + block + text[end:])


def unpack_aars(folder, classes_dir, res_dirs, packages):
    for name in sorted(os.listdir(folder)):
        if not name.endswith(".aar"):
            continue
        base = re.sub(r"-[0-9][^-]*(-RELEASE)?\.aar$", "", name)
        out = os.path.join(TARGET, "aar", base)
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(folder, name)) as z:
                z.extractall(out)
            for skipped in SKIPPED_RES.get(base, []):
                for path in glob.glob(os.path.join(out, "res", skipped)):
                    shutil.rmtree(path, ignore_errors=True)
            if base in RENAMED_LAYOUTS:
                rename_layouts(os.path.join(out, "res"), RENAMED_LAYOUTS[base][1])
            rewrite_id_tags(os.path.join(out, "res"))
            jars = [os.path.join(out, "classes.jar")]
            libs = os.path.join(out, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        for entry in z.namelist():
                            if not entry.startswith("META-INF/"):
                                z.extract(entry, classes_dir)
        res = os.path.join(out, "res")
        if res_dirs is not None and os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            package = ET.parse(os.path.join(out, "AndroidManifest.xml")).getroot().get("package")
            if package:
                packages.add(package)


def defined_resources(res_dirs):
    """(type, name) of every resource the res/ folders define."""
    found = set()
    for res in res_dirs:
        for folder in os.listdir(res):
            path = os.path.join(res, folder)
            kind = folder.split("-")[0]
            for file in os.listdir(path):
                full = os.path.join(path, file)
                if kind != "values":
                    found.add((kind, file.split(".")[0]))
                if not file.endswith(".xml"):
                    continue
                with open(full, encoding="utf-8", errors="replace") as f:
                    text = f.read()
                for name in ID_PATTERN.findall(text):
                    found.add(("id", name))
                if kind != "values":
                    continue
                try:
                    root = ET.fromstring(text)
                except ET.ParseError:
                    continue
                for item in root:
                    tag, name = item.tag, item.get("name")
                    if not name:
                        continue
                    if tag == "item":
                        tag = item.get("type") or "item"
                    elif tag in ("string-array", "integer-array"):
                        tag = "array"
                    elif tag == "declare-styleable":
                        for attr in item.iter("attr"):
                            if not attr.get("name", "").startswith("android:"):
                                found.add(("attr", attr.get("name")))
                        continue
                    elif tag == "eat-comment":
                        continue
                    found.add((tag, name))
    return found


def given_ids():
    """type -> field name -> id, first given R.java first."""
    ids = {}
    for path in GIVEN_R:
        kind = None
        with open(os.path.join(ROOT, path), encoding="utf-8") as f:
            for line in f:
                m = re.match(r"\s*public static final class (\w+)", line)
                if m:
                    kind = m.group(1)
                    continue
                m = re.match(r"\s*public static (?:final )?int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
                if m and kind not in UNPINNED:
                    ids.setdefault(kind, {}).setdefault(m.group(1), int(m.group(2), 0))
    return ids


def write_public_xml(res_dirs, folder):
    defined = {}
    for kind, name in defined_resources(res_dirs):
        defined.setdefault(kind, {})[name.replace(".", "_")] = name
    used = set()
    lines = []
    for kind, fields in sorted(given_ids().items()):
        for field, value in sorted(fields.items(), key=lambda e: e[1]):
            name = defined.get(kind, {}).get(field)
            if name is None or value in used:
                continue
            used.add(value)
            lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, value))
    os.makedirs(os.path.join(folder, "values"), exist_ok=True)
    # aapt 1 checks public ids before it reads the @+id/ of layouts: declare them here too.
    ids = ['    <item type="id" name="%s" />' % re.search(r'name="([^"]+)"', l).group(1)
           for l in lines if 'type="id"' in l]
    with open(os.path.join(folder, "values", "ids.xml"), "w", encoding="utf-8") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(ids))
    with open(os.path.join(folder, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(lines))


def build_test_apks():
    if not os.path.isdir(TEST_APKS):
        return
    out = os.path.join(TARGET, "test-classes", "apk")
    os.makedirs(out, exist_ok=True)
    for name in sorted(os.listdir(TEST_APKS)):
        manifest = os.path.join(TEST_APKS, name, "AndroidManifest.xml")
        if os.path.isfile(manifest):
            subprocess.run(["aapt", "package", "-f", "-M", manifest, "-I", FRAMEWORK,
                            "-F", os.path.join(out, name + ".apk")], check=True)


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    res_dirs, packages = [], set()
    unpack_aars(os.path.join(TARGET, "aars", "main"), classes, res_dirs, packages)
    main_aars = set(os.listdir(os.path.join(TARGET, "aars", "main")))
    test_only = os.path.join(TARGET, "aars", "test-only")
    os.makedirs(test_only, exist_ok=True)
    for name in os.listdir(os.path.join(TARGET, "aars", "all")):
        if name not in main_aars:
            shutil.copy(os.path.join(TARGET, "aars", "all", name), test_only)
    unpack_aars(test_only, test_classes, None, set())

    app_res = [APP_RES] if os.path.isdir(APP_RES) else []
    public = os.path.join(TARGET, "public-res")
    write_public_xml(app_res + res_dirs, public)
    packages -= {"androidx.recyclerview", APP_PACKAGE}
    r_all = os.path.join(TARGET, "r-all")
    shutil.rmtree(r_all, ignore_errors=True)
    os.makedirs(r_all)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-F", os.path.join(TARGET, "resources.ap_"),
           "-m", "-J", r_all, "--extra-packages", ":".join(sorted(packages))]
    for res in [public] + app_res + res_dirs:
        cmd += ["-S", res]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)

    for package, prefix in RENAMED_LAYOUTS.values():
        if package in packages:
            point_layouts(os.path.join(r_all, *package.split("."), "R.java"), prefix)

    r_out = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_out, ignore_errors=True)
    for package in packages:
        rel = os.path.join(*package.split("."), "R.java")
        os.makedirs(os.path.dirname(os.path.join(r_out, rel)), exist_ok=True)
        shutil.copy(os.path.join(r_all, rel), os.path.join(r_out, rel))

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_merged_assets=%s\n" % ASSETS)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)

    build_test_apks()


if __name__ == "__main__":
    main()
