/*
 * Shared int and String constants, grouped into lettered blocks marked by comment rules. Every
 * field of an interface is implicitly public static final, and each one here is a compile-time
 * constant, so Java copies its value into the classes that use it, and those classes must be
 * recompiled after a change. A block can mix codes, display names and keys, and one value can sit
 * under several names, so neither the block nor the value identifies a field. Several names are
 * the prefixes that AdvertParser tests.
 */
package accessory.advert;

/**
 * Holds only constants; the nested StateCodes interface at the bottom is a separate namespace,
 * read as ProductCodes.StateCodes.
 */
public interface ProductCodes {
    //----------Product Code A---------------
    int PRODUCT_CODE_A = 0x0119;
    /**
     * Suffix digits 0 to 6 follow field order within a block, but a slot can hold a String
     * instead: block A has PRODUCT_NAME_A3 and no PRODUCT_CODE_A3.
     */
    int PRODUCT_CODE_A0 = 0x00e3;
    int PRODUCT_CODE_A1 = 0xaa;
    int PRODUCT_CODE_A2 = 0x201;
    /**
     * Starts with none of the three prefixes that parseDevice tests, so a device with this name
     * goes straight to parseElmetraDevice.
     */
    String PRODUCT_NAME_A3 = "COD_CONFIG";
    int PRODUCT_CODE_A4 =0xCD ;
    /**
     * Negative values are allowed; -3 is also the value of PRODUCT_CODE_R6_ALT.
     */
    int PRODUCT_CODE_A5 = -3;
    int PRODUCT_CODE_A6 = 0x06;

    //----------Product Code B---------------
    int PRODUCT_CODE_B = 0x0120;
    int PRODUCT_CODE_B0 = 0x00e4;
    /**
     * 0x100 is 256, the same value as PRODUCT_CODE_L_ALT, so the two cannot both be case labels in
     * one switch, because Java rejects duplicate labels.
     */
    int PRODUCT_CODE_B1 = 0x100;
    int PRODUCT_CODE_B2 = 0xF1F1;
    String PRODUCT_NAME_B3 = "COD_FITNESS";
    int PRODUCT_CODE_B4 =0xC0 ;
    int PRODUCT_CODE_B5 = -5;
    int PRODUCT_CODE_B6 = 0x07;

    //----------Product Code C---------------
    int PRODUCT_CODE_C = 0x0121;
    int PRODUCT_CODE_C0 = 0x00e5;
    /**
     * Likewise 0x101 equals PRODUCT_CODE_M_ALT, and PRODUCT_CODE_D1 (0x102) equals
     * PRODUCT_CODE_N_ALT.
     */
    int PRODUCT_CODE_C1 = 0x101;
    int PRODUCT_CODE_C2 = 0xF1F2;
    String PRODUCT_NAME_C3 = "COD_XQ_TREADMILL";
    int PRODUCT_CODE_C4 =0xC5 ;
    int PRODUCT_CODE_C5 = 0x25;
    int PRODUCT_CODE_C6 = 0x08;

    //----------Product Code D---------------
    int PRODUCT_CODE_D = 0x0122;
    int PRODUCT_CODE_D0 = 0x00e6;
    int PRODUCT_CODE_D1 = 0x102;
    /**
     * A String key inside block D; blocks do not keep codes apart from keys.
     */
    String CONFIG_KEY = "config";
    String PRODUCT_NAME_D3 = "COD_HP18Q01";
    int PRODUCT_CODE_D4 =0xC6 ;
    String KEY_USER_SHOE_ID = "3rd_user_shoe_id";
    /**
     * -1 also appears in PRODUCT_CODE_H6, PRODUCT_CODE_Z0, PRODUCT_CODE_D6_ALT,
     * PRODUCT_CODE_X5_ALT and BleConstants.CODE_F0.
     */
    int PRODUCT_CODE_D6 = -1;

