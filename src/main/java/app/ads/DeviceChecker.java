/*
 * Classifies build identifiers and the current device, then writes ad and SDK switches into static
 * fields of AdManager and MainApplication. The build predicates are plain string comparisons,
 * except that is1602AfterSevenDays also reads the day count since first open. configureDevice
 * picks defaultWayNum, keywordList and the enable flags in this order: total RAM, OS level, the
 * three model lists, then RAM bands. It then calls applyMemoryConfig, which can switch more
 * features off based on available RAM, the stored ANR count and free storage. Both steps share one
 * persisted random draw stored under "sdkwaynum_2920", so whichever branch stores it first fixes
 * its value for later launches.
 */
package app.ads;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaldetec.juggle.common.utils.DeviceInfo;
import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AdManager;
import org.cocos2dx.javascript.MainApplication;
import org.cocos2dx.javascript.TimeUtil;

/**
 * Stateless holder of static predicates and one public entry point, configureDevice; every result
 * lands in other classes' static fields, not in this class.
 */
public class DeviceChecker {

    /**
     * Read once at class initialisation, so every list lookup below compares against the same
     * Build.MODEL string for the life of the process.
     */
    private static final String deviceModel = Build.MODEL;
    /**
     * Platform API level, captured at class initialisation; configureDevice compares it against 24
     * and 28.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Matched by exact, case-sensitive equality with Build.MODEL through List.contains, which is a
     * linear scan. configureDevice checks this list only after lowOsModels, so a model found in
     * both gets the lowOsModels treatment.
     */
    private static final List<String> lowLessModels = Arrays.asList(
            "Lenovo TB-X306F", "moto g(8) plus", "Mi A2", "moto g(8) play",
            "Redmi Note 6 Pro", "Lenovo TB-X306X", "moto g(8) power", "Infinix X6511B", "moto g power (2021)", "POT-LX3",
            "RKY-LX2", "moto g play - 2023", "Redmi Y2", "LS1542QWN", "TECNO KC8", "Nokia 5.4", "Redmi 5 Plus",
            "TECNO BD4", "RMX3516", "TECNO BE8", "A201SH", "moto g(7)", "Redmi 5", "Nokia C30", "Nokia C20",
            "moto g(7) plus", "AGS-W09", "Infinix X6511E", "Redmi 5A", "moto g(6)", "Lenovo TB-8505F", "Redmi S2",
            "BE2013", "TECNO BC2", "moto g(6) plus", "Infinix X665", "TECNO BE7", "Redmi 4X", "vivo 1724", "TECNO PR651",
            "Nokia 6.1", "220743FI", "TECNO BD4j", "itel A551L", "Nokia 6.1 Plus", "Pixel 3 XL", "SHG03", "TECNO BD4i",
            "moto e5 play", "Nokia T20", "FIG-LX3", "F-41B", "TECNO KG5m", "AOSP on IA Emulator", "LDN-LX2", "RBN-NX3",
            "Nokia 5.1 Plus", "X400", "SHV48", "SH-01L", "octopus", "WAS-LX1", "G310", "DUA-L22", "Moto G (5)", "TECNO KG5h",
            "AMN-LX3", "Nokia C21", "DRA-LX2", "220733SPH", "Nokia C12", "220733SH", "Lenovo TB-8505FS", "TECNO LC7", "DRA-L21",
            "SH-53A", "Lenovo TB-X505X", "POT-LX1T", "KYV43", "moto g(9)", "T610P", "S62 Pro", "HRY-LX1MEB", "A004SH",
            "motorola one 5G UW ace", "Redmi 4", "Infinix X6511G", "moto g fast", "Moto G (4)", "A201KC", "X5", "F-02L", "5033EP",
            "AGS-L03", "6127A", "Lenovo TB-X606V", "TECNO BD3", "6102A", "SH-01K", "6102H", "SHG05", "SM-J415N", "21091116UC",
            "DRA-LX5", "itel P651L", "SH-RM12", "Lenovo TB-J607Z", "LG-M250", "Moto G Play", "ZTE Blade L9", "Joy 3", "SO-01L",
            "ART2PRO", "A52", "Lenovo YT-X705L", "KOB-L09", "ASUS_AI2202", "SM-A2070", "Infinix X6835", "Lenovo TB-8506F",
            "C5L Max", "EVA-L09", "TECNO KF6", "vivo 1609", "B140DL", "SM-T535", "5007A", "KYV48", "ATU-L21", "itel A511LQ",
            "704SH", "Moto C", "itel A661WP", "d-01J", "TMRV06P5G", "d-01K", "Stratus_C7", "Infinix X655", "LAVIE T8 8HD1",
            "Micromax E7533", "Lenovo TB-X103F", "Aquaris M10", "LM-X420N", "V20", "ALE-L21", "itel A661W", "N1374DL",
            "9060G", "TECNO B1c", "AUM-L29", "Infinix X680F", "G300", "TA-1021", "4188C", "100011885", "X20",
            "SM-P355", "SM-T727V", "LAVIE Tab E 10FHD2", "S5-SH", "C60", "Lenovo TB-7305X", "SH-RM19", "NITRO N62",
            "PGN528", "jacuzzi", "N152DL", "BLN-L22", "TECNO BD1", "moto x4", "itel A509W", "Lenovo TB-8506X",
            "T431A", "T430W", "E1", "itel S661W", "L651", "XT1635-02", "itel P551W", "Tronik_1", "vivo 1817",
            "M2102K1C", "X2", "SM-A025AZ", "A60", "SM-J700T", "P00A", "P00C", "Hisense U60", "Infinix X626",
            "hatch", "Nokia 5.1", "S3-SH", "Omega8", "SM-G361F", "TECNO KC2j", "G3311", "23046PNC9C", "MT01",
            "Saphir", "Lenovo K8 Note", "Nitro 8", "Olax Prime 12", "2211133C", "TECNO LC6", "Redmi Note 9",
            "I4193", "VNT_Tab8", "YQ10S", "LP-02", "LP Legend", "STAR5", "C30 Pro", "AIR", "Acer One 8 T4-82L",
            "nami", "SM-G900H", "ZTE BLADE V8 MINI", "F10XIPG", "2304FPN6DC", "8EY", "Logicom La Tab 129",
            "W-V720-EEA", "ART1", "E6853", "ULTRAMINTT X6", "GT-N8000", "HITV205N", "Wiko U316AT", "TA-1038", "P63L",
            "GA7133", "TECNO CA7", "TECNO KB7j", "M7_WIFI", "QT21101L", "Lenovo TB-7304F", "T10(E3C6)", "Tab2A7-10F",
            "Doro Tablet", "Anya S5U", "SK5502", "B3-A40FHD", "P1061X", "P30", "TK_E102", "GHIA_A7", "BQru-1081G",
            "Aries_8in", "WayDroid x86_64 Device", "SPTEO10BK16", "X98", "inoiPad 64GB Wi-Fi +4G", "IQ1019N",
            "VCT9B06Q23", "E506", "TR12", "Compumax Blue", "X770", "SPARK 8+", "Reno 9 Pro+ 5G", "5099Y",
            "HD65_Ultra", "SGH-I257M", "A001XM", "FS500", "Nokia 2", "HD65_PLUS", "100071483", "Lenovo TB-7304I",
            "POT-LX1", "Redmi 7"
    );

