#!/usr/bin/env python3
"""Merges the libraries' manifests into the app's, as Android's manifest merger does for this app:
their permissions, and their application components, whose same-named entries (one service declared by
several libraries, say) are joined. ${applicationId} becomes the app's package.
Usage: merge_manifest.py APP_MANIFEST OUTPUT LIBRARY_MANIFEST..."""
import sys
import xml.etree.ElementTree as ET

ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
NAME = "{%s}name" % ANDROID
ET.register_namespace("android", ANDROID)


def key(element):
    return element.tag, element.get(NAME)


def join(into, element):
    """Adds the element to into, or joins its children to the entry of the same tag and name."""
    for existing in into:
        if key(existing) == key(element) and element.get(NAME) is not None:
            for child in element:
                join(existing, child)
            return
    into.append(element)


def main(app, output, libraries):
    tree = ET.parse(app)
    manifest = tree.getroot()
    package = manifest.get("package")
    application = manifest.find("application")
    for library in libraries:
        root = ET.parse(library).getroot()
        for permission in root.findall("uses-permission"):
            join(manifest, permission)
        for component in root.findall("application/*"):
            join(application, component)
    for element in manifest.iter():
        for name, value in list(element.attrib.items()):
            if name.startswith("{%s}" % TOOLS):
                del element.attrib[name]
            else:
                element.set(name, value.replace("${applicationId}", package))
    # permissions go before the application, as aapt expects
    manifest.remove(application)
    manifest.append(application)
    tree.write(output, encoding="utf-8", xml_declaration=True)


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2], sys.argv[3:])
