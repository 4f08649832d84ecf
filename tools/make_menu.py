#!/usr/bin/env python3
"""Writes the menu data and the three bitmap fonts that GameScreen reads:

    src/main/resources/menu.bin                       screens, layouts, strings, lists
    src/main/resources/{small,table,big}font.bin      code table + glyph records
    src/main/resources/{small,table,big}font.png      glyph sheets (plain 5x5 capitals)

Formats: GameScreen.java (readInt, findEntry, getEntryOffset, getItemOffset, enterScreen,
drawScreen, handleKeys, handleInput, handleCommand, drawScreenItem, loadFonts) and
shared/gaps/resources.md sections 3 and 4. Standard library only.  Run: python3 tools/make_menu.py

Screen table (group 2).  Rows are list rows: "type, ->target, cmd N"; type 3 = go to the target
(the command may override it), 4 = option row (label + value below, left/right step the value),
9 = option row (value only), 10 = drawn by its draw id only.  Left label = fire / left soft key,
right label = '*' / right soft key; "type 8" acts for the selected row.  "item dN" = table
item drawn by draw id N.

  0  OPTIONS (first start)  rows: 0 SOUND type4 list51 (0 ON,1 OFF) cmd0, 1 VIBRATE type4 list51 cmd0
                            left OK type3 ->1 (saves)
  1  MAIN MENU   rows: 0 CHALLENGE type3 ->41 cmd1, 1 MATCH type3 ->42 cmd2, 2 TOURNAMENT type3 ->53
                 cmd3, 3 PRACTICE type3 ->15, 4 OPTIONS type3 ->4, 5 HELP type3 ->2,
                 6 EXIT type3 ->1 cmd26;  left SELECT type8
  2  HELP        rows: 0 HOW TO PLAY ->5, 1 GAME MODES ->6, 2 DELIVERIES ->9, 3 TIPS ->14,
                 4 CREDITS ->40, 5 BACK ->1 (all type3 cmd0); left SELECT type8, right BACK type3 ->1
  3  SAVED GAME  rows: 0 CONTINUE type3 ->1 cmd4, 1 NEW GAME type3 ->1 cmd5 (cmd sets 41/42/53);
                 left SELECT type8, right BACK type3 ->1
  4  OPTIONS     rows as 0;  left OK type3 ->1, right BACK type3 ->1 (both save)
  5  HOW TO PLAY rows: 0 BAT KEYS ->7, 1 BOWL KEYS ->8, 2 BATTING ->10, 3 BOWLING ->11, 4 BACK ->2
                 (type3); left SELECT type8, right BACK type3 ->2
  6  GAME MODES  rows: 0 CHALLENGE ->12, 1 MATCHES ->13, 2 BACK ->2 (type3); left SELECT type8,
                 right BACK type3 ->2
  7  BAT KEYS    item d6;  right BACK type3 ->5
  8  BOWL KEYS   item d7;  left BALLS type3 ->29, right BACK type3 ->5
  9  DELIVERIES  items d8..d19 (up/down scroll);  right BACK type3 ->2
 10, 11, 12, 13  text pages (wrapped, up/down page);  right BACK type3 ->5, 5, 6, 6
 14  TIPS        row: 0 topic type9 list55 cmd0; item d102;  right BACK type3 ->2
 15  PRACTICE    rows: 0 NETS type3 ->56, 1 BATTING type3 ->23 cmd21, 2 PACE BOWLING type3 ->51
                 cmd22, 3 SPIN BOWLING type3 ->51 cmd23, 4 BACK type3 ->1; left SELECT type8,
                 right BACK type3 ->1
 23  BATTING PRACTICE (return of mode 5)  rows: 0 PLAY AGAIN type3 ->23 cmd21, 1 BACK type3 ->15;
                 left SELECT type8, right BACK type3 ->15
 29  DELIVERIES  items d8..d19;  right BACK type3 ->8
 32  PACE PRACTICE (mode 6)  rows: 0 PLAY AGAIN type3 ->51 cmd22, 1 BACK type3 ->15; as 23
 39  SPIN PRACTICE (mode 7)  rows: 0 PLAY AGAIN type3 ->51 cmd23, 1 BACK type3 ->15; as 23
 40  CREDITS     text page (fire does nothing);  right BACK type3 ->2
 41  CHALLENGES  row: 0 challenge type9 list52 (8) cmd0; item d27;
                 left START type3 ->51 cmd28, right BACK type3 ->1
 42  MATCH (team A)  rows: 0 YOUR TEAM type4 list8 cmd30, 1 OPPONENT type4 list8 cmd33,
                 2 OVERS type4 list53 (6) cmd37;  left NEXT type3 ->43 cmd30, right BACK type3 ->1
 43  MATCH (team B, starts on row 1)  rows as 42;  left NEXT type3 ->44 cmd33, right BACK ->42
 44  MATCH (overs, starts on row 2)   rows as 42;  left NEXT type3 ->45 cmd37, right BACK ->43
 45  PREVIEW     item d39;  left NEXT type3 ->46, right BACK type3 ->44 cmd40 (tournament: ->55)
 46  SQUAD       item d41; rows 0..13 type10 ->0 cmd42..55 (swap);  left SWAP type8,
                 right DONE type3 ->48 cmd56
 47  SCORECARD   items d59, d60..d70;  left PLAY type3 ->47 cmd71 (cmd may go 61/62/51),
                 right TOTAL type3 ->57
 48  THE TOSS    rows: 0 HEADS type3 ->49 cmd72, 1 TAILS type3 ->49 cmd73;  left SELECT type8
 49  THE TOSS    item d74;  left OK type3 ->50 cmd75 (coin moving ->49, lost ->47/51)
 50  YOU WON THE TOSS  rows: 0 BAT type3 ->47 cmd77, 1 BOWL type3 ->51 cmd76;  left SELECT type8
 51  BOWLER      item d78; rows 0..7 type10 ->0 cmd79..86;  left OK type3 ->52 cmd87
 52  FIELD       row: 0 formation type9 list54 (7) cmd0; item d88;
                 left OK type3 ->47 cmd89, right RESET type3 ->52 cmd90
 53  TOURNAMENT (team)  rows: 0 YOUR TEAM type4 list8 cmd92, 1 OVERS type4 list53 cmd95;
                 left NEXT type3 ->54 cmd92, right BACK type3 ->1
 54  TOURNAMENT (overs, starts on row 1)  rows as 53;  left START type3 ->55 cmd94, right BACK ->53
 55  ROUND       items d97..d100;  left PLAY type3 ->45, right MENU type3 ->1
 56  NETS        rows: 0 BOWLER type4 list22 (3) cmd0, 1 BAT type3 ->56 cmd103, 2 BOWL type3 ->56
                 cmd105, 3 BACK type3 ->15;  left SELECT type8, right BACK type3 ->15
 57  INNINGS     item d58;  left OK type3 ->47
 58  TOTALS      items d59, d58;  left OK type3 ->63
 59  WELL DONE   text;  left OK type3 ->41
 60  FAILED      text;  left OK type3 ->41
 61  YOU WIN     item d106;  left OK type3 ->1 cmd107 (tournament ->55/64), right SCORES type3 ->63
 62  YOU LOSE    item d106;  left OK type3 ->1 cmd108, right SCORES type3 ->63
 63  SCORECARD   items d59, d109..d119 (left/right = side);  left OK type3 ->61 cmd120 (lost ->62),
                 right TOTAL type3 ->58
 64  CHAMPIONS   item d121 (credits);  left OK type3 ->1
 16-22, 24-28, 30, 31, 33-38  one shared dummy page (nothing leads there).
"""
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src", "main", "resources")