    /**
     * Checked before lowLessModels and noBannerModels. A match disables ads, both SDK init flags
     * and the banner, with defaultWayNum "line8".
     */
    private static final List<String> lowOsModels = Arrays.asList(
            "Origin_679", "TECNO BD2d", "vivo 1801", "itel P552W", "MAX_2_Ultra", "Elite A6", "TECNO BE6",
            "Nokia 2.2", "itel A632W", "ASUS_X00RD", "Lenovo TB-X306FA", "TECNO BE6j", "Nokia 2.3", "TA-1032",
            "itel A632WM", "T507U", "Nokia 3.1", "TECNO BD2p", "Nokia 4.2", "Nokia 6.2", "T507A", "U616AT",
            "100011886", "Nokia C10", "Nokia 3.2", "TMRVL4G", "itel P661W", "SHV43", "Infinix X559C", "Nokia G10",
            "dedede", "Schok Volt SV55", "itel A631W", "Gtel Infinity 9", "6025A", "JSN-AL00a", "MAR-AL00",
            "Hisense V40i", "Nokia 3.4", "LYA-AL00", "220733SL", "Nokia C1 2nd Edition", "Nokia 7.2", "Infinix X627",
            "Nokia 2.4", "Nokia C22", "Redmi 4A", "220733SG", "TECNO KG5", "itel A662L", "moto g pure",
            "Nokia C2 2nd Edition", "TRT-L53", "Moto G (5) Plus", "moto e(7)", "Lenovo TB-8505X", "Nokia G20",
            "kukui", "VOG-TL00", "Moto G (5S) Plus", "5059S", "Infinix X612", "220733SI", "Redmi Go", "moto e13",
            "M2006C3LG", "M2101K7AG", "TECNO BF7", "T507D", "TB-S01", "U705AC", "Nexus 7", "A53 Pro", "BV5200",
            "JT10-X", "X65", "staryu", "KL602", "Nokia C300", "N6001L", "General Mobile 4G Dual", "SM-T560",
            "GRAVITY SE", "PSP5515DUO", "SM-T561", "Lenovo TB-7504X", "Z22", "RCT6513W87", "KL638DK_EEA", "itel A665L",
            "23028RNCAG", "Infinix X6515", "23026RN54G", "23028RN4DG", "Infinix X688B", "moto g power (2022)",
            "M2101K7AI", "220733SFG", "Nokia C32", "M2010J19SI", "6165A", "23028RN4DI", "MRD-LX3", "TECNO KG5j",
            "SL100EA", "TECNO BG7n", "Infinix X6825", "Infinix X657B", "motorola one", "LM-K410", "M2006C3LVG",
            "T610K", "WTCKT01", "VNA-LX3", "moto e(7) power", "KYV47", "FIG-LX1", "T506A", "6165H", "Infinix X665B",
            "POCO M2 Pro", "TECNO BD4a", "moto g play (2021)", "Nokia G11 Plus", "Nokia G50", "Infinix X6512",
            "SO-41B", "itel A663L", "X600", "9137W", "SM-J710MN", "T507J", "TECNO LE6", "TECNO BF7n", "TECNO KF6n",
            "T676J", "SM-T720", "SH-02M", "vivo 1811", "SM-A022G", "T10M", "23028RNCAI", "BE2025", "SH-53D",
            "Nokia G400 5G", "X600 NFC", "Redmi Note 7S", "SHG12", "SM-S134DL", "itel P10001L", "A001SH", "LDN-LX3",
            "JAT-L41", "Redmi Note 5", "Lenovo TB-X505F", "M2103K19PI", "Nokia 1.4", "SM-A325N", "LM-K500", "A003SH",
            "M2010J19CI", "moto e5", "moto g(6) play", "AGS-L09", "G53", "moto e32(s)", "S42", "SM-A037W", "G301",
            "VNA-LX2", "100071485", "5030A", "moto e5 plus", "LM-K510", "SM-M526B", "SM-J730G", "Moto E (4) Plus",
            "SM-A125U1", "SM-M022G", "DL4 Plus", "TECNO KF6i", "T776O", "Star 5", "RMX3501", "Lenovo TB-X606F", "6065A"
    );

