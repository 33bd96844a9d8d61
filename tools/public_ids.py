#!/usr/bin/env python3
"""Keeps the committed R.java numbers true: writes values/public.xml (and values/ids.xml for id
entries) into OUT for every resource that the res folders define and R.java names, so that aapt
assigns exactly those ids.

usage: public_ids.py R.java RES... OUT
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

FILE_TYPES = {'anim', 'animator', 'drawable', 'layout', 'menu', 'raw', 'xml', 'color', 'mipmap', 'font'}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'integer': 'integer',
              'bool': 'bool', 'array': 'array', 'string-array': 'array', 'integer-array': 'array',
              'plurals': 'plurals', 'attr': 'attr', 'drawable': 'drawable'}
NEW_ID = re.compile(r'@\+id/(\w+)')


def read_r(path):
    ids, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined(res_dirs):
    found = {}
    for res in res_dirs:
        for folder in sorted(os.listdir(res)):
            kind = folder.split('-')[0]
            path = os.path.join(res, folder)
            for name in sorted(os.listdir(path)):
                file = os.path.join(path, name)
                if kind in FILE_TYPES:
                    found[(kind, name.split('.')[0])] = name.split('.')[0]
                if not name.endswith('.xml'):
                    continue
                text = open(file, encoding='utf-8').read()
                found.update((('id', n), n) for n in NEW_ID.findall(text))
                if kind != 'values':
                    continue
                for el in ET.fromstring(text).iter():
                    name_attr = el.get('name')
                    if not name_attr:
                        continue
                    entry = name_attr.replace('.', '_')
                    if el.tag in ('enum', 'flag'):
                        found[('id', entry)] = name_attr
                    elif el.tag == 'item' and el.get('type'):
                        found[(el.get('type'), entry)] = name_attr
                    elif el.tag in VALUE_TAGS and not name_attr.startswith('android:'):
                        found[(VALUE_TAGS[el.tag], entry)] = name_attr
    return found


def main():
    args = sys.argv[1:]
    r_java, out, res_dirs = args[0], args[-1], args[1:-1]
    numbers = read_r(r_java)
    found = defined(res_dirs)
    keep = sorted(k for k in found if k in numbers)
    values = os.path.join(out, 'values')
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in keep:
            f.write('  <public type="%s" name="%s" id="%s" />\n' % (kind, found[(kind, name)], numbers[(kind, name)]))
        f.write('</resources>\n')
    with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in keep:
            if kind == 'id':
                f.write('  <item type="id" name="%s" />\n' % name)
        f.write('</resources>\n')


if __name__ == '__main__':
    main()