    //----------Product Code E---------------
    int PRODUCT_CODE_E = 0x0123;
    int PRODUCT_CODE_E0 = 0x00e7;
    int PRODUCT_CODE_E1 = 0x103;
    String CONFIG_IDENTITY_KEY = "config_identity";
    String PRODUCT_NAME_E3 = "COD_HP18H01";
    int PRODUCT_CODE_E4 =0xC7 ;
    int PRODUCT_CODE_E5 = 0x01;
    /**
     * Ends with an underscore, so text appended to it stays separated from the prefix.
     */
    String DEFAULT_CHOOSE_DEVICE_PREFIX = "DEFAULT_CHOOSE_DEVICE_";

    //----------Product Code F---------------
    int PRODUCT_CODE_F = 0x0124;
    int PRODUCT_CODE_F0 = 0x00e8;
    int PRODUCT_CODE_F1 = 0x104;
    String KEY_FORCE_UPGRADE = "force_upgrade";
    /**
     * One of the three prefixes that parseDevice tests. PRODUCT_NAME_COD_WATCH_NB, _X3, _K2, _F3
     * and _F4 below start with it and take the same route.
     */
    String PRODUCT_NAME_F3 = "COD_WATCH";
    int PRODUCT_CODE_F4 =0xCB ;
    int PRODUCT_CODE_F5 = 0x02;
    int PRODUCT_CODE_F6 = 0x00;

    //----------Product Code G---------------
    int PRODUCT_CODE_G = 0x0125;
    int PRODUCT_CODE_G0 = 0x1111;
    int PRODUCT_CODE_G1 = 0x105;
    String KEY_FROM_HEALTH = "from_health";
    /**
     * Matches no parseDevice prefix, so it is handled by parseElmetraDevice.
     */
    String PRODUCT_NAME_G3 = "COD_SCALES";
    int PRODUCT_CODE_G4 =0xCC ;
    int PRODUCT_CODE_G5 = 0x03;
    int PRODUCT_CODE_G6 = 0x01;

    //----------Product Code H---------------
    int PRODUCT_CODE_H = 0x0126;
    int PRODUCT_CODE_H0 = 0x0030;
    int PRODUCT_CODE_H1 = 0xA9;
    String KEY_DEVICE = "device";
    String PRODUCT_NAME_H3 = "COD_BFS01";
    int PRODUCT_CODE_H4 =0xB9 ;
    int PRODUCT_CODE_H5 = 0x04;
    int PRODUCT_CODE_H6 = -1;

    //----------Product Code I---------------
    int PRODUCT_CODE_I = 0x0127;
    int PRODUCT_CODE_I0 = 0x0029;
    int PRODUCT_CODE_I1 = 0xB0;
    String KEY_HEALTH = "health";
    String PRODUCT_NAME_I3 = "COD_BFS02";
    int PRODUCT_CODE_I4 =0xC1 ;
    int PRODUCT_CODE_I5 = 0x05;
    int PRODUCT_CODE_I6 = 0x00;

    //----------Product Code J---------------
    int PRODUCT_CODE_J = 0x0128;
    int PRODUCT_CODE_J0 = 0x0036;
    int PRODUCT_CODE_J1 = 0xB1;
    int PRODUCT_CODE_J2 = 0x0f;
    String PRODUCT_NAME_J3 = "COD_BFS03";
    int PRODUCT_CODE_J4 =0xBA ;
    int PRODUCT_CODE_J5 = 0x06;
    int PRODUCT_CODE_J6 = 0x01;


    //----------Product Code K---------------
    int PRODUCT_CODE_K = 0x0129;
    int PRODUCT_CODE_K0 = 0x0031;
    int PRODUCT_CODE_K1 = 0xB2;
    int PRODUCT_CODE_K2 = 0x00;
    String PRODUCT_NAME_K3 = "COD_BFS04";
    int PRODUCT_CODE_K4 =0xBB ;
    int PRODUCT_CODE_K5 = 0x07;
    int PRODUCT_CODE_K6 = 0x02;

    //----------Product Code L---------------
    int PRODUCT_CODE_L = 0x0130;
    int PRODUCT_CODE_L0 = 0x0032;
    int PRODUCT_CODE_L1 = 0xB3;
    int PRODUCT_CODE_L2 = 0x01;
    /**
     * Is itself a prefix of PRODUCT_NAME_H3, I3, J3, K3, V3, W3, X3 and PRODUCT_NAME_COD_BRA, so
     * any prefix test against it also matches those names.
     */
    String PRODUCT_NAME_L3 = "COD_B";
    int PRODUCT_CODE_L4 =0xBC ;
    int PRODUCT_CODE_L5 = 0x08;
    int PRODUCT_CODE_L6 = 0x03;