    /**
     * Checked last of the three model lists. A match only hides the banner and tags the keyword
     * list; the interstitial and the SDK flags are left as they are.
     */
    private static final List<String> noBannerModels = Arrays.asList(
            "M2003J15SC", "M2004J19C", "VNE-LX3", "moto e22", "RKY-LX3", "moto g(30)", "TECNO BG7", "220233L2G",
            "moto e22i", "SM-A022M", "TECNO BF6", "RMX3690", "SM-T295", "RKY-LX1", "VNE-LX2", "moto g(7) power",
            "SM-A105F", "M2006C3LI", "VNE-LX1", "220333QPG", "M2010J19SY", "moto g stylus (2023)", "Infinix X6516",
            "moto g(8)", "LM-K420", "220333QBI", "Lenovo TB-X606X", "Redmi 8A", "motorola one fusion+", "TECNO CG6",
            "SM-A520F", "SM-A105G", "BE2028", "ZTE Blade A5 2020", "Infinix X6816", "XIG02", "Redmi Note 7 Pro",
            "ANE-LX3", "U668AC", "XIG03", "SM-A215U", "Nokia 5.3", "Infinix X6517", "ZTE A7020", "HMA-L29",
            "SM-S135DL", "moto g power", "21091116AG", "Nokia C21 Plus", "SM-A135U", "Redmi Note 5 Pro", "G510",
            "Nokia C31", "XQ-DC54", "SM-P620", "SM-A037U1", "23129RN51H", "SM-M015G", "SM-A605FN",
            "motorola edge 30 neo", "moto e6 play", "Nokia G22", "XQ-BC72", "RMX2001", "ASUS_AI2401_D", "CMG101",
            "CPH2465", "23076RA4BC", "RMX3581", "SM-X110", "moto g(40) fusion", "V2217", "Infinix X6812", "SM-G950F",
            "ZTE Blade A31 Plus", "vivo 1938", "SOV43", "SM-M156B", "SM-S906B", "SM-A605GN", "SM-J250F", "AMN-LX9",
            "2109119DI", "moto g(10) power", "M2103K19I", "SH-41A", "S100", "SM-J600GT", "SM-A326U1", "S19 Max 64GB",
            "SM-S136DL", "SM-F731N", "SM-G973F", "A302SH-s", "Joy 4", "SH-RM15", "S62", "Lenovo K15 Plus", "CPH2273",
            "Note 16 Pro", "P30T", "SM-A236U", "RMX3265", "OC101", "Redmi 8A Dual", "Studio Mini 2023", "X700_EEA",
            "Nokia G42 5G", "SM-G935F", "moto e30", "LM-X520", "itel S663L", "2210132G", "C32", "SCG18", "T607DL",
            "Pixel 6 Pro", "TECNO KG6k", "SM-A605G", "RMX3363", "SM-G965W", "B131DL", "CLT-L29", "Infinix X6823C"
    );

