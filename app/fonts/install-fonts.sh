#!/bin/sh
# Puts the seven TrueType fonts the program loads from fonts/ into this folder, using free
# Debian fonts as stand-ins (the original fonts are not redistributable):
#   arial.ttf, arialb.ttf  <- Liberation Sans Regular/Bold (metric-compatible with Arial)
#   calibri.ttf            <- Carlito Regular (metric-compatible with Calibri)
#   Ubuntu-C.ttf           <- Liberation Sans Narrow Regular (no Ubuntu Condensed in Debian)
#   ocrb10.ttf, ocrb10_m.ttf, ocrb10_vastag.ttf
#                          <- OCR-B (fonts-ocr-b) converted from CFF to TrueType outlines,
#                             because PDFBox 2 rejects CFF-based OpenType; only one weight exists.
#                             Fallback without python3-fonttools: Liberation Mono Regular/Bold.
# Usage: sh install-fonts.sh   (installs the missing packages with apt-get when run as root)
set -e
cd "$(dirname "$0")"

LIB=/usr/share/fonts/truetype/liberation
CARLITO=/usr/share/fonts/truetype/crosextra/Carlito-Regular.ttf
OCRB=/usr/share/fonts/opentype/ocr-b/OCRB.otf
PY=/usr/bin/python3
PKGS="fonts-liberation fonts-crosextra-carlito fonts-ocr-b python3-fonttools"

missing=""
for p in $PKGS; do
    dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"
done
if [ -n "$missing" ]; then
    if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
        apt-get update -qq
        DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
    else
        echo "Missing packages:$missing (install them with: sudo apt-get install$missing)" >&2
    fi
fi

for f in "$LIB/LiberationSans-Regular.ttf" "$LIB/LiberationSans-Bold.ttf" "$LIB/LiberationSansNarrow-Regular.ttf" "$CARLITO"; do
    [ -f "$f" ] || { echo "Font not found: $f" >&2; exit 1; }
done

ln -sf "$LIB/LiberationSans-Regular.ttf" arial.ttf
ln -sf "$LIB/LiberationSans-Bold.ttf" arialb.ttf
ln -sf "$CARLITO" calibri.ttf
ln -sf "$LIB/LiberationSansNarrow-Regular.ttf" Ubuntu-C.ttf

rm -f ocrb10.ttf ocrb10_m.ttf ocrb10_vastag.ttf
if [ -f "$OCRB" ] && "$PY" -c "import fontTools" 2>/dev/null; then
    # CFF (cubic) outlines -> glyf (quadratic) outlines, as in fontTools' otf2ttf snippet
    "$PY" - "$OCRB" ocrb10.ttf <<'EOF'
import sys
from fontTools.ttLib import TTFont, newTable
from fontTools.pens.cu2quPen import Cu2QuPen
from fontTools.pens.ttGlyphPen import TTGlyphPen
font = TTFont(sys.argv[1])
order = font.getGlyphOrder()
gs = font.getGlyphSet()
glyphs = {}
for name in order:
    pen = TTGlyphPen(gs)
    gs[name].draw(Cu2QuPen(pen, 1.0, reverse_direction=True))
    glyphs[name] = pen.glyph()
font["loca"] = newTable("loca")
font["glyf"] = glyf = newTable("glyf")
glyf.glyphOrder = order
glyf.glyphs = glyphs
for tag in ("CFF ", "VORG"):
    if tag in font:
        del font[tag]
maxp = font["maxp"] = newTable("maxp")
maxp.tableVersion = 0x00010000
maxp.maxZones = 1
for attr in ("maxTwilightPoints", "maxStorage", "maxFunctionDefs", "maxInstructionDefs",
             "maxStackElements", "maxSizeOfInstructions", "maxComponentElements"):
    setattr(maxp, attr, 0)
font["head"].glyphDataFormat = 0
post = font["post"]
post.formatType = 2.0
post.extraNames = []
post.mapping = {}
post.glyphOrder = order
font.sfntVersion = "\000\001\000\000"
font.save(sys.argv[2])
EOF
    cp ocrb10.ttf ocrb10_m.ttf
    cp ocrb10.ttf ocrb10_vastag.ttf
else
    echo "OCR-B could not be converted, using Liberation Mono instead" >&2
    ln -sf "$LIB/LiberationMono-Regular.ttf" ocrb10.ttf
    ln -sf "$LIB/LiberationMono-Regular.ttf" ocrb10_m.ttf
    ln -sf "$LIB/LiberationMono-Bold.ttf" ocrb10_vastag.ttf
fi

ls -l arial.ttf arialb.ttf calibri.ttf Ubuntu-C.ttf ocrb10.ttf ocrb10_m.ttf ocrb10_vastag.ttf
