/*
 * Groups constants for a payment service: the service class name, command types 1 to 3, result map
 * key names, and result codes where 0 means success and the rest run consecutively from 0xFF00.
 */
package ble.util2;

/**
 * 支付相关常量
 */
public class PayConstants {
    
    /**
     * 银联支付服务类
     */
    public static final String SERVICE_CLASS = "com.drarilor.equips.unionpay.CodPayService";
    
    /**
     * 指令类型
     */
    public class CommandType {
        public static final int CMD_PAY = 1;
        public static final int CMD_QUERY = 2;
        public static final int CMD_CANCEL = 3;
    }
    
    /**
     * 结果字段
     */
    public class ResultField {
        public static final String KEY_RESULT = "result";
        public static final String KEY_RESULT_CODE = "resultCode";
        public static final String KEY_COMMAND_TYPE = "commandType";
        public static final String KEY_CHANNEL = "channel";
    }
    
    /**
     * 结果码
     */
    public class ResultCode {
        public static final int CODE_OK = 0;
        /**
         * In decimal these are 65280, 65281 and 65282.
         */
        public static final int CODE_CANCELLED = 0xFF00;
        public static final int CODE_TIMEOUT = 0xFF01;
        public static final int CODE_FAILED = 0xFF02;
    }
}
