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
    public static final int string7f0d005e = 2131558494;
    /**
     * Worked check: 0x0112 is 274, and 2131558400 + 274 = 2131558674.
     */
    public static final int string7f0d0112 = 2131558674;
    public static final int string7f0d0190 = 2131558800;
    public static final int string7f0d020b = 2131558923;
    public static final int string7f0d026a = 2131559018;
    /**
     * The entries are not in numeric order. They appear as interleaved runs, and each column-like
     * run rises by itself. Lookups go by name, so the order of declarations has no effect on
     * behaviour. New entries can go anywhere, provided the name and value still agree.
     */
    public static final int string7f0d02ed = 2131559149;
    public static final int string7f0d005f = 2131558495;
    public static final int string7f0d0113 = 2131558675;
    public static final int string7f0d0196 = 2131558806;
    public static final int string7f0d0211 = 2131558929;
    public static final int string7f0d026c = 2131559020;
    public static final int string7f0d02f3 = 2131559155;
    public static final int string7f0d0061 = 2131558497;
    public static final int string7f0d0114 = 2131558676;
    public static final int string7f0d0197 = 2131558807;
    public static final int string7f0d0213 = 2131558931;
    public static final int string7f0d026d = 2131559021;
    public static final int string7f0d02f5 = 2131559157;
    public static final int string7f0d0062 = 2131558498;
    public static final int string7f0d011b = 2131558683;
    public static final int string7f0d0198 = 2131558808;
    public static final int string7f0d0214 = 2131558932;
    public static final int string7f0d026e = 2131559022;
    public static final int string7f0d02ff = 2131559167;
    public static final int string7f0d0063 = 2131558499;
    public static final int string7f0d011c = 2131558684;
    public static final int string7f0d019e = 2131558814;
    public static final int string7f0d0216 = 2131558934;
    public static final int string7f0d026f = 2131559023;
    /**
     * Worked check: 0x0300 is 768, and 2131558400 + 768 = 2131559168. Entries above 0x00ff still
     * use only the low 16 bits, so every value stays between 2131558400 and 2131624000 and shares
     * the 0x7f0d prefix.
     */
    public static final int string7f0d0300 = 2131559168;
    public static final int string7f0d0064 = 2131558500;
    public static final int string7f0d011f = 2131558687;
    public static final int string7f0d01b1 = 2131558833;
    public static final int string7f0d0219 = 2131558937;
    public static final int string7f0d0277 = 2131559031;
    public static final int string7f0d0301 = 2131559169;
    public static final int string7f0d0066 = 2131558502;
    public static final int string7f0d0129 = 2131558697;
    public static final int string7f0d01b2 = 2131558834;
    public static final int string7f0d021a = 2131558938;
    public static final int string7f0d0278 = 2131559032;
    public static final int string7f0d0302 = 2131559170;
    public static final int string7f0d0068 = 2131558504;
    public static final int string7f0d012a = 2131558698;
    public static final int string7f0d01b3 = 2131558835;
    public static final int string7f0d0220 = 2131558944;
    public static final int string7f0d0282 = 2131559042;
    public static final int string7f0d0303 = 2131559171;
    public static final int string7f0d0069 = 2131558505;
    public static final int string7f0d012b = 2131558699;
    public static final int string7f0d01b4 = 2131558836;
    public static final int string7f0d0221 = 2131558945;
    public static final int string7f0d0285 = 2131559045;
    public static final int string7f0d0304 = 2131559172;
    public static final int string7f0d006a = 2131558506;
    public static final int string7f0d012c = 2131558700;
    public static final int string7f0d01b5 = 2131558837;
    public static final int string7f0d0222 = 2131558946;
    public static final int string7f0d028a = 2131559050;
    public static final int string7f0d0305 = 2131559173;
    public static final int string7f0d006b = 2131558507;
    public static final int string7f0d012d = 2131558701;
    public static final int string7f0d01b6 = 2131558838;
    public static final int string7f0d0223 = 2131558947;
    public static final int string7f0d028c = 2131559052;
    public static final int string7f0d0306 = 2131559174;
    public static final int string7f0d006c = 2131558508;
    public static final int string7f0d012e = 2131558702;
    public static final int string7f0d01b7 = 2131558839;
    public static final int string7f0d0224 = 2131558948;
    public static final int string7f0d0290 = 2131559056;
    public static final int string7f0d0311 = 2131559185;
    public static final int string7f0d006d = 2131558509;
    public static final int string7f0d012f = 2131558703;
    public static final int string7f0d01ba = 2131558842;
    public static final int string7f0d0225 = 2131558949;
    public static final int string7f0d0291 = 2131559057;
    public static final int string7f0d0316 = 2131559190;
    public static final int string7f0d006e = 2131558510;
    public static final int string7f0d0131 = 2131558705;
    public static final int string7f0d01bb = 2131558843;
    public static final int string7f0d0226 = 2131558950;
    public static final int string7f0d0292 = 2131559058;
    public static final int string7f0d0317 = 2131559191;
    public static final int string7f0d006f = 2131558511;
    public static final int string7f0d0132 = 2131558706;
    public static final int string7f0d01bc = 2131558844;
    public static final int string7f0d0227 = 2131558951;
    public static final int string7f0d0293 = 2131559059;
    public static final int string7f0d0318 = 2131559192;
    public static final int string7f0d0071 = 2131558513;
    public static final int string7f0d0134 = 2131558708;
    public static final int string7f0d01bd = 2131558845;
    public static final int string7f0d0228 = 2131558952;
    public static final int string7f0d0294 = 2131559060;
    public static final int string7f0d0321 = 2131559201;
    public static final int string7f0d0072 = 2131558514;
    public static final int string7f0d0137 = 2131558711;
    public static final int string7f0d01be = 2131558846;
    public static final int string7f0d0229 = 2131558953;
    public static final int string7f0d0295 = 2131559061;
    public static final int string7f0d0323 = 2131559203;
    public static final int string7f0d0073 = 2131558515;
    public static final int string7f0d0139 = 2131558713;
    public static final int string7f0d01c2 = 2131558850;
    public static final int string7f0d022c = 2131558956;
    public static final int string7f0d0296 = 2131559062;
    public static final int string7f0d0325 = 2131559205;
    public static final int string7f0d0077 = 2131558519;
    public static final int string7f0d013a = 2131558714;
    public static final int string7f0d01c7 = 2131558855;
    public static final int string7f0d022d = 2131558957;
    public static final int string7f0d0297 = 2131559063;
    public static final int string7f0d0327 = 2131559207;
    public static final int string7f0d0078 = 2131558520;
    public static final int string7f0d0141 = 2131558721;
    public static final int string7f0d01c8 = 2131558856;
    public static final int string7f0d022e = 2131558958;
    public static final int string7f0d0298 = 2131559064;
    public static final int string7f0d0329 = 2131559209;
    public static final int string7f0d0079 = 2131558521;
    public static final int string7f0d0142 = 2131558722;
    public static final int string7f0d01c9 = 2131558857;
    public static final int string7f0d022f = 2131558959;
    public static final int string7f0d0299 = 2131559065;
    public static final int string7f0d032a = 2131559210;
    public static final int string7f0d007d = 2131558525;
    public static final int string7f0d0143 = 2131558723;
    public static final int string7f0d01ca = 2131558858;
    public static final int string7f0d0230 = 2131558960;
    public static final int string7f0d029d = 2131559069;
    public static final int string7f0d032e = 2131559214;
    public static final int string7f0d007e = 2131558526;
    public static final int string7f0d0147 = 2131558727;
    public static final int string7f0d01cb = 2131558859;
    public static final int string7f0d0231 = 2131558961;
    public static final int string7f0d029e = 2131559070;
    public static final int string7f0d0330 = 2131559216;
    /**
     * The values have gaps, such as 0x007e followed by 0x00d3. Missing numbers are not a fault in
     * this table, and nothing here needs the ids to be contiguous.
     */
    public static final int string7f0d00d3 = 2131558611;
    public static final int string7f0d0148 = 2131558728;
    public static final int string7f0d01cc = 2131558860;
    public static final int string7f0d0232 = 2131558962;
    public static final int string7f0d029f = 2131559071;
    public static final int string7f0d0332 = 2131559218;
    public static final int string7f0d00d4 = 2131558612;
    public static final int string7f0d014c = 2131558732;
    public static final int string7f0d01cf = 2131558863;
    public static final int string7f0d0233 = 2131558963;
    public static final int string7f0d02a2 = 2131559074;
    public static final int string7f0d0334 = 2131559220;
    public static final int string7f0d00d6 = 2131558614;
    public static final int string7f0d014f = 2131558735;
    public static final int string7f0d01d0 = 2131558864;
    public static final int string7f0d0234 = 2131558964;
    public static final int string7f0d02a4 = 2131559076;
    public static final int string7f0d0336 = 2131559222;
    /**
     * The smallest suffix in the table is 0x001d, which is 29, and its value is 2131558400 + 29 =
     * 2131558429. No entry uses a suffix below it.
     */
    public static final int string7f0d001d = 2131558429;
    public static final int string7f0d00d8 = 2131558616;
    public static final int string7f0d0150 = 2131558736;
    public static final int string7f0d01d1 = 2131558865;
    public static final int string7f0d0236 = 2131558966;
    public static final int string7f0d02a6 = 2131559078;
    public static final int string7f0d0339 = 2131559225;
    public static final int string7f0d001e = 2131558430;
    public static final int string7f0d00d9 = 2131558617;
    public static final int string7f0d0151 = 2131558737;
    public static final int string7f0d01d5 = 2131558869;
    public static final int string7f0d0237 = 2131558967;
    public static final int string7f0d02a7 = 2131559079;
    public static final int string7f0d033a = 2131559226;
    public static final int string7f0d0020 = 2131558432;
    public static final int string7f0d00e8 = 2131558632;
    public static final int string7f0d0152 = 2131558738;
    public static final int string7f0d01d7 = 2131558871;
    public static final int string7f0d0238 = 2131558968;
    public static final int string7f0d02ab = 2131559083;
    public static final int string7f0d033c = 2131559228;
    public static final int string7f0d0021 = 2131558433;
    public static final int string7f0d00e9 = 2131558633;
    public static final int string7f0d0153 = 2131558739;
    public static final int string7f0d01da = 2131558874;
    public static final int string7f0d0239 = 2131558969;
    public static final int string7f0d02ac = 2131559084;
    /**
     * Worked check: 0x0381 is 897, and 2131558400 + 897 = 2131559297.
     */
    public static final int string7f0d0381 = 2131559297;
    public static final int string7f0d0027 = 2131558439;
    public static final int string7f0d00ec = 2131558636;
    public static final int string7f0d015b = 2131558747;
    public static final int string7f0d01dc = 2131558876;
    public static final int string7f0d023a = 2131558970;
    public static final int string7f0d02af = 2131559087;
    public static final int string7f0d0382 = 2131559298;
    public static final int string7f0d0028 = 2131558440;
    public static final int string7f0d00ee = 2131558638;
    public static final int string7f0d015c = 2131558748;
    public static final int string7f0d01de = 2131558878;
    public static final int string7f0d023d = 2131558973;
    public static final int string7f0d02b9 = 2131559097;
    public static final int string7f0d0386 = 2131559302;
    public static final int string7f0d002c = 2131558444;
    public static final int string7f0d00ef = 2131558639;
    public static final int string7f0d015d = 2131558749;
    public static final int string7f0d01e0 = 2131558880;
    public static final int string7f0d023e = 2131558974;
    public static final int string7f0d02bb = 2131559099;
    public static final int string7f0d0387 = 2131559303;
    public static final int string7f0d002d = 2131558445;
    public static final int string7f0d00f0 = 2131558640;
    public static final int string7f0d0165 = 2131558757;
    public static final int string7f0d01e2 = 2131558882;
    public static final int string7f0d0248 = 2131558984;
    public static final int string7f0d02bc = 2131559100;
    public static final int string7f0d038a = 2131559306;
    public static final int string7f0d002f = 2131558447;
    public static final int string7f0d00f1 = 2131558641;
    public static final int string7f0d0166 = 2131558758;
    public static final int string7f0d01e7 = 2131558887;
    public static final int string7f0d0249 = 2131558985;
    public static final int string7f0d02bd = 2131559101;
    public static final int string7f0d038c = 2131559308;
    public static final int string7f0d0034 = 2131558452;
    public static final int string7f0d00f3 = 2131558643;
    public static final int string7f0d0168 = 2131558760;
    public static final int string7f0d01e8 = 2131558888;
    public static final int string7f0d024c = 2131558988;
    public static final int string7f0d02c1 = 2131559105;
    /**
     * The largest suffix is 0x039d, which is 925, giving 2131559325. The full span of this table
     * is therefore 2131558429 to 2131559325.
     */
    public static final int string7f0d0398 = 2131559320;
    public static final int string7f0d0035 = 2131558453;
    public static final int string7f0d00f6 = 2131558646;
    public static final int string7f0d0169 = 2131558761;
    public static final int string7f0d01e9 = 2131558889;
    public static final int string7f0d024d = 2131558989;
    public static final int string7f0d02ca = 2131559114;
    public static final int string7f0d039b = 2131559323;
    public static final int string7f0d0036 = 2131558454;
    public static final int string7f0d00f7 = 2131558647;
    public static final int string7f0d0171 = 2131558769;
    public static final int string7f0d01ea = 2131558890;
    public static final int string7f0d0255 = 2131558997;
    public static final int string7f0d02cb = 2131559115;
    public static final int string7f0d039c = 2131559324;
    public static final int string7f0d003a = 2131558458;
    public static final int string7f0d00f8 = 2131558648;
    public static final int string7f0d0172 = 2131558770;
    public static final int string7f0d01f4 = 2131558900;
    public static final int string7f0d0256 = 2131558998;
    public static final int string7f0d02cc = 2131559116;
    public static final int string7f0d039d = 2131559325;
    public static final int string7f0d0040 = 2131558464;
    public static final int string7f0d00fa = 2131558650;
    public static final int string7f0d0173 = 2131558771;
    public static final int string7f0d01f5 = 2131558901;
    public static final int string7f0d0257 = 2131558999;
    /**
     * The last runs have six entries instead of seven. The 0x03xx run ends at 0x039d, so the row
     * pattern is not a fixed width that has to be kept.
     */
    public static final int string7f0d02d1 = 2131559121;
    public static final int string7f0d0041 = 2131558465;
    public static final int string7f0d00fb = 2131558651;
    public static final int string7f0d0174 = 2131558772;
    public static final int string7f0d01f6 = 2131558902;
    public static final int string7f0d0258 = 2131559000;
    public static final int string7f0d02d3 = 2131559123;
    public static final int string7f0d0047 = 2131558471;
    public static final int string7f0d00fd = 2131558653;
    public static final int string7f0d0177 = 2131558775;
    public static final int string7f0d01fa = 2131558906;
    public static final int string7f0d0259 = 2131559001;
    public static final int string7f0d02d4 = 2131559124;
    public static final int string7f0d0048 = 2131558472;
    public static final int string7f0d00fe = 2131558654;
    public static final int string7f0d0178 = 2131558776;
    public static final int string7f0d01fb = 2131558907;
    public static final int string7f0d025a = 2131559002;
    public static final int string7f0d02d7 = 2131559127;
    public static final int string7f0d004f = 2131558479;
    public static final int string7f0d0102 = 2131558658;
    public static final int string7f0d017e = 2131558782;
    public static final int string7f0d01fe = 2131558910;
    public static final int string7f0d025b = 2131559003;
    public static final int string7f0d02d8 = 2131559128;
    public static final int string7f0d0050 = 2131558480;
    public static final int string7f0d0105 = 2131558661;
    public static final int string7f0d0182 = 2131558786;
    public static final int string7f0d0200 = 2131558912;
    public static final int string7f0d025c = 2131559004;
    public static final int string7f0d02d9 = 2131559129;
    public static final int string7f0d0051 = 2131558481;
    public static final int string7f0d0109 = 2131558665;
    public static final int string7f0d0183 = 2131558787;
    public static final int string7f0d0201 = 2131558913;
    public static final int string7f0d025d = 2131559005;
    public static final int string7f0d02da = 2131559130;
    /**
     * Each name must stay unique within the class, or the class will not compile. Two different
     * names must not share one value either, because callers tell strings apart only by this
     * number.
     */
    public static final int string7f0d0055 = 2131558485;
    public static final int string7f0d010b = 2131558667;
    public static final int string7f0d0189 = 2131558793;
    public static final int string7f0d0204 = 2131558916;
    public static final int string7f0d025e = 2131559006;
    public static final int string7f0d02dd = 2131559133;
    public static final int string7f0d0056 = 2131558486;
    public static final int string7f0d010c = 2131558668;
    public static final int string7f0d018a = 2131558794;
    public static final int string7f0d0206 = 2131558918;
    public static final int string7f0d0262 = 2131559010;
    public static final int string7f0d02de = 2131559134;
    public static final int string7f0d0057 = 2131558487;
    public static final int string7f0d010e = 2131558670;
    public static final int string7f0d018c = 2131558796;
    public static final int string7f0d0207 = 2131558919;
    public static final int string7f0d0264 = 2131559012;
    public static final int string7f0d02e2 = 2131559138;
    public static final int string7f0d0058 = 2131558488;
    public static final int string7f0d010f = 2131558671;
    public static final int string7f0d018d = 2131558797;
    public static final int string7f0d0208 = 2131558920;
    public static final int string7f0d0267 = 2131559015;
    public static final int string7f0d02e3 = 2131559139;
    public static final int string7f0d0059 = 2131558489;
    public static final int string7f0d0110 = 2131558672;
    public static final int string7f0d018e = 2131558798;
    public static final int string7f0d0209 = 2131558921;
    public static final int string7f0d0268 = 2131559016;
    public static final int string7f0d02e5 = 2131559141;
    public static final int string7f0d005d = 2131558493;
    public static final int string7f0d0111 = 2131558673;
    public static final int string7f0d018f = 2131558799;
    public static final int string7f0d020a = 2131558922;
    public static final int string7f0d0269 = 2131559017;
    /**
     * These fields are public static final int with no instances or methods. The private-free
     * final class only holds numbers, and nothing here reads or checks them at run time.
     */
    public static final int string7f0d02e6 = 2131559142;
}
