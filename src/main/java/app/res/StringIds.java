package app.res;

/**
 * Every value here has the form 0x7f0dNNNN, and the name ends in the same eight hex digits. The
 * shared base 0x7f0d0000 is 2131558400, so each value is that base plus the low four hex digits of
 * the name.
 */
public final class StringIds {
    /**
     * Worked check: 0x005e is 94, and 2131558400 + 94 = 2131558494. An entry whose decimal and
     * name suffix disagree breaks the rule every other entry keeps.
     */
    public static final int string7f0d005e = R.string.string7f0d005e;
    /**
     * Worked check: 0x0112 is 274, and 2131558400 + 274 = 2131558674.
     */
    public static final int string7f0d0112 = R.string.string7f0d0112;
    public static final int string7f0d0190 = R.string.string7f0d0190;
    public static final int string7f0d020b = R.string.string7f0d020b;
    public static final int string7f0d026a = R.string.string7f0d026a;
    /**
     * The entries are not in numeric order. They appear as interleaved runs, and each column-like
     * run rises by itself. Lookups go by name, so the order of declarations has no effect on
     * behaviour. New entries can go anywhere, provided the name and value still agree.
     */
    public static final int string7f0d02ed = R.string.string7f0d02ed;
    public static final int string7f0d005f = R.string.string7f0d005f;
    public static final int string7f0d0113 = R.string.string7f0d0113;
    public static final int string7f0d0196 = R.string.string7f0d0196;
    public static final int string7f0d0211 = R.string.string7f0d0211;
    public static final int string7f0d026c = R.string.string7f0d026c;
    public static final int string7f0d02f3 = R.string.string7f0d02f3;
    public static final int string7f0d0061 = R.string.string7f0d0061;
    public static final int string7f0d0114 = R.string.string7f0d0114;
    public static final int string7f0d0197 = R.string.string7f0d0197;
    public static final int string7f0d0213 = R.string.string7f0d0213;
    public static final int string7f0d026d = R.string.string7f0d026d;
    public static final int string7f0d02f5 = R.string.string7f0d02f5;
    public static final int string7f0d0062 = R.string.string7f0d0062;
    public static final int string7f0d011b = R.string.string7f0d011b;
    public static final int string7f0d0198 = R.string.string7f0d0198;
    public static final int string7f0d0214 = R.string.string7f0d0214;
    public static final int string7f0d026e = R.string.string7f0d026e;
    public static final int string7f0d02ff = R.string.string7f0d02ff;
    public static final int string7f0d0063 = R.string.string7f0d0063;
    public static final int string7f0d011c = R.string.string7f0d011c;
    public static final int string7f0d019e = R.string.string7f0d019e;
    public static final int string7f0d0216 = R.string.string7f0d0216;
    public static final int string7f0d026f = R.string.string7f0d026f;
    /**
     * Worked check: 0x0300 is 768, and 2131558400 + 768 = 2131559168. Entries above 0x00ff still
     * use only the low 16 bits, so every value stays between 2131558400 and 2131624000 and shares
     * the 0x7f0d prefix.
     */
    public static final int string7f0d0300 = R.string.string7f0d0300;
    public static final int string7f0d0064 = R.string.string7f0d0064;
    public static final int string7f0d011f = R.string.string7f0d011f;
    public static final int string7f0d01b1 = R.string.string7f0d01b1;
    public static final int string7f0d0219 = R.string.string7f0d0219;
    public static final int string7f0d0277 = R.string.string7f0d0277;
    public static final int string7f0d0301 = R.string.string7f0d0301;
    public static final int string7f0d0066 = R.string.string7f0d0066;
    public static final int string7f0d0129 = R.string.string7f0d0129;
    public static final int string7f0d01b2 = R.string.string7f0d01b2;
    public static final int string7f0d021a = R.string.string7f0d021a;
    public static final int string7f0d0278 = R.string.string7f0d0278;
    public static final int string7f0d0302 = R.string.string7f0d0302;
    public static final int string7f0d0068 = R.string.string7f0d0068;
    public static final int string7f0d012a = R.string.string7f0d012a;
    public static final int string7f0d01b3 = R.string.string7f0d01b3;
    public static final int string7f0d0220 = R.string.string7f0d0220;
    public static final int string7f0d0282 = R.string.string7f0d0282;
    public static final int string7f0d0303 = R.string.string7f0d0303;
    public static final int string7f0d0069 = R.string.string7f0d0069;
    public static final int string7f0d012b = R.string.string7f0d012b;
    public static final int string7f0d01b4 = R.string.string7f0d01b4;
    public static final int string7f0d0221 = R.string.string7f0d0221;
    public static final int string7f0d0285 = R.string.string7f0d0285;
    public static final int string7f0d0304 = R.string.string7f0d0304;
    public static final int string7f0d006a = R.string.string7f0d006a;
    public static final int string7f0d012c = R.string.string7f0d012c;
    public static final int string7f0d01b5 = R.string.string7f0d01b5;
    public static final int string7f0d0222 = R.string.string7f0d0222;
    public static final int string7f0d028a = R.string.string7f0d028a;
    public static final int string7f0d0305 = R.string.string7f0d0305;
    public static final int string7f0d006b = R.string.string7f0d006b;
    public static final int string7f0d012d = R.string.string7f0d012d;
    public static final int string7f0d01b6 = R.string.string7f0d01b6;
    public static final int string7f0d0223 = R.string.string7f0d0223;
    public static final int string7f0d028c = R.string.string7f0d028c;
    public static final int string7f0d0306 = R.string.string7f0d0306;
    public static final int string7f0d006c = R.string.string7f0d006c;
    public static final int string7f0d012e = R.string.string7f0d012e;
    public static final int string7f0d01b7 = R.string.string7f0d01b7;
    public static final int string7f0d0224 = R.string.string7f0d0224;
    public static final int string7f0d0290 = R.string.string7f0d0290;
    public static final int string7f0d0311 = R.string.string7f0d0311;
    public static final int string7f0d006d = R.string.string7f0d006d;
    public static final int string7f0d012f = R.string.string7f0d012f;
    public static final int string7f0d01ba = R.string.string7f0d01ba;
    public static final int string7f0d0225 = R.string.string7f0d0225;
    public static final int string7f0d0291 = R.string.string7f0d0291;
    public static final int string7f0d0316 = R.string.string7f0d0316;
    public static final int string7f0d006e = R.string.string7f0d006e;
    public static final int string7f0d0131 = R.string.string7f0d0131;
    public static final int string7f0d01bb = R.string.string7f0d01bb;
    public static final int string7f0d0226 = R.string.string7f0d0226;
    public static final int string7f0d0292 = R.string.string7f0d0292;
    public static final int string7f0d0317 = R.string.string7f0d0317;
    public static final int string7f0d006f = R.string.string7f0d006f;
    public static final int string7f0d0132 = R.string.string7f0d0132;
    public static final int string7f0d01bc = R.string.string7f0d01bc;
    public static final int string7f0d0227 = R.string.string7f0d0227;
    public static final int string7f0d0293 = R.string.string7f0d0293;
    public static final int string7f0d0318 = R.string.string7f0d0318;
    public static final int string7f0d0071 = R.string.string7f0d0071;
    public static final int string7f0d0134 = R.string.string7f0d0134;
    public static final int string7f0d01bd = R.string.string7f0d01bd;
    public static final int string7f0d0228 = R.string.string7f0d0228;
    public static final int string7f0d0294 = R.string.string7f0d0294;
    public static final int string7f0d0321 = R.string.string7f0d0321;
    public static final int string7f0d0072 = R.string.string7f0d0072;
    public static final int string7f0d0137 = R.string.string7f0d0137;
    public static final int string7f0d01be = R.string.string7f0d01be;
    public static final int string7f0d0229 = R.string.string7f0d0229;
    public static final int string7f0d0295 = R.string.string7f0d0295;
    public static final int string7f0d0323 = R.string.string7f0d0323;
    public static final int string7f0d0073 = R.string.string7f0d0073;
    public static final int string7f0d0139 = R.string.string7f0d0139;
    public static final int string7f0d01c2 = R.string.string7f0d01c2;
    public static final int string7f0d022c = R.string.string7f0d022c;
    public static final int string7f0d0296 = R.string.string7f0d0296;
    public static final int string7f0d0325 = R.string.string7f0d0325;
    public static final int string7f0d0077 = R.string.string7f0d0077;
    public static final int string7f0d013a = R.string.string7f0d013a;
    public static final int string7f0d01c7 = R.string.string7f0d01c7;
    public static final int string7f0d022d = R.string.string7f0d022d;
    public static final int string7f0d0297 = R.string.string7f0d0297;
    public static final int string7f0d0327 = R.string.string7f0d0327;
    public static final int string7f0d0078 = R.string.string7f0d0078;
    public static final int string7f0d0141 = R.string.string7f0d0141;
    public static final int string7f0d01c8 = R.string.string7f0d01c8;
    public static final int string7f0d022e = R.string.string7f0d022e;
    public static final int string7f0d0298 = R.string.string7f0d0298;
    public static final int string7f0d0329 = R.string.string7f0d0329;
    public static final int string7f0d0079 = R.string.string7f0d0079;
    public static final int string7f0d0142 = R.string.string7f0d0142;
    public static final int string7f0d01c9 = R.string.string7f0d01c9;
    public static final int string7f0d022f = R.string.string7f0d022f;
    public static final int string7f0d0299 = R.string.string7f0d0299;
    public static final int string7f0d032a = R.string.string7f0d032a;
    public static final int string7f0d007d = R.string.string7f0d007d;
    public static final int string7f0d0143 = R.string.string7f0d0143;
    public static final int string7f0d01ca = R.string.string7f0d01ca;
    public static final int string7f0d0230 = R.string.string7f0d0230;
    public static final int string7f0d029d = R.string.string7f0d029d;
    public static final int string7f0d032e = R.string.string7f0d032e;
    public static final int string7f0d007e = R.string.string7f0d007e;
    public static final int string7f0d0147 = R.string.string7f0d0147;
    public static final int string7f0d01cb = R.string.string7f0d01cb;
    public static final int string7f0d0231 = R.string.string7f0d0231;
    public static final int string7f0d029e = R.string.string7f0d029e;
    public static final int string7f0d0330 = R.string.string7f0d0330;
    /**
     * The values have gaps, such as 0x007e followed by 0x00d3. Missing numbers are not a fault in
     * this table, and nothing here needs the ids to be contiguous.
     */
    public static final int string7f0d00d3 = R.string.string7f0d00d3;
    public static final int string7f0d0148 = R.string.string7f0d0148;
    public static final int string7f0d01cc = R.string.string7f0d01cc;
    public static final int string7f0d0232 = R.string.string7f0d0232;
    public static final int string7f0d029f = R.string.string7f0d029f;
    public static final int string7f0d0332 = R.string.string7f0d0332;
    public static final int string7f0d00d4 = R.string.string7f0d00d4;
    public static final int string7f0d014c = R.string.string7f0d014c;
    public static final int string7f0d01cf = R.string.string7f0d01cf;
    public static final int string7f0d0233 = R.string.string7f0d0233;
    public static final int string7f0d02a2 = R.string.string7f0d02a2;
    public static final int string7f0d0334 = R.string.string7f0d0334;
    public static final int string7f0d00d6 = R.string.string7f0d00d6;
    public static final int string7f0d014f = R.string.string7f0d014f;
    public static final int string7f0d01d0 = R.string.string7f0d01d0;
    public static final int string7f0d0234 = R.string.string7f0d0234;
    public static final int string7f0d02a4 = R.string.string7f0d02a4;
    public static final int string7f0d0336 = R.string.string7f0d0336;
    /**
     * The smallest suffix in the table is 0x001d, which is 29, and its value is 2131558400 + 29 =
     * 2131558429. No entry uses a suffix below it.
     */
    public static final int string7f0d001d = R.string.string7f0d001d;
    public static final int string7f0d00d8 = R.string.string7f0d00d8;
    public static final int string7f0d0150 = R.string.string7f0d0150;
    public static final int string7f0d01d1 = R.string.string7f0d01d1;
    public static final int string7f0d0236 = R.string.string7f0d0236;
    public static final int string7f0d02a6 = R.string.string7f0d02a6;
    public static final int string7f0d0339 = R.string.string7f0d0339;
    public static final int string7f0d001e = R.string.string7f0d001e;
    public static final int string7f0d00d9 = R.string.string7f0d00d9;
    public static final int string7f0d0151 = R.string.string7f0d0151;
    public static final int string7f0d01d5 = R.string.string7f0d01d5;
    public static final int string7f0d0237 = R.string.string7f0d0237;
    public static final int string7f0d02a7 = R.string.string7f0d02a7;
    public static final int string7f0d033a = R.string.string7f0d033a;
    public static final int string7f0d0020 = R.string.string7f0d0020;
    public static final int string7f0d00e8 = R.string.string7f0d00e8;
    public static final int string7f0d0152 = R.string.string7f0d0152;
    public static final int string7f0d01d7 = R.string.string7f0d01d7;
    public static final int string7f0d0238 = R.string.string7f0d0238;
    public static final int string7f0d02ab = R.string.string7f0d02ab;
    public static final int string7f0d033c = R.string.string7f0d033c;
    public static final int string7f0d0021 = R.string.string7f0d0021;
    public static final int string7f0d00e9 = R.string.string7f0d00e9;
    public static final int string7f0d0153 = R.string.string7f0d0153;
    public static final int string7f0d01da = R.string.string7f0d01da;
    public static final int string7f0d0239 = R.string.string7f0d0239;
    public static final int string7f0d02ac = R.string.string7f0d02ac;
    /**
     * Worked check: 0x0381 is 897, and 2131558400 + 897 = 2131559297.
     */
    public static final int string7f0d0381 = R.string.string7f0d0381;
    public static final int string7f0d0027 = R.string.string7f0d0027;
    public static final int string7f0d00ec = R.string.string7f0d00ec;
    public static final int string7f0d015b = R.string.string7f0d015b;
    public static final int string7f0d01dc = R.string.string7f0d01dc;
    public static final int string7f0d023a = R.string.string7f0d023a;
    public static final int string7f0d02af = R.string.string7f0d02af;
    public static final int string7f0d0382 = R.string.string7f0d0382;
    public static final int string7f0d0028 = R.string.string7f0d0028;
    public static final int string7f0d00ee = R.string.string7f0d00ee;
    public static final int string7f0d015c = R.string.string7f0d015c;
    public static final int string7f0d01de = R.string.string7f0d01de;
    public static final int string7f0d023d = R.string.string7f0d023d;
    public static final int string7f0d02b9 = R.string.string7f0d02b9;
    public static final int string7f0d0386 = R.string.string7f0d0386;
    public static final int string7f0d002c = R.string.string7f0d002c;
    public static final int string7f0d00ef = R.string.string7f0d00ef;
    public static final int string7f0d015d = R.string.string7f0d015d;
    public static final int string7f0d01e0 = R.string.string7f0d01e0;
    public static final int string7f0d023e = R.string.string7f0d023e;
    public static final int string7f0d02bb = R.string.string7f0d02bb;
    public static final int string7f0d0387 = R.string.string7f0d0387;
    public static final int string7f0d002d = R.string.string7f0d002d;
    public static final int string7f0d00f0 = R.string.string7f0d00f0;
    public static final int string7f0d0165 = R.string.string7f0d0165;
    public static final int string7f0d01e2 = R.string.string7f0d01e2;
    public static final int string7f0d0248 = R.string.string7f0d0248;
    public static final int string7f0d02bc = R.string.string7f0d02bc;
    public static final int string7f0d038a = R.string.string7f0d038a;
    public static final int string7f0d002f = R.string.string7f0d002f;
    public static final int string7f0d00f1 = R.string.string7f0d00f1;
    public static final int string7f0d0166 = R.string.string7f0d0166;
    public static final int string7f0d01e7 = R.string.string7f0d01e7;
    public static final int string7f0d0249 = R.string.string7f0d0249;
    public static final int string7f0d02bd = R.string.string7f0d02bd;
    public static final int string7f0d038c = R.string.string7f0d038c;
    public static final int string7f0d0034 = R.string.string7f0d0034;
    public static final int string7f0d00f3 = R.string.string7f0d00f3;
    public static final int string7f0d0168 = R.string.string7f0d0168;
    public static final int string7f0d01e8 = R.string.string7f0d01e8;
    public static final int string7f0d024c = R.string.string7f0d024c;
    public static final int string7f0d02c1 = R.string.string7f0d02c1;
    /**
     * The largest suffix is 0x039d, which is 925, giving 2131559325. The full span of this table
     * is therefore 2131558429 to 2131559325.
     */
    public static final int string7f0d0398 = R.string.string7f0d0398;
    public static final int string7f0d0035 = R.string.string7f0d0035;
    public static final int string7f0d00f6 = R.string.string7f0d00f6;
    public static final int string7f0d0169 = R.string.string7f0d0169;
    public static final int string7f0d01e9 = R.string.string7f0d01e9;
    public static final int string7f0d024d = R.string.string7f0d024d;
    public static final int string7f0d02ca = R.string.string7f0d02ca;
    public static final int string7f0d039b = R.string.string7f0d039b;
    public static final int string7f0d0036 = R.string.string7f0d0036;
    public static final int string7f0d00f7 = R.string.string7f0d00f7;
    public static final int string7f0d0171 = R.string.string7f0d0171;
    public static final int string7f0d01ea = R.string.string7f0d01ea;
    public static final int string7f0d0255 = R.string.string7f0d0255;
    public static final int string7f0d02cb = R.string.string7f0d02cb;
    public static final int string7f0d039c = R.string.string7f0d039c;
    public static final int string7f0d003a = R.string.string7f0d003a;
    public static final int string7f0d00f8 = R.string.string7f0d00f8;
    public static final int string7f0d0172 = R.string.string7f0d0172;
    public static final int string7f0d01f4 = R.string.string7f0d01f4;
    public static final int string7f0d0256 = R.string.string7f0d0256;
    public static final int string7f0d02cc = R.string.string7f0d02cc;
    public static final int string7f0d039d = R.string.string7f0d039d;
    public static final int string7f0d0040 = R.string.string7f0d0040;
    public static final int string7f0d00fa = R.string.string7f0d00fa;
    public static final int string7f0d0173 = R.string.string7f0d0173;
    public static final int string7f0d01f5 = R.string.string7f0d01f5;
    public static final int string7f0d0257 = R.string.string7f0d0257;
    /**
     * The last runs have six entries instead of seven. The 0x03xx run ends at 0x039d, so the row
     * pattern is not a fixed width that has to be kept.
     */
    public static final int string7f0d02d1 = R.string.string7f0d02d1;
    public static final int string7f0d0041 = R.string.string7f0d0041;
    public static final int string7f0d00fb = R.string.string7f0d00fb;
    public static final int string7f0d0174 = R.string.string7f0d0174;
    public static final int string7f0d01f6 = R.string.string7f0d01f6;
    public static final int string7f0d0258 = R.string.string7f0d0258;
    public static final int string7f0d02d3 = R.string.string7f0d02d3;
    public static final int string7f0d0047 = R.string.string7f0d0047;
    public static final int string7f0d00fd = R.string.string7f0d00fd;
    public static final int string7f0d0177 = R.string.string7f0d0177;
    public static final int string7f0d01fa = R.string.string7f0d01fa;
    public static final int string7f0d0259 = R.string.string7f0d0259;
    public static final int string7f0d02d4 = R.string.string7f0d02d4;
    public static final int string7f0d0048 = R.string.string7f0d0048;
    public static final int string7f0d00fe = R.string.string7f0d00fe;
    public static final int string7f0d0178 = R.string.string7f0d0178;
    public static final int string7f0d01fb = R.string.string7f0d01fb;
    public static final int string7f0d025a = R.string.string7f0d025a;
    public static final int string7f0d02d7 = R.string.string7f0d02d7;
    public static final int string7f0d004f = R.string.string7f0d004f;
    public static final int string7f0d0102 = R.string.string7f0d0102;
    public static final int string7f0d017e = R.string.string7f0d017e;
    public static final int string7f0d01fe = R.string.string7f0d01fe;
    public static final int string7f0d025b = R.string.string7f0d025b;
    public static final int string7f0d02d8 = R.string.string7f0d02d8;
    public static final int string7f0d0050 = R.string.string7f0d0050;
    public static final int string7f0d0105 = R.string.string7f0d0105;
    public static final int string7f0d0182 = R.string.string7f0d0182;
    public static final int string7f0d0200 = R.string.string7f0d0200;
    public static final int string7f0d025c = R.string.string7f0d025c;
    public static final int string7f0d02d9 = R.string.string7f0d02d9;
    public static final int string7f0d0051 = R.string.string7f0d0051;
    public static final int string7f0d0109 = R.string.string7f0d0109;
    public static final int string7f0d0183 = R.string.string7f0d0183;
    public static final int string7f0d0201 = R.string.string7f0d0201;
    public static final int string7f0d025d = R.string.string7f0d025d;
    public static final int string7f0d02da = R.string.string7f0d02da;
    /**
     * Each name must stay unique within the class, or the class will not compile. Two different
     * names must not share one value either, because callers tell strings apart only by this
     * number.
     */
    public static final int string7f0d0055 = R.string.string7f0d0055;
    public static final int string7f0d010b = R.string.string7f0d010b;
    public static final int string7f0d0189 = R.string.string7f0d0189;
    public static final int string7f0d0204 = R.string.string7f0d0204;
    public static final int string7f0d025e = R.string.string7f0d025e;
    public static final int string7f0d02dd = R.string.string7f0d02dd;
    public static final int string7f0d0056 = R.string.string7f0d0056;
    public static final int string7f0d010c = R.string.string7f0d010c;
    public static final int string7f0d018a = R.string.string7f0d018a;
    public static final int string7f0d0206 = R.string.string7f0d0206;
    public static final int string7f0d0262 = R.string.string7f0d0262;
    public static final int string7f0d02de = R.string.string7f0d02de;
    public static final int string7f0d0057 = R.string.string7f0d0057;
    public static final int string7f0d010e = R.string.string7f0d010e;
    public static final int string7f0d018c = R.string.string7f0d018c;
    public static final int string7f0d0207 = R.string.string7f0d0207;
    public static final int string7f0d0264 = R.string.string7f0d0264;
    public static final int string7f0d02e2 = R.string.string7f0d02e2;
    public static final int string7f0d0058 = R.string.string7f0d0058;
    public static final int string7f0d010f = R.string.string7f0d010f;
    public static final int string7f0d018d = R.string.string7f0d018d;
    public static final int string7f0d0208 = R.string.string7f0d0208;
    public static final int string7f0d0267 = R.string.string7f0d0267;
    public static final int string7f0d02e3 = R.string.string7f0d02e3;
    public static final int string7f0d0059 = R.string.string7f0d0059;
    public static final int string7f0d0110 = R.string.string7f0d0110;
    public static final int string7f0d018e = R.string.string7f0d018e;
    public static final int string7f0d0209 = R.string.string7f0d0209;
    public static final int string7f0d0268 = R.string.string7f0d0268;
    public static final int string7f0d02e5 = R.string.string7f0d02e5;
    public static final int string7f0d005d = R.string.string7f0d005d;
    public static final int string7f0d0111 = R.string.string7f0d0111;
    public static final int string7f0d018f = R.string.string7f0d018f;
    public static final int string7f0d020a = R.string.string7f0d020a;
    public static final int string7f0d0269 = R.string.string7f0d0269;
    /**
     * These fields are public static final int with no instances or methods. The private-free
     * final class only holds numbers, and nothing here reads or checks them at run time.
     */
    public static final int string7f0d02e6 = R.string.string7f0d02e6;
    public static final int activitySubtitleBrowser = R.string.activitySubtitleBrowser;
    public static final int activity_album_privacy = R.string.activity_album_privacy;
    public static final int activity_collage = R.string.activity_collage;
    public static final int activity_collage_select = R.string.activity_collage_select;
    public static final int activity_detail = R.string.activity_detail;
    public static final int activity_detail_album = R.string.activity_detail_album;
    public static final int activity_detail_label = R.string.activity_detail_label;
    public static final int activity_exclude_album = R.string.activity_exclude_album;
    public static final int activity_group_list = R.string.activity_group_list;
    public static final int activity_images_album = R.string.activity_images_album;
    public static final int activity_pick_image = R.string.activity_pick_image;
    public static final int activity_pick_photo = R.string.activity_pick_photo;
    public static final int activity_scan = R.string.activity_scan;
    public static final int activity_scan_result = R.string.activity_scan_result;
    public static final int activity_share = R.string.activity_share;
    public static final int activity_trash = R.string.activity_trash;
    public static final int activity_uninstall_protection = R.string.activity_uninstall_protection;
    public static final int activity_vault = R.string.activity_vault;
    public static final int activity_video_album = R.string.activity_video_album;
    public static final int activity_video_cut = R.string.activity_video_cut;
    public static final int activity_video_play = R.string.activity_video_play;
    public static final int album_exists = R.string.album_exists;
    public static final int collageAdjustLayout = R.string.collageAdjustLayout;
    public static final int collageToolLayout = R.string.collageToolLayout;
    public static final int collapse = R.string.collapse;
    public static final int column_count = R.string.column_count;
    public static final int countFormat = R.string.countFormat;
    public static final int dateSortReset = R.string.dateSortReset;
    public static final int dialog_download = R.layout.editor_dialog_download;
    public static final int download_failed = R.string.download_failed;
    public static final int expand = R.string.expand;
    public static final int expandHeader = R.string.expandHeader;
    public static final int expandItem = R.string.expandItem;
    public static final int external_storage_size = R.string.external_storage_size;
    public static final int fragment_blur = R.string.fragment_blur;
    public static final int fragment_doodle = R.string.fragment_doodle;
    public static final int freestyle_min_photos = R.string.freestyle_min_photos;
    public static final int freestyle_photo_not_found = R.string.freestyle_photo_not_found;
    public static final int gallery_set_wallpaper = R.string.gallery_set_wallpaper;
    public static final int gallery_set_wallpaper_failed = R.string.gallery_set_wallpaper_failed;
    public static final int gallery_set_wallpaper_home_lock = R.string.gallery_set_wallpaper_home_lock;
    public static final int gallery_set_wallpaper_lock = R.string.gallery_set_wallpaper_lock;
    public static final int gallery_set_wallpaper_success = R.string.gallery_set_wallpaper_success;
    public static final int gift_list_empty = R.string.gift_list_empty;
    public static final int gift_open_failed = R.string.gift_open_failed;
    public static final int imagePickerLayout = R.string.imagePickerLayout;
    public static final int internal_storage_size = R.string.internal_storage_size;
    public static final int item_count = R.string.item_count;
    public static final int item_resource_custom = R.string.item_resource_custom;
    public static final int item_resource_group = R.string.item_resource_group;
    public static final int item_resource_local = R.string.item_resource_local;
    public static final int k0 = R.string.k0;
    public static final int layout_continue_play = R.string.layout_continue_play;
    public static final int layout_custom_toolbar = R.layout.layout_custom_toolbar;
    public static final int layout_pen_panel = R.string.layout_pen_panel;
    public static final int layout_template_gallery = R.string.layout_template_gallery;
    public static final int layout_tool_panel = R.string.layout_tool_panel;
    public static final int multi_fit_panel = R.string.multi_fit_panel;
    public static final int name_empty = R.string.name_empty;
    public static final int name_invalid_char = R.string.name_invalid_char;
    public static final int name_starts_with_dot = R.string.name_starts_with_dot;
    public static final int name_too_long = R.string.name_too_long;
    public static final int network_error = R.string.network_error;
    public static final int operationFailed = R.string.operationFailed;
    public static final int photo_max_number = R.string.photo_max_number;
    public static final int privacyPolicy = R.string.privacyPolicy;
    public static final int search_view = R.string.search_view;
    public static final int section_albums = R.string.section_albums;
    public static final int section_groups = R.string.section_groups;
    public static final int section_images = R.string.section_images;
    public static final int settingsTitle = R.string.settingsTitle;
    public static final int stickerTabItem = R.string.stickerTabItem;
    public static final int subtitle_download_failed = R.string.subtitle_download_failed;
    public static final int subtitle_download_success = R.string.subtitle_download_success;
    public static final int subtitle_downloading = R.string.subtitle_downloading;
    public static final int subtitle_network_error = R.string.subtitle_network_error;
    public static final int subtitle_not_found = R.string.subtitle_not_found;
    public static final int subtitle_not_selected = R.string.subtitle_not_selected;
    public static final int template_index = R.string.template_index;
    public static final int tip_summary = R.string.tip_summary;
    public static final int tip_title = R.string.tip_title;
    public static final int trashConfirmMessage = R.string.trashConfirmMessage;
    public static final int trashConfirmTitle = R.string.trashConfirmTitle;
    public static final int trashDaysPlural = R.string.trashDaysPlural;
    public static final int trashDaysSingle = R.string.trashDaysSingle;
    public static final int trashNever = R.string.trashNever;
    public static final int trashOff = R.string.trashOff;
    public static final int upgrade_tip_summary = R.string.upgrade_tip_summary;
    public static final int upgrade_tip_title = R.string.upgrade_tip_title;
    public static final int v0 = R.string.v0;
    public static final int video_overlay = R.string.video_overlay;
    public static final int video_play_action = R.string.video_play_action;
    public static final int video_play_controls = R.string.video_play_controls;
    public static final int view_app_wall = R.string.view_app_wall;
    public static final int loadingLayout = R.layout.layout_loading;
    public static final int dialog_choice = R.layout.dialog_choice;
}