# ---------------------------------------------------------------------------------------------
# Fonts: 5x5 capitals, digits and punctuation, then the five accents (acute, grave, circumflex,
# tilde, diaeresis) as the last records.
# ---------------------------------------------------------------------------------------------
GLYPHS = {
    'A': ".###.|#...#|#####|#...#|#...#", 'B': "####.|#...#|####.|#...#|####.",
    'C': ".####|#....|#....|#....|.####", 'D': "####.|#...#|#...#|#...#|####.",
    'E': "#####|#....|####.|#....|#####", 'F': "#####|#....|####.|#....|#....",
    'G': ".####|#....|#..##|#...#|.####", 'H': "#...#|#...#|#####|#...#|#...#",
    'I': "#####|..#..|..#..|..#..|#####", 'J': "..###|...#.|...#.|#..#.|.##..",
    'K': "#...#|#..#.|###..|#..#.|#...#", 'L': "#....|#....|#....|#....|#####",
    'M': "#...#|##.##|#.#.#|#...#|#...#", 'N': "#...#|##..#|#.#.#|#..##|#...#",
    'O': ".###.|#...#|#...#|#...#|.###.", 'P': "####.|#...#|####.|#....|#....",
    'Q': ".###.|#...#|#.#.#|#..#.|.##.#", 'R': "####.|#...#|####.|#..#.|#...#",
    'S': ".####|#....|.###.|....#|####.", 'T': "#####|..#..|..#..|..#..|..#..",
    'U': "#...#|#...#|#...#|#...#|.###.", 'V': "#...#|#...#|#...#|.#.#.|..#..",
    'W': "#...#|#...#|#.#.#|##.##|#...#", 'X': "#...#|.#.#.|..#..|.#.#.|#...#",
    'Y': "#...#|.#.#.|..#..|..#..|..#..", 'Z': "#####|...#.|..#..|.#...|#####",
    '0': ".###.|#..##|#.#.#|##..#|.###.", '1': "..#..|.##..|..#..|..#..|.###.",
    '2': "####.|....#|.###.|#....|#####", '3': "####.|....#|.###.|....#|####.",
    '4': "#..#.|#..#.|#####|...#.|...#.", '5': "#####|#....|####.|....#|####.",
    '6': ".###.|#....|####.|#...#|.###.", '7': "#####|....#|...#.|..#..|..#..",
    '8': ".###.|#...#|.###.|#...#|.###.", '9': ".###.|#...#|.####|....#|.###.",
    '.': ".....|.....|.....|.....|..#..", ',': ".....|.....|.....|..#..|.#...",
    '!': "..#..|..#..|..#..|.....|..#..", '?': ".###.|....#|..##.|.....|..#..",
    "'": "..#..|..#..|.....|.....|.....", '-': ".....|.....|.###.|.....|.....",
    ':': ".....|..#..|.....|..#..|.....", '/': "....#|...#.|..#..|.#...|#....",
    '(': "...#.|..#..|..#..|..#..|...#.", ')': ".#...|..#..|..#..|..#..|.#...",
    '&': ".##..|#..#.|.##.#|#..#.|.##.#", '%': "##..#|##.#.|..#..|.#.##|#..##",
}
ACCENTS = ["...#.|..#..", ".#...|..#..", "..#..|.#.#.", ".##.#|#.##.", ".#.#.|....."]
LETTERS = [chr(c) for c in range(65, 91)] + [chr(c) for c in range(48, 58)]
FONTS = [
    # name, characters (record count = len + 5 accents), scale x/y, advance, ascent, colour
    ("smallfont", LETTERS + list(".,!?'-:/()&%"), 1, 1, 6, 6, (255, 255, 255)),
    ("tablefont", LETTERS + list(".,!?'-:/()%"), 1, 1, 5, 6, (255, 255, 255)),
    ("bigfont", LETTERS + list("-!"), 2, 2, 7, 12, (255, 236, 140)),
]
FONT_SIZES = {"smallfont": 574, "tablefont": 568, "bigfont": 514}


def png(w, h, rows):
    """rows: h lists of w (r, g, b, a) tuples -> RGBA PNG bytes."""
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
    raw = b"".join(b"\0" + b"".join(bytes(p) for p in r) for r in rows)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def bitmap(pattern, sx, sy):
    """Pattern rows '|'-separated; x is thickened (bold) by sx, rows repeated sy times."""
    out = []
    for row in pattern.split("|"):
        line = [False] * (len(row) + sx - 1)
        for x, ch in enumerate(row):
            if ch == '#':
                for k in range(sx):
                    line[x + k] = True
        out.extend([line] * sy)
    return out