    // ---- 构建号分组判断 ----
    public static boolean is1602AfterSevenDays(String buildNumber){
        // Both conditions must hold. For example, build "bx1602" on day 6 gives false, and the
        // same build on day 7 gives true.
        return StringUtils.isEqual(buildNumber, "bx1602") && TimeUtil.getDaysSinceFirstOpen() >= 7;
    }
    /**
     * Despite the name, the set includes bx0102 and the bx16xx ids as well as the bx18xx and later
     * ids. isBx1800Group is this same set without bx0102, bx1602, bx1603 and bx1604.
     */
    public static boolean isBx1800Series(String buildNumber){
        return StringUtils.isEqual(buildNumber, "bx0102")
                || StringUtils.isEqual(buildNumber, "bx1602")
                || StringUtils.isEqual(buildNumber, "bx1603")
                || StringUtils.isEqual(buildNumber, "bx1604")
                || StringUtils.isEqual(buildNumber, "bx1802")
                || StringUtils.isEqual(buildNumber, "bx1803")
                || StringUtils.isEqual(buildNumber, "bx2003")
                || StringUtils.isEqual(buildNumber, "bx2204")
                || StringUtils.isEqual(buildNumber, "bx2401");
    }
    /**
     * Same comparison as isBx1604Match; either can be used.
     */
    public static boolean is1604(String buildNumber){
        return StringUtils.isEqual(buildNumber, "bx1604");
    }
    public static boolean isBx1604Match(String buildNumber){
        return StringUtils.isEqual(buildNumber, "bx1604");
    }
    /**
     * Same comparison as isBx1403Build.
     */
    public static boolean is1403(String buildNumber){
        return StringUtils.isEqual(buildNumber, "bx1403");
    }
    public static boolean isBx1403Build(String buildNumber){
        return StringUtils.isEqual(buildNumber, "bx1403");
    }
    public static boolean is1903(String buildNumber){
        return StringUtils.isEqual(buildNumber, "bx1903");
    }
    /**
     * Superset of isBx1800Series: it adds bx2402, bx2403, bx2502, bx2503 and the ids accepted by
     * is2600Series.
     */
    public static boolean isAnyGroupB(String buildNumber){
        return StringUtils.isEqual(buildNumber, "bx0102")
                || StringUtils.isEqual(buildNumber, "bx1602")
                || StringUtils.isEqual(buildNumber, "bx1603")
                || StringUtils.isEqual(buildNumber, "bx1604")
                || StringUtils.isEqual(buildNumber, "bx1802")
                || StringUtils.isEqual(buildNumber, "bx1803")
                || StringUtils.isEqual(buildNumber, "bx2003")
                || StringUtils.isEqual(buildNumber, "bx2204")
                || StringUtils.isEqual(buildNumber, "bx2401")
                || StringUtils.isEqual(buildNumber, "bx2402")
                || StringUtils.isEqual(buildNumber, "bx2403")
                || StringUtils.isEqual(buildNumber, "bx2502")
                || StringUtils.isEqual(buildNumber, "bx2503")
                || is2600Series(buildNumber);
    }
    /**
     * True for any id listed here, including the compound id "bx1902_2203" and everything accepted
     * by is2600Series. Any other string, such as "bx1502", gives false.
     */
    public static boolean isAnyKnownBuild(String buildNumber){
        return StringUtils.isEqual(buildNumber, "bx1102")
                || StringUtils.isEqual(buildNumber, "bx1127")
                || StringUtils.isEqual(buildNumber, "bx0102")
                || StringUtils.isEqual(buildNumber, "bx1403")
                || StringUtils.isEqual(buildNumber, "bx1602")
                || StringUtils.isEqual(buildNumber, "bx1603")
                || StringUtils.isEqual(buildNumber, "bx1604")
                || StringUtils.isEqual(buildNumber, "bx1702")
                || StringUtils.isEqual(buildNumber, "bx1703")
                || StringUtils.isEqual(buildNumber, "bx1802")
                || StringUtils.isEqual(buildNumber, "bx1803")
                || StringUtils.isEqual(buildNumber, "bx1902")
                || StringUtils.isEqual(buildNumber, "bx2003")
                || StringUtils.isEqual(buildNumber, "bx2202")
                || StringUtils.isEqual(buildNumber, "bx1902_2203")
                || StringUtils.isEqual(buildNumber, "bx2204")
                || StringUtils.isEqual(buildNumber, "bx2302")
                || StringUtils.isEqual(buildNumber, "bx2303")
                || StringUtils.isEqual(buildNumber, "bx2401")
                || StringUtils.isEqual(buildNumber, "bx2402")
                || StringUtils.isEqual(buildNumber, "bx2403")
                || StringUtils.isEqual(buildNumber, "bx2502")
                || StringUtils.isEqual(buildNumber, "bx2503")
                || is2600Series(buildNumber)
                || StringUtils.isEqual(buildNumber, "bx2702")
                || StringUtils.isEqual(buildNumber, "bx2703");
    }
    /**
     * The set mixes the bx1900 ids with bx1603, bx1803 and bx2202, so it is not a range check;
     * isBx1902Group is a subset of it.
     */
    public static boolean isBx1900Group(String buildNumber){
        return StringUtils.isEqual(buildNumber, "bx1603")
                || StringUtils.isEqual(buildNumber, "bx1803")
                || StringUtils.isEqual(buildNumber, "bx1902")
                || StringUtils.isEqual(buildNumber, "bx2202")
                || StringUtils.isEqual(buildNumber, "bx1902_2203");
    }
    public static boolean isBx1902Group(String buildNumber){
        return StringUtils.isEqual(buildNumber, "bx1902") || StringUtils.isEqual(buildNumber, "bx1902_2203");
    }
    /**
     * Union of the two checks. Because isBx1900Group does not hold bx1604, this adds exactly that
     * one id.
     */
    public static boolean isBx1900OrBx1604(String buildNumber){
        return isBx1900Group(buildNumber) || isBx1604Match(buildNumber);
    }