    //----------Product Code M---------------
    int PRODUCT_CODE_M = 0x11111;
    /**
     * The first field of block M, above, is 0x11111, wider than 16 bits, and so are the codes that
     * open blocks N through W.
     */
    int PRODUCT_CODE_M0 = 0x0033;
    int PRODUCT_CODE_M1 = 0xB4;
    int PRODUCT_CODE_M2 = 0x02;
    /**
     * Six characters long, the count that buildIdFromName strips. parseElmetraDevice builds the id
     * from the name for names starting with it, replacing any manufacturer id.
     */
    String PRODUCT_NAME_M3 = "YESOUL";
    int PRODUCT_CODE_M4 =0xBD ;
    int PRODUCT_CODE_M5 = 0x09;
    int PRODUCT_CODE_M6 = 0x04;

    //----------Product Code N---------------
    int PRODUCT_CODE_N = 0x11112;
    int PRODUCT_CODE_N0 = 0x0034;
    int PRODUCT_CODE_N1 = 0xB5;
    int PRODUCT_CODE_N2 = 0x03;
    String PRODUCT_NAME_N3 = "COD_SJR01";
    int PRODUCT_CODE_N4 =0xBF ;
    int PRODUCT_CODE_N5 = 0x0A;
    int PRODUCT_CODE_N6 = 0x05;

    //----------Product Code O---------------
    int PRODUCT_CODE_O = 0x11113;
    int PRODUCT_CODE_O0 = 0x0035;
    int PRODUCT_CODE_O1 = 0xB6;
    int PRODUCT_CODE_O2 = 0x04;
    String PRODUCT_NAME_O3 = "COD_SKIP2";
    int PRODUCT_CODE_O4 =0x2D ;
    String KEY_UPWEAR = "UPWEAR";

    //----------Product Code P---------------
    int PRODUCT_CODE_P = 0x11114;
    int PRODUCT_CODE_P0 = 0x0040;
    int PRODUCT_CODE_P1 = 0xB7;
    int PRODUCT_CODE_P2 = 0x04;
    /**
     * Starts with PRODUCT_NAME_COD_SHOES, so parseDevice sends it through parseServiceData;
     * PRODUCT_NAME_Q3 and PRODUCT_NAME_COD_SHOES_V2 do too.
     */
    String PRODUCT_NAME_P3 = "COD_SHOES10_2";
    int PRODUCT_CODE_P4 =0xC4 ;
    String PRODUCT_NAME_G1 = "G1";

    //----------Product Code Q---------------
    int PRODUCT_CODE_Q = 0x11115;
    int PRODUCT_CODE_Q0 = 0x0041;
    int PRODUCT_CODE_Q1 = 0xB8;
    String KEY_ROM_DEVICE = "rom_device";
    String PRODUCT_NAME_Q3 = "COD_SHOES21_2";
    /**
     * A decimal literal among hex ones; 1000000 is 0xF4240.
     */
    int PRODUCT_CODE_Q4 =1000000;
    String PRODUCT_NAME_GPS_BAND_OTHER = "GPS_BAND_OTHER";


    //----------Product Code R---------------
    int PRODUCT_CODE_R = 0x11117;
    int PRODUCT_CODE_R0 = 0x0042;
    int PRODUCT_CODE_R1 = 0xB9;
    String KEY_STEP_TRACE = "step_trace";
    String PRODUCT_NAME_R3 = "COD_MARATHON42_2";
    int PRODUCT_CODE_R4 =0x82 ;
    int PRODUCT_CODE_R5 = 0x01;

    //----------Product Code S---------------
    @Deprecated
    int PRODUCT_CODE_S = 0x11116;
    int PRODUCT_CODE_S0 = 0x0043;
    int PRODUCT_CODE_S1 = 0xC0;
    String KEY_WEIGHT = "weight";
    String PRODUCT_NAME_S3 = "COD_WALKING_2";
    /**
     * 0x012C is 300.
     */
    int PRODUCT_CODE_S4 =0x012C ;
    int PRODUCT_CODE_S5 = 0x02;

