#!/usr/bin/env python3
"""Build step (exec-maven-plugin, generate-test-resources): small real APKs for the tests.

Each src/test/apk/<name>/AndroidManifest.xml is linked by Debian's aapt against framework-res.apk
into target/test-classes/apk/<name>.apk, which the tests read as the resource /apk/<name>.apk.
"""
import os
import subprocess
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SOURCES = os.path.join(ROOT, "src/test/apk")
OUT = os.path.join(ROOT, "target/test-classes/apk")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def main():
    os.makedirs(OUT, exist_ok=True)
    for name in sorted(os.listdir(SOURCES)):
        manifest = os.path.join(SOURCES, name, "AndroidManifest.xml")
        if not os.path.isfile(manifest):
            continue
        apk = os.path.join(OUT, name + ".apk")
        subprocess.run(["aapt", "package", "-f", "-M", manifest, "-I", FRAMEWORK, "-F", apk], check=True)
    return 0


if __name__ == "__main__":
    sys.exit(main())