    public static boolean is2503(String buildNumber) { return StringUtils.isEqual(buildNumber, "bx2503"); }
    public static boolean is2502(String buildNumber) { return StringUtils.isEqual(buildNumber, "bx2502"); }
    public static boolean is2403(String buildNumber) { return StringUtils.isEqual(buildNumber, "bx2403"); }
    public static boolean is2402(String buildNumber) { return StringUtils.isEqual(buildNumber, "bx2402"); }
    /**
     * Uses String.equals on a literal, so a null buildNumber gives false here without touching
     * StringUtils.
     */
    public static boolean is2600Series(String buildNumber) { return "bx2602".equals(buildNumber) || "bx2603".equals(buildNumber) || "bx2604".equals(buildNumber) || "bx2605".equals(buildNumber); }

    /**
     * Exact matches only; a string such as "bx2401x" is not treated as inside the range.
     */
    public static boolean isBx2401To2403(String buildNumber) {
        return StringUtils.isEqual(buildNumber, "bx2401") || StringUtils.isEqual(buildNumber, "bx2402") || StringUtils.isEqual(buildNumber, "bx2403");
    }

    /**
     * The bx2401 family, bx2401 to bx2403: the interstitial loading tests, which run without the
     * video corridor.
     */
    public static boolean isBx2401Group(String buildNumber) {
        return isBx2401To2403(buildNumber);
    }