def make_font(name, chars, sx, sy, adv, ascent, colour):
    n = len(chars) + 5
    assert 256 + 6 * n == FONT_SIZES[name], name
    gw, gh = 5 + sx - 1, 5 * sy            # glyph pixels
    cw, ch = gw + 1, gh + 1                # sheet cell
    assert adv <= cw      # the clip is adv wide: it must not reach the next cell
    per_row = 16
    sw, sh = per_row * cw, ((n + per_row - 1) // per_row) * ch
    assert sw <= 256 and sh <= 256
    pix = [[(0, 0, 0, 0)] * sw for _ in range(sh)]
    table = bytearray([255] * 256)
    recs = bytearray()
    glyphs = [(c, GLYPHS[c]) for c in chars] + [(None, a) for a in ACCENTS]
    for g, (c, pat) in enumerate(glyphs):
        x0, y0 = (g % per_row) * cw, (g // per_row) * ch
        bm = bitmap(pat, sx, sy)
        for y, line in enumerate(bm):
            for x, on in enumerate(line):
                if on:
                    pix[y0 + y][x0 + x] = colour + (255,)
        if c is None:   # accent: drawn above the letter at the same x
            recs += bytes([adv, len(bm), x0, y0, 0, ascent + 2 * sy + 1])
        else:
            recs += bytes([adv, gh, x0, y0, 0, ascent])
            table[ord(c)] = g
            if 'A' <= c <= 'Z':
                table[ord(c.lower())] = g
    # Codes 199 and 209 skip the accent map in drawText and are looked up by their own code.
    table[199], table[209] = table[ord('C')], table[ord('N')]
    data = bytes(table) + bytes(recs)
    assert len(data) == FONT_SIZES[name]
    return data, png(sw, sh, pix)


# ---------------------------------------------------------------------------------------------
# Texts
# ---------------------------------------------------------------------------------------------
TEAMS = ["TEAM %d" % (i + 1) for i in range(8)]
SHORT = ["T%d" % (i + 1) for i in range(8)]
PLAYERS = ["PLAYER %d" % (p + 1) for t in range(8) for p in range(14)]
CHALLENGES = [
    ["CHALLENGE 1", "", "BAT FIRST AND", "SCORE 30 RUNS", "IN 5 OVERS.", "", "", "", ""],
    ["CHALLENGE 2", "", "BOWL AT THE", "LAST PAIR AND", "TAKE THE LAST", "TWO WICKETS.", "", "", ""],
    ["CHALLENGE 3", "", "CHASE THE", "TARGET WITH", "THE FIELD IN.", "", "", "", ""],
    ["CHALLENGE 4", "", "DEFEND A", "SMALL TOTAL", "IN 4 OVERS.", "", "", "", ""],
    ["CHALLENGE 5", "", "SCORE FAST", "AGAINST A", "SPIN BOWLER.", "", "", "", ""],
    ["CHALLENGE 6", "", "BOWL OUT THE", "SIDE BEFORE", "THE LAST OVER.", "", "", "", ""],
    ["CHALLENGE 7", "", "BAT THROUGH", "THE FINAL", "OVERS OF A", "LONG MATCH.", "", "", ""],
    ["CHALLENGE 8", "", "WIN THE LAST", "OVER AGAINST", "THE BEST SIDE.", "", "", "", ""],
]
HINTS = [
    ["PRESS 5 ON TIME TO HIT THE BALL.", "EARLY OR LATE SHOTS GO IN THE AIR."],
    ["PRESS 5 AGAIN TO TAKE A RUN.", "WATCH THE FIELDERS BEFORE YOU RUN."],
    ["A BALL OVER THE ROPE IS SIX RUNS.", "A BALL TO THE ROPE IS FOUR."],
    ["CHOOSE A SIDE FIRST WHEN BOWLING.", "THEN PICK THE DELIVERY AND AIM."],
    ["MIX YOUR DELIVERIES.", "THE BATSMAN LEARNS A PATTERN."],
    ["SPIN BOWLERS TURN THE BALL.", "PACE BOWLERS ARE FAST AND STRAIGHT."],
    ["PUT YOUR BEST BATSMEN FIRST", "ON THE SQUAD SCREEN."],
    ["A FULL BALL IS HARD TO HIT HIGH.", "A SHORT BALL CAN BE PULLED."],
    ["WIN A CHALLENGE TO OPEN", "THE NEXT ONE."],
    ["WIN THREE ROUNDS TO WIN", "THE TOURNAMENT."],
    ["PRESS THE STAR KEY DURING PLAY", "TO PAUSE THE GAME."],
    ["YOUR GAME IS SAVED AFTER", "EVERY BALL."],
    ["CHOOSE CONTINUE TO CARRY ON", "A SAVED GAME."],
    ["CHANGE THE FIELD BEFORE", "EACH OVER."],
    ["A RUN OUT NEEDS A GOOD THROW.", "DO NOT RUN FOR EVERY BALL."],
    ["A BOWLER CAN ONLY BOWL", "SO MANY OVERS."],
    ["WIDE BALLS GIVE AWAY RUNS.", ""],
    ["KEEP WICKETS IN HAND", "FOR THE LAST OVERS."],
    ["TRY THE NETS IN PRACTICE", "TO LEARN THE TIMING."],
    ["TURN THE SOUND ON OR OFF", "IN THE OPTIONS."],
    ["SHORTER MATCHES ARE QUICK.", "LONGER ONES NEED PATIENCE."],
    ["THE PITCH CHANGES HOW", "THE BALL BOUNCES."],
    ["READ HELP TO LEARN", "THE KEYS."],
]
COMMENTARY = [  # lists 29..47, three variants each; '\' = line break
    ["GOOD BALL.\\NO RUN.", "WELL BOWLED.", "PLAYED BACK TO THE BOWLER."],
    ["FOUR RUNS!\\WHAT A SHOT!", "THAT RACES TO THE ROPE FOR FOUR!", "CRACKING SHOT! FOUR MORE."],
    ["SIX!\\RIGHT OUT OF THE GROUND!", "THAT IS HUGE! SIX RUNS!", "OVER THE ROPE FOR SIX!"],
    ["FOUR RUNS TO THE BATSMAN.\\BOWL TIGHTER.", "THAT ONE GOES FOR FOUR.", "A LOOSE BALL, PUNISHED FOR FOUR."],
    ["SIX RUNS!\\THE BOWLER IS UNDER PRESSURE.", "THAT GOES ALL THE WAY FOR SIX.", "A BIG HIT. SIX RUNS."],
    ["OUT!\\GONE CHEAPLY.", "OUT! A SHORT STAY AT THE CREASE.", "OUT! THAT IS A POOR SHOT."],
    ["OUT!\\A USEFUL LITTLE KNOCK.", "OUT! HE MADE A FEW RUNS.", "OUT! A DECENT START WASTED."],
    ["OUT!\\A FINE INNINGS ENDS.", "OUT! SO CLOSE TO FIFTY.", "OUT! THE CROWD APPLAUDS HIM OFF."],
    ["OUT!\\A GREAT INNINGS IS OVER.", "OUT AFTER A SUPERB KNOCK!", "OUT! WHAT AN INNINGS THAT WAS."],
    ["WICKET!\\GREAT BOWLING!", "GOT HIM! ANOTHER WICKET.", "WICKET! THE BOWLER IS DELIGHTED."],
    ["HOWZAT!\\HE IS OUT!", "OUT! THE FIELDERS CELEBRATE.", "WICKET! THAT IS THE BREAKTHROUGH."],
    ["RUN OUT!\\A DIRECT HIT!", "RUN OUT! A BAD MIX-UP.", "RUN OUT! GREAT FIELDING."],
    ["WIDE BALL.\\ONE EXTRA RUN.", "THAT IS A WIDE.", "TOO WIDE. AN EXTRA RUN."],
    ["RUN OUT!\\HE WAS SHORT OF HIS GROUND.", "RUN OUT! SHARP WORK IN THE FIELD.", "RUN OUT! HE SHOULD HAVE STAYED."],
    ["YOU WIN!\\A BIG VICTORY!", "AN EASY WIN FOR YOUR TEAM!", "A COMFORTABLE WIN!"],
    ["YOU WIN!\\THAT WAS CLOSE!", "A NARROW WIN FOR YOUR TEAM!", "YOU WIN BY A WHISKER!"],
    ["YOU LOSE.\\BEATEN BY A BIG MARGIN.", "A HEAVY DEFEAT.", "THEY WIN EASILY."],
    ["YOU LOSE.\\SO CLOSE!", "A NARROW DEFEAT.", "BEATEN, BUT ONLY JUST."],
    ["DROPPED!\\A CHANCE GOES DOWN.", "HE DROPS IT! A LIFE FOR THE BATSMAN.", "DROPPED! THAT WAS A CHANCE."],
]
CREDITS = ["CRICKET", "", "A MOBILE GAME", "", "THANK YOU", "FOR PLAYING", "", "", ""]
TIP_TOPICS = ["BATTING", "BOWLING", "RUNNING", "FIELDING"]
TIPS = [  # list 20: five lines per topic
    "WAIT FOR THE BALL", "AND PRESS 5 ON TIME.", "PICK A DIRECTION", "WITH 2 4 6 OR 8", "BEFORE THE SHOT.",
    "PICK A SIDE, THEN", "A DELIVERY, THEN", "AIM WITH 4 AND 6.", "PRESS 5 TO LET", "THE BALL GO.",
    "PRESS 5 TO RUN.", "WATCH THE BALL", "AND THE FIELDERS.", "A SLOW THROW MEANS", "A SAFE RUN.",
    "SET THE FIELD", "BEFORE EACH OVER.", "CLOSE FIELDERS", "CATCH, DEEP ONES", "SAVE FOURS.",
]
TEXT_BATTING = ("HOLD 2, 4, 6 OR 8 TO CHOOSE THE SHOT, THEN PRESS 5 WHEN THE BALL REACHES YOU. "
                "GOOD TIMING SENDS THE BALL FAR. PRESS 5 AGAIN TO RUN, AND WATCH THE FIELDERS. "
                "A FOUR OR SIX COUNTS BY ITSELF. YOU ARE OUT IF THE BALL HITS THE STUMPS, IF A "
                "FIELDER CATCHES IT BEFORE IT BOUNCES, OR IF THE FIELDERS BREAK THE WICKET BEFORE "
                "YOU MAKE YOUR GROUND.")
TEXT_BOWLING = ("FIRST CHOOSE THE SIDE OF THE WICKET, THEN THE DELIVERY WITH THE ARROW KEYS. "
                "AIM THE BALL WITH 4 AND 6 AND PRESS 5 TO RELEASE IT. CHANGE YOUR BOWLER AND "
                "FIELD AT THE END OF EACH OVER.")
TEXT_CHALLENGE = ("EIGHT CHALLENGES TEST YOUR BATTING AND BOWLING. EACH ONE SETS THE TEAMS, OVERS "
                  "AND PITCH. WIN A CHALLENGE TO OPEN THE NEXT ONE.")
TEXT_MATCHES = ("IN A MATCH YOU PICK TWO TEAMS AND THE OVERS. IN A TOURNAMENT EIGHT TEAMS PLAY "
                "KNOCKOUT ROUNDS: WIN THREE MATCHES TO BECOME CHAMPIONS. A GAME IN PROGRESS IS "
                "SAVED AFTER EVERY BALL.")
TEXT_CREDITS = "CRICKET\nA MOBILE GAME\n\nMENUS, FONTS AND TEXTS MADE FOR THIS BUILD.\n\nTHANK YOU FOR PLAYING!"
TEXT_WON = "WELL DONE! YOU HAVE COMPLETED THE CHALLENGE. THE NEXT ONE IS NOW OPEN."
TEXT_LOST = "BAD LUCK. YOU DID NOT COMPLETE THE CHALLENGE. TRY AGAIN!"

# Strings whose ids the code uses (group 0).
FIXED_STRINGS = {
    32: "LOADING...", 34: "MAIN MENU", 76: "PRESS 5", 82: "TO BOWL", 83: "TO BAT",
    87: "PAUSED", 88: "CONTINUE", 89: "QUIT", 90: "V", 91: "/", 94: "VENUE: ", 95: "PITCH: ",
    96: "YOU WON", 97: "THE TOSS", 101: "LOCKED", 104: "WON THE TOSS", 105: "AND CHOSE",
    111: "FOR", 112: "ALL OUT", 113: "/", 114: "COMPLETED",
}

L_ONOFF, L_CHAL, L_OVERS, L_FIELD, L_TOPICS = 51, 52, 53, 54, 55
LISTS = {
    0: ["CONTROLS FOR BATTING", "CONTROLS FOR BOWLING", "HOW TO BAT AND RUN", "HOW TO BOWL AND FIELD",
        "BACK TO HELP"],
    1: ["ABOUT THE CHALLENGES", "ABOUT MATCHES AND TOURNAMENTS", "BACK TO HELP"],
    2: ["LEARN TO PLAY", "THE KINDS OF GAME", "THE TWELVE DELIVERIES", "SHORT TIPS", "WHO MADE THIS",
        "BACK TO THE MAIN MENU"],
    3: ["CHOOSE THE BOWLER FOR THE NETS", "BAT IN THE NETS", "BOWL IN THE NETS", "BACK TO PRACTICE"],
    48: ["PLAY THE EIGHT CHALLENGES", "PLAY A SINGLE MATCH", "PLAY A KNOCKOUT TOURNAMENT",
         "PRACTISE BATTING AND BOWLING", "SOUND AND OTHER OPTIONS", "HOW TO PLAY", "LEAVE THE GAME"],
    49: ["TURN THE SOUND ON OR OFF", "TURN VIBRATION ON OR OFF"],
    5: ["PACE BOWLER", "SPIN BOWLER"],
    7: [line for c in CHALLENGES for line in c + [""]],
    8: TEAMS,
    9: SHORT,
    10: PLAYERS,
    12: ["BAT", "BWL"],
    13: ["PLAYER", "SP", "AC", "SW", "AV"],
    14: ["BATSMAN", "4S", "6S", "BALLS", "SR", "RUNS"],
    16: ["INNINGS OVER", "WINS THE MATCH", "MATCH TIED", "OUT!", "WIDE", "NO BALL", "FOUR",
         "SIX", "RUN", "NO RUN", "HOWZAT!", "DROPPED!", "PRESS 5 TO RUN", "OVER"],
    17: ["BALL %d" % (i + 1) for i in range(12)],
    18: ["KEY 2", "KEY 6", "KEY 8", "KEY 4", "AIM", "KEY 2"],
    19: ["-", "-", "-", "-", "KEY 4", "KEY 6", "KEY 8"],
    20: TIPS,
    22: ["BOWLER 1", "BOWLER 2", "BOWLER 3"],
    23: ["TYPE 1", "TYPE 2", "TYPE 3"],
    24: ["GROUND %d" % (i + 1) for i in range(8)],
    25: ["FLAT", "GREEN", "DRY", "DUSTY"],
    26: ["WON ON WICKETS", "WON ON WICKETS", "WON ON TIE BREAK", "WON ON TIE BREAK"],
    27: ["B", "C", "LB", "RO"],
    28: ["HINT"] + [line for h in HINTS for line in (h + [""] * 6)[:6] + [""]][:160],
    50: CREDITS,
    L_ONOFF: ["ON", "OFF"],
    L_CHAL: ["CHALLENGE %d" % (i + 1) for i in range(8)],
    L_OVERS: ["5 OVERS", "10 OVERS", "20 OVERS", "50 OVERS", "LAST 5 OF 50", "LAST 10 OF 50"],
    L_FIELD: ["FIELD %d" % (i + 1) for i in range(7)],
    L_TOPICS: TIP_TOPICS,
}
for i, variants in enumerate(COMMENTARY):
    LISTS[29 + i] = variants
NUM_LISTS = max(LISTS) + 1

# ---------------------------------------------------------------------------------------------
# Layouts (group 4): flags, step, scroll column, columns (bg, text, selected, anchor, font, x, y, w, h)
# ---------------------------------------------------------------------------------------------
WHITE, YELLOW, NOFILL = 0xFFFFFF, 0xFFFF00, -1
TITLE = (NOFILL, WHITE, YELLOW, 17, 2, 0, 1, 128, 18)


def col(anchor, font, x, y, w, h):
    return (NOFILL, WHITE, YELLOW, anchor, font, x, y, w, h)


LAYOUTS = {
    "menu": (0, [TITLE, col(17, 0, 0, 24, 128, 86)]),
    "clamp": (1, [TITLE, col(17, 0, 0, 24, 128, 86)]),
    "text": (0, [TITLE, col(20, 0, 3, 24, 122, 94)]),
    "items": (0, [TITLE, col(17, 0, 0, 24, 128, 94)]),
    "table": (0, [TITLE, col(20, 1, 0, 24, 128, 88)]),
    "chal": (0, [TITLE, col(17, 1, 0, 33, 128, 80), col(17, 0, 0, 24, 128, 11)]),
    "field": (0, [TITLE, col(17, 1, 0, 104, 128, 12), col(17, 1, 0, 24, 128, 78)]),
    "tips": (0, [TITLE, col(17, 0, 0, 24, 128, 12), col(17, 0, 0, 24, 128, 90)]),
    "coin": (0, [TITLE, col(17, 0, 0, 84, 128, 34)]),
    "guide": (0, [TITLE, col(20, 0, 0, 24, 128, 92)]),
    "bracket": (0, [TITLE, col(17, 0, 0, 30, 128, 80)]),
}
LAYOUT_IDS = {name: i for i, name in enumerate(LAYOUTS)}

# ---------------------------------------------------------------------------------------------
# Screens.  item(text, draw=0, type=0); row(text, type, target_or_list, cmd); label(text, type, target, cmd)
# ---------------------------------------------------------------------------------------------
NAV, OPT, VAL, CUSTOM, SEL = 3, 4, 9, 10, 8


def item(text, draw=0, typ=0):
    return (text, typ, 0, draw)


def row(text, typ, target, cmd=0):
    return (text, typ, target, cmd)


def label(text, typ, target=0, cmd=0):
    return (text, typ, target, cmd)


NONE = (None, -1, 0, 0)
SELECT = label("SELECT", SEL)


def back(to, cmd=0):
    return label("BACK", NAV, to, cmd)


def screen(title, layout, items=(), rows=(), left=NONE, right=NONE, listcol=1, cols=None):
    items = ([item(title)] if title else []) + list(items)
    if cols is None:   # title in column 0, everything else in the list column
        cols = [1 if title else 0] + [0] * 3
        cols[listcol] = len(items) - cols[0]
    assert sum(cols) == len(items)
    return dict(items=items, rows=list(rows), layout=layout, listcol=listcol, cols=cols,
                left=left, right=right)


def text_page(title, text, parent, left=NONE):
    return screen(title, "text", [item(text, 0, 1)], left=left, right=back(parent))


OPTION_ROWS = [row("SOUND", OPT, L_ONOFF), row("VIBRATE", OPT, L_ONOFF)]
MATCH_ROWS = [row("YOUR TEAM", OPT, 8, 30), row("OPPONENT", OPT, 8, 33), row("OVERS", OPT, L_OVERS, 37)]
TOUR_ROWS = [row("YOUR TEAM", OPT, 8, 92), row("OVERS", OPT, L_OVERS, 95)]

SCREENS = {
    0: screen("OPTIONS", "menu", rows=OPTION_ROWS, left=label("OK", NAV, 1)),
    1: screen(FIXED_STRINGS[34], "menu", rows=[
        row("CHALLENGE", NAV, 41, 1), row("MATCH", NAV, 42, 2), row("TOURNAMENT", NAV, 53, 3),
        row("PRACTICE", NAV, 15), row("OPTIONS", NAV, 4), row("HELP", NAV, 2),
        row("EXIT", NAV, 1, 26)], left=SELECT),
    2: screen("HELP", "menu", rows=[
        row("HOW TO PLAY", NAV, 5), row("GAME MODES", NAV, 6), row("DELIVERIES", NAV, 9),
        row("TIPS", NAV, 14), row("CREDITS", NAV, 40), row("BACK", NAV, 1)], left=SELECT, right=back(1)),
    3: screen("SAVED GAME", "menu", rows=[row("CONTINUE", NAV, 1, 4), row("NEW GAME", NAV, 1, 5)],
              left=SELECT, right=back(1)),
    4: screen("OPTIONS", "menu", rows=OPTION_ROWS, left=label("OK", NAV, 1), right=back(1)),
    5: screen("HOW TO PLAY", "menu", rows=[
        row("BAT KEYS", NAV, 7), row("BOWL KEYS", NAV, 8), row("BATTING", NAV, 10),
        row("BOWLING", NAV, 11), row("BACK", NAV, 2)], left=SELECT, right=back(2)),
    6: screen("GAME MODES", "menu", rows=[
        row("CHALLENGE", NAV, 12), row("MATCHES", NAV, 13), row("BACK", NAV, 2)],
        left=SELECT, right=back(2)),
    7: screen("BAT KEYS", "items", [item("", 6)], right=back(5)),
    8: screen("BOWL KEYS", "items", [item("", 7)], left=label("BALLS", NAV, 29), right=back(5)),
    9: screen("DELIVERIES", "guide", [item("", d) for d in range(8, 20)], right=back(2)),
    10: text_page("BATTING", TEXT_BATTING, 5),
    11: text_page("BOWLING", TEXT_BOWLING, 5),
    12: text_page("CHALLENGE", TEXT_CHALLENGE, 6),
    13: text_page("MATCHES", TEXT_MATCHES, 6),
    14: screen("TIPS", "tips", [item("", 102)], rows=[row("", VAL, L_TOPICS)], right=back(2),
               cols=[1, 0, 1, 0]),
    15: screen("PRACTICE", "menu", rows=[
        row("NETS", NAV, 56), row("BATTING", NAV, 23, 21), row("PACE BOWLING", NAV, 51, 22),
        row("SPIN BOWLING", NAV, 51, 23), row("BACK", NAV, 1)], left=SELECT, right=back(1)),
    23: screen("BATTING", "menu", rows=[row("PLAY AGAIN", NAV, 23, 21), row("BACK", NAV, 15)],
               left=SELECT, right=back(15)),
    29: screen("DELIVERIES", "guide", [item("", d) for d in range(8, 20)], right=back(8)),
    32: screen("PACE BOWLING", "menu", rows=[row("PLAY AGAIN", NAV, 51, 22), row("BACK", NAV, 15)],
               left=SELECT, right=back(15)),
    39: screen("SPIN BOWLING", "menu", rows=[row("PLAY AGAIN", NAV, 51, 23), row("BACK", NAV, 15)],
               left=SELECT, right=back(15)),
    40: text_page("CREDITS", TEXT_CREDITS, 2),
    41: screen("CHALLENGES", "chal", [item("", 27)], rows=[row("", VAL, L_CHAL)],
               left=label("START", NAV, 51, 28), right=back(1), listcol=2, cols=[1, 1, 0, 0]),
    42: screen("MATCH", "clamp", rows=MATCH_ROWS, left=label("NEXT", NAV, 43, 30), right=back(1)),
    43: screen("MATCH", "clamp", rows=MATCH_ROWS, left=label("NEXT", NAV, 44, 33), right=back(42)),
    44: screen("MATCH", "clamp", rows=MATCH_ROWS, left=label("NEXT", NAV, 45, 37), right=back(43)),
    45: screen("PREVIEW", "items", [item("", 39)], left=label("NEXT", NAV, 46), right=back(44, 40)),
    46: screen("SQUAD", "table", [item("", 41)],
               rows=[row("", CUSTOM, 0, 42 + i) for i in range(14)],
               left=label("SWAP", SEL), right=label("DONE", NAV, 48, 56)),
    47: screen("SCORECARD", "table", [item("", 59)] + [item("", d) for d in range(60, 71)],
               left=label("PLAY", NAV, 47, 71), right=label("TOTAL", NAV, 57)),
    48: screen("THE TOSS", "menu", rows=[row("HEADS", NAV, 49, 72), row("TAILS", NAV, 49, 73)],
               left=SELECT),
    49: screen("THE TOSS", "coin", [item("", 74)], left=label("OK", NAV, 50, 75)),
    50: screen(FIXED_STRINGS[96], "menu", rows=[row("BAT", NAV, 47, 77), row("BOWL", NAV, 51, 76)],
               left=SELECT),
    51: screen("BOWLER", "table", [item("", 78)], rows=[row("", CUSTOM, 0, 79 + i) for i in range(8)],
               left=label("OK", NAV, 52, 87)),
    52: screen("FIELD", "field", [item("", 88)], rows=[row("", VAL, L_FIELD)],
               left=label("OK", NAV, 47, 89), right=label("RESET", NAV, 52, 90), cols=[1, 0, 1, 0]),
    53: screen("TOURNAMENT", "clamp", rows=TOUR_ROWS, left=label("NEXT", NAV, 54, 92), right=back(1)),
    54: screen("TOURNAMENT", "clamp", rows=TOUR_ROWS, left=label("START", NAV, 55, 94), right=back(53)),
    55: screen("ROUND", "bracket", [item("", d) for d in range(97, 101)], left=label("PLAY", NAV, 45),
               right=label("MENU", NAV, 1)),
    56: screen("NETS", "menu", rows=[
        row("BOWLER", OPT, 22), row("BAT", NAV, 56, 103), row("BOWL", NAV, 56, 105), row("BACK", NAV, 15)],
        left=SELECT, right=back(15)),
    57: screen("INNINGS", "table", [item("", 58)], left=label("OK", NAV, 47)),
    58: screen("TOTALS", "table", [item("", 59), item("", 58)], left=label("OK", NAV, 63)),
    59: screen("WELL DONE", "text", [item(TEXT_WON, 0, 1)], left=label("OK", NAV, 41)),
    60: screen("FAILED", "text", [item(TEXT_LOST, 0, 1)], left=label("OK", NAV, 41)),
    61: screen("YOU WIN", "items", [item("", 106)], left=label("OK", NAV, 1, 107),
               right=label("SCORES", NAV, 63)),
    62: screen("YOU LOSE", "items", [item("", 106)], left=label("OK", NAV, 1, 108),
               right=label("SCORES", NAV, 63)),
    63: screen("SCORECARD", "table", [item("", 59)] + [item("", d) for d in range(109, 120)],
               left=label("OK", NAV, 61, 120), right=label("TOTAL", NAV, 58)),
    64: screen("CHAMPIONS", "items", [item("", 121)], left=label("OK", NAV, 1)),
}
DUMMY = screen("CRICKET", "text", [item("NOTHING HERE.", 0, 1)], right=back(1))
HELP_LISTS = {0: 49, 4: 49, 1: 48, 2: 2, 5: 0, 6: 1, 56: 3}
NUM_SCREENS = 65


# ---------------------------------------------------------------------------------------------
# Writer
# ---------------------------------------------------------------------------------------------
def enc(s):
    return s.encode("latin-1")


def build_menu():
    # String ids: the fixed ones, then labels (they must stay below 128), then everything else.
    strings = dict((i, enc(s)) for i, s in FIXED_STRINGS.items())
    ids = dict((enc(s), i) for i, s in sorted(FIXED_STRINGS.items(), reverse=True))
    nxt = [0]

    def sid(text):
        b = enc(text)
        if b not in ids:
            while nxt[0] in strings:
                nxt[0] += 1
            strings[nxt[0]] = b
            ids[b] = nxt[0]
        return ids[b]

    sid("")
    all_screens = [SCREENS.get(n, DUMMY) for n in range(NUM_SCREENS)]
    for s in all_screens:
        for lab in (s["left"], s["right"]):
            if lab[0] is not None:
                assert sid(lab[0]) < 128
    for s in all_screens:
        for it in s["items"]:
            sid(it[0])
        for r in s["rows"]:
            sid(r[0])
    assert max(strings) < 256
    nstrings = max(strings) + 1

    # Pool of text bytes: one copy of each distinct text.
    pool, pool_off = bytearray(), {}
    records, layouts = [], []

    def text_off(b):
        if b not in pool_off:
            pool_off[b] = len(pool)
            pool.extend(struct.pack("<H", len(b)) + b)
        return pool_off[b]

    for n in range(nstrings):
        text_off(strings.get(n, b""))
    for n in sorted(LISTS):
        for t in LISTS[n]:
            text_off(enc(t))

    def s8(v):
        return v & 0xFF

    rec_bytes = {}
    for n, s in enumerate(all_screens):
        key = id(s)
        if key in rec_bytes:
            records.append(rec_bytes[key])
            continue
        b = bytearray([len(s["items"]), len(s["rows"]), LAYOUT_IDS[s["layout"]], s["listcol"], 0, 0])
        b += bytes(s["cols"])
        for lab in (s["left"], s["right"]):
            b += bytes([s8(sid(lab[0]) if lab[0] is not None else -1), s8(lab[1]), s8(lab[2]), lab[3]])
        for it in s["items"]:
            b += bytes([sid(it[0]), it[1], it[2], it[3]])
        for r in s["rows"]:
            b += bytes([sid(r[0]), r[1], r[2], r[3]])
        rec_bytes[key] = bytes(b)
        records.append(rec_bytes[key])
    for name in LAYOUTS:
        flags, cols = LAYOUTS[name]
        b = bytearray(struct.pack("<i", len(cols)) + bytes([flags, 1, 0xFF, 0]))
        for bg, fg, sel, anchor, font, x, y, w, h in cols:
            b += struct.pack("<iii", bg, fg, sel) + bytes([anchor, font, x, y, w, h])
        layouts.append(bytes(b))

    # Layout of the file: header, group tables, list tables, records, layouts, text pool.
    header_len = 4 + 4 * 8
    g0 = header_len
    g1 = g0 + 4 + 4 * nstrings
    lists_at = g1 + 4 + 4 * NUM_LISTS
    list_offs, pos = {}, lists_at
    for n in sorted(LISTS):
        list_offs[n] = pos
        pos += 4 + 4 * len(LISTS[n])
    g2 = pos
    pos = g2 + 4 + 4 * NUM_SCREENS
    rec_offs, seen = [], {}
    for r in records:
        if id(r) not in seen:
            seen[id(r)] = pos
            pos += len(r)
        rec_offs.append(seen[id(r)])
    g4 = pos
    pos = g4 + 4 + 4 * len(layouts)
    lay_offs = []
    for l in layouts:
        lay_offs.append(pos)
        pos += len(l)
    text_base = pos

    out = bytearray(struct.pack("<i", 4))
    for key, off in ((0, g0), (1, g1), (2, g2), (4, g4)):
        out += struct.pack("<ii", key, off)
    out += struct.pack("<i", nstrings)
    for n in range(nstrings):
        out += struct.pack("<i", text_base + pool_off[strings.get(n, b"")])
    out += struct.pack("<i", NUM_LISTS)
    for n in range(NUM_LISTS):
        # List ids the code never reads share the ON/OFF list.
        out += struct.pack("<i", list_offs.get(n, list_offs[L_ONOFF]))
    for n in sorted(LISTS):
        assert len(out) == list_offs[n]
        out += struct.pack("<i", len(LISTS[n]))
        for t in LISTS[n]:
            out += struct.pack("<i", text_base + pool_off[enc(t)])
    assert len(out) == g2
    out += struct.pack("<i", NUM_SCREENS) + b"".join(struct.pack("<i", o) for o in rec_offs)
    done = set()
    for r, o in zip(records, rec_offs):
        if o not in done:
            assert len(out) == o
            out += r
            done.add(o)
    assert len(out) == g4
    out += struct.pack("<i", len(layouts)) + b"".join(struct.pack("<i", o) for o in lay_offs)
    for l in layouts:
        out += l
    assert len(out) == text_base
    out += pool
    return bytes(out)


# ---------------------------------------------------------------------------------------------
# Verifier: re-parses menu.bin the way GameScreen reads it and walks every screen.
# ---------------------------------------------------------------------------------------------
SAFE_REPEAT_CMDS = {0, 30, 33, 34, 37, 38, 92, 95}     # may run on several frames
SCREEN_START_ROW = {43: 1, 44: 2, 54: 1}


def verify(menu, fonts):
    assert len(menu) <= 21484, len(menu)
    m = menu

    def i32(o):
        return struct.unpack_from("<i", m, o)[0]

    def find(key):
        for k in range(i32(0)):
            if i32(4 + 8 * k) == key:
                return i32(8 + 8 * k)
        return -1

    def entry(n, key):
        g = find(key)
        assert 0 <= n < i32(g), (n, key)
        return i32(g + 4 + 4 * n)

    def text(off):
        ln = m[off] | m[off + 1] << 8
        return m[off + 2: off + 2 + ln]

    def list_items(n):
        o = entry(n, 1)
        return [text(i32(o + 4 + 4 * k)) for k in range(i32(o))]

    widths = {}
    for f, (data, _) in enumerate(fonts):
        assert data[256] > 0, "glyph 0 must have a width"
        for g in (32, 46):
            if 256 + 6 * g < len(data):
                assert data[256 + 6 * g] == data[256], "glyphs 0, 32 and 46 must be equally wide"
        widths[f] = data

    def check_text(b, f, where):
        for c in b:
            if c in (32, 10, 92):
                continue
            assert widths[f][c] != 255, "%r has no glyph for %r in font %d (%s)" % (b, chr(c), f, where)

    def measure(b, f):
        d = widths[f]
        return sum(d[256 + 6 * (0 if d[c] == 255 else d[c])] + (0 if f == 0 else 1) for c in b)

    # Required strings and lists (resources.md 3.7).
    for n in FIXED_STRINGS:
        check_text(text(entry(n, 0)), 0, "string %d" % n)
    check_text(text(entry(34, 0)), 2, "string 34")
    need = {0: 5, 1: 3, 2: 6, 3: 4, 48: 7, 49: 2, 5: 2, 7: 79, 8: 8, 9: 8, 10: 112, 12: 2, 13: 5,
            14: 6, 16: 14, 17: 12, 18: 6, 19: 7, 20: 5 * len(TIP_TOPICS), 22: 3, 23: 3, 24: 8,
            25: 4, 26: 4, 27: 4, 28: 161, 50: 9}
    for n, k in need.items():
        assert len(list_items(n)) >= k, (n, len(list_items(n)))
    for n in range(29, 48):
        items = list_items(n)
        assert len(items) >= 3
        for t in items[:3]:
            assert 0 < len(t) <= 99, t
            check_text(t, 0, "commentary")
            check_text(t, 1, "commentary")
            assert len(t.split(b"\\")) <= 12
    check_text(list_items(28)[0], 2, "hint title")
    for ln in list_items(28)[1:]:
        assert measure(ln, 0) <= 238, ln
    for n in LISTS:
        for t in list_items(n):
            check_text(t, 0, "list %d" % n)
            check_text(t, 1, "list %d" % n)
    for n in (0, 1, 2, 3, 48, 49):
        assert all(len(t) > 0 for t in list_items(n)), n

    g2 = find(2)
    assert i32(g2) >= 65
    for n in range(65):
        r = entry(n, 2)
        T, R, lay, lc = m[r], m[r + 1], m[r + 2], m[r + 3]
        assert R < 150
        lo = entry(lay, 4)
        C = i32(lo)
        assert 1 <= C <= 4 and lc < C
        assert sum(m[r + 6: r + 10]) == T and all(m[r + 6 + i] == 0 for i in range(C, 4))
        cols = [lo + 8 + 18 * i for i in range(C)]
        for c in cols:
            x, y, w, h = m[c + 14: c + 18]
            assert x + w <= 128 and y + h <= 128
        labels = [struct.unpack_from("bbbB", m, r + 10 + 4 * k) for k in range(2)]
        items = [m[r + 18 + 4 * k: r + 22 + 4 * k] for k in range(T)]
        rows = [m[r + 18 + 4 * T + 4 * k: r + 22 + 4 * T + 4 * k] for k in range(R)]
        # Fonts of the texts: items in their column's font, rows in the list column's font.
        k = 0
        for ci, c in enumerate(cols):
            for _ in range(m[r + 6 + ci]):
                it = items[k]
                k += 1
                check_text(text(entry(it[0], 0)), m[c + 13], "screen %d item" % n)
                assert it[1] != 2, "item type 2 draws itemIcons, never loaded"
        assert sum(1 for it in items if it[1] == 1) <= 1
        lfont = m[cols[lc] + 13]
        for rw in rows:
            check_text(text(entry(rw[0], 0)), lfont, "screen %d row" % n)
            if rw[1] in (4, 9):
                vals = list_items(rw[2])
                assert vals
                for v in vals:
                    check_text(v, lfont, "screen %d values" % n)
            if rw[1] == 3:
                assert 0 <= rw[2] < 65 and SCREENS.get(rw[2]) is not None, (n, rw[2])
        for s, t, tg, cmd in labels:
            if s >= 0:
                check_text(text(entry(s, 0)), 0, "label")
            if t == 3:
                assert 0 <= tg < 65 and SCREENS.get(tg) is not None, (n, tg)
            if t == 8:
                assert R > 0
        # Help strips: one non-empty item per row.
        if n in HELP_LISTS:
            assert len(list_items(HELP_LISTS[n])) >= max(R, 1), n
        if any(it[1] == 1 for it in items):
            assert all(rw[1] not in (4, 9) for rw in rows[2:])
            # Wrapped text: every word must fit the column.
            c = cols[[ci for ci in range(C) for _ in range(m[r + 6 + ci])][[it[1] for it in items].index(1)]]
            t = text(entry(items[[it[1] for it in items].index(1)][0], 0))
            for word in t.replace(b"\n", b" ").split(b" "):
                assert measure(word, m[c + 13]) < m[c + 16] - 2, word

    # Press-animation carry-over: after a type-3 action from a label, the same-side label of the
    # entered screen keeps being called for the rest of the squeeze (not on 46, whose hook clears
    # the press, nor into 48, which is only entered from 46).
    def action(n, side):
        r = entry(n, 2)
        s, t, tg, cmd = struct.unpack_from("bbbB", m, r + 10 + 4 * side)
        if t == 8:
            T = m[r]
            row0 = r + 18 + 4 * T + 4 * SCREEN_START_ROW.get(n, 0)
            return m[row0 + 1], m[row0 + 3]
        return t, cmd

    for n in SCREENS:
        r = entry(n, 2)
        for side in (0, 1):
            t, cmd = action(n, side)
            targets = []
            if t == 3:
                s, lt, tg, c = struct.unpack_from("bbbB", m, r + 10 + 4 * side)
                if lt == 8:
                    T, R = m[r], m[r + 1]
                    targets = [m[r + 18 + 4 * T + 4 * k + 2] for k in range(R)
                               if m[r + 18 + 4 * T + 4 * k + 1] == 3]
                else:
                    targets = [tg]
                targets += {1: [3], 2: [3], 3: [3], 4: [51], 5: [41, 42, 53], 28: [41], 71: [61, 62, 51],
                            75: [47, 51, 49], 107: [55, 64], 120: [62], 89: [47], 40: [55]}.get(cmd, [])
            for tg in targets:
                if tg == 46 or n == 46:
                    continue
                assert tg != 48, "48 resets the squeeze: enter it only from 46"
                t2, c2 = action(tg, side)
                assert t2 in (-1, 3) or c2 in SAFE_REPEAT_CMDS, (n, side, tg, t2, c2)
    return True


def main():
    os.makedirs(OUT, exist_ok=True)
    fonts = [make_font(*f) for f in FONTS]
    menu = build_menu()
    verify(menu, fonts)
    for (name, *_), (data, sheet) in zip(FONTS, fonts):
        with open(os.path.join(OUT, name + ".bin"), "wb") as f:
            f.write(data)
        with open(os.path.join(OUT, name + ".png"), "wb") as f:
            f.write(sheet)
    with open(os.path.join(OUT, "menu.bin"), "wb") as f:
        f.write(menu)
    print("menu.bin %d bytes" % len(menu))


if __name__ == "__main__":
    main()