    //----------Product Code T---------------
    int PRODUCT_CODE_T = 0x11118;
    int PRODUCT_CODE_T0 = 0x0044;
    int PRODUCT_CODE_T1 = 0xC1;
    String KEY_ANDROID_WEAR = "android_wear";
    /**
     * Does not start with PRODUCT_NAME_U3, so unlike that name it skips parseServiceData.
     */
    String PRODUCT_NAME_T3 = "COD_RG03";
    int PRODUCT_CODE_T4 =0x0F ;
    int PRODUCT_CODE_T5 = 0x04;

    //----------Product Code U---------------
    int PRODUCT_CODE_U = 0x11119;
    int PRODUCT_CODE_U0 = 0x0045;
    int PRODUCT_CODE_U1 = 0xC2;
    String KEY_HEART_RATE_SENSOR = "heart_rate_sensor";
    /**
     * The third parseDevice prefix; any name starting with it, in any case, takes the service data
     * route.
     */
    String PRODUCT_NAME_U3 = "COD_RG02";
    int PRODUCT_CODE_U4 =0xA9 ;
    int PRODUCT_CODE_U5 = 0x08;

    //----------Product Code V---------------
    int PRODUCT_CODE_V = 0x11120;
    int PRODUCT_CODE_V0 = 0x0046;
    int PRODUCT_CODE_V1 = 0xC3;
    String KEY_SHOSE = "shose";
    String PRODUCT_NAME_V3 = "COD_BAND";
    int PRODUCT_CODE_V4 =0xA5 ;
    int PRODUCT_CODE_V5 = 0x09;

    //----------Product Code W---------------
    int PRODUCT_CODE_W = 0x11121;
    int PRODUCT_CODE_W0 = 0x0047;
    int PRODUCT_CODE_W1 = 0xC4;
    String KEY_GPS_BAND = "gps_band";
    String PRODUCT_NAME_W3 = "COD_BAND_ANT";
    int PRODUCT_CODE_W4 =0x11 ;
    int PRODUCT_CODE_W5 = 0x20;

    //----------Product Code X---------------
    int PRODUCT_CODE_X = 0xe110;
    int PRODUCT_CODE_X0 = 0x0048;
    int PRODUCT_CODE_X1 = 0xC5;
    String PRODUCT_NAME_JABRA = "Jabra";
    String PRODUCT_NAME_X3 = "COD_BAND_B2";
    int PRODUCT_CODE_X4 =0x10 ;
    int PRODUCT_CODE_X5 = 0x10;

    //----------Product Code Y---------------
    int PRODUCT_CODE_Y = 0xe111;
    int PRODUCT_CODE_Y0 = -2;
    int PRODUCT_CODE_Y1 = 0xC6;
    /**
     * Has an inner space; the trim in parseElmetraDevice removes only leading and trailing
     * whitespace, so an advertised name keeps that space.
     */
    String PRODUCT_NAME_HEART_RATE_SENSOR = "Heartrate Sensor";
    String PRODUCT_NAME_WEAR_OS = "WEAR OS";
    /**
     * Decimal 13 here and 12 for PRODUCT_CODE_Z4, among hex values.
     */
    int PRODUCT_CODE_Y4 =13 ;
    int PRODUCT_CODE_Y5 = 0xff00;

    //----------Product Code Z---------------
    int PRODUCT_CODE_Z = 0xe112;
    int PRODUCT_CODE_Z0 = -1;
    int PRODUCT_CODE_Z1 = 0xC7;
    String PRODUCT_NAME_GOBLIN = "Goblin";
    String PRODUCT_NAME_OPPO_WEAR_OS = "OPPO WEAR OS";
    int PRODUCT_CODE_Z4 =12 ;
    int PRODUCT_CODE_Z5 = 0xff01;

