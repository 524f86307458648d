#!/usr/bin/env python3
"""Rebuilds every binary resource under src/main/resources from readable sources:
tools/resources.txt (line format at its top), tools/var.txt and tools/scripts/*.txt.
Standard library only. Run: python3 tools/mkres.py
"""
import os
import re
import struct
import sys
import zlib

TOOLS = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(os.path.dirname(TOOLS), 'src', 'main', 'resources')


def lines(path):
    """The lines of a text file, without blank lines and '#' comment lines."""
    with open(path, encoding='utf-8') as f:
        return [l.rstrip('\r\n') for l in f if l.strip() and not l.lstrip().startswith('#')]


def utf(s):
    """DataOutputStream.writeUTF: u2 big-endian length, then modified UTF-8."""
    b = bytearray()
    u = s.encode('utf-16-be')
    for i in range(0, len(u), 2):
        c = u[i] << 8 | u[i + 1]
        if 0 < c < 0x80:
            b.append(c)
        elif c < 0x800:
            b += bytes((0xC0 | c >> 6, 0x80 | c & 0x3F))
        else:
            b += bytes((0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F))
    return struct.pack('>H', len(b)) + bytes(b)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(path, w, h, n=1):
    """n cells of w x h side by side, each filled with a colour picked from the path and
    outlined 1 px in a darker shade. Two-colour palette image."""
    c = zlib.crc32(path.encode())
    fill = bytes(96 + (c >> s & 0xFF) % 160 for s in (0, 8, 16))
    edge = bytes(v // 2 for v in fill)
    mid = (b'\0' + b'\1' * (w - 2) + b'\0') * n
    rim = b'\0' * (w * n)
    raw = b''.join(b'\0' + (rim if y in (0, h - 1) else mid) for y in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w * n, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', edge + fill) + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def shorts(*v):
    return struct.pack('>%dh' % len(v), *v)


def a2(w, h, dx, dy, seqs):
    """The layout ActionFile reads. One module a cell, one frame a cell, one part a
    frame; the three boxes are the part's rectangle. seqs: (count, hit step, step dx, step dy)."""
    total = sum(s[0] for s in seqs)
    out = shorts(w + 2 * dx, h, total)
    out += b''.join(shorts(i * w, 0, w, h) for i in range(total))
    out += shorts(total)
    for i in range(total):
        out += shorts(1) + struct.pack('>bhbhh', 0, i, 0, dx, dy) + shorts(dx, dy, w, h) * 3
    out += shorts(len(seqs))
    f = 0
    for n, hit, sx, sy in seqs:
        out += shorts(n)
        for k in range(n):
            out += shorts(f, sx, sy) + bytes([k == hit])
            f += 1
    return out, total


def seq(tok):
    m = re.fullmatch(r'(\d+)(?::(\d+))?(?:/(-?\d+),(-?\d+))?', tok)
    if not m:
        sys.exit('resources.txt: bad sequence ' + tok)
    n, hit, sx, sy = m.groups()
    return int(n), int(hit or -1), int(sx or 0), int(sy or 0)


def midi():
    """A silent one-track MIDI file (type 0, 96 ticks a beat): one bar of rest, 2 s at the
    default 120 bpm, then the end of the track."""
    track = b'\x83\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def pack(entries):
    """ResourceLoader layout: int count, count x {UTF name, int length, bytes}."""
    return struct.pack('>i', len(entries)) + b''.join(
        utf(k) + struct.pack('>i', len(v)) + v for k, v in entries.items())


def build():
    out = {}
    pak = None
    for line in lines(os.path.join(TOOLS, 'resources.txt')):
        t = line.split('#')[0].split()
        kind, args = t[0], t[1:]
        dest = out if pak is None else pak[1]
        paths = [a for a in args if a.startswith('/')]
        nums = args[len(paths):]
        if kind == 'png':
            for p in paths:
                dest[p] = png(p, *map(int, nums))
        elif kind == 'a2':
            w, h, dx, dy = map(int, nums[:4])
            for p in paths:
                dest[p], total = a2(w, h, dx, dy, [seq(s) for s in nums[4:]])
                dest[p[:-3] + '.png'] = png(p[:-3] + '.png', w, h, total)
        elif kind == 'midi':
            for p in paths:
                dest[p] = midi()
        elif kind == 'text':
            dest[args[0]] = (' '.join(args[1:]) + '\n').encode()
        elif kind == 'names':
            names = lines(os.path.join(TOOLS, args[1]))
            dest[args[0]] = struct.pack('>i', len(names)) + b''.join(utf(n) for n in names)
        elif kind == 'pak':
            pak = (args[0], {})
        elif kind == 'end':
            out[pak[0]] = pack(pak[1])
            pak = None
        else:
            sys.exit('resources.txt: unknown line: ' + line)
    sdir = os.path.join(TOOLS, 'scripts')
    for name in sorted(os.listdir(sdir)) if os.path.isdir(sdir) else []:
        if name.endswith('.txt'):
            out['/s/' + name[:-4]] = b''.join(utf(l) for l in lines(os.path.join(sdir, name)))
    return out


def main():
    for path, data in build().items():
        f = os.path.join(RES, path.lstrip('/'))
        os.makedirs(os.path.dirname(f), exist_ok=True)
        with open(f, 'wb') as o:
            o.write(data)
        print('%7d %s' % (len(data), path))


if __name__ == '__main__':
    main()
