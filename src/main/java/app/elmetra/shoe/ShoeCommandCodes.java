/*
 * Names the opcode bytes for shoe commands and for the replies the shoe sends back. These sit
 * beside the constants inherited from ProtocolConstants and the three implemented interfaces. In
 * every request/reply pair here, the two codes differ only in the top bit (0x80). Requests below
 * 0x80 answer above it, as with SET_TARGET 0x6C and 0xEC, and QUERY_MODE 0x83 answers with 0x03.
 * ShoeCommandHelper writes the same values as decimal literals, for example 106 for SENSOR_SWITCH
 * and 158 for START_INDOOR_RUN.
 */
package app.elmetra.shoe;

import app.device.frame.ProtocolConstants;
import device.shoes.sync.ShoesCommands;
import fitness.shoe.sync.FrameCodes;

public class ShoeCommandCodes extends ProtocolConstants implements ProtocolCodes, ShoesCommands, FrameCodes {

	/**
	 * SENSOR_SWITCH takes one payload byte: SWITCH_ON (0) or SWITCH_OFF (1).
	 */
	public static final int SENSOR_SWITCH                 = 0x6A;
	public static final int SENSOR_SWITCH_RESPONSE        = 0xEA;
	public static final int SET_TARGET                    = 0x6C;
	public static final int SET_TARGET_RESPONSE           = 0xEC;
	public static final int SET_RANGE_RESPONSE            = 0xED;

	public static final int ENABLE_RESPONSE               = 0x89;
	public static final int QUERY_MODE_RESPONSE           = 0x03;
	public static final int ENABLE                        = 0x09;
	public static final int READ_RAW_SENSOR_RESPONSE      = 0x97;
	public static final int PACK_PAYLOAD                  = 0x6B;
	public static final int SET_RANGE                     = 0x6D;
	public static final int PACK_PAYLOAD_RESPONSE         = 0xEB;
	public static final int START_RUN                     = 0x64;
	public static final int START_RUN_RESPONSE            = 0xE4;
	public static final int STOP_SPORT_RESPONSE           = 0xE5;
	public static final int GET_STATUS_RESPONSE           = 0xA0;
	/**
	 * COMMAND_A0 and GET_STATUS_RESPONSE hold the same value 0xA0, so a frame with that code
	 * matches both names.
	 */
	public static final int COMMAND_A0                    = 0xA0;
	public static final int READ_STATE_RESPONSE           = 0x05;
	/**
	 * These are payload values, not opcodes. SWITCH_OFF is 1 and SWITCH_ON is 0, which is the
	 * reverse of a boolean reading.
	 */
	public static final int SWITCH_OFF                    = 0x01;
	public static final int SWITCH_ON                     = 0x00;

	public static final int SET_LIMIT                     = 0x6E;
	public static final int SET_LIMIT_RESPONSE            = 0xEE;
	/**
	 * COMMAND_9C and COMMAND_9D have no paired reply code in this class.
	 */
	public static final int COMMAND_9C                    = 0x9C;

	public static final int READ_RAW_SENSOR               = 0x17;
	public static final int COMMAND_9D                    = 0x9D;
	public static final int START_INDOOR_RUN              = 0x9E;
	public static final int RESET_RESPONSE                = 0xEF;

	public static final int RESET                         = 0x6F;
	public static final int READ_STATE                    = 0x85;
	public static final int SET_PACE                      = 0x86;
	public static final int SET_PACE_RESPONSE             = 0x06;
	public static final int START_INDOOR_RUN_RESPONSE     = 0x1E;
	public static final int START_PACE                    = 0x9F;
	public static final int START_PACE_RESPONSE           = 0x1F;
	public static final int READ_VERSION                  = 0x0D;
	public static final int READ_VERSION_RESPONSE         = 0x8D;
	public static final int GET_STATUS                    = 0x20;
	public static final int STOP_SPORT                    = 0x65;
	public static final int SELECT_MODE                   = 0x66;
	public static final int SELECT_MODE_RESPONSE          = 0xE6;
	public static final int SEND_DATA                     = 0x67;
	public static final int READ_CURRENT_STATE            = 0x68;
	public static final int READ_CURRENT_STATE_RESPONSE   = 0xE8;
	public static final int READ_TIME                     = 0x69;
	public static final int READ_TIME_RESPONSE            = 0xE9;
	public static final int QUERY_MODE                    = 0x83;
}