    //----------Product Code a---------------
    int PRODUCT_CODE_A_ALT = 0xf0f0;
    /**
     * Fields of the lower-case-letter blocks end in _ALT, and the same name without it is a
     * different field: PRODUCT_CODE_A is 0x0119, but PRODUCT_CODE_A_ALT is 0xf0f0.
     */
    int PRODUCT_CODE_A0_ALT = 0xe113;
    int PRODUCT_CODE_A1_ALT = 0x01;
    int PRODUCT_CODE_A2_ALT = 0xC8;
    String PRODUCT_NAME_STCBL = "STCBL";
    String PRODUCT_NAME_COD_WATCH_NB = "COD_WATCH_NB";
    int PRODUCT_CODE_A5_ALT = 0x11;
    int PRODUCT_CODE_A6_ALT = 0xff02;

    //----------Product Code b---------------
    int PRODUCT_CODE_B_ALT = 0x01;
    int PRODUCT_CODE_B0_ALT = 0x0a;
    int PRODUCT_CODE_B1_ALT = 0x02;
    int PRODUCT_CODE_B2_ALT = 0xC9;
    String PRODUCT_NAME_COD_TB = "COD_TB";
    String PRODUCT_NAME_COD_WATCH_X3 = "COD_WATCH_X3";
    int PRODUCT_CODE_B5_ALT = 0xa5;
    int PRODUCT_CODE_B6_ALT = 0x00;


    //----------Product Code c---------------
    int PRODUCT_CODE_C_ALT = 0xf3f3;
    int PRODUCT_CODE_C0_ALT = 0x16;
    int PRODUCT_CODE_C1_ALT = 0x65;
    int PRODUCT_CODE_C2_ALT = 0xCA;
    String PRODUCT_NAME_JBL_REFLECT_FIT_HRM = "JBL Reflect Fit HRM";
    String PRODUCT_NAME_COD_WATCH_K2 = "COD_WATCH_K2";
    int PRODUCT_CODE_C5_ALT = 0xa8;
    int PRODUCT_CODE_C6_ALT = 0xff;


    //----------Product Code d---------------
    int PRODUCT_CODE_D_ALT = 0x02;
    int PRODUCT_CODE_D0_ALT = 0x17;
    int PRODUCT_CODE_D1_ALT = 0x66;
    int PRODUCT_CODE_D2_ALT = 0xD0;
    String PRODUCT_NAME_CSL = "CSL";
    String PRODUCT_NAME_FITMORE_F2 = "FITMORE_F2";
    int PRODUCT_CODE_D5_ALT = 0x12;
    int PRODUCT_CODE_D6_ALT = -1;

    //----------Product Code e---------------
    int PRODUCT_CODE_E_ALT = 0x03;
    int PRODUCT_CODE_E0_ALT = 0x0b;
    int PRODUCT_CODE_E1_ALT = 0x03;
    int PRODUCT_CODE_E2_ALT = 0xD1;
    String PRODUCT_NAME_CANDY = "CANDY";
    String PRODUCT_NAME_COD_WATCH_F3 = "COD_WATCH_F3";
    int PRODUCT_CODE_E5_ALT = 0xa4;
    int PRODUCT_CODE_E6_ALT = 0x01;


    //----------Product Code f---------------
    int PRODUCT_CODE_F_ALT = 0x04;
    int PRODUCT_CODE_F0_ALT = 0x05;
    int PRODUCT_CODE_F1_ALT = 0x03;
    int PRODUCT_CODE_F2_ALT = 0xD2;
    String PRODUCT_NAME_CSBS = "CSBS";
    String PRODUCT_NAME_COD_WATCH_F4 = "COD_WATCH_F4";
    int PRODUCT_CODE_F5_ALT = 0x13;
    int PRODUCT_CODE_F6_ALT = 0x02;

    //----------Product Code g---------------
    int PRODUCT_CODE_G_ALT = 0x12;
    int PRODUCT_CODE_G0_ALT = 0x09;
    int PRODUCT_CODE_G1_ALT = 0x04;
    int PRODUCT_CODE_G2_ALT = 0xD3;
    String PRODUCT_NAME_CBL = "CBL";
    int PRODUCT_CODE_G4_ALT = 0xaa;
    int PRODUCT_CODE_G5_ALT = 0x81;
    int PRODUCT_CODE_G6_ALT = 0x03;