    /**
     * Holds bx2402, bx2403, bx2503 and the 2600 series, but not bx2401 or bx2502, so it differs
     * from isBx2401Group.
     */
    public static boolean isBx2400Family(String buildNumber) {
        return is2402(buildNumber) || is2403(buildNumber) || is2503(buildNumber) || is2600Series(buildNumber);
    }

    public static boolean is2702(String buildNumber) { return StringUtils.isEqual(buildNumber, "bx2702"); }
    public static boolean is2703(String buildNumber) { return StringUtils.isEqual(buildNumber, "bx2703"); }

    public static boolean is2303(String buildNumber) { return StringUtils.isEqual(buildNumber, "bx2303"); }
    public static boolean is2302(String buildNumber) { return StringUtils.isEqual(buildNumber, "bx2302"); }

    public static boolean is2003(String buildNumber) { return StringUtils.isEqual(buildNumber, "bx2003"); }

    /**
     * Same ids as the tail of isBx1800Series, without bx0102 and the bx16xx ids.
     */
    public static boolean isBx1800Group(String buildNumber) {
        return StringUtils.isEqual(buildNumber, "bx1802") || StringUtils.isEqual(buildNumber, "bx1803")
                || StringUtils.isEqual(buildNumber, "bx2003") || StringUtils.isEqual(buildNumber, "bx2204")
                || StringUtils.isEqual(buildNumber, "bx2401");
    }

    public static boolean isAdLoading(String msg) {
        // A null or empty message gives false before contains is reached. The substring test is
        // case-sensitive, so "Ad is loading" does not match.
        return !TextUtils.isEmpty(msg) && msg.contains("ad is loading");
    }

    // ---- 设备评估：按内存、存储、系统版本和机型调整广告配置 ----
    private static double roundToOneDecimal(double v) { return Math.round(v * 10.0) / 10.0; }
    static double getFreeStorageGb() {
        // Converts bytes to GiB and rounds. For example, 1610612736 free bytes divided by 1024
        // three times gives 1.5.
        return roundToOneDecimal(Environment.getDataDirectory().getFreeSpace() / 1024.0 / 1024.0 / 1024.0);
    }
    static double getAvailRamGb(Context ctx) {
        // Each call queries the system again; nothing is cached, so two calls can return different
        // values.
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // System-wide available memory in GiB, rounded. The thresholds in applyMemoryConfig apply
        // to this rounded value, not to the raw byte count.
        return roundToOneDecimal(mi.availMem / 1024.0 / 1024.0 / 1024.0);
    }
    static double getTotalRamGb(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Total device memory rounded to one decimal. configureDevice's comparisons of the form "<
        // x || == x" act as "<= x" on this rounded value.
        return roundToOneDecimal(mi.totalMem / 1024.0 / 1024.0 / 1024.0);
    }

