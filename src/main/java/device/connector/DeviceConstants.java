/*
 * Flat set of int constants whose names carry their values. Several values appear under more than
 * one name (1, 2, 3, 4, 5, 6, 7, 8, 10, 11 and 240), so a value alone does not tell which constant
 * produced it.
 */
package device.connector;

public interface DeviceConstants {

    int CONST_229_E = 229;
    int CONST_226_B = 226;
    int CONST_227_C = 227;
    int CONST_228_D = 228;
    int CONST_225_A = 225;
    int CONST_48_F = 48;
    int CONST_49_G = 49;
    int CONST_50_H = 50;
    int CONST_51_I = 51;
    int CONST_1_J = 1;
    int CONST_NEG1_K = -1;
    int CONST_2_L = 2;
    int CONST_101_M = 101;
    int CONST_3_N = 3;
    int CONST_5_O = 5;
    int CONST_4_P = 4;
    int CONST_6_Q = 6;
    int CONST_7_R = 7;
    int CONST_8_S = 8;
    int CONST_10_T = 10;
    int CONST_11_U = 11;
    int CONST_241_V = 241;
    int CONST_3000_W = 3000;
    int CONST_240_X = 240;
    int CONST_0_Y = 0;
    int CONST_1_Z = 1;
    int CONST_61680_a = 61680;
    int CONST_2_a0 = 2;
    int CONST_1_b = 1;
    int CONST_2_c = 2;
    int CONST_3_d = 3;
    int CONST_4_e = 4;
    int CONST_18_f = 18;
    int CONST_8_g = 8;
    int CONST_12_h = 12;
    int CONST_13_i = 13;
    int CONST_28_j = 28;
    int CONST_16_k = 16;
    int CONST_17_l = 17;
    int CONST_10_m = 10;
    int CONST_11_n = 11;
    int CONST_5_o = 5;
    int CONST_240_p = 240;
    /**
     * Equals the code broadcast by AbstractDeviceConnector's timeout task.
     */
    int CONST_255_q = 255;
    int CONST_254_r = 254;
    int CONST_253_s = 253;
    int CONST_252_t = 252;
    int CONST_251_u = 251;
    int CONST_9_v = 9;
    int CONST_6_w = 6;
    int CONST_7_x = 7;
    int CONST_33_y = 33;
    int CONST_34_z = 34;
}