    //----------Product Code h---------------
    int PRODUCT_CODE_H_ALT = 0x13;
    int PRODUCT_CODE_H0_ALT = 0x1009;
    int PRODUCT_CODE_H1_ALT = 0x04;
    int PRODUCT_CODE_H2_ALT = 0xD4;
    String PRODUCT_NAME_ELMETRA = "elmetra";
    int PRODUCT_CODE_H4_ALT = 0xac;
    int PRODUCT_CODE_H5_ALT = 0x80;
    int PRODUCT_CODE_H6_ALT = 0x04;

    //----------Product Code i---------------
    int PRODUCT_CODE_I_ALT = 0x14;
    int PRODUCT_CODE_I0_ALT = 0x100a;
    int PRODUCT_CODE_I1_ALT = 0x06;
    int PRODUCT_CODE_I2_ALT = 0xD5;
    String PRODUCT_NAME_ASTER = "Aster";
    int PRODUCT_CODE_I4_ALT = 0xad;
    int PRODUCT_CODE_I5_ALT = 0xa3;
    int PRODUCT_CODE_I6_ALT = 0x05;


    //----------Product Code j---------------
    int PRODUCT_CODE_J_ALT = 0x15;
    int PRODUCT_CODE_J0_ALT = 0x51;
    int PRODUCT_CODE_J1_ALT = 0x07;
    int PRODUCT_CODE_J2_ALT = 0xD6;
    String PRODUCT_NAME_ZTECBL = "ZTECBL";
    int PRODUCT_CODE_J4_ALT = 0xca;
    int PRODUCT_CODE_J5_ALT = 0xc2;
    int PRODUCT_CODE_J6_ALT = 0x06;

    //----------Product Code k---------------
    int PRODUCT_CODE_K_ALT = 0x18;
    int PRODUCT_CODE_K0_ALT = 0x21;
    int PRODUCT_CODE_K1_ALT = 0x08;
    int PRODUCT_CODE_K2_ALT = 0xD7;
    /**
     * Same text as PRODUCT_NAME_ASTER and BleConstants.DEVICE_NAME_ASTER, so equals cannot tell
     * these names apart.
     */
    String PRODUCT_NAME_ASTER_ALT = "Aster";
    int PRODUCT_CODE_K4_ALT = 0xae;
    int PRODUCT_CODE_K5_ALT = 0x50;
    int PRODUCT_CODE_K6_ALT = 0x07;
    //----------Product Code l---------------
    int PRODUCT_CODE_L_ALT = 0x100;
    /**
     * 0xff here is the int 255, while a Java byte with those bits is -1, so compare it with (b &
     * 0xff), as AdvertParser does, and not with the raw byte.
     */
    int PRODUCT_CODE_L0_ALT = 0xff;
    int PRODUCT_CODE_L1_ALT = 0x09;
    int PRODUCT_CODE_L2_ALT = 0xD8;
    String PRODUCT_NAME_SMARTBAND = "Smartband";
    int PRODUCT_CODE_L4_ALT = 0xaf;
    int PRODUCT_CODE_L5_ALT = 0x90;
    int PRODUCT_CODE_L6_ALT = 0x08;
    //----------Product Code m---------------
    int PRODUCT_CODE_M_ALT = 0x101;
    int PRODUCT_CODE_M0_ALT = 0x22;
    int PRODUCT_CODE_M1_ALT = 0x0a;
    int PRODUCT_CODE_M2_ALT = 0xD9;
    String PRODUCT_NAME_COD_WXC = "COD_WXC";
    int PRODUCT_CODE_M4_ALT = 0xb0;
    int PRODUCT_CODE_M5_ALT = 0x28;
    int PRODUCT_CODE_M6_ALT = 0x09;
    //----------Product Code n---------------
    int PRODUCT_CODE_N_ALT = 0x102;
    int PRODUCT_CODE_N0_ALT = 0x28;
    int PRODUCT_CODE_N1_ALT = 0x0b;
    int PRODUCT_CODE_N2_ALT = 0xda;
    String PRODUCT_NAME_ELMETRA_1MORE_IBFREE_2 = "ELMETRA x 1MORE iBFree 2";
    int PRODUCT_CODE_N4_ALT = 0xb1;
    int PRODUCT_CODE_N5_ALT = 0x29;
    int PRODUCT_CODE_N6_ALT = 0x0a;
    //----------Product Code o---------------
    int PRODUCT_CODE_O_ALT = 0x08;
    int PRODUCT_CODE_O0_ALT = 0xfe;
    int PRODUCT_CODE_O1_ALT = 0x0c;
    int PRODUCT_CODE_O2_ALT = 0xdb;
    String PRODUCT_NAME_1MORE_IBFREE_2 = "1MORE iBFree 2";
    /**
     * 0x1f4 is 500, and PRODUCT_CODE_P6_ALT below, 0x3e7, is 999.
     */
    int PRODUCT_CODE_O4_ALT = 0x1f4;
    int PRODUCT_CODE_O5_ALT = 0x2a;
    int PRODUCT_CODE_O6_ALT = 0x0b;