    /**
     * First matching branch wins. RAM is checked before the ANR count, and the ANR count before
     * storage, so free storage matters only when RAM is adequate and no ANR is recorded. Every
     * assignment here only turns features off, so it can narrow what configureDevice chose but
     * never re-enables anything. It writes wayNum, a different field from defaultWayNum.
     */
    private static void applyMemoryConfig(Context ctx) {
        int anrTimes = 0;
        // A failed read keeps anrTimes at 0, so the ANR branches are skipped and only the RAM and
        // storage checks apply.
        try { anrTimes = SharedPrefsHelper.getInstance().getInt("anr_times", 0); } catch (Exception ignored) {}

        // Read once here, then compared in the branches below.
        double availGb = getAvailRamGb(ctx);
        double freeGb = getFreeStorageGb();

        // Compared after rounding, so 0.26 GiB rounds to 0.3 and does not match this branch.
        if (availGb < 0.3) {
            AdManager.adEnabled = false; MainApplication.isFirebaseInitEnabled = false;
            AdManager.wayNum = "runram_300";
        } else if (availGb < 0.4 && DeviceInfo.getCpuCount() < 5) {
            AdManager.adEnabled = false; MainApplication.isFirebaseInitEnabled = false;
            AdManager.wayNum = "runram_400_cpu4";
        } else if (anrTimes > 4) {
            // With 5 or more recorded ANRs, the AppsFlyer init flag is turned off as well; the RAM
            // branches above leave that flag alone.
            AdManager.wayNum = "runanr_more_5";
            AdManager.adEnabled = false; MainApplication.isFirebaseInitEnabled = false;
            MainApplication.isAppsFlyerInitEnabled = false;
        } else if (anrTimes > 1) {
            // With 2 to 4 ANRs, ads stay enabled, but the banner and the interstitial are both
            // turned off.
            AdManager.wayNum = "runanr_more_2";
            AdManager.bannerShown = false; AdManager.interstitialEnabled = false;
        } else if (anrTimes > 0) {
            AdManager.wayNum = "runanr_more_1";
            // 首次随机分组（1905/1906）并持久化
            AdManager.sdkWayNum = SharedPrefsHelper.getInstance().getInt("sdkwaynum_2920", 0);
            // Zero means nothing is stored yet. A value stored earlier by configureDevice's
            // lowless branch (1901 to 1904) is reused, so the 1906 check below does not match it.
            if (AdManager.sdkWayNum == 0) {
                // elapsedRealtime modulo 2 is 0 or 1, giving 1905 or 1906. The value is stored at
                // once so later launches reuse the same draw.
                AdManager.sdkWayNum = (int)(SystemClock.elapsedRealtime() % 2 + 1905);
                SharedPrefsHelper.getInstance().putInt("sdkwaynum_2920", AdManager.sdkWayNum);
            }
            // Only the 1906 draw drops the interstitial and the banner; 1905 keeps the current
            // settings.
            if (AdManager.sdkWayNum == 1906) { AdManager.interstitialEnabled = false; AdManager.bannerShown = false; }
        } else if (freeGb <= 1.0) {
            // Compared after rounding, so 1.04 GiB free rounds to 1.0 and matches.
            AdManager.wayNum = "runspace_1"; AdManager.bannerShown = false;
        }
    }

