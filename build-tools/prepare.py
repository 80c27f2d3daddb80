#!/usr/bin/env python3
"""Android build steps that Maven lacks, run by the pom before compiling.

1. Unpacks each AAR's classes.jar (and libs/*.jar) into target/classes, or target/test-classes
   for AARs that only the tests use, merging META-INF/services files.
2. Links the app's res with every AAR's res through Debian's aapt (v1) into target/app.ap_,
   after rewriting copies of the AAR res that aapt v1 rejects.
3. Writes R.java for shir.film.v1 (every symbol) and for each AAR package (its own R.txt names).
4. Writes com/android/tools/test_config.properties so that Robolectric finds the resources.

Usage: prepare.py BASEDIR MAIN_AARS_FILE TEST_AARS_FILE
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

APP_PACKAGE = "shir.film.v1"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "http://schemas.android.com/apk/res/android"
AAPT_NS = "http://schemas.android.com/aapt"
for prefix, uri in (("android", ANDROID_NS), ("aapt", AAPT_NS), ("app", "http://schemas.android.com/apk/res-auto"),
                    ("tools", "http://schemas.android.com/tools")):
    ET.register_namespace(prefix, uri)

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, "target")


def read_list(path):
    text = open(path).read().strip() if os.path.exists(path) else ""
    return [p for p in text.split(os.pathsep) if p]


main_aars = read_list(sys.argv[2])
test_aars = [a for a in read_list(sys.argv[3]) if a not in main_aars]


def unpack_classes(aars, out):
    services = {}
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
            for name in jars:
                data = z.read(name)
                tmp = os.path.join(target, "tmp.jar")
                open(tmp, "wb").write(data)
                with zipfile.ZipFile(tmp) as jar:
                    for entry in jar.namelist():
                        if entry.endswith("/") or entry.startswith("META-INF/") and not entry.startswith("META-INF/services/"):
                            continue
                        if entry.startswith("META-INF/services/"):
                            services.setdefault(entry, []).append(jar.read(entry).decode())
                            continue
                        dest = os.path.join(out, entry)
                        os.makedirs(os.path.dirname(dest), exist_ok=True)
                        with open(dest, "wb") as f:
                            f.write(jar.read(entry))
                os.remove(tmp)
    for entry, parts in services.items():
        dest = os.path.join(out, entry)
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        open(dest, "w").write("\n".join(p.strip() for p in parts) + "\n")


def rewrite_values(text):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'<attr\s+([^>]*?)\s*format="[^"]*"([^>]*name="android:)', r"<attr \1\2", text)
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    return text


def extract_inline(path, res_dir, counter):
    """Moves each inline <aapt:attr> into a drawable file of its own."""
    tree = ET.parse(path)
    changed = False
    for parent in tree.iter():
        for child in list(parent):
            if child.tag != "{%s}attr" % AAPT_NS:
                continue
            attr = child.get("name")
            inner = list(child)[0]
            counter[0] += 1
            name = "%s__inline%d" % (os.path.splitext(os.path.basename(path))[0], counter[0])
            folder = os.path.join(res_dir, os.path.basename(os.path.dirname(path)))
            ET.ElementTree(inner).write(os.path.join(folder, name + ".xml"), encoding="utf-8", xml_declaration=True)
            prefix, local = attr.split(":")
            key = "{%s}%s" % (ANDROID_NS, local) if prefix == "android" else local
            parent.set(key, "@%s/%s" % (os.path.basename(os.path.dirname(path)).split("-")[0], name))
            parent.remove(child)
            changed = True
    if changed:
        tree.write(path, encoding="utf-8", xml_declaration=True)


def copy_res(aar, index):
    """Copies an AAR's res, rewritten for aapt v1; returns (res dir or None, package, R.txt text)."""
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        manifest = z.read("AndroidManifest.xml").decode()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        r_txt = z.read("R.txt").decode() if "R.txt" in names else ""
        res_names = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if not res_names:
            return None, package, r_txt
        res_dir = os.path.join(target, "aar-res", "%02d" % index)
        for n in res_names:
            dest = os.path.join(res_dir, n[4:])
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                if n.startswith("res/values"):
                    text = rewrite_values(text)
                data = text.encode("utf-8")
            open(dest, "wb").write(data)
    counter = [0]
    for folder, _, files in os.walk(res_dir):
        for f in files:
            p = os.path.join(folder, f)
            if f.endswith(".xml") and "aapt:attr" in open(p, encoding="utf-8").read():
                extract_inline(p, res_dir, counter)
    return res_dir, package, r_txt


def declared_ids(res_dirs):
    ids = set()
    for d in res_dirs:
        for folder, _, files in os.walk(d):
            for f in files:
                if f.endswith(".xml"):
                    ids.update(re.findall(r'"@\+?id/([A-Za-z0-9_.]+)"', open(os.path.join(folder, f), encoding="utf-8").read()))
    return ids


def parse_r_txt(text):
    """Returns {type: [(name, java value)]} from aapt's R.txt form."""
    out = {}
    for line in text.splitlines():
        m = re.match(r"(int\[\]|int) (\w+) (\w+) (.*)", line.strip())
        if not m:
            continue
        kind, rtype, name, value = m.groups()
        value = value.strip()
        out.setdefault(rtype, []).append((kind, name, value))
    return out


def write_r(package, symbols, names, out_dir):
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(symbols):
        entries = [e for e in symbols[rtype] if names is None or (rtype, e[1]) in names]
        if not entries:
            continue
        lines.append("  public static final class %s {" % rtype)
        for kind, name, value in entries:
            lines.append("    public static final %s %s = %s;" % (kind, name, value))
        lines.append("  }")
    lines.append("}")
    path = os.path.join(out_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w").write("\n".join(lines) + "\n")


def main():
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    unpack_classes(main_aars, classes)
    unpack_classes(test_aars, test_classes)

    shutil.rmtree(os.path.join(target, "aar-res"), ignore_errors=True)
    libraries = []
    res_dirs = []
    for i, aar in enumerate(main_aars):
        res_dir, package, r_txt = copy_res(aar, i)
        libraries.append((package, r_txt))
        if res_dir:
            res_dirs.append(res_dir)
    app_res = os.path.join(base, "src", "main", "res")
    ids_dir = os.path.join(target, "aar-res", "ids", "values")
    os.makedirs(ids_dir)
    ids = sorted(declared_ids(res_dirs + [app_res]))
    open(os.path.join(ids_dir, "ids.xml"), "w").write(
        "<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in ids) + "</resources>\n")

    out = os.path.join(target, "aapt")
    os.makedirs(out, exist_ok=True)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M",
           os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK, "-S", app_res]
    for d in res_dirs + [os.path.dirname(ids_dir)]:
        cmd += ["-S", d]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-F", os.path.join(target, "app.ap_"), "-m", "-J", out, "--output-text-symbols", out]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)

    symbols = parse_r_txt(open(os.path.join(out, "R.txt")).read())
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    write_r(APP_PACKAGE, symbols, None, gen)
    for package, r_txt in libraries:
        if package == APP_PACKAGE:
            continue
        names = {(rtype, name) for _, rtype, name, _ in
                 (re.match(r"(int\[\]|int) (\w+) (\w+)", l.strip()).groups() + (None,)
                  for l in r_txt.splitlines() if re.match(r"(int\[\]|int) (\w+) (\w+)", l.strip()))}
        if names:
            write_r(package, symbols, names, gen)

    config_dir = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(base, "src", "main", "AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_resource_apk=%s\n" % os.path.join(target, "app.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


main()
