#!/usr/bin/env python3
"""Swaps resource types 0x01 and 0x02 of the app package in an aapt-made .ap_ file.

R.java gives type 0x01 to animator and 0x02 to attr. Debian's aapt (v1) insists that attr is the
first type ("First type is not attr!"), so res/values/public.xml pins attr to 0x01 and animator to
0x02 with R.java's entry numbers, and this script then trades the two type ids everywhere: in
resources.arsc (type chunks, type names, references) and in the compiled XML files.

Usage: swap_res_types.py target/resources.ap_"""
import os
import struct
import sys
import zipfile

PACKAGE = 0x7f


def swap(ident):
    if ident >> 24 == PACKAGE and (ident >> 16) & 0xff in (1, 2):
        return ident ^ 0x00030000
    return ident


def patch_ref(buf, value_at):
    # Res_value: size(2) res0(1) dataType(1) data(4); 1 = reference, 2 = attribute
    if buf[value_at + 3] in (1, 2):
        struct.pack_into('<I', buf, value_at + 4, swap(struct.unpack_from('<I', buf, value_at + 4)[0]))


def patch_type_chunk(buf, start):
    header_size, = struct.unpack_from('<H', buf, start + 2)
    count, entries_start = struct.unpack_from('<II', buf, start + 12)
    for i in range(count):
        offset, = struct.unpack_from('<I', buf, start + header_size + 4 * i)
        if offset == 0xFFFFFFFF:
            continue
        entry = start + entries_start + offset
        size, flags = struct.unpack_from('<HH', buf, entry)
        if flags & 0x0001:  # a bag: parent, count, then name and value pairs
            parent, n = struct.unpack_from('<II', buf, entry + 8)
            struct.pack_into('<I', buf, entry + 8, swap(parent))
            for j in range(n):
                item = entry + size + 12 * j
                struct.pack_into('<I', buf, item, swap(struct.unpack_from('<I', buf, item)[0]))
                patch_ref(buf, item + 4)
        else:
            patch_ref(buf, entry + size)


def patch_arsc(buf):
    _, header_size, _ = struct.unpack_from('<HHI', buf, 0)
    pos = header_size
    while pos < len(buf):
        chunk_type, chunk_header, chunk_size = struct.unpack_from('<HHI', buf, pos)
        if chunk_type == 0x0200 and struct.unpack_from('<I', buf, pos + 8)[0] == PACKAGE:
            type_strings, = struct.unpack_from('<I', buf, pos + 268)
            offsets = pos + type_strings + struct.unpack_from('<H', buf, pos + type_strings + 2)[0]
            first, second = struct.unpack_from('<II', buf, offsets)
            struct.pack_into('<II', buf, offsets, second, first)
            sub = pos + chunk_header
            while sub < pos + chunk_size:
                sub_type, _, sub_size = struct.unpack_from('<HHI', buf, sub)
                if sub_type in (0x0201, 0x0202) and buf[sub + 8] in (1, 2):
                    buf[sub + 8] ^= 3
                if sub_type == 0x0201:
                    patch_type_chunk(buf, sub)
                sub += sub_size
        pos += chunk_size


def patch_xml(buf):
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        chunk_type, chunk_header, chunk_size = struct.unpack_from('<HHI', buf, pos)
        if chunk_type == 0x0180:  # resource ids of the attribute names
            for at in range(pos + chunk_header, pos + chunk_size, 4):
                struct.pack_into('<I', buf, at, swap(struct.unpack_from('<I', buf, at)[0]))
        elif chunk_type == 0x0102:  # start tag: attribute values
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, pos + 24)
            for i in range(attr_count):
                patch_ref(buf, pos + 16 + attr_start + i * attr_size + 12)
        pos += chunk_size


def main(path):
    with zipfile.ZipFile(path) as source:
        entries = [(info, bytearray(source.read(info))) for info in source.infolist()]
    for info, buf in entries:
        if info.filename == 'resources.arsc':
            patch_arsc(buf)
        elif info.filename.endswith('.xml') and buf[:2] == b'\x03\x00':
            patch_xml(buf)
    with zipfile.ZipFile(path + '.tmp', 'w') as target:
        for info, buf in entries:
            target.writestr(info, bytes(buf))
    os.replace(path + '.tmp', path)


if __name__ == '__main__':
    main(sys.argv[1])
