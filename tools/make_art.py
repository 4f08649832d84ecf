#!/usr/bin/env python3
"""Writes the placeholder art, frame tables, data tables and sounds the game loads from the jar.

Everything goes to src/main/resources (next to this tools/ directory). Standard library only.
The formats follow the readers in src/main/java:

* plain art: any PNG (Image.createImage); written as 8-bit RGBA with flat rectangles.
* palette-patched sprites (GameCanvas.createSpriteImage): 8-bit indexed PNG whose PLTE follows
  IHDR directly, so the patch offset is 8 + 25 + 8 = 41; each table entry is the PLTE payload
  plus its CRC; the table header is int32 LE offset, int32 LE entry length.
* flipped sprites (GameCanvas.loadFlippedImage): the IDAT is one zlib stream of stored blocks
  (at most 7), filter byte 0 on every row; <name>flp.bin (20 bytes, big-endian) holds the IDAT
  offset, the IDAT data length, the adler-32 and CRC of the mirrored data, width and height.
* frame tables: [w, h, sheet x, sheet y, anchor x, anchor y] per frame as bytes (signed unless
  the reader masks with 0xFF) or little-endian shorts (loadResourceShorts).
* stats.bin, fielderpos.bin, sin.bin, atan.bin, silent WAVs and a minimal MIDI file.

Each file must not exceed the byte count its reader asks for (longer files are cut).
"""

import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------------------------------------
# PNG writing

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)


def png_rgba(w, h, pixels):
    """pixels: list of h rows, each a list of w (r, g, b, a) tuples."""
    raw = b''.join(b'\0' + bytes(c for p in row for c in p) for row in pixels)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def plte_entry(colors):
    """PLTE payload + CRC: what createSpriteImage copies over the file at offset 41."""
    data = bytes(c for rgb in colors for c in rgb)
    return data + struct.pack('>I', zlib.crc32(b'PLTE' + data) & 0xFFFFFFFF)


def stored_zlib(raw):
    """zlib stream of stored deflate blocks (the layout loadFlippedImage walks)."""
    out = b'\x78\x01'
    pos = 0
    while True:
        block = raw[pos:pos + 65535]
        pos += len(block)
        final = 1 if pos >= len(raw) else 0
        out += bytes([final]) + struct.pack('<HH', len(block), len(block) ^ 0xFFFF) + block
        if final:
            break
    return out + struct.pack('>I', zlib.adler32(raw) & 0xFFFFFFFF)


def png_indexed(w, h, colors, rows, flippable=False):
    """8-bit indexed PNG: IHDR, PLTE (right after IHDR), tRNS (index 0 transparent), IDAT, IEND.
    Returns (png bytes, flp.bin bytes or None)."""
    raw = b''.join(b'\0' + bytes(row) for row in rows)
    head = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(c for rgb in colors for c in rgb)) + chunk(b'tRNS', b'\0'))
    if not flippable:
        return head + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''), None
    assert (w + 1) * h <= 7 * 65535
    idat = stored_zlib(raw)
    png = head + chunk(b'IDAT', idat) + chunk(b'IEND', b'')
    # The same stream with every row mirrored (filter byte kept): its adler-32 and chunk CRC.
    mirrored = b''.join(b'\0' + bytes(row[::-1]) for row in rows)
    midat = stored_zlib(mirrored)
    flp = struct.pack('>IIII', len(head), len(idat), zlib.adler32(mirrored) & 0xFFFFFFFF,
                      zlib.crc32(b'IDAT' + midat) & 0xFFFFFFFF) + struct.pack('>HH', w, h)
    return png, flp


class Sheet:
    """Pixel grid of RGBA tuples or palette indices, with rectangle and ellipse fills."""

    def __init__(self, w, h, fill):
        self.w, self.h = w, h
        self.px = [[fill] * w for _ in range(h)]

    def rect(self, x, y, w, h, v):
        for j in range(max(0, y), min(self.h, y + h)):
            for i in range(max(0, x), min(self.w, x + w)):
                self.px[j][i] = v

    def ellipse(self, x, y, w, h, v):
        cx, cy, rx, ry = x + w / 2.0, y + h / 2.0, w / 2.0, h / 2.0
        for j in range(max(0, y), min(self.h, y + h)):
            for i in range(max(0, x), min(self.w, x + w)):
                if ((i + 0.5 - cx) / rx) ** 2 + ((j + 0.5 - cy) / ry) ** 2 <= 1:
                    self.px[j][i] = v

    def rgba(self):
        return png_rgba(self.w, self.h, self.px)