    /**
     * Sets the device-level defaults, then always runs applyMemoryConfig, even when the try block
     * fails. ctx must be able to supply the activity service for both steps.
     */
    public static void configureDevice(Context ctx) {
        // Cleared first so that a repeated call does not pile up keywords from an earlier run.
        AdManager.keywordList.clear();
        try {
            double totalRamGb = getTotalRamGb(ctx);
            // Equivalent to totalRamGb <= 1.2 on the rounded value. For example, a device
            // reporting 1.24 GiB rounds to 1.2 and lands here.
            if (totalRamGb < 1.2 || totalRamGb == 1.2) {
                AdManager.defaultWayNum = "lowram";
                AdManager.adEnabled = false;
                MainApplication.isFirebaseInitEnabled = false;
                MainApplication.isAppsFlyerInitEnabled = false;
                AdManager.bannerShown = false;
            } else if (sdkVersion < 24) {
                // Reached only when RAM is above 1.2; API levels below 24 turn everything off, in
                // the same way as the low-RAM branch.
                AdManager.keywordList.add("device:lowos6");
                AdManager.defaultWayNum = "lowos6";
                AdManager.adEnabled = false;
                MainApplication.isFirebaseInitEnabled = false;
                MainApplication.isAppsFlyerInitEnabled = false;
                AdManager.bannerShown = false;
            } else if (lowOsModels.contains(deviceModel)) {
                // Unlike the other device branches that disable things, this one adds no keyword,
                // so keywordList stays empty.
                AdManager.defaultWayNum = "line8";
                AdManager.adEnabled = false;
                MainApplication.isFirebaseInitEnabled = false;
                MainApplication.isAppsFlyerInitEnabled = false;
                AdManager.bannerShown = false;
            } else if (lowLessModels.contains(deviceModel)) {
                // Listed models keep ads and SDK init on but lose the banner. The two nested
                // checks below may also drop the interstitial.
                AdManager.keywordList.add("device:lowless");
                AdManager.defaultWayNum = "lowless";
                AdManager.bannerShown = false;
                // Below API 28 the stored draw is read first. If nothing is stored, it draws 1901
                // or 1902, and 1902 disables the interstitial.
                if (sdkVersion < 28) {
                    // Same key as applyMemoryConfig uses, so a value stored here also decides that
                    // method's 1905/1906 check.
                    AdManager.sdkWayNum = SharedPrefsHelper.getInstance().getInt("sdkwaynum_2920", 0);
                    if (AdManager.sdkWayNum == 0) {
                        AdManager.sdkWayNum = (int)(SystemClock.elapsedRealtime() % 2 + 1901);
                        SharedPrefsHelper.getInstance().putInt("sdkwaynum_2920", AdManager.sdkWayNum);
                    }
                    if (AdManager.sdkWayNum == 1902) AdManager.interstitialEnabled = false;
                }
                // When the draw was already stored above, this read returns 1901 or 1902, so the
                // 1903/1904 draw happens only on API 28 or later, or on first storage here. For
                // example, API 30 with 2.0 GiB and no stored value draws 1903 or 1904.
                if (totalRamGb < 2.2 || totalRamGb == 2.2) {
                    AdManager.sdkWayNum = SharedPrefsHelper.getInstance().getInt("sdkwaynum_2920", 0);
                    if (AdManager.sdkWayNum == 0) {
                        AdManager.sdkWayNum = (int)(SystemClock.elapsedRealtime() % 2 + 1903);
                        SharedPrefsHelper.getInstance().putInt("sdkwaynum_2920", AdManager.sdkWayNum);
                    }
                    // Only 1904 disables the interstitial; a reused 1901 or 1902 leaves the
                    // earlier decision in place.
                    if (AdManager.sdkWayNum == 1904) AdManager.interstitialEnabled = false;
                }
            } else if (noBannerModels.contains(deviceModel)) {
                // Only the banner is turned off; defaultWayNum and the keyword record why.
                AdManager.keywordList.add("device:nobanner");
                AdManager.defaultWayNum = "nobanner";
                AdManager.bannerShown = false;
            } else {
                // General RAM bands for unlisted models: up to 2.2, up to 3.1, and above.
                if (totalRamGb < 2.2 || totalRamGb == 2.2) {
                    AdManager.keywordList.add("device:ram1_2");
                    AdManager.defaultWayNum = "ram1_2";
                    AdManager.bannerShown = false;
                } else if (totalRamGb < 3.1 || totalRamGb == 3.1) {
                    // This read is not wrapped separately, so a failure here jumps to the catch
                    // block and the device is tagged "unset".
                    int anrCount = SharedPrefsHelper.getInstance().getInt("anr_times", 0);
                    // Only exactly one recorded ANR takes the reduced band; zero or two or more in
                    // the 2.2 to 3.1 band count as normal.
                    if (anrCount == 1) {
                        AdManager.keywordList.add("device:lowram2_3_a1");
                        AdManager.defaultWayNum = "lowram2_3_a1";
                        AdManager.bannerShown = false;
                    } else {
                        AdManager.keywordList.add("device:normal");
                        AdManager.defaultWayNum = "normal";
                    }
                } else {
                    AdManager.keywordList.add("device:normal");
                    AdManager.defaultWayNum = "normal";
                }
                // Overrides "normal" on API levels below 28. For example, a 4 GiB device on API 27
                // ends as "lowos9" with no banner, whereas a 2.0 GiB device on API 27 stays
                // "ram1_2".
                if (StringUtils.isEqual(AdManager.defaultWayNum, "normal") && sdkVersion < 28) {
                    // Cleared so that "device:normal" is replaced by "device:lowos9" rather than
                    // listed next to it.
                    AdManager.keywordList.clear();
                    AdManager.keywordList.add("device:lowos9");
                    AdManager.defaultWayNum = "lowos9";
                    AdManager.bannerShown = false;
                }
            }
        } catch (Throwable t) {
            // Appended, not replacing, so keywords added before the throw stay in the list. Flags
            // already changed before the throw also stay as set.
            AdManager.keywordList.add("device:unset");
            AdManager.defaultWayNum = "unset";
            // Reports the failure with a fixed stage name and code; getMessage may be null for
            // some throwables.
            GlDataManager.thinking.eventTracking("s_app_listener_catch",
                    new JsonBuilder().putString("s_stage", "check_opt_error")
                            .putString("s_catch_msg", t.getMessage()).putString("s_catch_code", "2290").getJson());
        }
        // Runs after the try/catch, so memory, ANR and storage limits apply even when device
        // classification failed.
        applyMemoryConfig(ctx);
    }
}