    //----------Product Code p---------------
    int PRODUCT_CODE_P_ALT = 0x0c;
    int PRODUCT_CODE_P0_ALT = 0xfd;
    int PRODUCT_CODE_P1_ALT = 0x0e;
    int PRODUCT_CODE_P2_ALT = 0xdc;
    String PRODUCT_NAME_ELMETRA_QUIET = "ELMETRA Quiet";
    int PRODUCT_CODE_P4_ALT = 0x00;
    int PRODUCT_CODE_P5_ALT = 0x2b;
    int PRODUCT_CODE_P6_ALT = 0x3e7;
    //----------Product Code q---------------
    int PRODUCT_CODE_Q_ALT = 0x10f;
    int PRODUCT_CODE_Q0_ALT = 0xfc;
    int PRODUCT_CODE_Q1_ALT = 0x0d;
    int PRODUCT_CODE_Q2_ALT = 0xdd;
    String PRODUCT_NAME_ELMETRA_HIFI = "ELMETRA Hifi";
    int PRODUCT_CODE_Q4_ALT = 0xb2;
    int PRODUCT_CODE_Q5_ALT = 0x2c;
    /**
     * 0x10000 is 65536, the same as PRODUCT_CODE_Y5_ALT and as the number passed for
     * BleConstants.MAC_ADDRESS_ZERO_A.
     */
    int PRODUCT_CODE_Q6_ALT = 0x10000;

    //----------Product Code r---------------
    int PRODUCT_CODE_R_ALT = 0x110;
    int PRODUCT_CODE_R0_ALT = 0xfb;
    int PRODUCT_CODE_R1_ALT = 0xa1;
    int PRODUCT_CODE_R2_ALT = 0xde;
    /**
     * Contains non-ASCII characters; AdvertParser decodes advertised names with the platform
     * default charset, so equality with this text depends on that decoding.
     */
    String PRODUCT_NAME_QUIET_CN = "智能运动蓝牙耳机 Quiet";
    int PRODUCT_CODE_R4_ALT = 0xb3;
    int PRODUCT_CODE_R5_ALT = 0x2e;
    /**
     * Blocks r to u end with -3, -4, -5 and -6 in turn.
     */
    int PRODUCT_CODE_R6_ALT = -3;

    //----------Product Code s---------------
    int PRODUCT_CODE_S_ALT = 0x111;
    int PRODUCT_CODE_S0_ALT = 0x24;
    int PRODUCT_CODE_S1_ALT = 0xa2;
    int PRODUCT_CODE_S2_ALT = 0xdf;
    String PRODUCT_NAME_HIFI_CN = "咕咚智能心率耳机 Hifi";
    int PRODUCT_CODE_S4_ALT = 0xb4;
    int PRODUCT_CODE_S5_ALT = 0x2f;
    int PRODUCT_CODE_S6_ALT = -4;

    //----------Product Code t---------------
    int PRODUCT_CODE_T_ALT = 0x112;
    int PRODUCT_CODE_T0_ALT = 0x29;
    int PRODUCT_CODE_T1_ALT = 0xa3;
    int PRODUCT_CODE_T2_ALT = 0xe0;
    String PRODUCT_NAME_COD_SHOES = "COD_SHOES";
    int PRODUCT_CODE_T4_ALT = 0xb6;
    int PRODUCT_CODE_T5_ALT = 0x30;
    int PRODUCT_CODE_T6_ALT = -5;