CLEAR = (0, 0, 0, 0)


def flat(name, w, h, color):
    s = Sheet(w, h, color)
    write(name, s.rgba())


def frames_sheet(name, w, h, frames, colors, border=None):
    """Transparent sheet with every frame [w, h, sx, sy, ...] filled in its own colour."""
    s = Sheet(w, h, CLEAR)
    for k, f in enumerate(frames):
        fw, fh, sx, sy = f[:4]
        assert 0 <= sx and sx + fw <= w and 0 <= sy and sy + fh <= h, (name, k, f)
        if border:
            s.rect(sx, sy, fw, fh, border)
            s.rect(sx + 1, sy + 1, fw - 2, fh - 2, colors[k % len(colors)])
        else:
            s.rect(sx, sy, fw, fh, colors[k % len(colors)])
    write(name, s.rgba())


def byte_table(name, frames, length, signed=True):
    data = b''
    for f in frames:
        for v in f:
            assert (0 <= v <= 127) if signed else (0 <= v <= 255), (name, f)
        data += bytes(f)
    assert len(data) == length, (name, len(data))
    write(name, data)


def short_table(name, frames, length):
    data = b''.join(struct.pack('<6h', *f) for f in frames)
    assert len(data) == length, (name, len(data))
    write(name, data)


def grid(n, cols, fw, fh, ax, ay, x0=0, y0=0):
    """n frames of fw x fh laid out cols per row."""
    return [[fw, fh, x0 + (k % cols) * fw, y0 + (k // cols) * fh, ax, ay] for k in range(n)]


# ---------------------------------------------------------------------------------------------
# Palette-patched sprites

# Team colours as in GameCanvas.palette (one entry per team 0..7).
TEAM = [(32, 62, 192), (247, 242, 39), (17, 118, 255), (58, 126, 40),
        (195, 56, 97), (203, 114, 0), (49, 49, 49), (40, 68, 201)]
SKIN, PADS, BAT, DARK = (214, 168, 128), (240, 240, 232), (170, 120, 60), (30, 30, 30)


def team_palette(team, k):
    colors = [(0, 0, 0), TEAM[team], SKIN, PADS, BAT, DARK]
    return colors + [(128, 128, 128)] * (k - len(colors))


def figure(s, x, y, w, h, bat):
    """Stick-box player inside frame (x, y, w, h): head 2, shirt 1, pads 3, bat 4 on the right."""
    cx = x + w // 2
    hw = max(2, w // 5)
    s.rect(cx - hw // 2, y + 1, hw, max(2, h // 6), 2)
    s.rect(cx - w // 4, y + 1 + h // 6, max(2, w // 2), h // 2 - h // 6, 1)
    s.rect(cx - w // 4, y + h // 2 + 1, max(2, w // 2), h - h // 2 - 1, 3)
    if bat:
        s.rect(x + w - 1 - max(1, w // 8), y + h // 3, max(1, w // 8), h // 2, 4)


def sprite(name, pal_name, length, pal_len, k, entries, w, h, frames, flippable, bat, extra=None):
    s = Sheet(w, h, 0)
    for f in frames:
        figure(s, f[2], f[3], f[0], f[1], bat)
    if extra:
        extra(s)
    png, flp = png_indexed(w, h, entries[0][:k], s.px, flippable)
    assert png[33:41] == struct.pack('>I', 3 * k) + b'PLTE'
    assert len(png) <= length, (name, len(png), length)
    write(name + '.png', png)
    if flp:
        write(name + 'flp.bin', flp)
    table = struct.pack('<ii', 41, 3 * k + 4) + b''.join(plte_entry(e[:k]) for e in entries)
    assert len(table) == pal_len, (pal_name, len(table))
    write(pal_name, table)


def project(x, y, z):
    """GameCanvas.projectCamera: world (x, y along the pitch, z up) to 240x320 screen."""
    a, b, c = x, y - 299, z - 331
    u = a << 8
    v = (b * 56981 - c * 32375) >> 8
    wv = -(b * 32375 + c * 56981) >> 8
    return int(u * 240 / v) + 120, int(wv * 240 / v) + 160


def make_sprites():
    teams = [team_palette(t, 32) for t in range(8)]

    # batsman: 70 frames 40x70, anchor bottom centre (drawn at the projected crease point).
    bat_frames = grid(70, 10, 40, 70, 20, 70)
    sprite('batsman', 'batsmanpal.bin', 246939, 808, 32, teams, 400, 490, bat_frames, True, True)
    short_table('batsman.bin', bat_frames, 840)

    # keeper: 33 frames 32x32 (frames 0-23, 25-32 dives, 24 stance), anchor bottom centre.
    keep_frames = grid(33, 11, 32, 32, 16, 32)
    sprite('keeper', 'keeperpal.bin', 76853, 808, 32, teams, 352, 96, keep_frames, True, False)
    short_table('keeper.bin', keep_frames, 396)

    # batsmanrun: 10 frames 16x32, bytes read unsigned.
    run_frames = grid(10, 10, 16, 32, 8, 32)
    sprite('batsmanrun', 'batrunpal.bin', 5550, 640, 25, [team_palette(t, 25) for t in range(8)],
           160, 32, run_frames, True, True)
    byte_table('batsmanrun.bin', run_frames, 60, signed=False)

    # bowler: 28 frames 30x56 in the side panel (frame 0 width sets the panel width), unsigned.
    bowl_frames = grid(28, 8, 30, 56, 6, 56)
    sprite('bowler', 'bowlerpal.bin', 7149, 808, 32, teams, 240, 224, bowl_frames, False, False)
    byte_table('bowler.bin', bowl_frames, 168, signed=False)

    # pbg: 240x320 drawn HCENTER|BOTTOM at (120, 320): the pitch strip seen by projectCamera,
    # one palette per pitch type 0..3 (colour 1 = pitch, 2 = creases).
    pitch = [(196, 178, 120), (150, 160, 90), (214, 196, 150), (176, 150, 110)]
    pbg_entries = [[(133, 165, 81), pitch[p], (250, 250, 250)] + [(128, 128, 128)] * 13 for p in range(4)]

    def pitch_strip(s):
        for row in range(320):
            # world y of this screen row on the ground, by bisection (screen y falls as y grows)
            lo, hi = 150, 3000
            for _ in range(40):
                mid = (lo + hi) / 2.0
                if project(0, int(mid), 0)[1] > row:
                    lo = mid
                else:
                    hi = mid
            wy = int(lo)
            if wy > 1250:
                continue
            half = abs(project(152, wy, 0)[0] - 120)
            s.rect(120 - half, row, 2 * half + 1, 1, 1)
        for cy in (884, 1036):
            x0, y0 = project(-180, cy, 0)
            x1, _ = project(180, cy, 0)
            s.rect(x0, y0, x1 - x0 + 1, 1, 2)

    s = Sheet(240, 320, 0)
    pitch_strip(s)
    png, _ = png_indexed(240, 320, pbg_entries[0], s.px)
    assert len(png) <= 18096, len(png)
    write('pbg.png', png)
    write('pbg_pal.bin', struct.pack('<ii', 41, 52) + b''.join(plte_entry(e) for e in pbg_entries))

    # sidepitch: not drawn by the visible code; 64x16 strip, 8 colours, one palette per type.
    side_entries = [[(0, 0, 0), pitch[p], (250, 250, 250)] + [(128, 128, 128)] * 5 for p in range(4)]
    s = Sheet(64, 16, 0)
    s.rect(0, 4, 64, 8, 1)
    png, _ = png_indexed(64, 16, side_entries[0], s.px)
    assert len(png) <= 969, len(png)
    write('sidepitch.png', png)
    write('sidepitchpal.bin', struct.pack('<ii', 41, 28) + b''.join(plte_entry(e) for e in side_entries))

    # footmarks: 3 growth stages [w, h, sx, sy] centred on the bowler's marks. The file's own
    # palette is pitch type 0 (loaded unpatched); the table holds types 1..3 (index palette2 - 1).
    foot_frames = [[6, 3, 0, 0], [10, 4, 6, 0], [14, 5, 16, 0]]
    foot_entries = [[(0, 0, 0), tuple(max(0, c - 40) for c in pitch[p])] + [(128, 128, 128)] * 14
                    for p in range(4)]
    s = Sheet(30, 5, 0)
    for f in foot_frames:
        s.ellipse(f[2], f[3], f[0], f[1], 1)
    png, _ = png_indexed(30, 5, foot_entries[0], s.px)
    assert len(png) <= 1304, len(png)
    write('footmarks.png', png)
    write('footmarkspal.bin', struct.pack('<ii', 41, 52) + b''.join(plte_entry(e) for e in foot_entries[1:]))
    byte_table('footmarks.bin', foot_frames, 12)


# ---------------------------------------------------------------------------------------------
# Plain art and frame tables

def make_plain():
    # 240x320 screens: splash screens, menu background, field map, commentary panels.
    flat('p1.png', 240, 320, (20, 40, 90, 255))
    flat('ddl.png', 240, 320, (90, 20, 20, 255))
    flat('title.png', 240, 320, (20, 90, 40, 255))
    flat('mbg.png', 240, 320, (24, 72, 44, 255))
    s = Sheet(240, 320, (70, 120, 50, 255))
    s.ellipse(4, 44, 232, 232, (110, 160, 70, 255))
    s.rect(114, 140, 12, 40, (196, 178, 120, 255))
    write('field.png', s.rgba())
    for k, c in enumerate([(40, 40, 40, 255), (40, 40, 70, 255), (70, 40, 40, 255)]):
        flat('panel%d.png' % k, 240, 63, c)

    # Menu pictures (the menus draw in a 128x128 area).
    s = Sheet(116, 74, (44, 84, 60, 255))
    s.rect(0, 0, 116, 2, (140, 170, 148, 255))
    write('popup.png', s.rgba())
    flat('menu_mv_3.png', 69, 40, CLEAR)
    s = Sheet(116, 48, CLEAR)
    s.ellipse(0, 0, 116, 48, (60, 110, 70, 255))
    write('map.png', s.rgba())
    s = Sheet(120, 120, CLEAR)
    s.ellipse(0, 0, 120, 120, (90, 150, 70, 255))
    s.rect(56, 44, 8, 32, (196, 178, 120, 255))
    write('isoPitch.png', s.rgba())
    s = Sheet(7, 10, CLEAR)
    s.rect(1, 1, 5, 4, (255, 255, 255, 255))
    s.rect(1, 6, 5, 3, (255, 255, 255, 255))
    write('mys.png', s.rgba())

    bright = [(230, 200, 60, 255), (200, 80, 60, 255), (80, 160, 220, 255), (120, 200, 100, 255),
              (200, 120, 200, 255), (240, 150, 40, 255)]

    # deliveryicons: 12 delivery icons 20x20 (list rows in the guide, card in the game).
    f = grid(12, 4, 20, 20, 0, 0)
    frames_sheet('deliveryicons.png', 80, 60, f, bright, border=(255, 255, 255, 255))
    byte_table('deliveryicons.bin', f, 72)

    # ballarrows: 0..3 side arrows (top, right, bottom, left), 4..7 the same highlighted,
    # 8 the centre picture.
    f = [[16, 8, 0, 0, 0, 0], [8, 16, 0, 8, 0, 0], [16, 8, 16, 0, 0, 0], [8, 16, 8, 8, 0, 0],
         [16, 8, 32, 0, 0, 0], [8, 16, 16, 8, 0, 0], [16, 8, 48, 0, 0, 0], [8, 16, 24, 8, 0, 0],
         [24, 16, 32, 8, 0, 0]]
    cols = [(150, 150, 150, 255)] * 4 + [(250, 220, 60, 255)] * 4 + [(196, 178, 120, 255)]
    frames_sheet('ballarrows.png', 64, 24, f, cols)
    byte_table('ballarrows.bin', f, 54)

    # deliverybox: four 8x8 frame corners; the top-left one must sit at sheet (0, 0).
    f = [[8, 8, 0, 0, 0, 0], [8, 8, 8, 0, 0, 0], [8, 8, 0, 8, 0, 0], [8, 8, 8, 8, 0, 0]]
    s = Sheet(16, 16, CLEAR)
    edge = (140, 170, 148, 255)
    s.rect(0, 0, 16, 1, edge)
    s.rect(0, 15, 16, 1, edge)
    s.rect(0, 0, 1, 16, edge)
    s.rect(15, 0, 1, 16, edge)
    write('deliverybox.png', s.rgba())
    byte_table('deliverybox.bin', f, 24)

    # coin: 12 spin frames (0 and 6 are the two faces), widths follow the turn; read unsigned.
    f, x = [], 0
    for k in range(12):
        w = max(2, int(round(24 * abs(math.cos(k * math.pi / 6)))))
        f.append([w, 24, x, 0, w // 2, 12])
        x += w
    s = Sheet(x, 24, CLEAR)
    for k, fr in enumerate(f):
        s.ellipse(fr[2], 0, fr[0], 24, (230, 190, 60, 255) if k < 6 else (200, 200, 210, 255))
    write('coin.png', s.rgba())
    byte_table('coin.bin', f, 72, signed=False)

    # tablebars: 6 styles x (left cap 2, middle 4, right cap 2) x 9 rows.
    f = []
    for style in range(6):
        y = style * 9
        f += [[2, 9, 0, y, 0, 0], [4, 9, 2, y, 0, 0], [2, 9, 6, y, 0, 0]]
    s = Sheet(8, 54, CLEAR)
    for style, c in enumerate([(36, 70, 50, 255), (46, 88, 62, 255), (24, 48, 56, 255),
                               (90, 60, 60, 255), (56, 96, 70, 255), (120, 150, 60, 255)]):
        s.rect(0, style * 9, 8, 8, c)
    write('tablebars.png', s.rgba())
    byte_table('tablebars.bin', f, 108)

    # mapmarker: 4 blinking frames, square (the clip uses the width for both sides).
    f = grid(4, 4, 7, 7, 0, 0)
    frames_sheet('mapmarker.png', 28, 7, f, [(255, 60, 60, 255), (255, 120, 120, 255),
                                             (255, 200, 200, 255), (255, 120, 120, 255)])
    byte_table('mapmarker.bin', f, 24)

    # menuarrows: "right" arrow w,h at [0],[1] and sheet [4],[5]; "left" arrow [6..9].
    s = Sheet(10, 7, CLEAR)
    for i in range(3):
        s.rect(i, i, 1, 7 - 2 * i, (255, 255, 255, 255))
        s.rect(9 - i, i, 1, 7 - 2 * i, (255, 255, 255, 255))
    s.rect(3, 3, 2, 1, (255, 255, 255, 255))
    s.rect(5, 3, 2, 1, (255, 255, 255, 255))
    write('menuarrows.png', s.rgba())
    byte_table('menuarrows.bin', [[5, 7, 0, 0, 0, 0], [5, 7, 5, 0, 0, 0]], 12)

    # selection: 3 cursor frames [w, h, sx, sy] (4 bytes each), drawn at (6, y + 3).
    f = [[5, 5, 0, 0], [5, 5, 5, 0], [5, 5, 10, 0]]
    frames_sheet('selection.png', 15, 5, f, [(255, 255, 255, 255), (220, 220, 150, 255), (180, 180, 120, 255)])
    byte_table('selection.bin', f, 12)

    # umpire: 4 frames [w, h, sx, sy]: 0 four signal, 1 six signal, 2 not out, 3 out.
    f = [[24, 36, 24 * k, 0] for k in range(4)]
    frames_sheet('umpire.png', 96, 36, f, [(240, 240, 232, 255)], border=(30, 30, 30, 255))
    byte_table('umpire.bin', f, 16)

    # duck walk-off: head, body, feet, 4 frames each, anchored so that they stack up to y 280.
    parts = [('duckhead', 10, 8, 5, 22, (250, 220, 40, 255)),
             ('duckbody', 16, 10, 8, 14, (250, 230, 80, 255)),
             ('duckfeet', 12, 4, 6, 4, (240, 140, 30, 255))]
    for name, w, h, ax, ay, c in parts:
        f = [[w, h, w * k, 0, ax - (k % 2), ay] for k in range(4)]
        frames_sheet(name + '.png', 4 * w, h, f, [c])
        byte_table(name + '.bin', f, 24)

    # wickets: 11 frames 10x22 anchored bottom centre at the stumps: 0-8 stumps and flying bails,
    # 9 and 10 the standing wicket.
    f = [[10, 22, 10 * k, 0, 5, 22] for k in range(11)]
    s = Sheet(110, 22, CLEAR)
    for k in range(11):
        for i in range(3):
            s.rect(10 * k + 1 + 3 * i, 2, 2, 20, (240, 230, 200, 255))
        s.rect(10 * k + 1, 1 + (k % 9 if k < 9 else 0) // 3, 8, 1, (200, 170, 120, 255))
    write('wickets.png', s.rgba())
    byte_table('wickets.bin', f, 66)

    # bowlerarrows: 0 = arrow at x 180 (direction +1), 1 = arrow at x 60 (direction -1).
    f = [[16, 12, 0, 0, 0, 0], [16, 12, 16, 0, 0, 0]]
    frames_sheet('bowlerarrows.png', 32, 12, f, [(250, 220, 60, 255)])
    byte_table('bowlerarrows.bin', f, 12)

    # gametopbar: left cap at sheet (0, 0), right cap at sheet x 20, both 20x11 (11 = the
    # gradient rows of drawPanel, also the height of the sliding panels).
    f = [[20, 11, 0, 0, 0, 0], [20, 11, 20, 0, 0, 0]]
    frames_sheet('gametopbar.png', 40, 11, f, [(60, 86, 93, 255), (60, 86, 93, 255)])
    byte_table('gametopbar.bin', f, 12)

    # ballindicator: two 7x7 icons in a column; record 0 must sit at sheet y 0.
    f = [[7, 7, 0, 0, 0, 0], [7, 7, 0, 7, 0, 0]]
    s = Sheet(7, 14, CLEAR)
    s.ellipse(0, 0, 7, 7, (220, 40, 40, 255))
    s.ellipse(0, 7, 7, 7, (90, 90, 90, 255))
    write('ballindicator.png', s.rgba())
    byte_table('ballindicator.bin', f, 12)


# ---------------------------------------------------------------------------------------------
# Data tables

# Keeper of each team (GameCanvas.fieldPositions) and the CPU bowling preference lists
# (GameCanvas.pickNextTarget), for the consistency checks below.
KEEPER = [6, 6, 6, 2, 6, 6, 7, 2]
PREFS = [[10, 8, 5, 9, 7, 13, 11], [10, 8, 11, 9, 7, 12, 4, 5], [8, 10, 9, 7, 13, 12, 11],
         [6, 8, 13, 11, 9, 7, 1, 10], [7, 9, 10, 8, 11, 13, 5], [7, 10, 9, 3, 8, 12, 13],
         [9, 10, 6, 8, 11, 12, 5, 13], [8, 9, 5, 10, 7, 6, 13, 1]]
PACE_TYPES = (4, 2, 8, 1)      # one per direction (up, right, down, left); all count as pace
SPIN_TYPES = [(3, 6, 7, 5), (3, 9, 7, 10)]


def make_stats():
    data = bytearray()
    for team in range(8):
        keeper = KEEPER[team]
        bowlers = [p for p in (5, 6, 7, 8, 9, 10) if p != keeper]
        if len(bowlers) > 5:
            bowlers.remove(5)
        if team == 2:
            bowlers.append(12)          # challenge 4 opens with player 12
        if team == 1:
            bowlers.append(12)          # batting practice (gameMode 5) bowls with player 12
        pace = [bowlers[0], 8, 10]
        for p in range(14):
            left = p in ((1, 4) if team % 2 == 0 else (2, 5))
            vary = (team * 7 + p * 3) % 10
            if p <= 5:
                bat = (88 - 4 * p + vary, 80 - 2 * p + vary, 70 + vary, 25 + vary)
            elif p == keeper:
                bat = (60 + vary, 65 + vary, 55 + vary, 15 + vary)
            else:
                bat = (30 + vary, 40 + vary, 45 + vary, 10 + vary)
            bowl, types = (0, 0, 0), (0, 0, 0, 0)
            if p in bowlers:
                if p in pace:
                    bowl, types = (75 + vary, 65 + vary, 10 + vary // 2), PACE_TYPES
                else:
                    bowl, types = (25 + vary, 75 + vary, 20 + vary), SPIN_TYPES[p % 2]
            data += bytes([bat[0] | (0x80 if left else 0), bat[1], bat[2], bat[3]])
            data += bytes(bowl)
            data += bytes([types[0] | types[1] << 4, types[2] | types[3] << 4])
    assert len(data) == 1008

    # Checks of the constraints the code relies on.
    def types_of(team, p):
        r = data[team * 126 + p * 9:]
        return [r[7] & 15, r[7] >> 4, r[8] & 15, r[8] >> 4]

    def pace(team, p):
        return any(t in (1, 2, 4, 8) for t in types_of(team, p))
    for team in range(8):
        bowl = [p for p in range(14) if any(types_of(team, p))]
        assert len(bowl) <= 8
        assert KEEPER[team] not in bowl
        assert all(any(1 <= t <= 10 for t in types_of(team, p)) for p in bowl)
        assert len([p for p in PREFS[team] if p in bowl]) >= 2
        assert len([p for p in bowl if pace(team, p)]) >= 2
        assert len([p for p in bowl if not pace(team, p)]) >= 2
    assert all(any(types_of(2, p)) for p in (7, 9, 12))
    assert all(any(types_of(1, p)) for p in (7, 10, 12))
    write('stats.bin', bytes(data))


def make_fielders():
    # 7 formations x 9 fielders (x, y); x is negated on use. Striker at y 884 facing -y, keeper
    # at y 1949, boundary radius 5182.
    forms = [
        # 0 balanced
        [(350, 2250), (1400, 1700), (2900, 900), (2700, -700), (1000, -2700), (-1000, -2700),
         (-2700, -600), (-2900, 900), (-3000, 3900)],
        # 1 attacking: three slips, gully, short leg
        [(300, 2300), (650, 2250), (1000, 2150), (1500, 1700), (-600, 1200), (2700, 900),
         (2600, -800), (-1100, -2600), (-2600, 3600)],
        # 2 ring
        [(2800, 900), (2600, -900), (1100, -2800), (-1100, -2800), (-2600, -900), (-2800, 900),
         (2900, 3900), (-3000, 3900), (-3600, -3200)],
        # 3 off-side
        [(350, 2250), (1400, 1700), (2800, 900), (3000, -100), (2600, -900), (1900, -2000),
         (1000, -2800), (-1100, -2700), (-2800, 3700)],
        # 4 spin: slip, short leg, silly point
        [(300, 2100), (-500, 1150), (600, 1150), (2700, 800), (2500, -900), (1000, -2600),
         (-1000, -2600), (-2600, -700), (-4500, 900)],
        # 5 deep
        [(4600, 900), (4000, -2600), (1600, -4700), (-1600, -4700), (-4000, -2600), (-4600, 900),
         (3100, 3700), (-3100, 3700), (2600, -900)],
        # 6 boundary
        [(4800, 800), (4300, -2200), (2000, -4400), (-2000, -4400), (-4300, -2200), (-4800, 800),
         (3500, 3500), (-3500, 3500), (0, -4900)],
    ]
    data = b''
    for form in forms:
        assert len(form) == 9
        for x, y in form:
            assert x * x + y * y < 5000 * 5000
            data += struct.pack('<hh', x, y)
    assert len(data) == 252
    write('fielderpos.bin', data)


def make_trig():
    # sin.bin: quarter wave, 64 unsigned LE samples of 65536 sin(i pi / 128).
    sin = [int(round(65536 * math.sin(i * math.pi / 128))) for i in range(64)]
    write('sin.bin', struct.pack('<64H', *sin))

    # atan.bin: per block (start, step), one shared 128-bit increment mask, then the diagonals.
    # Entry r of a block = start + step * (set mask bits before r), mask bit r = A(r+1) - A(r)
    # with A(r) = round(atan(r / 128) * 256 / pi) on the 512-step circle.
    a = [int(round(math.atan(r / 128.0) * 256 / math.pi)) for r in range(129)]
    bits = [a[r + 1] - a[r] for r in range(128)]
    assert set(bits) <= {0, 1}
    mask = [sum(bits[16 * w + i] << (15 - i) for i in range(16)) for w in range(8)]
    starts = [(0, 1), (128, -1), (256, -1), (128, 1), (0, -1), (384, 1), (256, 1), (384, -1)]
    shorts = [v for p in starts for v in p] + [m - 65536 if m > 32767 else m for m in mask]
    shorts += [64, 64, 192, 192, 448, 448, 320, 320]
    write('atan.bin', struct.pack('<32h', *shorts))


# ---------------------------------------------------------------------------------------------
# Sounds

def make_sounds():
    # Silent PCM WAV: 8-bit unsigned mono 8 kHz, 0.1 s of the midpoint value 128.
    pcm = b'\x80' * 800
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    wav = (b'RIFF' + struct.pack('<I', 4 + 8 + len(fmt) + 8 + len(pcm)) + b'WAVE'
           + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(pcm)) + pcm)
    for name in ('swing', 'wickets', 'cheer', 'quack', 'owzat', 'clap'):
        write(name + '.wav', wav)
    # Minimal SMF: format 0, one track, 96 ticks per quarter, tempo then end of track.
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x00\xff\x2f\x00'
    write('music.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
          + b'MTrk' + struct.pack('>I', len(track)) + track)


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    make_sprites()
    make_plain()
    make_stats()
    make_fielders()
    make_trig()
    make_sounds()
