#!/usr/bin/env python3
"""Resources of the app, packaged by Debian's aapt.

  python3 tools/resources.py --pin      writes src/main/res/values/public.xml and ids.xml: every
                                        resource under src/main/res pinned to the id R.java gives it
  python3 tools/resources.py aars TARGET
                                        unpacks the classes.jar of each AAR that Maven copied to
                                        TARGET/aar into TARGET/classes (androidx.test's, which
                                        only the tests' class path has, into TARGET/aar-test-classes)
  python3 tools/resources.py [TARGET]   packages the manifest and res/ into TARGET/aapt/resources.apk
                                        (the binary resources Robolectric loads, named in
                                        TARGET/aapt/com/android/tools/test_config.properties) and
                                        fails when an id aapt assigns differs from R.java
"""
import io, os, re, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(ROOT, "src", "main")
RES = os.path.join(MAIN, "res")
R_JAVA = os.path.join(MAIN, "java", "com", "example", "beibeistudent", "R.java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
GENERATED = ("public.xml", "ids.xml")


def r_ids(path):
    """{(type, name): id} of every plain int in an R.java."""
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+)=(0x[0-9a-fA-F]+);", line)
        if m and kind:
            ids[(kind, m.group(1))] = int(m.group(2), 16)
    return ids


def resources():
    """The (type, name) pairs that src/main/res defines, and the ids its layouts make."""
    found, made = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            if kind != "values":
                found.add((kind, name.split(".")[0]))
                if name.endswith(".xml"):
                    made.update(("id", i) for i in re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
                continue
            if name in GENERATED:
                continue
            for node in ET.parse(path).getroot().iter():
                tag, res_name = node.tag, node.get("name")
                if tag == "declare-styleable":
                    continue
                if tag in ("string-array", "integer-array"):
                    tag = "array"
                elif tag == "item":
                    tag = node.get("type")
                if res_name and tag and tag != "resources":
                    found.add((tag, res_name))
    return found, made


def pin():
    ids = r_ids(R_JAVA)
    found, made = resources()
    every = found | made
    missing = sorted(r for r in every if r not in ids)
    if missing:
        sys.exit("not in R.java: " + ", ".join("%s/%s" % r for r in missing))
    values = os.path.join(RES, "values")
    with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in sorted(made - found):
            f.write('    <item type="id" name="%s"/>\n' % name)
        f.write("</resources>\n")
    with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in sorted(every):
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[(kind, name)]))
        f.write("</resources>\n")


def package(target):
    out = os.path.join(target, "aapt")
    gen = os.path.join(out, "gen")
    os.makedirs(os.path.join(out, "com", "android", "tools"), exist_ok=True)
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(out, "resources.apk")
    manifest = os.path.join(MAIN, "AndroidManifest.xml")
    subprocess.run(["aapt", "package", "-f", "-M", manifest, "-S", RES, "-I", FRAMEWORK,
                    "-F", apk, "-m", "-J", gen], check=True)
    given = r_ids(R_JAVA)
    made = r_ids(os.path.join(gen, "com", "example", "beibeistudent", "R.java"))
    wrong = sorted("%s/%s=0x%08x (R.java: %s)" % (k[0], k[1], v, hex(given[k]) if k in given else "none")
                   for k, v in made.items() if given.get(k) != v)
    if wrong:
        sys.exit("aapt assigned ids that differ from R.java; run python3 tools/resources.py --pin\n  "
                 + "\n  ".join(wrong))
    with open(os.path.join(out, "com", "android", "tools", "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_custom_package=com.example.beibeistudent\n")


def aars(target):
    folder = os.path.join(target, "aar")
    for name in sorted(os.listdir(folder)):
        if name.endswith(".aar"):
            out = os.path.join(target, "aar-test-classes" if name.startswith("androidx.test") else "classes")
            with zipfile.ZipFile(os.path.join(folder, name)) as aar:
                zipfile.ZipFile(io.BytesIO(aar.read("classes.jar"))).extractall(out)


if __name__ == "__main__":
    if sys.argv[1:] == ["--pin"]:
        pin()
    elif sys.argv[1:2] == ["aars"]:
        aars(sys.argv[2])
    else:
        package(os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "target")))