    //----------Product Code u---------------
    int PRODUCT_CODE_U_ALT = 0x113;
    int PRODUCT_CODE_U0_ALT = 0x27;
    int PRODUCT_CODE_U1_ALT = 0xa4;
    int PRODUCT_CODE_U2_ALT = 0xe1;
    /**
     * A prefix of PRODUCT_NAME_S3, just as PRODUCT_NAME_COD_MARATHON is a prefix of
     * PRODUCT_NAME_R3.
     */
    String PRODUCT_NAME_COD_WALKING = "COD_WALKING";
    int PRODUCT_CODE_U4_ALT = 0xb8;
    int PRODUCT_CODE_U5_ALT = 0x31;
    int PRODUCT_CODE_U6_ALT = -6;

    //----------Product Code v---------------
    int PRODUCT_CODE_V_ALT = 0x114;
    int PRODUCT_CODE_V0_ALT = 0x25;
    int PRODUCT_CODE_V1_ALT = 0xa5;
    int PRODUCT_CODE_V2_ALT = 0xe2;
    String PRODUCT_NAME_COD_MARATHON = "COD_MARATHON";
    int PRODUCT_CODE_V4_ALT = 0xb5;
    int PRODUCT_CODE_V5_ALT = 0x32;
    int PRODUCT_CODE_V6_ALT = 0x01;

    //----------Product Code w---------------
    int PRODUCT_CODE_W_ALT = 0x115;
    int PRODUCT_CODE_W0_ALT = 0x23;
    int PRODUCT_CODE_W1_ALT = 0xa6;
    int PRODUCT_CODE_W2_ALT = 0xe3;
    String PRODUCT_NAME_COD_BRA = "COD_BRA";
    int PRODUCT_CODE_W4_ALT = 0xc9;
    int PRODUCT_CODE_W5_ALT = 0x33;
    int PRODUCT_CODE_W6_ALT = 0x02;

    //----------Product Code x---------------
    int PRODUCT_CODE_X_ALT = 0x116;
    int PRODUCT_CODE_X0_ALT = 0x26;
    int PRODUCT_CODE_X1_ALT = 0xa7;
    int PRODUCT_CODE_X2_ALT = 0xe4;
    String PRODUCT_NAME_COD_HRM = "COD_HRM";
    int PRODUCT_CODE_X4_ALT = 0xce;
    int PRODUCT_CODE_X5_ALT = -1;
    /**
     * Decimal 3; PRODUCT_CODE_X5_ALT above is -1.
     */
    int PRODUCT_CODE_X6_ALT = 3;

    //----------Product Code y---------------
    int PRODUCT_CODE_Y_ALT = 0x117;
    int PRODUCT_CODE_Y0_ALT = 0xe1;
    int PRODUCT_CODE_Y1_ALT = 0xa8;
    int PRODUCT_CODE_Y2_ALT = 0x01;
    String PRODUCT_NAME_COD_SHOES_V2 = "COD_SHOES_V2";
    int PRODUCT_CODE_Y4_ALT = 0xbe;
    int PRODUCT_CODE_Y5_ALT = 0x10000;
    int PRODUCT_CODE_Y6_ALT = 0x04;
    //----------Product Code z---------------
    int PRODUCT_CODE_Z_ALT = 0x118;
    int PRODUCT_CODE_Z0_ALT = 0xe2;
    int PRODUCT_CODE_Z1_ALT = 0xa9;
    int PRODUCT_CODE_Z2_ALT = 0x00;
    String PRODUCT_NAME_SMART_CONTROL = "Smart Control";
    int PRODUCT_CODE_Z4_ALT = 0xb7;
    /**
     * 0x10001 is 65537, the number passed for BleConstants.MAC_ADDRESS_ZERO_B.
     */
    int PRODUCT_CODE_Z5_ALT = 0x10001;
    int PRODUCT_CODE_Z6_ALT = 0x05;

    /**
     * The nested interface is implicitly static, and its fields are implicitly public static
     * final.
     */
    interface StateCodes {
        int STATE_A = 0;
        int STATE_B = 1;
        /**
         * No constant has the value 2, so these values are not consecutive and cannot index an
         * array one to one.
         */
        int STATE_C = 3;
        int STATE_D = 4;
        int STATE_E = 5;
    }
}
